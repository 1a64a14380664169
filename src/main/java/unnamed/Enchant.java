/*
 * Reads an enchant record from a NetMessage: a name string, an int value, then a text string, in
 * that order.
 */
package unnamed;

public final class Enchant {
    public String name;
    public int value;
    public String text;

    public Enchant(NetMessage pkt) {
        name = pkt.readString();
        value = pkt.readInt();
        text = pkt.readString();
    }
}

/*
 * Reads one int id and one string name from the message.
 */
package unnamed;

public final class NamedValue {
	public int id;
	public String name;

	public NamedValue(GroupBlock group, NetMessage mz, byte kind) {
		this.id = mz.readInt();
		this.name = mz.readString();
	}
}

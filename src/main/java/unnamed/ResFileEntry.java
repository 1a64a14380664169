/*
 * Reads one file entry from a message in order: a type byte, a short name count, then that many
 * strings.
 */
package unnamed;

public final class ResFileEntry
{

    public byte type;
    public short nameCount;
    public String names[];

    public ResFileEntry(ResourceDownloader owner, NetMessage msg)
    {
        type = msg.readByte();
        nameCount = msg.readShort();
        names = msg.readStrings(nameCount);
    }
}

/*
 * Decodes a resource-download reply into an entry count plus each entry's declared size and bytes;
 * parse fills every field.
 */
package unnamed;

public final class ResDownloadResult
{

    private byte count;
    private int sizes[];
    private byte data[][];

    public ResDownloadResult()
    {
        count = -1;
        sizes = null;
        data = null;
    }

    public final byte[][] getData()
    {
        return data;
    }

    public final byte getCount()
    {
        return count;
    }

    public final int[] getSizes()
    {
        return sizes;
    }

    public static ResDownloadResult parse(NetMessage msg)
    {
        ResDownloadResult result = new ResDownloadResult();
        result.count = msg.readByte();
        // A negative count gives empty arrays and the loop never runs. A size of zero or less
        // reads no bytes and stores an empty array, so count 2 with sizes 3 and 0 consumes 1 + 4 +
        // 3 + 4 = 12 bytes.
        int length = result.count > 0 ? result.count : 0;
        result.sizes = new int[length];
        result.data = new byte[length][];
        for(byte i = 0; i < result.count; i++)
        {
            result.sizes[i] = msg.readInt();
            result.data[i] = result.sizes[i] > 0 ? msg.readBytes(result.sizes[i]) : new byte[0];
        }

        return result;
    }
}

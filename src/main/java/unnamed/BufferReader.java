package unnamed;

/**
 * The body of a message: a byte array with one read/write position. Numbers are big-endian and
 * strings are a 2-byte length followed by UTF-8, as in TimedNode's codecs; writes grow the array
 * to exactly what has been written.
 */
public class BufferReader
{
    private byte[] buf;
    private int pos;

    public BufferReader()
    {
    }

    /** Takes the array as the body and starts reading or writing at its beginning. */
    public final void setPayload(final byte[] data)
    {
        // The array is kept, not copied. Later writes overwrite it in place until they run past
        // its end.
        this.buf = data;
        this.pos = 0;
    }

    public final byte[] getPayload()
    {
        return this.buf;
    }

    public final int getLength()
    {
        return this.buf == null ? 0 : this.buf.length;
    }

    /**
     * Grows to exactly pos + n, so after writing, getPayload holds just the written bytes. For
     * example, 3 bytes written and then writeInt gives length 7. Every growing write reallocates
     * and copies.
     */
    private void ensure(final int n)
    {
        if (this.buf == null)
        {
            this.buf = new byte[this.pos + n];
        }
        else if (this.pos + n > this.buf.length)
        {
            byte[] grown = new byte[this.pos + n];
            System.arraycopy(this.buf, 0, grown, 0, this.buf.length);
            this.buf = grown;
        }
    }

    /** Copies the bytes at the position as they are, with no length in front. */
    public final void writeBytes(final byte[] data)
    {
        ensure(data.length);
        System.arraycopy(data, 0, this.buf, this.pos, data.length);
        this.pos += data.length;
    }

    public final void writeByte(final byte value)
    {
        ensure(1);
        this.buf[this.pos++] = value;
    }

    public final void writeShort(final short value)
    {
        writeBytes(TimedNode.shortToBytes(value));
    }

    public final void writeInt(final int value)
    {
        writeBytes(TimedNode.intToBytes(value));
    }

    public final void writeString(final String value)
    {
        writeBytes(TimedNode.toUtf8WithLength(value));
    }

    public final byte readByte()
    {
        // Reading past the end throws ArrayIndexOutOfBoundsException, and the position is not
        // moved back.
        return this.buf[this.pos++];
    }

    public final short readShort()
    {
        short value = TimedNode.readShort(this.pos, this.buf);
        this.pos += 2;
        return value;
    }

    public final int readInt()
    {
        int value = TimedNode.readInt(this.pos, this.buf);
        this.pos += 4;
        return value;
    }

    public final String readString()
    {
        // The length is unsigned, up to 65535, and counts bytes, not characters.
        int length = readShort() & 0xffff;
        String value;
        try
        {
            value = new String(this.buf, this.pos, length, "UTF-8");
        }
        catch (java.io.UnsupportedEncodingException e)
        {
            // Falls back to the platform default encoding. The position still advances by the byte
            // length.
            value = new String(this.buf, this.pos, length);
        }
        this.pos += length;
        return value;
    }

    public final byte[] readBytes(final int n)
    {
        byte[] data = new byte[n];
        System.arraycopy(this.buf, this.pos, data, 0, n);
        this.pos += n;
        return data;
    }

    /**
     * Reads n length-prefixed strings one after another.
     */
    public final String[] readStrings(final int n)
    {
        String[] values = new String[n];
        for (int i = 0; i < n; i++)
        {
            values[i] = readString();
        }
        return values;
    }

    public final short[] readShortArray(final int n)
    {
        short[] values = new short[n];
        for (int i = 0; i < n; i++)
        {
            values[i] = readShort();
        }
        return values;
    }

    public final int[] readIntArray(final int n)
    {
        int[] values = new int[n];
        for (int i = 0; i < n; i++)
        {
            values[i] = readInt();
        }
        return values;
    }
}

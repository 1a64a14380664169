/*
 * Holds the header of a network message: id, kind, subKind, amount, mode and level. Its body is
 * filled through the writeInt and writeString calls it inherits from BufferReader. Both
 * constructors set id -1, amount 0, mode 1 and level 0, while kind and subKind start at the Java
 * default of 0. Senders set the header fields, write the body, then hand the message to a
 * handler's writeTo.
 */
package unnamed;

public final class NetMessage extends BufferReader
{
    private int id;
    private int amount;
    private byte mode;
    private byte kind;
    private byte subKind;
    private byte level;

    /**
     * Applies the same defaults as the no-argument constructor, then replaces the -1 id with the
     * given one.
     */
    public NetMessage(final int id)
    {
        this.id = -1;
        this.amount = 0;
        this.mode = 1;
        this.level = 0;
        this.id = id;
    }

    public NetMessage()
    {
        this.id = -1;
        this.amount = 0;
        this.mode = 1;
        this.level = 0;
    }

    public final byte getKind()
    {
        return this.kind;
    }

    public final void setKind(final byte code)
    {
        this.kind = code;
    }

    public final int getId()
    {
        return this.id;
    }

    public final void setId(final int id)
    {
        this.id = id;
    }

    public final byte getMode()
    {
        return this.mode;
    }

    public final int getAmount()
    {
        return this.amount;
    }

    public final void setAmount(final int amount)
    {
        this.amount = amount;
    }

    public final byte getLevel()
    {
        return this.level;
    }

    public final void setLevel(final byte level)
    {
        this.level = level;
    }

    public final byte getSubKind()
    {
        return this.subKind;
    }

    public final void setSubKind(final byte subKind)
    {
        this.subKind = subKind;
    }

    public final void setMode(final byte mode)
    {
        this.mode = mode;
    }
}

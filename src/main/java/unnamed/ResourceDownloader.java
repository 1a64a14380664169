/*
 * Sends resource-download requests and decodes the server's replies. Each request's sequence
 * number travels as the message kind, and its ids, names and callback are cached under that
 * number's decimal text. A reply with id 3 and the same kind looks them up, removes them and
 * passes the parsed result to the callback. A reply with id 1 fills the version and file-list
 * fields instead.
 */
package unnamed;

public final class ResourceDownloader extends BasePacket
{

    public boolean downloadDone = false;
    private ObjectCache cache = new ObjectCache(100);
    public boolean ready;
    public byte responseType;
    public short version;
    public byte fileFlag;
    public byte groupCount;
    public ResFileEntry[] groups;
    public byte itemCount;
    public ResFileEntry[] items;
    private byte sequence;

    public ResourceDownloader(int i)
    {
        super(255);
    }

    public final void sendMessage(AssetTypes callback, byte rmsId, String name)
    {
        sendResourceList(callback, (byte)1, new byte[] {
            rmsId
        }, new String[] {
            name
        });
    }

    /**
     * Pairs every name with the same id, so names needs at least count entries.
     */
    public final void sendBytesAndNames(AssetTypes callback, byte count, byte rmsId, String names[])
    {
        byte rmsIds[] = new byte[count];
        for(int i = 0; i < count; i++)
            rmsIds[i] = rmsId;

        sendResourceList(callback, count, rmsIds, names);
    }

    private void sendResourceList(AssetTypes callback, byte count, byte rmsIds[], String names[])
    {
        NetMessage msg = new NetMessage();
        msg.setId(2);
        // request ids cycle through 1..125
        sequence = (byte)((sequence + 1) % 125);
        sequence++;
        msg.setKind(sequence);
        String key = (new StringBuffer()).append(sequence).toString();
        PendingRequest request = new PendingRequest(this);
        request.rmsIds = rmsIds;
        request.names = names;
        request.callback = callback;
        cache.put(key, request);
        // The body is a zero byte and the count, then per name one id byte plus its
        // length-prefixed UTF-8 form; one name encoding to 5 bytes gives 2 + 1 + 5 = 8.
        short size = 2;
        for(byte i = 0; i < count; i++)
        {
            String name;
            size = (short)((size = (short)(size + 1)) + TimedNode.toUtf8WithLength(name = names[i]).length);
        }

        msg.setPayload(new byte[size]);
        msg.writeByte((byte)0);
        msg.writeByte(count);
        for(byte i = 0; i < count; i++)
        {
            msg.writeByte(rmsIds[i]);
            String name;
            msg.writeBytes(TimedNode.toUtf8WithLength(name = names[i]));
        }

        writeTo(msg);
    }

    public final void handleMessage(NetMessage msg)
    {
        byte kind = msg.getKind();
        switch(msg.getId() & 0xff)
        {
        case 1:
            responseType = kind;
            // Only kind 1 carries a body: two skipped bytes, the version, a file flag, and, when
            // that flag is 0, the group and item lists. ready is set for every kind.
            if(kind == 1)
            {
                msg.readByte();
                msg.readByte();
                version = msg.readShort();
                fileFlag = msg.readByte();
                if(fileFlag == 0)
                {
                    byte count = (byte)(groupCount = msg.readByte());
                    groups = new ResFileEntry[count];
                    for(int i = 0; i < count; i++)
                        groups[i] = new ResFileEntry(this, msg);

                    byte entryCount = (byte)(itemCount = msg.readByte());
                    items = new ResFileEntry[entryCount];
                    for(int i = 0; i < entryCount; i++)
                        items[i] = new ResFileEntry(this, msg);

                }
            }
            ready = true;
            return;

        case 3:
            ResDownloadResult result = ResDownloadResult.parse(msg);
            String key = (new StringBuffer()).append(kind).toString();
            // With the entry removed, a repeated reply with the same kind finds no request, so it
            // logs nothing and calls no callback.
            Object obj = cache.get(key);
            cache.remove(key);
            PendingRequest request = (PendingRequest)obj;
            // Entries of size zero or less are logged with their requested id and name when the
            // request is known and the index fits its arrays; the callback still gets the whole
            // result.
            for(int i = 0; i < result.getCount(); i++)
                if(result.getSizes()[i] <= 0 && request != null && i < request.rmsIds.length && i < request.names.length)
                    Log.error((new StringBuffer()).append("ResHandler.resDownloadFiles: Error rmsID = ").append(request.rmsIds[i]).append(",name = ").append(request.names[i]).toString());

            if(request != null && request.callback != null)
                request.callback.apply(result);
            downloadDone = true;
            break;
        }
    }
}

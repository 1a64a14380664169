package unnamed;

/**
 * One resource file of the local store (a type and a file name), or one to be fetched from the
 * server: fetch() asks for it and the answer is kept in ResourceCache.
 */
public final class ImageData implements AssetTypes {
    private final byte type;

    private String name;

    /** The record holding the bytes in the type's store, or -1. */
    int recordId = -1;

    private byte[] data;

    public ImageData(byte type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public byte getType() {
        return type;
    }

    /** The file name. */
    public String getIndex() {
        return name;
    }

    /** Asks the server for the file; apply() gets the answer. */
    public void fetch() {
        MessageRouter.getTeamHandler().sendMessage(this, type, name);
    }

    public void apply(ResDownloadResult result) {
        // Only the first file of the answer is used. An empty or zero-length answer leaves both
        // the bytes and the record unchanged.
        if (result.getCount() > 0 && result.getSizes()[0] > 0) {
            // The bytes are kept in memory as well as stored, so getData does not read the store
            // again.
            data = result.getData()[0];
            recordId = ResourceCache.store(type, name, data);
        }
    }

    /** The bytes, read from the store on first use; null when they cannot be had. */
    public byte[] getData() {
        // The store is read only when nothing is in memory and a record is known. Otherwise the
        // result stays null.
        if (data == null && recordId >= 0) {
            data = ResourceCache.read(type, recordId);
        }
        return data;
    }

    public int getLength() {
        byte[] bytes = getData();
        return bytes == null ? 0 : bytes.length;
    }
}

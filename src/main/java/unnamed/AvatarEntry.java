package unnamed;

/**
 * One avatar offer of an EntryList: id, name, price and time limit, and the animation and image
 * it is shown with (loaded like a mercenary's, the image and animation ids below 10 from their
 * own resource types). The preview is made from the two when the offer is first shown.
 */
public final class AvatarEntry {
    public short id;
    public String name;
    public int price;
    public String time;
    public ProgressTrack facePart;
    public TextLabel hairPart;
    public CharacterPreview preview;

    /**
     * Reads short id, string name, int price, string time, short image id, short animation id.
     */
    public AvatarEntry(NetMessage msg) {
        this.id = msg.readShort();
        this.name = msg.readString();
        this.price = msg.readInt();
        this.time = msg.readString();
        short imageId = msg.readShort();
        short animationId = msg.readShort();
        // Image ids below 10 use resource type 19 instead of 3. The name is the id plus
        // EXTENSIONS[0].
        this.hairPart = new TextLabel(true, imageId < 10 ? (byte) 19 : (byte) 3,
                new StringBuffer(String.valueOf(imageId)).append(AssetTypes.EXTENSIONS[0]).toString());
        // Animation ids below 10 use resource type 18 instead of 2. The animation name has no
        // extension.
        this.facePart = new ProgressTrack(true, animationId < 10 ? (byte) 18 : (byte) 2, String.valueOf(animationId));
    }
}

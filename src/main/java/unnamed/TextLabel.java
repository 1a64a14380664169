package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image resource loaded on demand: a game resource of a type and file name, taken from the
 * local resource store or asked once from the server, or a file packed in the jar. load() is
 * polled until isReady(); until then the placeholder image (if any) stands in. Loaded images are
 * shared by type and name unless caching is turned off.
 */
public final class TextLabel implements AssetTypes {
    private static final Hashtable shared = new Hashtable();

    private final boolean remote;
    private final byte type;
    private final String name;
    private final Image placeholder;
    private boolean cached = true;
    private boolean requested;
    private Image image;

    public TextLabel(boolean async, byte type, String name) {
        this(async, type, name, null);
    }

    public TextLabel(boolean async, byte type, String name, Image placeholder) {
        this.remote = true;
        this.type = type;
        this.name = name;
        this.placeholder = placeholder;
    }

    /**
     * A file packed in the jar, path without the ".png" ending (e.g. "map/999").
     */
    public TextLabel(String file) {
        this(file, null);
    }

    public TextLabel(String file, Image placeholder) {
        this.remote = false;
        // Type -1 keys jar files as "-1/name", apart from typed game resources.
        this.type = -1;
        this.name = file;
        this.placeholder = placeholder;
    }

    public final void setCached(boolean cached) {
        this.cached = cached;
    }

    /**
     * Shared-table key: type 3 with name "a" gives "3/a".
     */
    private String key() {
        return new StringBuffer().append(this.type).append('/').append(this.name).toString();
    }

    /**
     * Starts the load, or finishes it when the data has come; later calls do nothing.
     */
    public final void load() {
        // requested stays set after a server request, so the request goes out only once and the
        // image comes in through apply.
        if (this.image != null || this.requested)
            return;
        if (this.cached && shared.containsKey(this.key())) {
            this.image = (Image) shared.get(this.key());
            return;
        }
        if (!this.remote) {
            // Set before loading, so a jar file that yields no image is not tried again.
            this.requested = true;
            this.setImage(UiAssets.loadImage(null, this.name));
            return;
        }
        ImageData stored = ResourceCache.find(this.type, this.name);
        if (stored != null) {
            byte[] data = stored.getData();
            this.setImage(Image.createImage(data, 0, data.length));
            return;
        }
        // From here the server answer is the only way in; a lost answer leaves the label on its
        // placeholder.
        this.requested = true;
        MessageRouter.getTeamHandler().sendMessage(this, this.type, this.name);
    }

    public final void apply(ResDownloadResult result) {
        // An empty or zero-size answer leaves the image null, and load will not ask again.
        if (result.getCount() > 0 && result.getSizes()[0] > 0)
            this.setImage(Image.createImage(result.getData()[0], 0, result.getSizes()[0]));
    }

    private void setImage(Image image) {
        this.image = image;
        // Null images never enter the shared table; with caching off the image stays private to
        // this label.
        if (image != null && this.cached)
            shared.put(this.key(), image);
    }

    /**
     * Polls the load and tells whether the image is there.
     */
    public final boolean isReady() {
        this.load();
        return this.image != null;
    }

    /**
     * The loaded image, or the placeholder while loading.
     */
    public final Image getImage() {
        return this.image != null ? this.image : this.placeholder;
    }

    /**
     * Draws the image (or the placeholder) with the anchor and returns its height, 0 when there
     * is nothing to draw yet.
     */
    public final int draw(Graphics g, int x, int y, int anchor) {
        // Drawing polls the load, so drawing every frame is enough to drive it.
        this.load();
        Image shown = this.getImage();
        if (shown == null)
            return 0;
        g.drawImage(shown, x, y, anchor);
        return shown.getHeight();
    }

    /**
     * As draw, but without the placeholder when usePlaceholder is false.
     */
    public final int draw(Graphics g, int x, int y, int anchor, boolean usePlaceholder) {
        if (usePlaceholder)
            return this.draw(g, x, y, anchor);
        this.load();
        if (this.image == null)
            return 0;
        g.drawImage(this.image, x, y, anchor);
        return this.image.getHeight();
    }
}

package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An animation data resource (FrameSet) of a type and name, loaded on demand like TextLabel: from
 * the local resource store or asked once from the server; load() is polled until isReady(). The
 * image to draw it with comes from a TextLabel. Loaded data is shared by type and name unless
 * caching is turned off.
 */
public final class ProgressTrack implements AssetTypes {
    private static final Hashtable shared = new Hashtable();

    private final byte type;
    private final String name;
    private boolean cached = true;
    private boolean requested;
    private FrameSet frames;

    public ProgressTrack(boolean async, byte type, String name) {
        this.type = type;
        this.name = name;
    }

    public final void setCached(boolean cached) {
        this.cached = cached;
    }

    public final void load() {
        // Requested stays true once set, so load never asks the server twice. The reply arrives
        // through apply.
        if (this.frames != null || this.requested)
            return;
        // The shared table is keyed by type and name; type 6 and "999" give "6/999".
        if (this.cached && shared.containsKey(this.key())) {
            this.frames = (FrameSet) shared.get(this.key());
            return;
        }
        ImageData stored = ResourceCache.find(this.type, this.name);
        // Stored bytes that fail to parse leave frames null, and the data is then asked from the
        // server.
        if (stored != null) {
            this.setData(stored.getData());
            if (this.frames != null)
                return;
        }
        this.start();
    }

    /**
     * Asks the server for the data, whatever is stored already.
     */
    public final void start() {
        this.requested = true;
        MessageRouter.getTeamHandler().sendMessage(this, this.type, this.name);
    }

    public final void apply(ResDownloadResult result) {
        // Only the first file of the reply is used. An empty or zero-size reply leaves frames
        // null, and because requested stays set, nothing is asked again.
        if (result.getCount() > 0 && result.getSizes()[0] > 0)
            this.setData(result.getData()[0]);
    }

    private String key() {
        return new StringBuffer().append(this.type).append('/').append(this.name).toString();
    }

    private void setData(byte[] data) {
        // On bad data frames stays null and nothing goes into the shared table.
        try {
            this.frames = new FrameSet(data);
            if (this.cached)
                shared.put(this.key(), this.frames);
        } catch (Exception e) {
            Log.error(new StringBuffer("ProgressTrack: bad data ").append(this.type).append('/').append(this.name).toString());
        }
    }

    public final boolean isReady() {
        // Polling isReady is enough on its own, because it starts the load itself.
        this.load();
        return this.frames != null;
    }

    public final FrameSet getFrames() {
        return this.frames;
    }

    /**
     * Draws frame step of the sequence with the image at x, y once the data has loaded.
     */
    public final void draw(Graphics g, Image image, int sequence, int step, int x, int y) {
        if (this.frames != null && image != null)
            this.frames.draw(g, image, sequence, step, x, y);
    }
}

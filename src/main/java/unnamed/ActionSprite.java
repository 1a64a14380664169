package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A UI sprite sheet with animations, loaded from "/dir/name.ani": the frame rectangles, then for
 * each action its frames, each frame a list of parts (frame rectangle index, x offset, y offset)
 * drawn together. The image is set by the caller.
 */
public final class ActionSprite extends SpriteSheet2 {
    /** actions[action][frame] holds the parts as triples {frame rectangle, dx, dy}. */
    public short[][][] actions;

    /** Reads the rectangle and sequence blocks of FrameSet; a missing or bad file leaves both empty. */
    public ActionSprite(String dir, String name) {
        // Both start empty so that a missing or unreadable file leaves nothing to draw, not null
        // arrays.
        this.frames = new short[0][];
        this.actions = new short[0][][];
        InputStream stream = ResourceLoader.getInstance().openResource("/" + dir + "/" + name + AssetTypes.EXTENSIONS[4]);
        if (stream == null) {
            return;
        }
        try {
            DataInputStream in = new DataInputStream(stream);
            // The rectangle block comes first in the file and must be read before the sequence
            // block.
            short[][] rects = FrameSet.readRects(in);
            this.actions = FrameSet.readSequences(in);
            // Set only after both blocks are read, so a failure partway leaves frames and actions
            // both empty.
            this.frames = rects;
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Draws frame number frame of the action with the sheet's own image, at x, y. */
    public static void drawFrame(Graphics g, ActionSprite sprite, int action, int frame, int x, int y) {
        drawAction(g, sprite, sprite.image, action, frame, x, y);
    }

    /** Draws frame number frame of the action from the given image, at x, y. */
    public static void drawAction(Graphics g, ActionSprite sprite, Image image, int action, int frame, int x, int y) {
        // An action or frame past the end draws nothing, which covers a sheet that failed to load.
        if (sprite == null || image == null || action >= sprite.actions.length || frame >= sprite.actions[action].length) {
            return;
        }
        short[] parts = sprite.actions[action][frame];
        // A trailing incomplete triple is skipped; seven values draw two parts.
        for (int p = 0; p + 2 < parts.length; p += 3) {
            // The first value of each triple indexes frames; the other two offset the part from
            // (x, y).
            short[] rect = sprite.frames[parts[p]];
            Painter.drawImage(g, image, x + parts[p + 1], y + parts[p + 2], rect[0], rect[1], rect[2], rect[3], Graphics.TOP | Graphics.LEFT);
        }
    }
}

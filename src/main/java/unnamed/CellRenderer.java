package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the command and tab labels named by a byte code (ScreenPainter pages, ButtonBar and
 * SkillBar labels). The labels are 25 by 13 cells of the "zi1" image, eight codes to a row, each
 * code a pair of cells: normal on the left, selected on the right. Codes are taken as unsigned.
 */
public final class CellRenderer {
    public static final int CELL_WIDTH = 25;

    public static final int CELL_HEIGHT = 13;

    private static final int CODES_PER_ROW = 8;

    private static CellRenderer instance;

    /** Frames handed out by getRow, by code and state. */
    private Hashtable rows = new Hashtable();

    public static CellRenderer getInstance() {
        if (instance == null) {
            instance = new CellRenderer();
        }
        return instance;
    }

    private CellRenderer() {
        // The image is loaded once, when the single instance is first made.
        UiAssets.loadZi1();
    }

    public void draw(Graphics g, byte code, boolean selected, int x, int y) {
        // Unsigned, so negative bytes map to codes 128 to 255 instead of negative cells.
        int index = code & 0xff;
        Painter.drawImage(g, UiAssets.zi1Image, x, y, cellX(index, selected), cellY(index), CELL_WIDTH, CELL_HEIGHT);
    }

    /** The label of the code as a frame, e.g. for ScreenPainter.drawItem. */
    public SpriteFrame getRow(byte code, boolean selected) {
        int index = code & 0xff;
        // Bit 8 marks the selected state, so both states of a code get separate keys; for example,
        // code 3 selected is key 0x103.
        Integer key = new Integer(selected ? index | 0x100 : index);
        SpriteFrame frame = (SpriteFrame) rows.get(key);
        if (frame == null) {
            frame = new SpriteFrame();
            frame.image = UiAssets.zi1Image;
            frame.region = new Rect(cellX(index, selected), cellY(index), CELL_WIDTH, CELL_HEIGHT);
            rows.put(key, frame);
        }
        return frame;
    }

    /** Forgets the frames handed out so far. */
    public void reset() {
        // Cached frames keep the image they were made with. Frames made after a reset take the
        // current zi1Image.
        rows.clear();
    }

    private static int cellX(int index, boolean selected) {
        // Each code spans two cells. For example, code 10 selected is in column 2, x = 2 * 50 + 25
        // = 125, and row 1, y = 13.
        return (index % CODES_PER_ROW) * CELL_WIDTH * 2 + (selected ? CELL_WIDTH : 0);
    }

    private static int cellY(int index) {
        return (index / CODES_PER_ROW) * CELL_HEIGHT;
    }
}

/*
 * A numbered popup list of string labels with a per-row enabled flag, kept in four lazily created
 * shared instances. setItems sizes a ListStyle box from the longest label and centres it unless a
 * position is given. handleKey2 reads the current key from TimedEventQueue to move the selection,
 * confirm, or pick a row by digit. draw keeps the box inside a 7-pixel screen margin and prints
 * "n." and the label on each row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class OptionMenu extends Widget {
    private static OptionMenu menuInstance;
    private static OptionMenu listInstance;
    private static OptionMenu promptInstance;
    private static OptionMenu confirmInstance;
    private String[] labels;
    private boolean[] enabled;
    /**
     * Width kept for the row-number column: the width of "#." plus 2.
     */
    private int numberWidth = 0;
    private int padX = 0;
    private int padY = 0;
    private ListStyle box;
    /**
     * Copied into the box only during setItems, so it must be set before setItems is called.
     */
    public boolean dimBackground;
    private int posX;
    private int posY;

    public OptionMenu() {
        this.active = true;
    }

    public static OptionMenu getMenu() {
        return menuInstance != null ? (menuInstance) : (menuInstance = new OptionMenu());
    }

    public static OptionMenu getList() {
        return listInstance != null ? (listInstance) : (listInstance = new OptionMenu());
    }

    public static OptionMenu getPrompt() {
        return promptInstance != null ? (promptInstance) : (promptInstance = new OptionMenu());
    }

    public static OptionMenu getConfirm() {
        return confirmInstance != null ? (confirmInstance) : (confirmInstance = new OptionMenu());
    }

    public final void setItems(String[] labels) {
        // A position of -1, -1 asks setItems to centre the box.
        this.setItems(labels, -1, -1);
    }

    public final void setItems(String[] labels, int x, int y) {
        // Every row enabled, and the cursor offset is kept.
        boolean[] allEnabled = new boolean[labels.length];

        for(int index = 0; index < labels.length; ++index) {
            allEnabled[index] = true;
        }

        this.setItems(labels, allEnabled, x, y, true);
    }

    public final void setItems(String[] labels, boolean[] enabled, int posX, int posY, boolean keepCursor) {
        this.labels = labels;
        OptionMenu menu = this;
        // Starts at 2 so the box is never narrower than two characters. The width assumes a fixed
        // charWidth per character, so labels "Yes" and "Cancel" give 10 + numberWidth + 6 *
        // charWidth.
        int maxLen = 2;

        for(int length = 0; length < menu.labels.length; ++length) {
            maxLen = Math.max(maxLen, menu.labels[length].length());
        }

        menu.numberWidth = FontMetrics.font.stringWidth("#.") + 2;
        menu.padX = 5;
        menu.padY = 5;
        // A new box each call, so box settings from earlier calls are dropped.
        menu.box = new ListStyle();
        menu.box.dimBackground = menu.dimBackground;
        menu.box.width = (menu.padX << 1) + menu.numberWidth + FontMetrics.charWidth * maxLen;
        menu.box.rowHeight = (menu.padY << 1) + FontMetrics.lineHeight;
        menu.box.visibleRows = menu.labels.length;
        // Centring applies only when both coordinates are -1. The shift binds after the
        // subtraction, so screen width 240 and box width 100 give x 70.
        if(posX == -1 && posY == -1) {
            posX = GameConfig.screenWidth - menu.box.width >> 1;
            posY = GameConfig.screenHeight - menu.box.rowHeight * menu.labels.length >> 1;
        }

        menu.posX = posX;
        menu.posY = posY;
        menu.enabled = enabled;
        if(!keepCursor) {
            menu.box.selectedOffset = -1;
        }

    }

    /**
     * A direction of -1 returns KeyResult(2) without reading a key. Keys 8 and 21 return the
     * current offset, key 22 returns KeyResult(1), and keys 1 and 6 move up and down without
     * wrapping.
     */
    public final KeyResult handleKey2(int direction) {
        int key;
        if(direction != -1) {
            if((key = TimedEventQueue.getCurrentY()) == 8 || key == 21) {
                return new KeyResult(0, this.box.selectedOffset);
            }

            if(key == 22) {
                return new KeyResult(1);
            }

            if(key == 1) {
                if(this.box.selectedOffset > 0) {
                    --this.box.selectedOffset;
                }
            } else if(key == 6) {
                if(this.box.selectedOffset + 1 < this.labels.length) {
                    ++this.box.selectedOffset;
                }
            } else if(key >= 49 & key <= 57 && (key -= 49) < this.labels.length && this.enabled[key]) {
                return new KeyResult(0, key);
            }
        }

        return new KeyResult(2);
    }

    public final void draw(Graphics graphics) {
        int x = this.posX;
        int y = this.posY;
        int rows = this.box.visibleRows;
        // keep the box at least 7 pixels inside the screen edges
        if(x < 7) {
            x = 7;
        } else if(x + this.box.width > GameConfig.screenWidth - 7) {
            x = GameConfig.screenWidth - 7 - this.box.width;
        }

        // Only the bottom edge is limited vertically. A y above the top is kept as given.
        if(y + this.box.rowHeight * rows > GameConfig.screenHeight - 7) {
            y = GameConfig.screenHeight - 7 - this.box.rowHeight * rows;
        }

        this.box.x = x;
        this.box.y = y;
        this.box.draw(graphics);
        Painter.resetClip(graphics);

        for(int row = 0; row < rows; ++row) {
            int color = this.box.getColor(row);
            // Disabled rows are drawn in one fixed colour instead of the style's row colour.
            graphics.setColor(this.enabled[row] ? color : 4473924);
            graphics.drawString((new StringBuffer(String.valueOf(row + 1))).append(".").toString(), x + this.padX, y + row * this.box.rowHeight + this.padY, 20);
            graphics.drawString(this.labels[row], x + this.numberWidth + this.padX, y + row * this.box.rowHeight + this.padY, 20);
        }
    }

    public final byte getType() {
        // Fixed type code for this widget.
        return 2;
    }
}

/*
 * A single shared popup that shows an item icon in a header above a paged list of rows. open works
 * out width and row height, centres the box and hands the geometry to MenuBase.setup. draw paints,
 * in order: the tiled background, the header frame with the item image, an action caption strip or
 * two mode-1 assignment labels, page arrows, row boxes with the cursor highlight, each item
 * through itemRenderer, and the page counter through paintContent. Mode 1 widens the box from 172
 * to 200 pixels and adds 20 pixels of height. handleKey2 turns key 21 into a confirm result when
 * there are items and an action.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemDialog2 extends MenuBase {
    /**
     * Created on the first getInstance call and reused afterwards, so settings from one open
     * remain until the next open.
     */
    private static ItemDialog2 instance;
    private SpriteFrame item;
    private int width;
    private byte mode;
    private SpriteSheet2 frame = new SpriteSheet2();
    private boolean showIcons;
    private boolean hasAction;

    public static ItemDialog2 getInstance() {
        return instance != null ? (instance) : (instance = new ItemDialog2());
    }

    private ItemDialog2() {
        // Set up the sprite rects and pick image
        this.frame.image = UiAssets.pickBoxImage;
        // Source rects as x, y, width, height in pickBoxImage. Frames 0 and 3 are the headers for
        // the 172- and 200-wide boxes, and frame 1 is the action strip.
        this.frame.frames = new short[][]{
                {16, 1, 170, 32},
                {1, 35, 170, 26},
                {172, 35, 18, 26},
                {0, 1, 198, 32}
        };
    }

    public final void open(int count, SpriteFrame item, byte rows, boolean showIcons, boolean hasAction, byte mode) {
        this.mode = mode;
        this.width = 172;
        if (mode == 1) this.width = 200;
        // Row height is the font line plus 4, but never less than 31. A 14-pixel font gives 18,
        // which is raised to 31.
        int itemH = FontMetrics.lineHeight + 4;
        if (itemH <= 31) itemH = 31;
        this.item = item;
        short x = (short)((GameConfig.screenWidth - this.width) / 2);
        // Centres the rows vertically, then moves them 20 up to leave room for the header above
        // originY. With screen height 320, rows of 31 and 5 rows, (320 - 155) / 2 - 20 = 62.
        short y = (short)(((GameConfig.screenHeight - itemH * rows) / 2) - 20);
        this.setup(count, x, y, itemH, rows, true, true, false);
        this.hasAction = hasAction;
        this.showIcons = showIcons;
    }

    public final KeyResult handleKey2(int key) {
        // Key 21 returns KeyResult(0, -1) without reaching MenuBase. Every other key uses the
        // default list handling.
        return this.itemCount > 0 && this.hasAction && key == 21 ? new KeyResult(0, -1) : super.handleKey2(key);
    }

    public final void draw(Graphics graphics) {
        // The box starts 37 pixels above originY. It is cellSize + 85 tall with an action and
        // cellSize + 68 without one.
        int boxHeight = this.hasAction ? this.cellSize + 37 + 48 : this.cellSize + 48 + 20;
        if (this.mode == 1) boxHeight += 20;
        ScreenPainter.fillTiledRect(graphics, this.originX, this.originY - 37, this.width, boxHeight, 6311019, 216);
        int headerFrame = (this.mode == 1) ? 3 : 0;
        this.frame.draw(graphics, this.originX + 1, this.originY - 37 + 1, headerFrame);
        // Centres a 61-pixel strip on the box, and the image is drawn at the strip's centre x.
        int iconX = this.originX + this.width / 2 - 30;
        int iconY = this.originY - 37 + 9;
        Painter.fillRect(graphics, iconX, iconY, 61, 16, 3285309);
        SpriteFrame icon = this.item;
        Painter.drawImage(graphics, icon.image, iconX + 30, iconY + 2, icon.region.x, icon.region.y, icon.region.width, icon.region.height, 17);

        if (this.mode == 1) {
            Painter.fillRect(graphics, this.originX + 1, this.originY + this.cellSize + 13 + 20, this.width - 2, 17, 3285309);
            // Clips to the box while the assignment labels are drawn. The clip is reset to the
            // full screen straight after.
            graphics.setClip(this.originX, this.originY, this.width, boxHeight);
            UiAssets.drawAssignText(graphics, this.originX + 30, this.originY + this.cellSize + 35, (byte) 6);
            UiAssets.drawAssignText(graphics, this.originX + 30 + 94, this.originY + this.cellSize + 35, (byte) 7);
        } else if (this.itemCount > 0 && this.hasAction) {
            this.frame.draw(graphics, this.originX + 1, this.originY + this.cellSize + 9, 1);
            Painter.fillRect(graphics, this.originX + 1, this.originY + this.cellSize + 13, this.width - 2, 17, 3285309);
            UiAssets.getCaption().draw(graphics, this.originX + this.width / 2, this.originY + this.cellSize + 13 + 8, 29, 3);
        }

        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        ScreenPainter.drawRoundFrame(graphics, this.originX, this.originY - 37, this.width, boxHeight);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);

        if(this.hasPrevPage()) {
            UiAssets.drawDirectionArrow(graphics, 0, this.originX + this.width / 2, this.originY - 8);
        }

        if(this.hasNextPage()) {
            UiAssets.drawDirectionArrow(graphics, 1, this.originX + this.width / 2, this.originY + this.rowHeight * this.pageSize + 2);
        }

        for(int row = 0; row < this.pageSize; ++row) {
            int rowY = this.originY + row * this.rowHeight;
            if(this.showIcons) {
                Painter.fillRect(graphics, this.originX + 12, rowY, 28, 28, 197635);
                UiAssets.getItemsBox().draw(graphics, this.originX + 12 + 1, rowY + 1, 8);
            }

            int rowColor = 3285309;
            // The row that holds the cursor gets a lighter fill than the others.
            if(this.itemCount > 0 && this.cursor == row + this.firstVisible) {
                rowColor = 7232632;
            }

            int highlightX = this.originX + 12;
            int highlightY = rowY - 1;
            int highlightWidth = 148;
            if(this.mode == 1) {
                highlightWidth = 176;
            }

            int rowBoxWidth = highlightWidth;
            int rowBoxX = highlightX;
            // With icons the row box starts after the 28-pixel icon cell and is 34 pixels
            // narrower: 148 becomes 114, and 176 becomes 142.
            if(this.showIcons) {
                rowBoxWidth = 114;
                if(this.mode == 1) {
                    rowBoxWidth = 142;
                }

                rowBoxX = this.originX + 44;
            }

            // Two overlapping rects, one inset horizontally and one vertically, give the row box
            // cut corners.
            Painter.fillRect(graphics, rowBoxX + 1, rowY, rowBoxWidth - 2, 28, rowColor);
            Painter.fillRect(graphics, rowBoxX, rowY + 1, rowBoxWidth, 26, rowColor);
            if(this.itemCount > 0 && this.cursor == row + this.firstVisible) {
                UiAssets.drawPanel(graphics, highlightX, highlightY, highlightWidth, 30);
            }
        }

        if(this.itemCount > 0) {
            // Only the visible page is drawn, stopping at itemCount on a partly filled last page.
            for(int index = this.firstVisible; index < this.firstVisible + this.pageSize && index < this.itemCount; ++index) {
                int rowY = this.originY + (index - this.firstVisible) * this.rowHeight;
                // Centres the text line within the row height.
                int textY = rowY + (this.rowHeight - FontMetrics.lineHeight) / 2;
                this.itemRenderer.paintItem(graphics, index, this.originX + 12, textY);
            }
        }

        if(this.itemCount > 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int arrowX = this.originX + this.width / 2 - 5;
            // The counter sits below the action strip when there is one, and 20 lower again in
            // mode 1.
            int arrowY = this.hasAction ? this.originY + this.cellSize + 35 : this.originY + this.cellSize + 17;
            if(this.mode == 1) {
                arrowY += 20;
            }

            this.paintContent(graphics, arrowX, arrowY);
        }

    }

    protected final void paintContent(Graphics graphics, int x, int y) {
        if(this.itemCount > 0) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // Draws the current page index and the page count at the given point.
            ScreenPainter.drawNumberPairRtl(graphics, 0, this.getPageIndex(), this.getPageCount(), x, y);
        }
    }
}

/*
 * List drawn as a fixed panel with an icon slot and a bar per row. It highlights the cursor row,
 * paints items through itemRenderer, and adds direction arrows and a count pair taken from
 * InfoBar. paintFramed is an alternate layout whose width comes from contentWidth, which the setup
 * override derives from originX; it shows page index and page count instead. setup must run before
 * either draw method.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class VerticalList extends MenuBase {

   private int contentWidth;

   public final void draw(Graphics g) {
      int i;

      SpriteSheet2 cellSprite;
      (cellSprite = UiAssets.newboxSprite).draw(g, 14, 33, 212, 238, 8, 20);
      cellSprite.draw(g, 14, 33, 212, 238, 9, 24);
      cellSprite.draw(g, 14, 33, 212, 238, 10, 36);
      cellSprite.draw(g, 14, 33, 212, 238, 11, 40);

      ScreenPainter.drawRoundFrame(g, 9, 26, 223, 251);
      // Every one of the pageSize slots is drawn even when fewer items exist, so empty rows still
      // show their icon box and bar.
      for (i = 0; i < this.pageSize; ++i) {
         int rowY = this.originY + i * this.rowHeight;
         Painter.fillRect(g, this.originX, rowY, 28, 28, 197635);
         UiAssets.getItemsBox().draw(g, this.originX + 1, rowY + 1, 8);
         int color = 3285309;
         // The cursor is compared as an absolute index against the window row i + firstVisible.
         if (this.itemCount > 0 && this.cursor == i + this.firstVisible) {
            color = 7232632;
         }
         Painter.fillRect(g, this.originX + 31 + 1, rowY, 153, 28, color);
         Painter.fillRect(g, this.originX + 31, rowY + 1, 155, 26, color);

         // The panel sits 1 px outside the 186 px row on each side.
         if (this.itemCount > 0 && this.cursor == i + this.firstVisible)
            UiAssets.drawPanel(g, this.originX - 1, rowY - 1, 188, 30);
      }
      InfoBar.getInstance().compact();
      // With no items, the slots are drawn but not the items, arrows or count.
      if (this.itemCount <= 0)
         return;
      for (i = this.firstVisible;
           i < this.firstVisible + this.pageSize && i < this.itemCount; ++i) {
         g.setColor(16777215);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if (this.itemRenderer != null) {
            // Item y is 14 px below the row top.
            this.itemRenderer.paintItem(g, i, this.originX,
                  this.originY + (i - this.firstVisible) * this.rowHeight + 14);
         }
      }

      if (this.hasPrevPage())
         UiAssets.drawDirectionArrow(g, 0, GameConfig.halfWidth, this.originY - 8);
      if (this.hasNextPage())
         UiAssets.drawDirectionArrow(g, 1, GameConfig.halfWidth,
               this.originY + this.rowHeight * this.pageSize + 2);

      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      // InfoBar's count and capacity are drawn right-to-left below the rows.
      ScreenPainter.drawNumberPairRtl(g, 0, InfoBar.getInstance().getCount(), InfoBar.getInstance().getCapacity(),
            GameConfig.halfWidth - 6, this.originY + this.pageSize * this.rowHeight + 14);
   }

   public final void paintFramed(Graphics g, boolean t) {
      int fx;
      int fy;
      int fw;
      int fh;
      int rowY;
      fx = this.originX - 8;
      fy = this.originY - 4;
      fw = this.contentWidth + 16;
      // Example: cellSize 168 and lineHeight 16 give 168 + 20 + 64 + 4 = 256.
      fh = this.getCellSize() + 20 + (FontMetrics.lineHeight << 2) + 4;
      g.setColor(11049389);
      g.fillRect(fx + 1, fy, fw - 2, fh);
      g.fillRect(fx, fy + 1, fw, fh - 2);
      g.setColor(6311019);
      g.fillRect(fx + 2, fy + 1, fw - 4, fh - 2);
      g.fillRect(fx + 1, fy + 2, fw - 2, fh - 4);

      for (int i = 0; i < this.pageSize; ++i) {
         rowY = this.originY + i * this.rowHeight;
         int color = 3285309;
         if (this.itemCount > 0 && this.cursor == i + this.firstVisible) {
            color = 7232632;
         }
         // Bars are 4 px shorter than a row, leaving a gap between rows.
         Painter.fillRect(g, this.originX, rowY, this.contentWidth, this.rowHeight - 4, color);
         if (this.itemCount > 0 && this.cursor == i + this.firstVisible) {
            UiAssets.drawPanel(g, this.originX - 1, rowY - 1, this.contentWidth + 2, this.rowHeight - 2);
         }
      }
      for (int i = this.firstVisible;
           i < this.firstVisible + this.pageSize && i < this.itemCount; ++i) {
         g.setColor(16777215);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if (this.itemRenderer != null) {
            // Text is centred in the bar: (24 - 4 - 16) / 2 = 2 px for row 24 and lineHeight 16.
            this.itemRenderer.paintItem(
                  g, i, this.originX, this.originY + (i - this.firstVisible) * this.rowHeight + (this.rowHeight - 4 - FontMetrics.lineHeight) / 2);
         }
      }

      if (this.hasPrevPage()) {
         UiAssets.drawDirectionArrow(g, 0, GameConfig.halfWidth - 5, this.originY - 8);
      }
      if (this.hasNextPage()) {
         UiAssets.drawDirectionArrow(g, 1, GameConfig.halfWidth - 5, this.originY + this.rowHeight * this.pageSize);
      }

      ScreenPainter.drawNumberPairRtl(g, 0, this.getPageIndex(), this.getPageCount(), GameConfig.halfWidth - 9,
            this.originY + this.pageSize * this.rowHeight + 10);
   }

   /**
    * 重写，添加 contentWidth = GameConfig.screenWidth - originX * 2;
    */
   public final void setup(int itemCount, int originX, int originY, int rowHeight, int pageSize, boolean circular,
         boolean paged, boolean showArrows) {
      super.setup(itemCount, originX, originY, rowHeight, pageSize, circular, paged, showArrows);
      // Symmetric margins: originX 20 on a 240 px screen gives 200.
      this.contentWidth = GameConfig.screenWidth - originX * 2;
   }

   public final int getContentWidth() {
      return this.contentWidth;
   }
}

/*
 * List that lays out rows within a PopupFrame area and paints light row cells, an optional header
 * from decorPainter, a cursor box and each item through itemRenderer, or the empty message when
 * there are no items. initGrid must run before draw, since it creates the area and configures
 * MenuBase.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ItemList extends MenuBase {

   private PopupFrame gridArea;
   /**
    * Field initialisers run in order after the MenuBase constructor. This one also overwrites
    * rowHeight with lineHeight + 12, and the next three derive from it: lineHeight 16 gives size
    * 28, startX 58, rightLimit 222 and columnCount 7.
    */
   public int itemSize = this.rowHeight = (byte) (FontMetrics.lineHeight + 12);
   private int startX = 30 + this.itemSize;
   private int rightLimit = 250 - this.itemSize;
   public byte columnCount = (byte) (this.rightLimit / this.itemSize);

   public final void initGrid(int itemCount) {
      this.gridArea = new PopupFrame();
      // startX is passed as the origin Y and columnCount as the page size; the list is circular
      // and paged.
      super.setup(itemCount, this.gridArea.boxX, this.startX,
            this.itemSize, this.columnCount,
            true, true, true);
   }

   public final void draw(Graphics g) {
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int boxX = this.gridArea.boxX;
      int contentWidth = this.gridArea.boxWidth;
      int cellHeight = this.rowHeight - 4;
      int row = 0;
      while (this.itemCount > 0 && row < this.pageSize && row + this.firstVisible < this.itemCount) {
         int cellY = this.originY + row * this.rowHeight + 2;
         g.setColor(9423084);
         g.fillRect(boxX + 1, cellY, contentWidth - 2, cellHeight);
         g.fillRect(boxX, cellY + 1, contentWidth, cellHeight - 2);
         g.setColor(15858431);
         g.fillRect(boxX + 2, cellY + 1, contentWidth - 4, cellHeight - 2);
         g.fillRect(boxX + 1, cellY + 2, contentWidth - 2, cellHeight - 4);
         ++row;
      }
      if (this.decorPainter != null && this.itemCount > 0) {
         int headerY = this.originY - this.rowHeight + 2;
         g.setColor(9423084);
         g.fillRect(boxX + 1, headerY, contentWidth - 2, cellHeight);
         g.fillRect(boxX, headerY + 1, contentWidth, cellHeight - 2);
         g.setColor(11525626);
         g.fillRect(boxX + 2, headerY + 1, contentWidth - 4, cellHeight - 2);
         g.fillRect(boxX + 1, headerY + 2, contentWidth - 2, cellHeight - 4);
         this.decorPainter.paintDecor(g, boxX + 5, headerY + (cellHeight - 13) / 2);
      }
      int index = this.firstVisible;
      while (this.itemCount > 0 && index < this.firstVisible + this.pageSize && index < this.itemCount) {
         int itemY = this.originY + (index - this.firstVisible) * this.rowHeight + 2;
         if (index == this.cursor) {
            UiAssets.drawBox(g, boxX, itemY, contentWidth, cellHeight, 13624055);
         }
         // Item text is black here, unlike the white text in FramedList.
         g.setColor(0);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if (this.itemRenderer != null) {
            this.itemRenderer.paintItem(g, index, boxX + 5, itemY + 2);
         }
         ++index;
      }
      // No page indicator is drawn; only the empty message is added.
      if (this.itemCount == 0) {
         this.paintEmpty(g);
      }
   }
}

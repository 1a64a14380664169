/*
 * List widget drawn inside a popup frame. setupFull sizes rows from the font line height and fits
 * as many as the remaining height allows. draw paints the frame, the row backgrounds, an optional
 * header from decorPainter and an optional footer from footerPainter. It then paints the items
 * through itemRenderer, and finally either the page indicator or the empty message. Frame geometry
 * comes from a PopupFrame made in setupFull, so setupFull must run, directly or through setup or
 * setupWithOptions, before draw, setFrame or getInnerWidth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class FramedList extends MenuBase {

   /**
    * Replaced on every setupFull call, and customFrame is reset there too, so a frame set earlier
    * is dropped.
    */
   protected PopupFrame frame;
   protected boolean customFrame;
   /**
    * Font lines reserved below the list; each one takes one lineHeight from the available height.
    */
   private int footerRows;
   private boolean footerHighlighted;
   private MenuActionListener footerPainter;
   // A hidden list is not drawn; HistoryScreen hides its placeholder row until the first page.
   private boolean visible = true;

   public final void setVisible(boolean visible) {
      this.visible = visible;
   }

   /**
    * Passes no back button and no footer.
    */
   public final void setup(short itemCount, boolean withTitle) {
      this.setupFull(itemCount, withTitle, false, 0, false);
   }

   /**
    * with title
    */
   public void setupWithOptions(short itemCount, boolean showTitle, boolean showArrows) {
      // Calls setupFull with the title row and back button on and no footer.
      this.setupFull(itemCount, true, true, 0, false);
   }

   public final void setupFull(short itemCount, boolean showTitle, boolean showBackButton,
         int footerRows, boolean footerHighlighted) {
      byte rowHeight;
      int top;
      this.customFrame = false;
      this.footerHighlighted = footerHighlighted;
      this.footerRows = footerRows;
      this.frame = new PopupFrame();
      this.rowHeight = rowHeight = (byte) (FontMetrics.lineHeight + 8);
      top = 46;
      // Example: lineHeight 16 gives a 24 px row; 211 px with no footer, minus the title row,
      // leaves 187 px and top 70, so 187 / 24 gives a page of 7 rows.
      int contentHeight = this.getAvailableHeight();
      if (showTitle) {
         top += rowHeight;
         contentHeight -= rowHeight;
      }
      // The list is circular and paged; leftover pixels from the integer division stay unused.
      this.setup(itemCount, this.frame.boxX, top, rowHeight, contentHeight / rowHeight, true, true, showBackButton);
   }

   protected int getAvailableHeight() {
      return 211 - FontMetrics.lineHeight * this.footerRows;
   }

   /**
    * Only cell reaches the frame; customFrame makes draw call frame.paint instead of the default
    * panel and round frame.
    */
   public final void setFrame(SpriteFrame cell, SpriteFrame second) {
      this.frame.setComponents(cell, null);
      this.customFrame = true;
   }

   // 设置面板样式
   public final void setFrameDefault(SpriteFrame cell) {
      this.setFrame(cell, null);
   }

   public final void draw(Graphics g) {
      if (!this.visible)
         return;
      if (this.customFrame)
         this.frame.paint(g);
      else {
         ScreenPainter.drawPanelStyle(g, 3, this.frame.boxX + 7, this.frame.boxY + 9, this.frame.boxWidth - 14,
               this.frame.boxHeight - 16);
         ScreenPainter.drawRoundFrame(g, this.frame.boxX, this.frame.boxY, this.frame.boxWidth, this.frame.boxHeight);
      }
      g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
      int x = this.frame.boxX + 10;
      int contentWidth = this.frame.boxWidth - 20;
      int cellHeight = this.rowHeight - 4;
      int row = 0;
      // Backgrounds are drawn only for rows holding items, so a short last page shows no empty
      // slots. Each cell is two overlapping rectangles per colour, which gives 1 px cut corners.
      while (this.itemCount > 0 && row < this.pageSize && row + this.firstVisible < this.itemCount) {
         int cellY = this.originY + row * this.rowHeight + 2;
         g.setColor(11049389);
         g.fillRect(x + 1, cellY, contentWidth - 2, cellHeight);
         g.fillRect(x, cellY + 1, contentWidth, cellHeight - 2);
         g.setColor(3285309);
         g.fillRect(x + 2, cellY + 1, contentWidth - 4, cellHeight - 2);
         g.fillRect(x + 1, cellY + 2, contentWidth - 2, cellHeight - 4);
         ++row;
      }
      if (this.decorPainter != null && this.itemCount > 0) {
         // The header sits one row above originY, in the space setupFull reserves when a title is
         // requested.
         int headerY = this.originY - this.rowHeight + 2;
         g.setColor(2694956);
         g.fillRect(x + 1, headerY, contentWidth - 2, cellHeight);
         g.fillRect(x, headerY + 1, contentWidth, cellHeight - 2);
         g.setColor(4338246);
         g.fillRect(x + 2, headerY + 1, contentWidth - 4, cellHeight - 2);
         g.fillRect(x + 1, headerY + 2, contentWidth - 2, cellHeight - 4);
         this.decorPainter.paintDecor(g, x + 5, headerY + (cellHeight - 13) / 2);
      }
      if (this.footerPainter != null && this.footerRows > 0) {
         // The footer starts 20 px below the last page row, plus the 2 px cell offset.
         int footerY = this.originY + this.rowHeight * this.pageSize + 20 + 2;
         if (this.footerHighlighted) {
            Painter.resetClip(g);
            g.setColor(4338246);
            // The highlight grows by one lineHeight per footer row beyond the first.
            g.fillRect(x + 1, footerY + 1, contentWidth - 2, cellHeight - 2 + FontMetrics.lineHeight * (this.footerRows - 1));
         }
         this.footerPainter.paintFooter(g, x + 5, footerY + 2);
      }
      int index = this.firstVisible;
      while (this.itemCount > 0 && index < this.firstVisible + this.pageSize && index < this.itemCount) {
         int itemY = this.originY + (index - this.firstVisible) * this.rowHeight + 2;
         // The cursor box is drawn before the item renderer, so item text appears on top of it.
         if (index == this.cursor) {
            UiAssets.drawBox(g, x, itemY, contentWidth, cellHeight, 7232632);
         }
         g.setColor(16777215);
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         if (this.itemRenderer != null) {
            this.itemRenderer.paintItem(g, index, x + 5, itemY + 2);
         }
         ++index;
      }
      if (this.itemCount > 0) {
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         // The page indicator is centred 3 px left of mid-screen, 10 px below the last row.
         this.paintContent(g, GameConfig.screenWidth / 2 - 3, this.originY + this.pageSize * this.rowHeight + 10);
      } else {
         this.paintEmpty(g);
      }
   }

   /**
    * The inset is boxX + 15 on each side; for example screen 240 and boxX 10 give 240 - 50 = 190.
    */
   public final int getInnerWidth() {
      int inset = this.frame.boxX + 10;
      inset += 5;
      return GameConfig.screenWidth - inset * 2;
   }

   public final void setFooterPainter(MenuActionListener listener) {
      this.footerPainter = listener;
   }
}

/*
 * Shared state and key navigation for scrolling lists. A window of pageSize rows starts at
 * firstVisible over itemCount items, and a cursor marks the selected index. setup fixes the
 * geometry and flags and must run before keys arrive. handleKey moves the cursor or the window and
 * returns a KeyResult for confirm, cancel or still open. With circular set, keys 3 and 1 move the
 * cursor and wrap at either end; without it they scroll the window. paged makes the window jump by
 * whole pages. Subclasses draw from the same fields and painter callbacks, using paintContent and
 * paintEmpty.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class MenuBase extends Widget implements KeyHandler {

   protected short firstVisible;
   /**
    * Absolute item index, not a row within the window; -1 after reset means nothing is selected.
    */
   protected short cursor;
   protected byte pageSize;
   protected short itemCount;
   protected byte rowHeight;
   protected short originX;
   protected short originY;
   /**
    * Total page height, rowHeight times pageSize, computed in setup.
    */
   protected short cellSize;
   protected ActionListener itemRenderer;
   protected SelectionPainter selectionPainter;
   protected ScrollPainter scrollPainter;
   protected IconPainter iconPainter;
   protected SelectListener decorPainter;
   protected boolean circular;
   protected boolean paged;
   protected boolean showArrows;
   /**
    * Receives keys passed to handleKey2.
    */
   private KeyHandler delegate;
   private ArrowIndicator scrollArrow;
   private String emptyMessage = "暂时没有信息";

   public final void setOriginY(short originY) {
      this.originY = originY;
   }

   /**
    * rowHeight defaults to one font line until setup replaces it.
    */
   protected MenuBase() {
      this.rowHeight = (byte) FontMetrics.lineHeight;
      this.scrollArrow = new ArrowIndicator();
   }

   /**
    * Setting the cursor to -1 lets the next addItem on a circular list select the first item
    * again.
    */
   public final void reset() {
      this.itemCount = 0;
      this.firstVisible = 0;
      this.cursor = -1;
   }

   /**
    * After shrinking the count, keeps cursor and window in range. In a circular list, a cursor
    * past the end steps back one; if that leaves the window, the window moves back a page (paged)
    * or a row. Example, paged with pageSize 5: 6 items, cursor 5, window 5; removing one leaves
    * cursor 4 and window 0. In a non-circular list, only a window starting at or past the new
    * count is moved back.
    */
   public final void removeItem() {
      if (this.itemCount > 0) {
         --this.itemCount;
         if (this.circular) {
            if (this.cursor < this.itemCount)
               return;
            --this.cursor;
            if (this.cursor >= this.firstVisible)
               return;
            if (this.paged)
               this.firstVisible -= this.pageSize;
            else if (this.firstVisible > 0)
               --this.firstVisible;
         } else if (((this.firstVisible >= this.itemCount) & (this.itemCount > 0))
               && this.paged)
            this.firstVisible -= this.pageSize;
         else if (((this.firstVisible >= this.itemCount) & (this.itemCount > 0)))
            --this.firstVisible;
      }
   }

   /**
    * Only the count grows; a circular list with no cursor also gets cursor and window set to 0.
    */
   public final void addItem() {
      ++this.itemCount;
      if (this.circular && this.cursor == -1) {
         this.firstVisible = 0;
         this.cursor = 0;
      }
   }

   /**
    * Key 22 cancels with code 1 even on an empty list; keys 21 and 5 confirm with the cursor
    * index.
    */
   public final KeyResult handleKey(int key) {
      if (key == 22)
         return new KeyResult(1, 0);
      if (this.itemCount > 0) {
         if ((key == 21) || (key == 5))
            return new KeyResult(0, this.cursor);
         // Key 3 moves backward. In a circular list the cursor steps up within the window. At the
         // window's top, paged mode moves the window back a page and the cursor to the previous
         // item: with pageSize 5, window 5 and cursor 5 become 0 and 4. Non-paged mode scrolls one
         // row.
         if (key == 3)
            if (this.firstVisible > 0) {
               if (this.circular) {
                  if (this.cursor > this.firstVisible)
                     --this.cursor;
                  else if (this.cursor == this.firstVisible
                        && this.firstVisible > 0) {
                     if (this.paged) {
                        this.firstVisible -= this.pageSize;
                        --this.cursor;
                     } else {
                        this.cursor = --this.firstVisible;
                     }
                  }
               } else if (this.firstVisible > 0)
                  if (this.paged)
                     this.firstVisible -= this.pageSize;
                  else
                     --this.firstVisible;
            } else if (this.firstVisible == 0)
               if (this.circular) {
                  if (this.cursor > this.firstVisible)
                     --this.cursor;
                  else if (this.cursor == 0) {
                     // Wraps to the last item. With 12 items and pageSize 5, the cursor becomes
                     // 11; paged mode sets the window to 10, non-paged to 11 - 5 + 1 = 7.
                     this.cursor = (short) (this.itemCount - 1);
                     if (this.paged)
                        this.firstVisible = (short) (this.cursor
                              - this.cursor % this.pageSize);
                     else {
                        this.firstVisible = (short) (this.cursor
                              - this.pageSize + 1);
                        if (this.firstVisible < 0)
                           this.firstVisible = 0;
                     }
                  }
               } else {
                  // The non-circular wrap also puts the window at the start of the last item's
                  // page, even when not paged.
                  this.cursor = (short) (this.itemCount - 1);
                  this.firstVisible = (short) (this.cursor - this.cursor
                        % this.pageSize);
               }
            else
               ;
         else if (key == 1) {
            // Key 1 moves forward. The cursor steps within the window. At the last item it wraps
            // to 0. At the window bottom with more items, paged mode jumps a page and non-paged
            // mode scrolls one row, and the cursor moves to the next item in both.
            if (this.circular) {
               if (this.cursor < this.firstVisible + this.pageSize - 1
                     && this.cursor < this.itemCount - 1)
                  ++this.cursor;
               else if (this.cursor == this.itemCount - 1) {
                  this.firstVisible = this.cursor = 0;
               } else if (this.cursor == this.firstVisible + this.pageSize - 1) {
                  if (this.firstVisible + this.pageSize < this.itemCount) {
                     if (this.paged) {
                        this.firstVisible += this.pageSize;
                        ++this.cursor;
                     } else {
                        ++this.firstVisible;
                        ++this.cursor;
                     }
                  } else
                     this.firstVisible = this.cursor = 0;
               } else
                  ;
            } else if (this.pageSize < this.itemCount) {
               // The non-circular window scrolls only when items exceed a page, wrapping to 0 past
               // the end; the cursor is left unchanged.
               if (this.paged)
                  if (this.firstVisible + this.pageSize >= this.itemCount)
                     this.firstVisible = 0;
                  else
                     this.firstVisible += this.pageSize;
               else if (this.firstVisible + this.pageSize >= this.itemCount)
                  this.firstVisible = 0;
               else
                  ++this.firstVisible;
            }
         } else if (key == 0) {
            // Key 0 moves back one page, clamped at 0, with the cursor on the new top row: window
            // 3 with pageSize 5 becomes 0.
            if (this.circular && this.itemCount > this.pageSize
                  && this.firstVisible > 0) {
               this.firstVisible -= this.pageSize;
               if (this.firstVisible < 0)
                  this.firstVisible = 0;
               this.cursor = this.firstVisible;
            }
         } else if (key == 2)
            if (this.circular && this.itemCount > this.pageSize
                  && this.firstVisible + this.pageSize < this.itemCount) {
               // Key 2 moves forward a page only when another page exists, putting the cursor on
               // its top row.
               this.firstVisible += this.pageSize;
               this.cursor = this.firstVisible;
            }
      }
      // Other keys, and every key except 22 on an empty list, keep the list open with code 2.
      return new KeyResult(2);
   }

   /**
    * 按键交给 delegate 处理
    */
   public KeyResult handleKey2(int key) {
      return this.delegate.handleKey(key);
   }

   /**
    * 在此设置好几何属性
    * 
    * @param itemCount    项目数量
    * @param originX      原点 X 坐标
    * @param originY      原点 Y 坐标
    * @param rowHeight    单行高度
    * @param pageSize     每页行数
    * @param circular     是否循环
    * @param paged        是否分页
    * @param showArrows   是否显示箭头
    */
   public void setup(int itemCount, int originX, int originY, int rowHeight, int pageSize, boolean circular,
         boolean paged, boolean showArrows) {
      // Values are narrowed to short and byte; the cursor is set to 0 even when there are no
      // items.
      this.originX = (short) originX;
      this.originY = (short) originY;
      this.rowHeight = (byte) rowHeight;
      this.firstVisible = 0;
      this.cursor = 0;
      this.itemCount = (short) itemCount;
      this.pageSize = (byte) pageSize;
      // Example: row 24 and page 7 give 168.
      this.cellSize = (short) (rowHeight * pageSize);
      this.circular = circular;
      this.paged = paged;
      this.showArrows = showArrows;
      // Until setup runs, delegate is null and handleKey2 would fail; setDelegate can redirect keys
      // elsewhere afterwards.
      this.delegate = this;
   }

   public final short getItemCount() {
      return this.itemCount;
   }

   public final short getCellSize() {
      return this.cellSize;
   }

   public final byte getRowHeight() {
      return this.rowHeight;
   }

   public final short getOriginY() {
      return this.originY;
   }

   public final short getOriginX() {
      return this.originX;
   }

   public final short getCursor() {
      return this.cursor;
   }

   public final short getFirstVisible() {
      return this.firstVisible;
   }

   public final byte getPageSize() {
      return this.pageSize;
   }

   public final byte getType() {
      return 6;
   }

   public final void setItemRenderer(ActionListener renderer) {
      this.itemRenderer = renderer;
   }

   public final void setSelectionPainter(SelectionPainter painter) {
      this.selectionPainter = painter;
   }

   /**
    * Example: originY 70, cursor 9, window 7, row 24 give 70 + 2 * 24 = 118.
    */
   public final int getCursorY() {
      return this.originY + (this.cursor - this.firstVisible) * this.rowHeight;
   }

   public final void setCursor(short cursor) {
      this.cursor = cursor;
   }

   public final void setDelegate(KeyHandler delegate) {
      this.delegate = delegate;
   }

   /**
    * One-based: window 10 with pageSize 5 is page 3. pageSize must not be 0.
    */
   public int getPageIndex() {
      return this.firstVisible / this.pageSize + 1;
   }

   /**
    * Ceiling division: 12 items at 5 per page give 3 pages; 0 items give 0.
    */
   public int getPageCount() {
      return (this.itemCount + this.pageSize - 1) / this.pageSize;
   }

   protected final boolean hasPrevPage() {
      return (this.itemCount > 0 && this.firstVisible > 0);
   }

   protected final boolean hasNextPage() {
      return (this.itemCount > 0 && this.firstVisible + this.pageSize < this.itemCount);
   }

   /**
    * Draws a separator 6 px above cy with 28 px side margins. Paged lists show the page index over
    * the page count, with side arrows. Other lists show a down arrow only when items remain below
    * the window.
    */
   protected void paintContent(Graphics g, int cx, int cy) {
      if (this.itemCount > 0) {
         g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
         g.setColor(1645849);
         g.fillRect(28, cy - 6, GameConfig.screenWidth - 56, 1);
         if (this.paged) {
            ScreenPainter.drawStackedNumbers(g, 0, this.getPageIndex(), this.getPageCount(), cx, cy);
            this.scrollArrow.drawSideArrows(g, cx - 5 - 10, cy + 4, cx + 20);
         } else if (this.firstVisible + this.pageSize < this.itemCount)
            this.scrollArrow.drawDownArrow(g, cx - 5, cy + 4);
      }
   }

   /**
    * The message is centred horizontally, 10 px above mid-screen.
    */
   protected final void paintEmpty(Graphics g) {
      if (this.itemCount == 0)
         ScreenPainter.drawOutlinedString(g, this.emptyMessage, 0, GameConfig.halfWidth, GameConfig.halfHeight - 10, 16770560,
               0, 17);
   }

   public final void setScrollPainter(ScrollPainter painter) {
      this.scrollPainter = painter;
   }

   public final void setIconPainter(IconPainter painter) {
      this.iconPainter = painter;
   }

   public final void setDecorPainter(SelectListener painter) {
      this.decorPainter = painter;
   }
}

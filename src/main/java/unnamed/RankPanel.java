/*
 * A Cursor grid over an ItemBag that acts as its own delegate, clears its background before
 * drawing and refuses some moves at the grid edges.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankPanel extends Cursor {
   public RankPanel(ItemBag bag) {
      super(bag, false);
      this.setLayout(87, 70, 27, 27, 6, 5, bag.size());
      this.setDelegate(this);
   }

   /**
    * Call this when the bag changes, so count matches the new size and focus returns to the first
    * cell.
    */
   public final void reset(ItemBag bag) {
      this.items = bag;
      this.setCount(bag.size());
      this.focus = 0;
   }

   public final KeyResult handleKey(int key) {
      if (key == 3) {
         if (this.count == 0) {
            return null;
         }

         // focus / columns is the row and focus % columns the column. With 6 columns, focus 7 is
         // row 1, column 1, so neither key is blocked.
         if (this.focus / this.columns == 0) {
            return null;
         }
      } else if (key == 0) {
         if (this.count == 0) {
            return null;
         }

         if (this.focus % this.columns == 0) {
            return null;
         }
      }

      return super.handleKey(key);
   }

   public final void draw(Graphics g) {
      Painter.fillRect(g, 84, 67, 140, 167, 0);
      super.draw(g);
   }
}

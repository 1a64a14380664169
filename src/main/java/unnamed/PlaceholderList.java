/*
 * Non-drawing list for navigation only: init makes it circular and unpaged at origin zero.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PlaceholderList extends MenuBase {

   public final void init(int itemCount, byte pageSize) {
      byte rowHeight = (byte) (FontMetrics.lineHeight + 8);
      super.setup(itemCount, 0, 0, rowHeight, pageSize, true, false, false);
   }

   public final void draw(Graphics g) {
   }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Callback that paints a scroll indicator at a given point.
 */
public interface ScrollPainter {

   void paintScroll(Graphics g, int x, int y);
}

/*
 * Callback that paints a selection marker, selected or not.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface SelectionPainter {

   void paintSelection(Graphics g, int cx, int cy, boolean selected);
}

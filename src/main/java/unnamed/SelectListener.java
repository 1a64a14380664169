/*
 * Callback lists use to paint their header row decoration.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface SelectListener {
   void paintDecor(Graphics g, int x, int y);
}

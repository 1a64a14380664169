/*
 * Callback a list uses to paint one item at a position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface ActionListener {

   void paintItem(Graphics g, int index, int x, int y);
}

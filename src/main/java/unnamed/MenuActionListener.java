/*
 * Callback that paints a list's footer at a given point.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface MenuActionListener {

   void paintFooter(Graphics g, int x, int y);
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public interface IconPainter {

   /**
    * Draws an icon centred at the given point.
    */
   void paintIcon(Graphics g, int cx, int cy);
}

package unnamed;

import javax.microedition.lcdui.Graphics;

public final class RankPanel extends WidgetBase {
   public RankPanel(ItemBag bag) {
      this.bag = bag;
      super.x = 87;
      super.y = 70;
      this.setLayout(super.x, super.y, 27, 27, 6, 5, bag.size());
      this.attach(this);
   }

   public final void reset(ItemBag bag) {
      this.bag = bag;
      this.itemCount = bag.size();
      this.index = 0;
   }

   public final Action resolveAction(int key) {
      if (key == 3) {
         if (this.itemCount == 0) {
            return null;
         }

         if (this.index / this.columns == 0) {
            return null;
         }
      } else if (key == 0) {
         if (this.itemCount == 0) {
            return null;
         }

         if (this.index % this.columns == 0) {
            return null;
         }
      }

      return super.resolveAction(key);
   }

   public final void paint(Graphics g) {
      Painter.drawPanel(g, 84, 67, 140, 167, 0);
      super.paint(g);
   }
}

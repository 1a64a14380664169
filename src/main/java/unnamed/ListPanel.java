/*
 * A TreeView with fixed screen geometry that draws its own frame and scroll arrows and blocks some
 * keys before passing the rest to TreeView.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ListPanel extends TreeView {
   public ListPanel() {
      super.left = 16;
      super.top = 67;
      super.width = 66;
      super.height = 178;
      super.indent = 1;
      super.topPadding = 2;
      // With these values the content area is 66 - 2 = 64 wide and 9 * 18 = 162 high.
      super.contentWidth = super.width - super.indent * 2;
      super.rowHeight = 18;
      super.visibleRows = 9;
      super.contentHeight = super.visibleRows * super.rowHeight;
      super.selectedIndex = 0;
      super.root = new TreeNode("", true, -1, -1);
   }

   public final void drawFrame(Graphics g) {
      Painter.fillRect(g, super.left, super.top, super.width, super.height, 0);
   }

   protected final void drawUpArrow(Graphics g) {
      // Both arrows are centred at x 16 + 33 = 49; the up arrow sits 9 pixels above the content
      // top, the down arrow 5 pixels below the content bottom.
      UiAssets.drawDirectionArrow(g, 0, super.left + super.width / 2, super.top + super.topPadding - 9);
   }

   protected final void drawDownArrow(Graphics g) {
      UiAssets.drawDirectionArrow(g, 1, super.left + super.width / 2, super.top + super.topPadding + super.contentHeight + 5);
   }

   public final KeyResult handleKey2(int key) {
      // Key 22 is always swallowed and key 3 only at index 0. Key 2 passes only when the selected
      // node has a first child and is not checked.
      if (key == 22) {
         return null;
      } else {
         TreeNode selected;
         if (key == 3) {
            if (super.selectedIndex == 0) {
               return null;
            }
         } else if (key == 2) {
            if ((selected = this.findSelected()).getFirstChild() == null) {
               return null;
            }

            if (selected.getChecked()) {
               return null;
            }
         }

         return super.handleKey2(key);
      }
   }
}

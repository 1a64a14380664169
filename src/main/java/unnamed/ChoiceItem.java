/*
 * A tree node carrying slot, cost and tier bytes that draws itself by passing itself to the
 * supplied renderer's renderNode.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ChoiceItem extends TreeNode {
   public byte slot;
   public byte cost;
   public byte tier;

   public ChoiceItem(String text, boolean expanded, int id, int parentId) {
      super(text, expanded, id, parentId);
   }

   public final void draw(Graphics g, int x, int y, boolean selected, NodeRenderer renderer) {
      renderer.renderNode(g, x, y, selected, this);
   }
}

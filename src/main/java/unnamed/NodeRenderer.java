/*
 * Callback through which TreeNode.draw paints each node's own content after its expand marker.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public interface NodeRenderer {
    void renderNode(Graphics graphics, int x, int y, boolean selected, TreeNode node);
}

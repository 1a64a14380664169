/*
 * Node of a tree linked by parent, first-child and doubly linked sibling pointers; TreeView turns
 * these nodes into its rows. The checked flag marks a node as expanded: TreeView walks the
 * children of checked nodes only, and draw shows the expand marker only for nodes with children.
 * Each node carries a display text, an index that TreeView returns when a leaf is chosen, and a
 * marker value.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TreeNode {
    private String text;
    private boolean checked;
    private TreeNode parent;
    private TreeNode firstChild;
    private TreeNode nextSibling;
    private TreeNode prevSibling;
    private int index;
    private int marker;

    public TreeNode(String text, boolean checked, int index, int marker) {
        this.text = text;
        MarkupText.create(text, FontMetrics.font, (GameConfig.screenWidth << 1) / 3);
        this.checked = checked;
        this.index = index;
        this.marker = marker;
    }

    /**
     * Links the child as the last sibling by walking from firstChild, and sets its parent and back
     * link.
     */
    public final void addChild(TreeNode child) {
        TreeNode self = this;
        TreeNode childCopy = child;
        child.parent = self;
        if (firstChild == null) {
            firstChild = child;
            return;
        }

        for (TreeNode sibling = firstChild; sibling != null; sibling = sibling.nextSibling) {
            if (sibling.nextSibling == null) {
                sibling.nextSibling = child;
                child.prevSibling = sibling;
                return;
            }
        }
    }

    /**
     * Drops the whole chain by unlinking only its head; the removed children keep their parent
     * pointers.
     */
    public final void clearChildren() {
        firstChild = null;
    }

    public final boolean getChecked() {
        return this.checked;
    }

    public final void setChecked(boolean checked) {
        this.checked = checked;
    }

    public final TreeNode getParent() {
        return parent;
    }

    public final TreeNode getFirstChild() {
        return firstChild;
    }

    public final TreeNode getNextSibling() {
        return nextSibling;
    }

    public final TreeNode getPrevSibling() {
        return prevSibling;
    }

    public final void setParent(TreeNode parent) {
        this.parent = parent;
    }

    /**
     * Draws the expand marker 14 pixels left of the row only for nodes with children (frame 0 when
     * checked, 1 when not), then hands the row to the renderer.
     */
    public void draw(Graphics graphics, int x, int y, boolean selected, NodeRenderer renderer) {
        if (firstChild != null) {
            UiAssets.getExpandSheet().draw(graphics, x - 14, y + 5, checked ? 0 : 1);
        }
        renderer.renderNode(graphics, x, y, selected, this);
    }

    public final int getIndex() {
        return index;
    }

    public final void setText(String text) {
        this.text = text;
        MarkupText.create(text, FontMetrics.font, (GameConfig.screenWidth << 1) / 3);
    }

    /**
     * Sets the marker to -1 whatever the argument.
     */
    public final void clearMarker(int ignored) {
        marker = -1;
    }

    /**
     * Unlinks the node from its parent's chain and moves firstChild on when the node was the head;
     * this needs a non-null parent, and the node's own links stay as they were.
     */
    public final void remove() {
        if (this.parent.firstChild == this) {
            parent.firstChild = nextSibling;
        }

        if (prevSibling != null) {
            prevSibling.nextSibling = nextSibling;
        }

        if (nextSibling != null) {
            nextSibling.prevSibling = prevSibling;
        }
    }

    public final String getText() {
        return text;
    }

    public final int getMarker() {
        return marker;
    }
}

/*
 * Scrolling tree list whose rows are the non-root nodes met in a depth-first walk that enters a
 * node's children only when it is checked. selectedIndex and scrollOffset count rows in that
 * flattened order. itemCount caches the row count and is refreshed by recount after an expand or
 * collapse; the arrows in draw and the move methods depend on it matching the tree. handleKey2
 * moves the selection, expands or collapses nodes with children, and returns a leaf's index when
 * it is chosen. Each row's content is painted by the NodeRenderer and indented by depth.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TreeView extends Widget {
    protected TreeNode root;
    /**
     * Lets moveUp jump from the first row to the last, and moveDown from the last row to the
     * first.
     */
    private boolean wrapBackward;
    /**
     * Lets only moveDown wrap from the last row to the first.
     */
    private boolean wrapForward;
    private int itemCount;
    protected int left;
    protected int top;
    protected int width;
    protected int height;
    protected int rowHeight;
    protected int contentWidth;
    protected int visibleRows;
    protected int indent;
    /**
     * Sizes visibleRows first, then is replaced by the leftover height split evenly above and
     * below the rows.
     */
    protected int topPadding;
    protected int contentHeight;
    private int scrollOffset;
    public int selectedIndex;
    /**
     * Node found by the last findSelected; removeSelected unlinks this node.
     */
    private TreeNode hitNode;
    private NodeRenderer renderer;
    /**
     * Walk state that drawNode shares across its recursion: the row index reached so far, and the
     * y of the next drawn row.
     */
    private int rowCounter;
    private int rowY;
    /**
     * Row counter for findNodeAt, reset by each findSelected.
     */
    private int searchCounter = 0;
    /**
     * Time of the last accepted move; moves within 150 ms of it are dropped.
     */
    private long lastKeyTime;
    /**
     * Horizontal overhang of the paintAll block beyond left and width.
     */
    public int borderPadding = 12;

    public final void setWrapBackward(boolean wrapBackward) {
        this.wrapBackward = wrapBackward;
    }

    public final void enableWrapForward(boolean enabled) {
        wrapForward = true;
    }

    public final void setScrollOffset(int scrollOffset) {
        this.scrollOffset = scrollOffset;
    }

    protected TreeView() {
    }

    public TreeView(int rowHeight) {
        this(rowHeight, 29, 40);
    }

    /**
     * Example: rowHeight 26, top 29 and bottomMargin 40 on a 320-high screen give height 251,
     * visibleRows (251 - 42) / 26 = 8, contentHeight 208 and topPadding (251 - 208) / 2 = 21.
     */
    public TreeView(int rowHeight, int top, int bottomMargin) {
        this.left = 13;
        this.top = top;
        this.width = GameConfig.screenWidth - (this.left << 1);
        this.height = GameConfig.screenHeight - this.top - bottomMargin;
        this.indent = 25;
        this.topPadding = 21;
        this.rowHeight = rowHeight;
        this.contentWidth = this.width - 2 * this.indent;
        this.visibleRows = (this.height - 2 * this.topPadding) / rowHeight;
        this.contentHeight = this.visibleRows * rowHeight;
        this.topPadding = (this.height - this.contentHeight) / 2;
        this.selectedIndex = 0;
        // The root is never drawn as a row, and because it is checked, every walk enters its
        // children.
        this.root = new TreeNode("", true, -1, -1);
    }

    /**
     * Clears all rows and the selection; itemCount is set to 0 here, so no recount is needed.
     */
    public final void reset() {
        this.root.clearChildren();
        this.selectedIndex = 0;
        this.scrollOffset = 0;
        this.itemCount = 0;
    }

    /**
     * Adds a top-level row and then clears its parent, so the indent loop in drawNode counts no
     * levels for it. itemCount is not updated here; recount does that.
     */
    public final void addNode(TreeNode node) {
        this.root.addChild(node);
        node.setParent(null);
    }



    /**
     * Resets the walk state so rows are numbered from 0 and placed from the top of the content
     * area on every frame.
     */
    public final void draw(Graphics graphics) {
        this.rowCounter = 0;
        this.rowY = this.top + this.topPadding;
        drawNode(graphics, this.root);
        if (this.scrollOffset > 0) {
            drawUpArrow(graphics);
        }

        // Example: 12 rows, 8 visible and offset 3 give 12 > 11, so the down arrow shows.
        if (this.itemCount > this.visibleRows + this.scrollOffset) {
            drawDownArrow(graphics);
        }
    }

    protected void drawUpArrow(Graphics graphics) {
        UiAssets.drawDirectionArrow(graphics, 0, this.left + this.width / 2, this.top + this.topPadding - 12);
    }

    protected void drawDownArrow(Graphics graphics) {
        UiAssets.drawDirectionArrow(graphics, 1, this.left + this.width / 2, this.top + this.topPadding + this.contentHeight + 2);
    }

    public final int getContentX() {
        return this.left + this.indent;
    }

    public void drawFrame(Graphics graphics) {
        Painter.drawRoundRect(graphics, this.left, this.top, this.width, this.height, 7, 7, 1645849);
        ScreenPainter.drawRoundFrame(graphics, this.left, this.top - 3, this.width, this.height + 3);
        ScreenPainter.drawPanelStyle(graphics, 3, this.left + 7, this.top + 7, this.width - 14, this.height - 14);
    }

    /**
     * Counts every walked row but draws only those from scrollOffset up to scrollOffset +
     * visibleRows, moving rowY down per drawn row. The selected highlight is passed only while the
     * widget is active.
     */
    private void drawNode(Graphics graphics, TreeNode node) {
        if (root != node) {
            if (((rowCounter >= scrollOffset) & (rowCounter < scrollOffset + visibleRows))) {
                int indentX = getContentX();

                // Adds 10 pixels per ancestor that has a parent, so top-level rows start at
                // getContentX().
                for (TreeNode ancestor = node; ancestor.getParent() != null; ancestor = ancestor.getParent()) {
                    indentX += 10;
                }


                node.draw(graphics, indentX, rowY, this.isActive() && rowCounter == selectedIndex, renderer);
                rowY += rowHeight;
            }

            rowCounter++;
        }
        // Children are walked even for rows above the page so rowCounter stays in step with the
        // flattened order.
        if (node.getChecked()) {
            TreeNode child = node.getFirstChild();
            while (child != null) {
                this.drawNode(graphics, child);
                child = child.getNextSibling();
            }
        }
    }

    public final void recount() {
        this.itemCount = 0;
        countVisible(root);
    }

    /**
     * Follows the same order and expansion rule as drawNode, so itemCount matches the rows drawn.
     */
    private void countVisible(TreeNode node) {
        if (root != node) itemCount++;
        if (node.getChecked()) {
            TreeNode child = node.getFirstChild();
            while (child != null) {
                this.countVisible(child);
                child = child.getNextSibling();
            }
        }
    }

    /**
     * Scrolls up one row when the selection moves above scrollOffset. Wrapping to the last row
     * puts it at the bottom of the page, e.g. 12 rows with 8 visible give offset 4.
     */
    public final void moveUp() {
        if (selectedIndex > 0) {
            --selectedIndex;
            if (scrollOffset > selectedIndex) --scrollOffset;
        } else if (selectedIndex == 0 && wrapBackward) {
            selectedIndex = itemCount - 1;
            if (itemCount > visibleRows) scrollOffset = selectedIndex - visibleRows + 1;
        }
    }

    /**
     * Recounts first so expansions made since the last count are included, and scrolls down one
     * row when the selection passes the bottom of the page. On the last row it wraps to the top
     * when either wrap flag is set.
     */
    public final void moveDown() {
        recount();
        if (selectedIndex + 1 < itemCount) {
            ++selectedIndex;
            if (selectedIndex >= scrollOffset + visibleRows) ++scrollOffset;
        } else if (selectedIndex + 1 == itemCount && (wrapBackward || wrapForward)) {
            selectedIndex = 0;
            scrollOffset = 0;
        }
    }

    /**
     * Returns the node at selectedIndex in walk order, or null when the index is past the last
     * row.
     */
    public final TreeNode findSelected() {
        searchCounter = 0;
        this.hitNode = null;
        findNodeAt(root);
        return hitNode;
    }

    /**
     * The early return and the break stop the walk once hitNode is set, so no later sibling is
     * counted.
     */
    private void findNodeAt(TreeNode node) {
        if (root != node) {
            if (searchCounter == this.selectedIndex) {
                this.hitNode = node;
                return;
            }

            ++searchCounter;
        }

        if (node.getChecked()) {
            TreeNode child = node.getFirstChild();
            while (child != null) {
                this.findNodeAt(child);
                if (this.hitNode != null) break;
                child = child.getNextSibling();
            }
        }
    }



    /**
     * Key 22 returns result 1. Keys 3 and 1 move the selection at most once per 150 ms and set
     * ready to false on TimedEventQueue's current node unless it is linked; key 3 skips that step
     * when the view is at the very top.
     */
    public KeyResult handleKey2(int key) {
        if (key == 22) {
            return new KeyResult(1);
        } else if (key == 3) {
            if (System.currentTimeMillis() - lastKeyTime > 150L) {
                moveUp();
                lastKeyTime = System.currentTimeMillis();
            }
            TimedNode current;
            if (!(this.scrollOffset == 0 && this.selectedIndex == 0)) {
                if (!(current = TimedEventQueue.getCurrent()).linked) {
                    current.ready = false;
                }
            }
        } else if (key == 1) {
            if (System.currentTimeMillis() - lastKeyTime > 150L) {
                moveDown();
                lastKeyTime = System.currentTimeMillis();
            }
            TimedNode current;
            if (!(current = TimedEventQueue.getCurrent()).linked) {
                current.ready = false;
            }
        } else if (key == 2 || key == 0 || key == 5 || key == 21) {
            // For a node with children, key 2 only expands, key 0 only collapses, and keys 5 and
            // 21 toggle, with each change recounting. For a leaf, keys 5 and 21 return result 0
            // with the node's index.
            TreeNode selected;
            if ((selected = this.findSelected()).getFirstChild() != null) {
                if (key == 2) {
                    if (!selected.getChecked()) {
                        selected.setChecked(true);
                        this.recount();
                    }
                } else if (key == 0) {
                    if (selected.getChecked()) {
                        selected.setChecked(false);
                        this.recount();
                    }
                } else {
                    selected.setChecked(!selected.getChecked());
                    this.recount();
                }
            } else if (key == 5 || key == 21) {
                return new KeyResult(0, selected.getIndex());
            }
        } else if (key == 0) {
            TreeNode selected;
            if ((selected = this.findSelected()).getFirstChild() != null) {
                if (selected.getChecked()) {
                    selected.setChecked(false);
                }
            }
        }
        // Every key that does not return earlier gives result 2.
        return new KeyResult(2);
    }

    /**
     * Unlinks hitNode, so findSelected must run first; the row count drops by one and moveUp steps
     * the selection back one row.
     */
    public final void removeSelected() {
        TreeNode target;
        (target = this.hitNode).remove();
        itemCount--;
        moveUp();
    }

    public final byte getType() {
        return 8;
    }

    public final void setRenderer(NodeRenderer renderer) {
        this.renderer = renderer;
    }

    public final int getRowHeight() {
        return this.rowHeight;
    }

    public final int getContentWidth() {
        return this.contentWidth;
    }

    public final int getScrollOffset() {
        return this.scrollOffset;
    }

    public final int getLeft() {
        return this.left;
    }

    public final int getWidth() {
        return this.width;
    }

    /**
     * Rows are fixed at 26 pixels and the indent at 4. The given topPadding sizes visibleRows and
     * is then replaced by the leftover height split evenly, e.g. height 240 and padding 20 give 7
     * rows, contentHeight 182 and topPadding 29.
     */
    public TreeView(int spacing, int left, int spare, int top, int topPadding, int bottomMargin) {
        this.left = left;
        this.top = top;
        this.width = GameConfig.screenWidth - (left << 1);
        short screenHeight = GameConfig.screenHeight;
        TreeView self1 = this;
        this.height = screenHeight - top - bottomMargin;
        this.indent = 4;
        this.topPadding = topPadding;
        this.rowHeight = 26;
        TreeView self2 = this;
        contentWidth = width - 8;
        visibleRows = (this.height - topPadding * 2) / 26;
        contentHeight = visibleRows * 26;
        int height = this.height;
        TreeView self3 = this;
        this.topPadding = (height - this.contentHeight) / 2;
        this.selectedIndex = 0;
        this.root = new TreeNode("", true, -1, -1);
    }



    /**
     * Fills a block behind the rows that spans contentHeight and extends borderPadding past each
     * side. The steps are a full fill in the border colour, a second colour stepped in one pixel
     * at the corners, then the border colour again stepped in two. This leaves a one-pixel outline
     * in the second colour with notched corners. The rows and arrows are then drawn as in draw,
     * with the arrows shifted 5 pixels left and placed closer to the content.
     */
    public final void paintAll(Graphics graphics) {
        TreeView self1 = this;
        int x = this.left - this.borderPadding;
        TreeView self2 = this;
        int top = this.top;
        TreeView self3 = this;
        int y = top + this.topPadding;
        TreeView self4 = this;
        int blockWidth = this.width + (this.borderPadding << 1);
        TreeView self5 = this;
        int blockHeight = this.contentHeight;
        Painter.fillRect(graphics, x, y, blockWidth, blockHeight, 3285309);
        graphics.setColor(11049389);
        graphics.fillRect(x + 1, y, blockWidth - 2, blockHeight);
        graphics.fillRect(x, y + 1, blockWidth, blockHeight - 2);
        graphics.setColor(3285309);
        graphics.fillRect(x + 2, y + 1, blockWidth - 4, blockHeight - 2);
        graphics.fillRect(x + 1, y + 2, blockWidth - 2, blockHeight - 4);
        this.rowCounter = 0;
        int top1 = this.top;
        this.rowY = top1 + this.topPadding;
        this.drawNode(graphics, this.root);
        if (scrollOffset > 0) {
            TreeView self6 = this;
            int left = this.left;
            TreeView self7 = this;
            int arrowX = left + this.width / 2 - 5;
            TreeView self8 = this;
            int top2 = this.top;
            TreeView self9 = this;
            UiAssets.drawDirectionArrow(graphics, 0, arrowX, top2 + this.topPadding - 7);
        }

        if (itemCount > visibleRows + scrollOffset) {
            TreeView self6 = this;
            int left = this.left;
            TreeView self7 = this;
            int arrowX = left + this.width / 2 - 5;
            TreeView self8 = this;
            int top2 = this.top;
            TreeView self9 = this;
            int bottom = top2 + this.topPadding;
            TreeView self10 = this;
            UiAssets.drawDirectionArrow(graphics, 1, arrowX, bottom + this.contentHeight);
        }

    }
}

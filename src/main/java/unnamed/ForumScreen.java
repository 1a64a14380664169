/*
 * Shows a two-entry forum menu with a fixed block of markup text below it, and opens a
 * ForumThreadScreen for the chosen entry. onEnter builds the text, shows the key hint popup and
 * sets state 100. The next update builds the TreeView and switches to state 101, and only then do
 * onKey and render use the menu. The screen is also the menu's NodeRenderer, so TreeView calls
 * back into renderNode for each row it draws.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ForumScreen extends Screen implements NodeRenderer {

    private TreeView menu;
    private MarkupText text;

    /**
     * Marks the game busy, builds the markup text wrapped to the screen width, and leaves state
     * 100 so that update builds the menu on its next call.
     */
    public final void onEnter() {
        GameStateManager.getInstance().setBusy(true);
        StringBuffer hint = new StringBuffer();
        hint.append("/c");
        hint.append("游戏客服电话:021-55550100");
        hint.append("/m");
        hint.append("/c");
        hint.append("游戏客服QQ:123456789");
        hint.append("/m");
        hint.append("/c");
        hint.append("[服务时间7*24小时]");

        String str = hint.toString();
        text = MarkupText.create(str, FontMetrics.font, GameConfig.screenWidth);

        // State 100 makes render show the wait bar and makes onKey ignore keys until update has
        // built the menu.
        state = 100;
        StringBuffer popupHint = new StringBuffer();
        popupHint.append(MarkupText.itemTextTag(0xFF0000, "\u5de6\u8f6f\u952e"));
        popupHint.append("\u6216");
        popupHint.append(MarkupText.itemTextTag(0xFF0000, "\u4e2d\u95f4\u952e"));
        popupHint.append("\u5f00\u59cb\u9009\u62e9,");
        ScreenPainter.showPopup(popupHint.toString(), 0);
    }

    public final void onKey(int keyCode) {
        // Keys are ignored outside state 101 because menu is still null until update has run.
        if (state == 101) {
            if (keyCode == 22) {
                pop();
                return;
            }
            // Keys 5 and 21 both confirm. The node index given in update picks the thread screen:
            // index 0 is the first node added and index 1 the second.
            if (keyCode == 5 || keyCode == 21) {
                TreeNode selected = menu.findSelected();
                switch (selected.getIndex()) {
                    case 1:
                        push(new ForumThreadScreen((byte) 0, (byte) 1));
                        break;
                    case 0:
                        push(new ForumThreadScreen((byte) 1, (byte) 0));
                        break;
                }
                return;
            }
            if (keyCode == 3) {
                menu.moveUp();
            } else if (keyCode == 1) {
                menu.moveDown();
            }
        }
    }

    public final void update() {
        if (state == 100) {
            // Each row is one text line plus 8 pixels high. The order of the nodes added below
            // fixes the indexes that onKey switches on.
            menu = new TreeView(FontMetrics.lineHeight + 8, 0, 80);
            menu.setRenderer(this);
            menu.setWrapBackward(true);
            menu.reset();

            TreeNode notice = new TreeNode("论坛公告", false, 0, 0);
            menu.addNode(notice);

            TreeNode forum = new TreeNode("综合专区", true, 1, 0);
            menu.addNode(forum);

            // Called after the last addNode and before the state change lets onKey and render
            // reach the menu.
            menu.recount();
            state = 101;
        }
    }

    public final void render(Graphics g) {
        ScreenPainter.drawFillScreen(g);

        if (state == 100) {
            ScreenPainter.drawWaitBarSelected(g);
        } else if (state == 101) {
            menu.draw(g);
            text.drawAll(g, 0, GameConfig.screenHeight - 120, FontMetrics.lineHeight, 0);
        } 

        ScreenPainter.drawPopup(g, 6727384);
    }

    public final void renderNode(Graphics g, int x, int y, boolean selected, TreeNode node) {
        // The row reaches 30 pixels past each side of the content area, so its width is the
        // content width plus 60.
        int rowLeft = menu.getContentX() - 30;
        int rowWidth = (30 << 1) + menu.getContentWidth();
        int rowHeight = menu.getRowHeight() - 4;
        
        // A node counts as root only when it has no previous sibling and no parent. Rows with a
        // parent get the dark fill and all others get white.
        boolean isRoot = node.getPrevSibling() == null && node.getParent() == null;
        
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        
        if (!isRoot && node.getParent() != null) {
            g.setColor(0x191D19);
        } else {
            g.setColor(0xffffff);
        }

        // Of the two overlapping fills, one is a pixel shorter at top and bottom and the other a
        // pixel narrower at each side, so each corner pixel stays unpainted and the box has cut
        // corners.
        g.fillRect(rowLeft, y+1, rowWidth, rowHeight - 2);
        g.fillRect(rowLeft + 1, y, rowWidth - 2, rowHeight);

        g.setColor(0x000000);
        // Anchor 20 is Graphics.TOP | Graphics.LEFT, so the text's top-left corner sits 4 pixels
        // in from the row's left edge and 1 pixel down.
        g.drawString(node.getText(), rowLeft + 4, y+1, 20);

        if (selected) {
            // The selection panel is drawn one pixel larger on every side so that it frames the
            // filled row.
            UiAssets.drawPanel(g, rowLeft - 1, y - 1, rowWidth + 2, rowHeight + 2);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public final void onExit() {
        // Shows the same key hint as onEnter when the screen is left.
        StringBuffer popupHint = new StringBuffer();
        popupHint.append(MarkupText.itemTextTag(0xFF0000, "\u5de6\u8f6f\u952e"));
        popupHint.append("\u6216");
        popupHint.append(MarkupText.itemTextTag(0xFF0000, "\u4e2d\u95f4\u952e"));
        popupHint.append("\u5f00\u59cb\u9009\u62e9,");
        ScreenPainter.showPopup(popupHint.toString(), 0);
    }
}

/*
 * Shows a paged grid of action labels for one category and, on confirmation, sends the chosen
 * action's code through the guild handler. The constructor reads labels and actionCodes for the
 * same category, so a menu index picks the matching row in both arrays. ColorSelector calls back
 * paintItem for each visible cell. After an action is sent, the panel either returns code 1 or
 * shows the shared MessageBox, which then receives every later key.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ActionListPanel extends BasePanel2 implements ItemListener {
    private ColorSelector menu;
    private String[] labels;
    private short[][] actionCodes;
    private int targetId;
    private byte category;
    private boolean showingResult;

    public ActionListPanel(int targetId, byte category) {
        this.targetId = targetId;
        this.category = category;
        menu = new ColorSelector();
        labels = MessageRouter.getGuildHandler().attributes.filterNames(category);
        actionCodes = MessageRouter.getGuildHandler().attributes.filterRanges(category);
        int rows = 4;
        // The test uses screen width: 20 plus four cells of charWidth*4 pixels each. For example,
        // with charWidth 12 that is 20+192=212, so on a 176-pixel screen the count passed as rows
        // drops to 3.
        if ((20 + ((FontMetrics.charWidth << 2) * 4)) > GameConfig.screenWidth) {
            rows--;
        }
        menu.setLayout(20, 45, (FontMetrics.charWidth << 2), FontMetrics.lineHeight, 6, rows, labels.length);
        menu.setItemListener(this);
        showingResult = false;
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        if (showingResult) {
            MessageBox.getInstance().draw(g);
        } else {
            // The frame starts 6 px left of and 18 px above the menu and is 34 px taller, leaving
            // room for the arrows drawn at y-8 and at the bottom edge plus 2.
            ScreenPainter.drawFrame(g, menu.getX() - 6, menu.getY() - 18, menu.getWidth() + 6, menu.getHeight() + 34, 0);
            menu.draw(g);
            if (menu.hasPrevPage()) {
                UiAssets.drawDirectionArrow(g, 0, menu.getX() + (menu.getWidth() / 2), menu.getY() - 8);
            }
            if (menu.hasNextPage()) {
                UiAssets.drawDirectionArrow(g, 1, menu.getX() + (menu.getWidth() / 2), menu.getY() + menu.getHeight() + 2);
            }
        }
    }

    /**
     * The label is drawn at four one-pixel offsets as an outline, then once on top. Selected cells
     * get a white outline with red text; others get a black outline with white text.
     */
    public final void paintItem(Graphics g, boolean selected, int index, int x, int y) {
        if (selected) {
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(0);
        }
        g.drawString(labels[index], x - 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[index], x + 1, y, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[index], x, y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(labels[index], x, y + 1, Graphics.TOP | Graphics.LEFT);
        if (selected) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(0xFFFFFF);
        }
        g.drawString(labels[index], x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final KeyResult handleInput(int key) {
        if (showingResult) {
            return MessageBox.getInstance().handleKey2(key);
        }
        if (key == 21 || key == 5) {
            // The mode is 0 when targetId is not positive, 1 when the target is another player and
            // 2 when it is the local player.
            int mode = 0;
            if (targetId > 0) {
                if (GameWorld.getInstance().getPlayer().getId() != targetId) {
                    mode = 1;
                } else {
                    mode = 2;
                }
            }
            // Only the first code in the selected row is sent, narrowed to a byte.
            byte actionId = (byte) actionCodes[menu.getSelectedIndex()][0];
            MessageRouter.getGuildHandler().sendEdit(category, (byte) 0, actionId, (byte) mode, targetId);
            showingResult = true;
            // Category 5, and category 4 when TeamList is empty, close immediately with code 1
            // instead of showing the message.
            if (category == 4) {
                if (TeamList.getInstance().getCount() == 0) {
                    showingResult = false;
                }
            } else if (category == 5) {
                showingResult = false;
            }
            if (showingResult) {
                MessageBox.getInstance().setOkMessage("动作已发送。");
            } else {
                return new KeyResult(1);
            }
        } else if (key == 22) {
            return new KeyResult(1);
        } else {
            menu.handleKey(key);
        }
        // Code 2 is returned both after menu navigation and after the sent-message box is set up.
        return new KeyResult(2);
    }

    public final void paintHighlight(Graphics g, int index, int x, int y) {
    }

    public final void paintCell(Graphics g, int index, int x, int y) {
    }
}

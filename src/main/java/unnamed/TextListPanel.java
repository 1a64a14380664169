/*
 * Lists itemCount rows inside a PlayerCard frame, painting each visible row through MenuBase's
 * itemRenderer and highlighting the cursor row with a filled strip. Rows are at least 21 pixels
 * high, and setup receives the frame's line count alongside the row height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextListPanel extends MenuBase {
    private PlayerCard frame;

    /**
     * Uses the NPC's dialog text as the frame title, or an empty title when there is no NPC.
     */
    public TextListPanel(NpcSprite npc, int itemCount) {
        int lineHeight;
        if ((lineHeight = FontMetrics.lineHeight) < 21) {
            lineHeight = 21;
        }
        String title = npc == null ? "" : npc.getDialogText();
        frame = new PlayerCard(npc, title, lineHeight, 5);
        setup(itemCount, 0, 0, lineHeight, frame.getLineCount(), true, false, false);
    }

    public TextListPanel(NpcSprite npc, String title, int itemCount) {
        int lineHeight;
        if ((lineHeight = FontMetrics.lineHeight) < 21) {
            lineHeight = 21;
        }
        frame = new PlayerCard(npc, title, lineHeight, 5);
        setup(itemCount, 0, 0, lineHeight, frame.getLineCount(), true, false, false);
    }

    public final void draw(Graphics graphics) {
        frame.paint(graphics);
        if (itemCount > 0) {
            for (int row = firstVisible; row < firstVisible + pageSize && row < itemCount; row++) {
                // Without an itemRenderer no rows are painted, but the frame and bottom bar are
                // still drawn.
                if (itemRenderer != null) {
                    int left = frame.getTextArea().x;
                    int y = frame.getTextArea().y + (row - firstVisible) * rowHeight;
                    if (row == cursor) {
                        Painter.fillRect(graphics, left, y, 187, rowHeight, 4675662);
                    }
                    Painter.resetClip(graphics);
                    graphics.setColor(16777215);
                    itemRenderer.paintItem(graphics, row, left + 4, y + 2);
                }
            }
        }
        // The bottom bar appears only while rows lie below the page; this panel draws no top bar.
        if (firstVisible + pageSize < itemCount) {
            frame.drawBottomBar(graphics);
        }
    }

}

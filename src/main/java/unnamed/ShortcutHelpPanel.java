/*
 * Shows the shortcut command labels as a numbered grid with two hint lines below, and sends a
 * 1-based command number through the achievement handler. Confirming with key 21 or 5 sends the
 * selected index plus 1. Otherwise, values 49 to 57 from TimedEventQueue.getCurrentY() send
 * commands 1 to 9 directly, whatever the selection. ColorSelector calls back paintItem for each
 * visible cell.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ShortcutHelpPanel extends BasePanel2 implements ItemListener {
    private String[] labels;
    private ColorSelector list = new ColorSelector();

    public ShortcutHelpPanel() {
        labels = MessageRouter.getGuildHandler().attributes.keys;
        // The grid is centred on three cells each way. For example, with charWidth 12, lineHeight
        // 14 and half-screen 88x104, x = 88-72 = 16 and y = 104-42 = 62.
        list.setLayout(GameConfig.halfWidth - ((3 * FontMetrics.charWidth) << 2) / 2, GameConfig.halfHeight - (3 * FontMetrics.lineHeight << 1) / 2, FontMetrics.charWidth << 2, FontMetrics.lineHeight << 1, 3, 3, labels.length);
        list.setItemListener(this);
    }

    public final void update() {
    }

    public final void paint(Graphics g) {
        // The frame extends one character past each side and one line above. Its extra 3.5 lines
        // of height hold the two hint lines and the bottom arrow.
        ScreenPainter.drawFrame(g, list.getX() - FontMetrics.charWidth, list.getY() - FontMetrics.lineHeight, list.getWidth() + (FontMetrics.charWidth << 1), list.getHeight() + (FontMetrics.lineHeight * 7 / 2), 0);
        list.draw(g);
        g.setColor(0xFFFFFF);
        // Each hint is centred in the frame: frame left plus half of (frame width minus text
        // width).
        g.drawString("数字键1-9发送快捷指令", list.getX() - FontMetrics.charWidth + (list.getWidth() + (FontMetrics.charWidth << 1) - FontMetrics.stringWidth("数字键1-9发送快捷指令", FontMetrics.font)) / 2, list.getY() + list.getHeight(), Graphics.TOP | Graphics.LEFT);
        g.drawString("系统设置里可自定义快捷指令", list.getX() - FontMetrics.charWidth + (list.getWidth() + (FontMetrics.charWidth << 1) - FontMetrics.stringWidth("系统设置里可自定义快捷指令", FontMetrics.font)) / 2, list.getY() + list.getHeight() + FontMetrics.lineHeight, Graphics.TOP | Graphics.LEFT);
        if (list.hasPrevPage()) {
            UiAssets.drawDirectionArrow(g, 0, list.getX() + (list.getWidth() / 2), list.getY() - 8);
        }
        if (list.hasNextPage()) {
            UiAssets.drawDirectionArrow(g, 1, list.getX() + (list.getWidth() / 2), list.getY() + list.getHeight() + 2);
        }
    }

    public final KeyResult handleInput(int key) {
        // Key 5 confirms the selection only when getCurrentY() is not 53, so in that case the
        // value-53 branch below sends command 5 instead of the selected one.
        if (key == 21 || (key == 5 && TimedEventQueue.getCurrentY() != 53)) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) (list.getSelectedIndex() + 1));
            return new KeyResult(1);
        }
        // Each check from here to 57 sends value minus 48, so 49 sends 1 and 57 sends 9. All of
        // them are tested before key 22 and before list navigation.
        if (TimedEventQueue.getCurrentY() == 49) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) 1);
            return new KeyResult(1);
        }
        if (TimedEventQueue.getCurrentY() == 50) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) 2);
            return new KeyResult(1);
        }
        if (TimedEventQueue.getCurrentY() == 51) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) 3);
            return new KeyResult(1);
        }
        if (TimedEventQueue.getCurrentY() == 52) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) 4);
            return new KeyResult(1);
        }
        if (TimedEventQueue.getCurrentY() == 53) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) 5);
            return new KeyResult(1);
        }
        if (TimedEventQueue.getCurrentY() == 54) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) 6);
            return new KeyResult(1);
        }
        if (TimedEventQueue.getCurrentY() == 55) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) 7);
            return new KeyResult(1);
        }
        if (TimedEventQueue.getCurrentY() == 56) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) 8);
            return new KeyResult(1);
        }
        if (TimedEventQueue.getCurrentY() == 57) {
            MessageRouter.getAchievementHandler().sendCommand((byte) 0, (byte) 9);
            return new KeyResult(1);
        }
        // Key 22 returns code 1 without sending anything.
        if (key == 22) {
            return new KeyResult(1);
        }
        // Any other key moves the selection and returns code 2.
        list.handleKey(key);
        return new KeyResult(2);
    }

    public final void paintItem(Graphics g, boolean selected, int index, int x, int y) {
        if (selected) {
            g.setColor(0xFFFFFF);
        } else {
            g.setColor(0);
        }
        // The text is the 1-based number followed by the label, for example "1" plus labels[0],
        // shifted right by half a character. It is outlined at four one-pixel offsets before the
        // top draw.
        g.drawString(new StringBuffer(String.valueOf(index + 1)).append(labels[index]).toString(), x - 1 + (FontMetrics.charWidth / 2), y, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer(String.valueOf(index + 1)).append(labels[index]).toString(), x + 1 + (FontMetrics.charWidth / 2), y, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer(String.valueOf(index + 1)).append(labels[index]).toString(), x + (FontMetrics.charWidth / 2), y - 1, Graphics.TOP | Graphics.LEFT);
        g.drawString(new StringBuffer(String.valueOf(index + 1)).append(labels[index]).toString(), x + (FontMetrics.charWidth / 2), y + 1, Graphics.TOP | Graphics.LEFT);
        // Selected cells get red text over a white outline; others get white text over a black
        // outline.
        if (selected) {
            g.setColor(0xFF0000);
        } else {
            g.setColor(0xFFFFFF);
        }
        g.drawString(new StringBuffer(String.valueOf(index + 1)).append(labels[index]).toString(), x + (FontMetrics.charWidth / 2), y, Graphics.TOP | Graphics.LEFT);
    }

    public final void paintHighlight(Graphics g, int index, int x, int y) {
    }

    public final void paintCell(Graphics g, int index, int x, int y) {
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The consignment gauge: two number fields, the quantity of the stack to list (1 to the stack
 * size) and the price, in the coin of the money mode. Up and down switch fields, left and right
 * step the quantity, digit keys type into the focused field and '#' deletes the last digit.
 */
public final class SkillPanel {
    private static final int MAX_PRICE = 999999999;
    private byte moneyMode;
    private int maxCount;
    private int count;
    private int price;
    private byte focus;

    /**
     * The quantity starts at the given value, clamped to the stack size.
     */
    public SkillPanel(byte moneyMode, byte stackSize, byte startCount) {
        this.moneyMode = moneyMode;
        this.maxCount = stackSize < 1 ? 1 : stackSize;
        // Out-of-range start values are pulled in: 0 becomes 1, and 30 with a stack of 20 becomes
        // 20.
        this.count = startCount < 1 ? 1 : (startCount > this.maxCount ? this.maxCount : startCount);
    }

    /**
     * Returns 0 on confirm, 1 on back and 2 while the gauge stays open.
     */
    public final KeyResult handleKey2(int key) {
        if (key == 21 || key == 5) {
            return new KeyResult(0);
        }
        if (key == 22) {
            return new KeyResult(1);
        }
        if (key == 3 || key == 1) {
            // Focus only ever holds 0 (quantity) or 1 (price), so this alternates between the two
            // fields.
            this.focus = (byte) (1 - this.focus);
            return new KeyResult(2);
        }
        // Stepping applies to the quantity only; with the price focused these keys fall through to
        // the typed-key check below.
        if (this.focus == 0 && (key == 0 || key == 2)) {
            this.count += key == 2 ? 1 : -1;
            if (this.count < 1) {
                this.count = 1;
            } else if (this.count > this.maxCount) {
                this.count = this.maxCount;
            }
            return new KeyResult(2);
        }
        // Typed keys arrive as character codes: 35 is '#', and 48 to 57 are '0' to '9'.
        int code = TimedEventQueue.getCurrentY();
        if (code == 35) {
            if (this.focus == 0) {
                this.count /= 10;
            } else {
                this.price /= 10;
            }
        } else if (code >= 48 && code <= 57) {
            int digit = code - 48;
            if (this.focus == 0) {
                // Digits append: quantity 1 then '5' gives 15, and a further '3' gives 153, which
                // is clamped to the stack size.
                this.count = this.count * 10 + digit;
                if (this.count > this.maxCount) {
                    this.count = this.maxCount;
                }
            } else if (this.price <= (MAX_PRICE - digit) / 10) {
                this.price = this.price * 10 + digit;
            }
        }
        return new KeyResult(2);
    }

    public final int getFirstValue() {
        return this.count;
    }

    public final int getSecondValue() {
        return this.price;
    }

    public final void draw(Graphics g) {
        int w = 136;
        int h = 68;
        // Centres the 136 by 68 box; on a 240-wide screen x is 52.
        int x = GameConfig.screenWidth / 2 - w / 2;
        int y = GameConfig.screenHeight / 2 - h / 2;
        UiAssets.drawBox(g, x, y, w, h, 6311019);
        for (int row = 0; row < 2; ++row) {
            int fy = y + 12 + row * 24;
            Painter.resetClip(g);
            g.setColor(row == this.focus ? 0x283531 : 0x181818);
            g.fillRect(x + 40, fy, 70, 17);
            if (row == this.focus) {
                g.setColor(0xffff00);
                g.drawRect(x + 39, fy - 1, 71, 18);
            }
            g.setColor(0xffffff);
            g.drawString(row == 0 ? "数量" : "价格", x + 8, fy + 2, Graphics.TOP | Graphics.LEFT);
            g.drawString(String.valueOf(row == 0 ? this.count : this.price), x + 106, fy + 2, Graphics.TOP | Graphics.RIGHT);
        }
        UiAssets.getCoinSheet().draw(g, x + 116, y + 40, this.moneyMode == 0 ? 3 : 4);
    }
}

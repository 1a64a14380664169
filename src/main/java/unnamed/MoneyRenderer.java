package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Money as text and as digits with currency icons. Currency types: 0 coins, counted in copper and
 * written as gold (10000), silver (100) and copper, with the coin icons 0 to 2; 1 gold coupons
 * (icon 3); 2 and 3 ingots (icons 5 and 4).
 */
public final class MoneyRenderer {
    /** Currency mode of the market screens, set by MenuScreen; in mode 1 they show the coupon box. */
    public static byte mode;

    private static final String[] CURRENCY_NAMES = {null, "\u91d1\u5238", "\u5143\u5b9d", "\u5143\u5b9d"};

    /**
     * Coins have -1 because they use icons 0 to 2, one per denomination.
     */
    private static final byte[] CURRENCY_ICONS = {-1, 3, 5, 4};

    private static final String[] COIN_NAMES = {"\u91d1", "\u94f6", "\u94dc"};

    /** Left edge of the ingot money box, and how far above the foot of the screen it starts. */
    private static final int BOX_X = 89;

    private static final int BOX_BOTTOM_OFFSET = 35;

    /**
     * Coins as text: 12345 gives "1金23银45铜"; empty denominations are left out, and 0 gives "0铜".
     */
    public static String formatMoney(int amount) {
        int[] parts = splitCoins(amount);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < 3; i++) {
            if (parts[i] > 0) {
                text.append(parts[i]).append(COIN_NAMES[i]);
            }
        }
        // A negative amount also lands here, since none of its parts is above 0.
        if (text.length() == 0) {
            text.append(0).append(COIN_NAMES[2]);
        }
        return text.toString();
    }

    /** An amount of the currency as text: coins as formatMoney, others with the currency's name. */
    public static String formatCoin(int type, int amount) {
        if (type == 0) {
            return formatMoney(amount);
        }
        StringBuffer text = new StringBuffer().append(amount);
        // An unknown type gets the bare number.
        if (type > 0 && type < CURRENCY_NAMES.length) {
            text.append(CURRENCY_NAMES[type]);
        }
        return text.toString();
    }

    /** Width in pixels of the amount as drawPrice draws it. */
    public static int getWidth(byte type, int amount) {
        if (type == 0) {
            int[] parts = splitCoins(amount);
            int width = 0;
            for (int i = 0; i < 3; i++) {
                // Each shown part is digits, 1 pixel, the icon, then 2 pixels, as drawPrice draws
                // them. Copper is counted when nothing else was, so 0 still has a width.
                if (parts[i] > 0 || (i == 2 && width == 0)) {
                    width += numberWidth(parts[i]) + 1 + iconWidth(i) + 2;
                }
            }
            return width;
        }
        int width = numberWidth(amount);
        if (type > 0 && type < CURRENCY_ICONS.length) {
            width += 2 + iconWidth(CURRENCY_ICONS[type]);
        }
        return width;
    }

    /**
     * Draws the amount as digits and icons in the row whose top is y: the digits 5 below it, the
     * icons 4 below it.
     */
    public static void drawPrice(Graphics g, int type, int amount, int x, int y) {
        if (type == 0) {
            int[] parts = splitCoins(amount);
            boolean drawn = false;
            for (int i = 0; i < 3; i++) {
                if (parts[i] > 0 || (i == 2 && !drawn)) {
                    // x moves past the digits, then 1 more pixel before the icon.
                    x = ScreenPainter.drawNumber(g, 0, parts[i], x, y + 5) + 1;
                    UiAssets.getCoinSheet().draw(g, x, y + 4, i);
                    x += iconWidth(i) + 2;
                    drawn = true;
                }
            }
            return;
        }
        // There is no gap after the digits here; the icon is placed 2 pixels on.
        x = ScreenPainter.drawNumber(g, 0, amount, x, y + 5);
        if (type > 0 && type < CURRENCY_ICONS.length) {
            UiAssets.getCoinSheet().draw(g, x + 2, y + 4, CURRENCY_ICONS[type]);
        }
    }

    /** Gold coupons after a label, in the row whose top is y. */
    public static void drawMoneyAt(Graphics g, int amount, int x, int y) {
        drawPrice(g, 1, amount, x, y);
    }

    /** Coins after a label, in the row whose top is y. */
    public static void drawCoinsAt(Graphics g, int amount, int x, int y) {
        drawPrice(g, 0, amount, x, y);
    }

    /** A value followed by the coin sheet's icon iconFrame, in the row whose top is y. */
    public static void drawValueBox(Graphics g, int value, int x, int y, int iconFrame) {
        x = ScreenPainter.drawNumber(g, 0, value, x, y + 5) + 2;
        UiAssets.getCoinSheet().draw(g, x, y + 4, iconFrame);
    }

    /** A w by 18 box with the icon iconFrame on the left and the amount right-aligned. */
    public static void drawMoneyItem(Graphics g, int amount, int x, int y, int w, int iconFrame) {
        drawBox(g, x, y, w);
        UiAssets.getCoinSheet().draw(g, x + 3, y + 3, iconFrame);
        ScreenPainter.drawNumberRtl(g, 0, amount, x + w - 2, y + 5);
        Painter.resetClip(g);
    }

    /** The player's ingots in the money box at the foot of the list screens. */
    public static void drawCurrentMoney(Graphics g) {
        // Drawn 28 pixels above the box's own place, level with the coupon box.
        drawWideMoney(g, GameWorld.getInstance().getPlayer().getMoney(), 0, -28);
    }

    /**
     * The amount of ingots right-aligned in the 60 by 18 money box, moved by (dx, dy) from its
     * place at the foot of the screen.
     */
    public static void drawWideMoney(Graphics g, int amount, int dx, int dy) {
        drawBoxedAmount(g, amount, BOX_X + dx, GameConfig.screenHeight - BOX_BOTTOM_OFFSET + dy, 4);
    }

    /**
     * The player's gold coupons in a money box right of the ingot box. The position that the
     * screens pass is not used: the box has one place.
     */
    public static void drawMoneyBox(Graphics g, int pos) {
        // 70 is the ingot box's 60 width plus a 10-pixel gap, in the same row as drawCurrentMoney
        // draws it.
        drawBoxedAmount(g, GameWorld.getInstance().getPlayer().getCouponCount(), BOX_X + 70,
                GameConfig.screenHeight - BOX_BOTTOM_OFFSET - 28, 3);
    }

    private static void drawBoxedAmount(Graphics g, int amount, int x, int y, int iconFrame) {
        drawBox(g, x, y, 60);
        // The number is right-aligned with 15 pixels left for the icon. Amount 123 with 6-wide
        // digit cells starts at x + 27.
        int numberX = ScreenPainter.drawNumber(g, 0, amount, x + 60 - (numberWidth(amount) + 15), y + 5) + 2;
        UiAssets.getCoinSheet().draw(g, numberX, y + 5, iconFrame);
        Painter.resetClip(g);
    }

    private static void drawBox(Graphics g, int x, int y, int w) {
        Painter.resetClip(g);
        Painter.fillRect(g, x, y, w, 18, 0);
        Painter.drawRect(g, x, y, w, 18, 4611153);
    }

    /** Gold, silver and copper of an amount counted in copper. */
    private static int[] splitCoins(int amount) {
        // 12345 gives {1, 23, 45}; gold has no upper limit.
        return new int[] {amount / 10000, amount / 100 % 100, amount % 100};
    }

    private static int numberWidth(int value) {
        // A negative value gets one more cell, for the minus sign.
        return (FontMetrics.digitCount(value) + (value < 0 ? 1 : 0)) * UiAssets.digitCellSize[0];
    }

    private static int iconWidth(int frame) {
        // Entry 2 of a frame is read as the frame's width.
        return UiAssets.getCoinSheet().frames[frame][2];
    }
}

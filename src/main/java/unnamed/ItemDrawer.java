package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One item row of the shop, repair, market and piercing lists: the item's name, then from the
 * price column on a label and the price.
 */
public final class ItemDrawer {
    private static final String PRICE_LABEL = "\u4ef7\u683c:";

    /** The name followed by label and price. */
    public static void drawItemInfo(Graphics g, String name, String label, byte currency, int price, int x, int y,
            int nameColor) {
        int column = drawName(g, name, x, y, nameColor);
        drawLabeledPrice(g, label, currency, price, column, y);
    }

    /**
     * A shop row: the price is lowered by the discount level, given in percent (85 takes 85%); 100
     * or more leaves it as it is.
     */
    public static void drawEntry(Graphics g, String name, int discountLevel, byte currency, int price, int x, int y,
            int nameColor) {
        if (discountLevel < 100) {
            // Integer division rounds down. Example: 199 at level 85 gives 169.
            price = price * discountLevel / 100;
        }
        drawItemInfo(g, name, PRICE_LABEL, currency, price, x, y, nameColor);
    }

    /** The name, then the label cell of the code labelCode in place of a text label, and the price. */
    public static void drawIconEntry(Graphics g, String name, byte labelCode, byte currency, int value, int x, int y,
            int nameColor) {
        int column = drawName(g, name, x, y, nameColor);
        // The cell is centred vertically within one text line.
        CellRenderer.getInstance().draw(g, labelCode, false, column, y + (FontMetrics.lineHeight - CellRenderer.CELL_HEIGHT) / 2);
        MoneyRenderer.drawPrice(g, currency, value, column + CellRenderer.CELL_WIDTH + 2, y);
        Painter.resetClip(g);
    }

    /**
     * An item that is not identified yet: the name, label and price, then its value, or altLabel
     * when the value is not known (0).
     */
    public static void drawPriceEntry(Graphics g, String name, String label, byte currency, int price, String altLabel,
            int value, int x, int y) {
        int column = drawName(g, name, x, y, 0xffffff);
        // A gap of half a character separates the price from the value.
        int end = drawLabeledPrice(g, label, currency, price, column, y) + FontMetrics.charWidth / 2;
        if (value == 0) {
            Painter.drawText(g, altLabel, end, y, 0x999999);
        } else {
            ScreenPainter.drawNumber(g, 0, value, end, y + 5);
            Painter.resetClip(g);
        }
    }

    /** Draws the name and gives the x of the price column. */
    private static int drawName(Graphics g, String name, int x, int y, int nameColor) {
        Painter.resetClip(g);
        Painter.drawText(g, name, x, y, nameColor);
        // The price column always starts seven character widths past x, whatever the length of the
        // name.
        return x + FontMetrics.charWidth * 7;
    }

    /** Draws label and price from x and gives the x just past them. */
    private static int drawLabeledPrice(Graphics g, String label, byte currency, int price, int x, int y) {
        Painter.drawText(g, label, x, y, 0xffffff);
        x += FontMetrics.stringWidth(label, FontMetrics.font);
        MoneyRenderer.drawPrice(g, currency, price, x, y);
        Painter.resetClip(g);
        return x + MoneyRenderer.getWidth(currency, price);
    }
}

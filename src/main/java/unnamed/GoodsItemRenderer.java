/*
 * Draws the detail panel for one shop entry and the player's money box on the purchase list.
 * drawItemRow makes two passes over the same fields. The first pass measures the widest row and
 * counts the rows so a LabelItem can be sized. The second draws the name, price, coupon price,
 * points and wrapped description in that order, stepping down one row height each time. The
 * descriptionText field carries the wrapped text from the first pass to the second.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class GoodsItemRenderer extends Cursor
{
    private MarkupText descriptionText;
    
    public GoodsItemRenderer(final PurchaseScreen purchaseScreen, final ItemBag list, final boolean b) {
        super(list, true);
    }
    
    /**
     * Draws only for an index inside items while the cursor is active. The panel is anchored on
     * the cell's horizontal centre and its bottom edge (n3 + cellHeight).
     */
    public final void drawItemRow(final Graphics graphics, final int n, int n2, final int n3) {
        if (n < this.items.size() & this.active) {
            final int n6 = n2 + this.cellWidth / 2;
            final int n7 = n3 + this.cellHeight;
            final Attribute attribute;
            final String name = (attribute = (Attribute)this.items.get(n)).getName();
            final String s = "元宝价:";
            final short price = attribute.price;
            final String s2 = "金券价:";
            final short couponPrice = attribute.couponPrice;
            final String s3 = "元宝购买送积分";
            final int points = attribute.points;
            // n2 is reused as the panel width. It starts at the name width and each present row
            // can only widen it, e.g. a 60 px name and a 40 px label with a 30 px amount give 70.
            n2 = FontMetrics.font.stringWidth(name);
            // Row count, starting at 1 for the name; with a price, points and a description
            // wrapped to 3 lines it reaches 1 + 1 + 1 + 3 = 6.
            int n9 = 1;
            if (price > 0) {
                ++n9;
                n2 = Math.max(n2, FontMetrics.font.stringWidth(s) + MoneyRenderer.getWidth((byte)3, price));
            }
            if (couponPrice > 0) {
                ++n9;
                n2 = Math.max(n2, FontMetrics.font.stringWidth(s2) + MoneyRenderer.getWidth((byte)1, couponPrice));
            }
            if (points > 0) {
                ++n9;
                n2 = Math.max(n2, FontMetrics.font.stringWidth(new StringBuffer(String.valueOf(s3)).append(points).toString()) + 12);
            }
            if (attribute.description != null && attribute.description.length() > 0) {
                // Wrapping has to wait until every width is known, because the text is broken to
                // the final width n2.
                this.descriptionText = MarkupText.create(attribute.description, FontMetrics.font, n2);
                n9 += this.descriptionText.getLineCount();
            }
            final LabelItem labelItem;
            (labelItem = new LabelItem(n9, n6, n7, n2, 204)).draw(graphics);
            labelItem.drawLabel(graphics, name, attribute.getWeaponSlot(), 0);
            final int x = labelItem.getRect().x;
            int y = labelItem.getRect().y + labelItem.getRowHeight();
            if (price > 0) {
                Painter.resetClip(graphics);
                Painter.drawText(graphics, s, x, y, 16777215);
                final int n11 = y + 5;
                // The value drawNumber returns, plus a 2 px gap, is the x of the coin icon after
                // the digits; the digits sit 5 px below the label.
                final int n10 = ScreenPainter.drawNumber(graphics, 0, price, x + FontMetrics.font.stringWidth(s), n11) + 2;
                UiAssets.getCoinSheet().draw(graphics, n10, n11, 4);
                y += labelItem.getRowHeight();
            }
            if (couponPrice > 0) {
                Painter.resetClip(graphics);
                Painter.drawText(graphics, s2, x, y, 16777215);
                MoneyRenderer.drawMoneyAt(graphics, couponPrice, x + FontMetrics.font.stringWidth(s2), y);
                y += labelItem.getRowHeight();
            }
            if (points > 0) {
                Painter.resetClip(graphics);
                Painter.drawText(graphics, s3, x, y, 16776960);
                // Digits and icon are centred in the row by their heights: with a 16 px row the 8
                // px digits go 4 px down and the 12 px icon 2 px down.
                final int n12 = ScreenPainter.drawNumber(graphics, 4, points, x + FontMetrics.font.stringWidth(s3), y + (labelItem.getRowHeight() - 8) / 2) + 2;
                UiAssets.getCoinSheet().draw(graphics, n12, y + (labelItem.getRowHeight() - 12) / 2, 7);
                y += labelItem.getRowHeight();
            }
            if (attribute.description != null && attribute.description.length() > 0) {
                Painter.resetClip(graphics);
                // Guarded by the same condition as the measuring pass, so this text was wrapped
                // for this entry in this call.
                if (this.descriptionText != null) {
                    this.descriptionText.drawAll(graphics, x, y, FontMetrics.lineHeight, 16777215);
                }
            }
        }
    }
    
    protected final void paintBackground(final Graphics graphics) {
        MoneyRenderer.drawMoneyBox(graphics, 142);
        final int n = 69;
        final Graphics graphics3 = graphics;
        final int money = GameWorld.getInstance().getPlayer().getMoney();
        final int n4 = -28;
        final int n6 = n + 20;
        // With a 320 px screen the box top is 320 - 35 - 28 = 257, and its left edge is 69 + 20 =
        // 89.
        int h = GameConfig.screenHeight - 35 + n4;
        graphics3.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics3.setColor(0);
        graphics3.fillRect(n6, h, 60, 18);
        graphics3.setColor(4611153);
        graphics3.drawRect(n6, h, 60, 18);
        // right-align the amount inside the box
        final int n3 = n6 + 60 - (FontMetrics.digitCount(money) * 6 + 15);
        h += 5;
        final int n7 = ScreenPainter.drawNumber(graphics3, 0, money, n3, h) + 2;
        UiAssets.getCoinSheet().draw(graphics3, n7, h, 4);
    }
}

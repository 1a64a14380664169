/*
 * Draws the three rows of a BattleResultScreen's list: a title, the scrolled text block with a
 * down arrow while more lines remain, and one image button. It also draws the tiled panel
 * background, reading the owner's fields through its static accessors.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class BattleResultListView extends ListWidget {

    protected final void drawRow(Graphics g, int rowIdx, int x, int y, int w, int itemH, int rowH) {
        switch(rowIdx) {
        case 0: // 标题行
            String s = "领地信息";
            // The title changes only when the owner's kind is 2 and paramKind is 0.
            if(BattleResultScreen.getPlayerData(owner).paramKind == 0 && BattleResultScreen.getKind(owner) == 2)
                s = "当前战绩";
            ScreenPainter.drawOutlinedString(g, s, 0, x + w / 2, y + 1 + itemH / 2 - FontMetrics.lineHeight / 2, 0xffff00, 0, 17);
            break;

        case 1: // 排版文本内容
            BattleResultScreen.getTextBlock(owner).drawLines(g, x + 12, y + 8, owner.scrollOffset, owner.visibleRows, rowH, 0xffffff);
            // For example, 12 lines with offset 3 and 8 visible gives 11 < 12, so the arrow shows.
            if(owner.scrollOffset + owner.visibleRows < BattleResultScreen.getTextBlock(owner).getLineCount())
            	ArrowIndicator.getInstance().drawDownArrow(g, GameConfig.halfWidth-3, y + owner.visibleRows * rowH + 8);
            break;

        case 2: // 按钮
            if(UiAssets.rechargeImage == null)
                UiAssets.loadRecharge();
            int bw = (FontMetrics.charWidth << 2) + 8;
            int bx = GameConfig.screenWidth - bw >> 1;
            int ynull = y + 20;
            UiAssets.drawBox(g, bx, ynull, bw, 19, 7232632);
            // Clips to a 48×11 window and shifts the image 116 pixels up, so only that region of
            // it shows inside the button.
            g.setClip(GameConfig.halfWidth -24, ynull + 4, 48, 11);
            int ix = bx + (bw - 47) / 2;
            g.drawImage(UiAssets.rechargeImage, ix, ynull + 4 - 116, 20);
            break;
        }
    }

    protected final void drawBackground(Graphics g, int x, int y, int w, int h) {
        ScreenPainter.fillTiledRect(g, x, y, w, h, 6311019, 255);
        Painter.drawImage(g, UiAssets.pickBoxImage, x, y, 0, 0, w, owner.headerHeight);
        ScreenPainter.drawRoundFrame(g, x, y, w, h);
    }

    private BattleResultScreen owner;
    BattleResultListView(BattleResultScreen owner) {
        this.owner = owner;
    }
}

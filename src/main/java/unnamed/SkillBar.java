package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A ButtonBar shown together with an NPC. open resets the bar, shows it at rest, and wraps the
 * hero's dialog text to the screen width minus 30. When step is above 0, paint draws the slot row
 * sliding by widths[step], then a text box above it sized to the wrapped lines, then a small tag
 * with the hero's kind box and sprite image. open must run before paint because hero and textBlock
 * are only set there.
 */
public final class SkillBar extends ButtonBar {
    private NpcSprite hero;
    private MarkupText textBlock;

    public SkillBar(byte[] labels, int count) {
        super(labels, count);
    }

    public final void open(NpcSprite hero) {
        super.reset();
        super.startOpen();
        this.hero = hero;
        this.textBlock = MarkupText.create(hero.getDialogText(), FontMetrics.font, GameConfig.screenWidth - 30);
    }

    public final void paint(Graphics graphics) {
        if(super.step != 0) {
            if(super.count > 0) {
                int barX = 4;
                int padding = 9;
                int slotWidth = 39;
                // Six slots use a tighter layout: 6 + 6 + 38 * 6 = 240 pixels. Five slots in the
                // normal layout give 9 + 6 + 39 * 5 = 210.
                if(super.count == 6) {
                    barX = 0;
                    padding = 6;
                    slotWidth = 38;
                }

                // Steps 1 to 4 push the bar down by 41, 26, 6 and 0 pixels, so it slides up as
                // step rises.
                int barY = GameConfig.screenHeight - 36 + widths[super.step];
                int barWidth = padding + 6 + slotWidth * super.count;
                ScreenPainter.fillTiledRect(graphics, barX, barY - 3, barWidth, 39, 6311019, 191);
                ScreenPainter.drawPanelStyle(graphics, 4, barX, barY - 3, barWidth, 39);

                for(int slot = 0; slot < super.count; ++slot) {
                    int slotX = barX + padding + slotWidth * slot;
                    UiAssets.drawPanel(graphics, slotX, barY + 8, 37, 20);
                    Painter.fillRect(graphics, slotX + 2, barY + 10, 33, 16, 1447973);
                    CellRenderer.getInstance().draw(graphics, super.labels[slot], super.active && super.selected == slot, slotX + 4, barY + 11);
                    if(super.active) {
                        UiAssets.drawNum(graphics, super.selected == slot?0:1, slot + 1, slotX + 31, barY + 11 + 8);
                    }
                }
            }

            // 10 pixels of padding above and below the lines. Three 16-pixel lines give 68, placed
            // 30 above the screen bottom, or flush with it when there are no slots.
            int textHeight = 20 + this.textBlock.getLineCount() * FontMetrics.lineHeight;
            int textY = GameConfig.screenHeight - 30 - textHeight;
            if(super.count == 0) {
                textY += 30;
            }

            Painter.fillRect(graphics, 1, textY + 1, GameConfig.screenWidth - 2, textHeight - 2, 6311019);
            ScreenPainter.drawRoundFrame(graphics, 0, textY, GameConfig.screenWidth, textHeight);
            this.textBlock.drawLines(graphics, 15, textY + 10, 0, this.textBlock.getLineCount(), FontMetrics.lineHeight, 16777215);
            // The tag sits 18 pixels above the text box, overlapping its top edge.
            textY -= 18;
            ScreenPainter.fillTiledRect(graphics, 27, textY, 74, 23, 6311019, 255);
            UiAssets.drawPanel(graphics, 27, textY, 74, 23);
            UiAssets.newboxSprite.draw(graphics, 10, textY - 2, 29);
            UiAssets.drawNewBox(graphics, 13, textY + 1, this.hero.getKindByte());
            Image image;
            if((image = this.hero.getSprite().getImage()) != null) {
                // Only the top 14 pixels of the sprite image are drawn, centred at x 66.
                Painter.drawImage(graphics, image, 66, textY + 5, 0, 0, image.getWidth(), 14, 17);
            }

        }
    }
}

/*
 * Requests a set of entries and a total from the server and shows them in a ProfitList. onEnter
 * sends message 17 and enters waiting state 100. update polls the ProfileInfo's hasExtra flag,
 * turns each entry's value into markup text, builds the list and switches to state 101. In state
 * 101 the list draws each row through paintItem and its header through paintDecor, and render adds
 * the total line below the list. A key result of code 1 pops the screen.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ProfitPanel extends Screen implements SelectListener, ActionListener {
    private ProfitList list;
    private ProfileInfo profitInfo;
    private MarkupText[] entryTexts;
    private MarkupText totalText;

    public ProfitPanel() {
    }

    @Override
    public final void onEnter() {
        // hasExtra is cleared before sending, so update reacts only to data that arrives after
        // this request.
        this.profitInfo = MessageRouter.getFriendHandler();
        this.profitInfo.hasExtra = false;
        this.profitInfo.writeTo(new NetMessage(17));
        this.state = 100;
    }

    @Override
    public final void onKey(int keyCode) {
        KeyResult keyResult;
        // Only state 101 forwards keys, because list is created by update and is still null while
        // waiting.
        if (this.state == 101 && (keyResult = this.list.handleKey2(keyCode)).code == 1) {
            this.pop();
        }
    }

    @Override
    public final void update() {
        // Polled every frame; clearing hasExtra at once means a reply is turned into a list only
        // once.
        if (this.state == 100 && this.profitInfo.hasExtra) {
            this.profitInfo.hasExtra = false;
            this.entryTexts = new MarkupText[this.profitInfo.extraCount];
            for (int index = 0; index < this.profitInfo.extraCount; ++index) {
                ProfitEntry profitEntry = this.profitInfo.extraEntries[index];
                // Value text is followed by one of two icon tags picked by flag: flag 0 takes
                // fourIconTag and any other value takes threeIconTag, so value 50 with flag 0
                // becomes "50" followed by the four-icon tag.
                this.entryTexts[index] = MarkupText.create(new StringBuffer(String.valueOf(profitEntry.value)).append(profitEntry.flag == 0 ? MarkupText.fourIconTag() : MarkupText.threeIconTag()).toString(), FontMetrics.font, 999);
            }
            StringBuffer stringBuffer;
            (stringBuffer = new StringBuffer()).append(this.profitInfo.extraA).append(MarkupText.fourIconTag());
            stringBuffer.append(this.profitInfo.extraB).append(MarkupText.threeIconTag());
            this.totalText = MarkupText.create(stringBuffer.toString(), FontMetrics.font, 999);
            this.list = new ProfitList(this);
            // The row count equals extraCount, so the indices paintItem receives stay within
            // extraEntries and entryTexts.
            this.list.setup(this.profitInfo.extraCount);
            SpriteFrame spriteFrame;
            (spriteFrame = new SpriteFrame()).image = UiAssets.loadUiImage("returnmoney");
            // The frame image is the 49 x 13 region at the top-left of the loaded image.
            spriteFrame.region = new Rect(0, 0, 49, 13);
            this.list.setFrame(spriteFrame, null);
            // With this screen as renderer and decor painter, the list calls paintItem for each
            // row and paintDecor for its header.
            this.list.setItemRenderer((ActionListener)this);
            this.list.setDecorPainter((SelectListener)this);
            this.state = 101;
            return;
        }
    }

    @Override
    public final void render(Graphics graphics) {
        if (this.state == 100) {
            // While waiting, the screen below is drawn first so the wait bar overlays it.
            if (this.previous != null) {
                this.previous.render(graphics);
            }
            ScreenPainter.drawWaitBarLeft(graphics);
            return;
        }
        if (this.state == 101) {
            this.list.draw(graphics);
            ScreenPainter.drawStartHint(graphics);
            // The total line sits 90 px above the bottom edge, and the next line goes 25 px lower.
            int y = GameConfig.screenHeight - 50 - 40;
            String string = "\u7d2f\u8ba1\u8fd4\u5229";
            Painter.drawText(graphics, string, 21 + 10, y, 0xFFFF00);
            // The total starts 10 px after the label: 31 + label width + 10.
            int x = 21 + 10 + FontMetrics.font.stringWidth(string) + 10;
            Painter.fillRect(graphics, x - 1, y - 1, this.totalText.getLineWidth(0) + 2, FontMetrics.lineHeight + 2, 0);
            Painter.drawText(graphics, string, 21 + 10, y, 0xFFFF00);
            this.totalText.drawLine(graphics, 0, x, y, 0xFFFFFF);
            y += 25;
            Painter.drawText(graphics, "\u8fd4\u5229\u5c06\u5728\u4e0b\u6b21\u7ed3\u7b97\u540e\u53d1\u653e", 21 + 10, y, 0xFFFF00);
        }
    }

    @Override
    public final void paintDecor(Graphics graphics, int x, int y) {
        SpriteSheet2 image;
        (image = UiAssets.getLineCaption()).draw(graphics, x, y, 0);
        // Header captions at offsets 0, 80 and 150 line up with the three columns paintItem draws.
        image.draw(graphics, x + 80, y, 25);
        image.draw(graphics, x + 150, y, 35);
    }

    @Override
    public final void paintItem(Graphics graphics, int index, int x, int y) {
        Painter.drawText(graphics, this.profitInfo.extraEntries[index].title, x, y, 0xFFFFFF);
        Painter.drawText(graphics, this.profitInfo.extraEntries[index].text, x + 80, y, 0xFFFFFF);
        Painter.resetClip(graphics);
        // The amount column shows the prebuilt markup line for this index, drawn after the clip
        // reset.
        this.entryTexts[index].drawLine(graphics, 0, x + 150, y, 0xFFFFFF);
    }
}

/*
 * Runs the promotions panel on the trade handler from MessageRouter. onEnter clears hasNames and
 * sends the handler's request, showing a wait bar in state 100. update then turns the reply's name
 * into a wrapped title and enters 101. In 101, handleChoice moves between two buttons: button 0
 * pushes a PurchaseScreen, and button 1 sends message 3074 and waits in 106 for hasTitle. Once
 * hasTitle arrives, update pages the reply's desc and enters state 6, a reader that returns to 101
 * when closed.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PromoScreen extends StatefulScreen
{
    /**
     * Obtained from MessageRouter.getTradeHandler(), as PurchaseScreen's handler is, so its flags
     * are read and cleared by both screens.
     */
    private GuildInfo context3;
    private MarkupText titleText;
    private Rect panelBounds;
    private byte selectedButton;
    private MarkupText bodyText;
    /**
     * Holds the number of text lines per page, not a pixel height: with a 320 px screen and 16 px
     * lines it is (320 - 56 - 31) / 16 = 14.
     */
    private byte lineHeight;
    /**
     * Index of the first line drawn, kept at (currentPage - 1) times the lines per page, e.g. 14
     * on page 2.
     */
    private byte scrollOffset;
    /**
     * One less than the number of pages: 30 lines at 14 per page give 30 / 14 = 2, and the reader
     * shows pages 1 to 3.
     */
    private byte pageCount;
    private byte currentPage;
    
    public PromoScreen() {
        this.panelBounds = new Rect(23, 48, 198, 222);
    }
    
    public final void update() {
        if (this.context3.hasNames) {
            this.context3.hasNames = false;
            final StringBuffer sb2;
            final StringBuffer sb = sb2 = new StringBuffer();
            sb2.append(new StringBuffer("    ").append(this.context3.name).toString());
            // Four leading spaces indent the first line, and the text is wrapped to 167 px, which
            // fits the 198 px panel inset by 15.
            this.titleText = MarkupText.create(sb.toString(), FontMetrics.font, 167);
            this.selectedButton = 0;
            this.state = 101;
        }
        else if (this.context3.hasTitle) {
            this.context3.hasTitle = false;
            this.bodyText = MarkupText.create(this.context3.desc, FontMetrics.font, GameConfig.screenWidth - 60);
            this.lineHeight = (byte)((GameConfig.screenHeight - 56 - 31) / FontMetrics.lineHeight);
            this.scrollOffset = 0;
            this.pageCount = (byte)(this.bodyText.getLineCount() / this.lineHeight);
            this.currentPage = 1;
            final StringBuffer sb4;
            final StringBuffer sb3 = sb4 = new StringBuffer();
            sb4.append(GameConfig.leftRightKeyLabel);
            sb3.append("翻页,");
            sb3.append(GameConfig.rightSoftKeyLabel).append("关闭");
            ScreenPainter.showMessage(sb3.toString());
            this.state = 6;
        }
    }
    
    public final void onKey(final int n) {
        // States 100, 102, 104 and 106 take no keys here.
        if (this.state == 102) {
            return;
        }
        if (this.state == 101) {
            this.handleChoice(n);
            return;
        }
        if (this.state == 104) {
            return;
        }
        if (this.state == 103) {
            if (MessageBox.getInstance().handleKey2(n).code == 1) {
                this.state = 101;
            }
        }
        else if (this.state == 6) {
            // 0/2 flip pages, 21/5/22 close the text
            int result;
            if (n == 0) {
                if (this.currentPage > 1) {
                    --this.currentPage;
                    this.scrollOffset = (byte)((this.currentPage - 1) * this.lineHeight);
                }
                result = -1;
            }
            else if (n == 2) {
                // Forward paging stops once currentPage reaches pageCount + 1, the last page the
                // render counts.
                if (this.currentPage - 1 < this.pageCount) {
                    ++this.currentPage;
                    this.scrollOffset = (byte)((this.currentPage - 1) * this.lineHeight);
                }
                result = -1;
            }
            else if (n == 21 || n == 5) {
                result = 0;
            }
            else if (n == 22) {
                result = 1;
            }
            else {
                result = -1;
            }
            // Results 0 and 1 are handled alike: either one returns to the buttons in state 101.
            if (result >= 0) {
                this.state = 101;
            }
        }
    }
    
    public final void onEnter() {
        this.context3 = MessageRouter.getTradeHandler();
        GameStateManager.getInstance().setBusy(true);
        // hasNames is cleared before the request, so update responds only to this reply.
        this.context3.hasNames = false;
        this.context3.sendRequest();
        this.state = 100;
    }
    
    protected final void handleChoice(final int n){
        if (n != 21 && n != 5) {
            if (n == 22) {
                this.pop();
            } else if (n == 3) {
                this.selectedButton = 0;
            } else if (n == 1) {
                this.selectedButton = 1;
            }
        } else if (this.selectedButton == 0) {
            this.push(new PurchaseScreen());
        } else if (this.selectedButton == 1) {
            // hasTitle is cleared before 3074 goes out, so update waits for this reply.
            this.context3.hasTitle = false;
            this.context3.writeTo(new NetMessage(3074));
            this.state = 106;
        }
    }
    
    protected final void handleResult(final int n) {
    }
    
    protected final void handleWaiting(final int n) {
    }
    
    public final void render(final Graphics graphics) {
        if (this.state == 100) {
            ScreenPainter.drawWaitBarLeft(graphics);
        }
        else if (this.state == 101 || this.state == 102) {
            this.paintBody(graphics);
        }
        else if (this.state == 104) {
            this.paintBody(graphics);
            MessageBox.getAltInstance().draw(graphics);
        }
        else if (this.state == 106) {
            this.paintBody(graphics);
            ScreenPainter.drawWaitBarLeft(graphics);
        }
        else if (this.state == 103) {
            this.paintBody(graphics);
            MessageBox.getInstance().draw(graphics);
        }
        else if (this.state == 6) {
            ScreenPainter.drawBackdrop(graphics, 0);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            ScreenPainter.drawFrame(graphics, 13, 29, GameConfig.screenWidth - 26, GameConfig.screenHeight - 69, 1712158);
            graphics.setColor(16777215);
            // Draws lineHeight lines starting at scrollOffset, inside the frame drawn just above.
            this.bodyText.drawLines(graphics, 31, 35, this.scrollOffset, this.lineHeight, FontMetrics.lineHeight, 16777215);
            final int n = GameConfig.screenHeight - 56;
            // The page indicator is centred on n2 = half the screen width - 2: the current page is
            // drawn 9 px left of it and the total (pageCount + 1) 5 px right.
            final int n2 = GameConfig.screenWidth / 2 - 2;
            UiAssets.drawDigitHalf(graphics, 0, n2, n);
            UiAssets.drawNum(graphics, 0, this.currentPage, n2 - 9, n);
            UiAssets.drawNum(graphics, 1, this.pageCount + 1, n2 + 5, n);
            // Each arrow appears only when there is a page in its direction, shifted by animFlag
            // so the pair sways.
            if (this.currentPage > 1) {
                UiAssets.drawDirectionArrow(graphics, 2, GameConfig.screenWidth / 2 - 20 - UiAssets.animFlag, n);
            }
            if (this.currentPage < this.pageCount + 1) {
                UiAssets.drawDirectionArrow(graphics, 3, GameConfig.screenWidth / 2 + 17 + UiAssets.animFlag, n);
            }
            // animPhase counts frames; after animCount frames animMode changes sign, so animFlag
            // drifts one way and then back. These are shared UiAssets fields, advanced once per
            // render of this state.
            if (++UiAssets.animPhase == UiAssets.animCount) {
                UiAssets.animMode = (byte)(-UiAssets.animMode);
                UiAssets.animPhase = 0;
            }
            UiAssets.animFlag += UiAssets.animMode;
            ScreenPainter.drawMessage(graphics);
            UiAssets.drawStatusBars(graphics);
        }
    }
    
    protected final void paintBody(final Graphics graphics) {
        ScreenPainter.fillTiledRect(graphics, this.panelBounds.x, this.panelBounds.y, this.panelBounds.width, this.panelBounds.height, 6311019, 204);
        Painter.drawImage(graphics, UiAssets.pickBoxImage, this.panelBounds.x, this.panelBounds.y, 0, 0, 198, 34);
        ScreenPainter.drawRoundFrame(graphics, this.panelBounds.x, this.panelBounds.y, this.panelBounds.width, this.panelBounds.height);
        ScreenPainter.drawOutlinedString(graphics, "优惠活动", 0, GameConfig.halfWidth, this.panelBounds.y + 17 - FontMetrics.lineHeight / 2, 16776960, 0, 17);
        this.titleText.drawAll(graphics, this.panelBounds.x + 15, this.panelBounds.y + 36, FontMetrics.lineHeight + 3, 16777215);
        // Each button is four characters plus 8 px wide and centred: with 12 px characters and a
        // 240 px screen it is 56 px wide at x = 92.
        final int n = (FontMetrics.charWidth << 2) + 8;
        final int n2 = GameConfig.screenWidth - n >> 1;
        final Graphics graphics2 = graphics;
        final int n3 = n2;
        final int n4 = 200;
        final int n5 = n;
        final int n6 = 18;
        int n7;
        if (this.selectedButton == 0) {
            n7 = 7232632;
        }
        else {
            n7 = 3219516;
        }
        UiAssets.drawBox(graphics2, n3, n4, n5, n6, n7);
        if (UiAssets.rechargeImage == null) {
            UiAssets.loadRecharge();
        }
        // Each clip shows a 47 by 11 slice of the recharge image. Since 203 - 122 and 235 - 154
        // are both 81, both slices start at image row 81, and the second is taken 48 px further
        // right.
        graphics.setClip(GameConfig.halfWidth - 24, 203, 47, 11);
        graphics.drawImage(UiAssets.rechargeImage, GameConfig.halfWidth - 24, 122, 20);
        UiAssets.drawBox(graphics, n2, 232, n, 18, (this.selectedButton == 1) ? 7232632 : 3219516);
        graphics.setClip(GameConfig.halfWidth - 24, 235, 47, 11);
        graphics.drawImage(UiAssets.rechargeImage, GameConfig.halfWidth - 24 - 48, 154, 20);
    }
}

/*
 * Runs a coupon-exchange screen through the state field. onEnter requests info with message 0x11
 * and waits in state 100, update turns the hasCount or hasExtra reply into input state 101 or an
 * OK box (103), and onKey edits the amount held by the AmountInput. Every edit goes through
 * recalcAmount, which keeps coinCount and exchangeValue in step with the selector. Confirming a
 * non-zero value opens a confirm box (104); accepting it sends message 0x13 and returns to state
 * 100, where the same update branch handles the reply. render layers the form, the boxes and the
 * wait bar by state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 充值兑换界面
 * 使用AmountInput选择金券数量，按汇率实时计算兑换额度，支持确认兑换
 */
public final class RechargeExchangeScreen extends Screen {
    /**
     * 101 is the input state, 103 the OK box and 104 the confirm box; the literals used elsewhere
     * in this class carry the same numbers.
     */
    private static final byte STATE_SHOW_INFO = 101;
    private static final byte STATE_MSG_OK = 103;
    private static final byte STATE_MSG_ARROW = 104;

    /**
     * Entered amount, copied from the selector by recalcAmount.
     */
    private int coinCount;
    /**
     * ingotCount and couponCount are the rate terms from the last hasCount reply (countA and
     * countB); recalcAmount divides by couponCount.
     */
    private int ingotCount;
    private int couponCount;
    /**
     * Integer result of recalcAmount; confirm goes on only when it is above 0.
     */
    private int exchangeValue;
    /**
     * When true, state 100 shows only the wait bar. It is false after an exchange request, so the
     * form stays visible under the bar.
     */
    private boolean showOverlay;
    private ServerRequest session;
    private PopupFrame panel;
    private AmountInput selector;
    private Image rechargeIcon;

    /** 初始化界面，设置按键提示并向服务端请求兑换信息 */
    public final void onEnter() {
        GameStateManager.getInstance().setBusy(true);
        session = MessageRouter.getWorldHandler();
        // panel and selector are recreated on each entry, so an earlier amount does not carry
        // over, while rechargeIcon is loaded only the first time.
        panel = new PopupFrame();
        selector = new AmountInput();
        // The soft-key hint is built from the configured key labels and handed to showMessage;
        // drawExchangeForm draws it each frame through drawMessage.
        StringBuffer sb = new StringBuffer();
        sb.append(GameConfig.leftSoftKeyLabel).append("\u786e\u8ba4;");
        sb.append(GameConfig.hashKeyLabel).append("\u66f4\u6b63;");
        sb.append(GameConfig.leftKeyLabel).append("\u9000\u683c;");
        sb.append(new
                StringBuffer(String.valueOf(GameConfig.rightSoftKeyLabel)).append("\u9000\u51fa").toString());
        ScreenPainter.showMessage(sb.toString());
        if (rechargeIcon == null) {
            rechargeIcon = UiAssets.loadUiImage("recharge");
        }
        BasePacket packet = session;
        NetMessage msg = new

                NetMessage();
        // Message 0x11 asks for the exchange information; state 100 then waits for hasCount (reply
        // 0x12) or hasExtra (a text message, 0x14).
        msg.setId(0x11);
        packet.writeTo(msg);
        state = 100;
        showOverlay = true;
    }

    /** 处理服务端响应，显示充值余额和金券兑换选择器 */
    public final void update() {
        if (state == 100) {
            if (session.hasCount) {
                session.hasCount = false;
                // countA and countB set the rate, and countC sets the upper limit of the selector
                // range.
                ingotCount = session.countA;
                couponCount = session.countB;
                StringBuffer sb = new StringBuffer();
                // Both counts are wrapped in 0xFF9900 item tags and followed by fixed lines joined
                // with /m markers. HintOverlay places the result in a box starting five lines plus
                // 75 pixels down.
                sb.append(MarkupText.itemTextTag(0xFF9900, new
                        StringBuffer(String.valueOf(couponCount)).append("\u91d1\u5238=").toString()));
                sb.append(MarkupText.itemTextTag(0xFF9900, new
                        StringBuffer(String.valueOf(ingotCount)).append("\u5143\u5b9d").toString()));
                sb.append("/m");
                sb.append(
                        "\u5143\u5b9d:\u7528\u6765\u8d2d\u4e70\u5546\u57ce\u91cc\u7684\u6536\u8d39\u9053\u5177./m");
                sb.append("\u91d1\u5238:\u7528\u5143\u5b9d\u5151\u6362\u5f97\u5230,\u53ef\u4ee5\u8d2d\u4e70\u90e8\u5206\u6536\u8d39\u9053\u5177.");
                HintOverlay.getInstance().show(sb.toString(), 32, FontMetrics.lineHeight * 5 + 75,
                        GameConfig.screenWidth - 62,
                        GameConfig.screenHeight - (FontMetrics.lineHeight * 5 + 75) - 50);
                selector.setRange(0, session.countC);
                state = 101;
                return;
            }
            // hasExtra is consumed only in state 100, and hasCount takes precedence if both are
            // set in the same frame.
            if (!session.hasExtra) {
                return;
            }
            session.hasExtra = false;
            MessageBox.getInstance().setOkMessage(session.extraText);
            state = 103;
            return;
        }
    }

    /** 处理玩家交互，数字输入修改金券数量，按确认向服务端发送兑换请求 */
    public final void onKey(int keyCode) {
        if (state == STATE_SHOW_INFO) {
            if (keyCode == 0x16) {
                pop();
                return;
            }
            if (keyCode == 0x15) {
                // Checks against the player's current coupon count, not the server range. On
                // excess, the amount is reset to 0 before the OK box is shown.
                if (coinCount > GameWorld.getInstance().getPlayer().getCouponCount()) {
                    MessageBox.getInstance().setOkMessage(
                            "\u4f60\u6ca1\u6709\u8fd9\u4e48\u591a\u91d1\u5238\u3002");
                    selector.setValue(0);
                    recalcAmount();
                    state = 103;
                    return;
                }
                // Integer division can make exchangeValue 0 for a small amount, and then confirm
                // does nothing; for example, 5 with ingotCount 1 and couponCount 10 gives 0.
                if (exchangeValue > 0) {
                    StringBuffer sb = new StringBuffer();
                    sb.append("\u786e\u8ba4\u5c06").append(coinCount).append(MarkupText.threeIconTag());
                    sb.append("\u5151\u6362\u4e3a").append(exchangeValue).append(MarkupText.fourIconTag()).append(
                            "\uff1f");
                    MessageBox.getAltInstance().setArrowMessage(sb.toString());
                    state = 104;
                    return;
                }
                return;
            }
            // 0xc clears the whole amount.
            if (keyCode == 0xc) {
                selector.setValue(0);
                recalcAmount();
                return;
            }
            // 退格：去掉最后一位数字
            if (keyCode == 0 && TimedEventQueue.getCurrentY() != 0x34) {
                // 123 becomes 12. When getCurrentY() is 0x34, key 0 goes to the selector instead.
                selector.setValue(selector.getValue() / 10);
                recalcAmount();
                return;
            }
            selector.handleKey(keyCode);
            recalcAmount();
            return;
        }
        KeyResult result;
        // State 103 dismisses its OK box on any non-null result and returns to input, state 104
        // goes on to the confirm box below, and other states ignore keys.
        if (state != STATE_MSG_OK) {
            if (state != STATE_MSG_ARROW) {
                return;
            }
        } else {
            result = MessageBox.getInstance().handleKey2(keyCode);
            if (result == null)
                return;
            state = 101;
            return;
        }
        result = MessageBox.getAltInstance().handleKey2(keyCode);
        // Code 1 cancels and clears the amount. Code 0 sends message 0x13 with coinCount as an
        // int, returns to state 100 with showOverlay false, and clears the amount only after
        // sending. Other codes keep the box up.
        if (result.code == 1) {
            state = 101;
            selector.setValue(0);
            recalcAmount();
        } else if (result.code == 0) {
            BasePacket packet = session;
            int amount = coinCount;
            BasePacket basePacket = packet;
            NetMessage msg = new NetMessage();
            msg.setId(0x13);
            msg.writeInt(amount);
            basePacket.writeTo(msg);
            state = 100;
            showOverlay = false;
            selector.setValue(0);
            recalcAmount();
        }
    }

    /** 渲染充值兑换界面，包含选择器面板、余额、确认提示和遮罩 */
    public final void render(Graphics graphics) {
        if (state == STATE_MSG_OK) {
            drawExchangeForm(graphics);
            MessageBox.getInstance().draw(graphics);
        } else if (state == STATE_MSG_ARROW) {
            drawExchangeForm(graphics);
            MessageBox.getAltInstance().draw(graphics);
        } else if (state == 100) {
            // The first wait shows the bar alone, since no counts have arrived; after an exchange
            // request the form stays drawn beneath it.
            if (showOverlay) {
                ScreenPainter.drawWaitBarLeft(graphics);
            } else {
                drawExchangeForm(graphics);
                ScreenPainter.drawWaitBarLeft(graphics);
            }
        } else if (state == STATE_SHOW_INFO) {
            drawExchangeForm(graphics);
        }
    }

    /** 绘制金券选择器面板、元宝/金券余额和滚动文本区域 */
    private void drawExchangeForm(Graphics graphics) {
        panel.paint(graphics);
        // x is (screenWidth - 48) / 2, which centres the 48-wide, 12-high part of rechargeIcon.
        Painter.drawImage(graphics, rechargeIcon, (GameConfig.screenWidth - 0x30) / 2, 18, 0, 0x99, 0x30, 12);
        ScreenPainter.drawBorderedRect(graphics, 13, 42, GameConfig.screenWidth - 26,
                GameConfig.screenHeight - 80, 0x232D28, 0xff);
        Painter.drawText(graphics, "\u8bf7\u8f93\u5165\u8981\u5151\u6362\u7684\u91d1\u5238\u6570\u91cf:", 0x19, 0x3c,
                0xffffff);
        int inputY = 0x3c + FontMetrics.lineHeight + 2;
        UiAssets.drawBox(graphics, 0x19, inputY, 0x32, FontMetrics.lineHeight, 0x604C6B);
        // Coin frame 3 marks coupon amounts (the entered amount and the player's coupons), and
        // frame 4 marks the exchanged value and the ingot count.
        ScreenPainter.drawNumberRtl(graphics, 0, coinCount, 0x46, inputY + FontMetrics.lineHeight / 2 - 4);
        UiAssets.getCoinSheet().draw(graphics, 0x50, inputY + FontMetrics.lineHeight / 2 - 5, 3);
        int labelY1 = inputY + FontMetrics.lineHeight + 2;
        Painter.drawText(graphics, "\u53ef\u5151\u6362:", 0x19, labelY1, 0xFF9900);
        int labelY2 = labelY1 + FontMetrics.lineHeight + 2;
        int rx;
        // drawNumber's return value places the following icon 6 pixels to its right.
        rx = ScreenPainter.drawNumber(graphics, 0, exchangeValue, 0x19, labelY2 + FontMetrics.lineHeight / 2 - 4);
        UiAssets.getCoinSheet().draw(graphics, rx + 6, labelY2 + FontMetrics.lineHeight / 2 - 4, 4);
        int labelY3 = labelY2 + FontMetrics.lineHeight + 2;
        Painter.drawText(graphics, "\u76ee\u524d\u6301\u6709:", 0x19, labelY3, 0x66CCFF);
        int ingX = 0x19 + 5 * FontMetrics.charWidth;
        rx = ScreenPainter.drawNumber(graphics, 0,
                GameWorld.getInstance().getPlayer().getIngotCount(), ingX,
                labelY3 + FontMetrics.lineHeight / 2 - 4);
        UiAssets.getCoinSheet().draw(graphics, rx + 6, labelY3 + FontMetrics.lineHeight / 2 - 4, 4);
        // The coupon count starts 20 pixels right of the x returned for the ingot count.
        rx = ScreenPainter.drawNumber(graphics, 0,
                GameWorld.getInstance().getPlayer().getCouponCount(), rx + 0x14,
                labelY3 + FontMetrics.lineHeight / 2 - 4);
        UiAssets.getCoinSheet().draw(graphics, rx + 6, labelY3 + FontMetrics.lineHeight / 2 - 4, 3);
        int lineY = labelY3 + FontMetrics.lineHeight + 2;
        // The clip is reset to the whole screen before the separator, the overlay and the message
        // are drawn.
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0x999999);
        graphics.fillRect(0x19, lineY, GameConfig.clipRect.width - 62, 1);
        HintOverlay.getInstance().paint(graphics);
        ScreenPainter.drawMessage(graphics);
    }

    /** 根据选择器当前值和汇率实时计算可兑换的数量 */
    private void recalcAmount() {
        coinCount = selector.getValue();
        // Multiplies before dividing, so the fraction is dropped only once; 25 with ingotCount 1
        // and couponCount 10 gives 2.
        exchangeValue = coinCount * ingotCount / couponCount;
    }
}

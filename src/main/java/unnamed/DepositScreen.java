/*
 * Shows the player's bank deposits as a scrolling list, lets them open one for details and
 * withdraw it, and totals principal and interest below the list. onEnter asks the server for the
 * list and sets state5 to 100. update then polls the handler's flags until a list (state 101) or a
 * withdrawal reply (state 103) arrives. onKey moves between the list, the detail box (111) and the
 * confirm box (104); a confirmed withdrawal sends message 15 and goes back to 100 to wait. render
 * draws the current state's box over the summary, and the list calls back paintDecor and paintItem
 * for its header and rows.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DepositScreen extends Screen implements SelectListener, ActionListener {
    private ScrollPage listPanel;
    private SpriteSheet deposits;
    private MessageBox dialog;
    private ServerRequest controller;
    private Image icon;
    /**
     * Screen state: 100 waits for a server reply, 101 browses the list, 111 shows one deposit's
     * details, 104 asks to confirm a withdrawal, 103 shows the withdrawal result.
     */
    private byte state5;
    private boolean noDeposits;
    /**
     * Measured once when the class loads; the label width plus a gap sets the x of the principal
     * and interest amounts in paintSummary.
     */
    private static int titleWidth = FontMetrics.font.stringWidth("本金:") + 20;
    /**
     * True for the first request, while deposits is still null, so render draws only the wait bar;
     * later requests clear it so the old summary stays visible behind the bar.
     */
    private boolean showIntro;
    private int result;
    /**
     * Places the three columns in paintDecor and paintItem; stays 0 until setColWidth is called.
     */
    private int colWidth;

    public final void onEnter() {
        GameStateManager.getInstance().setBusy(true);
        controller = MessageRouter.getWorldHandler();
        // The icon is kept in the instance, so later entries to the screen reuse it.
        if (icon == null) {
            icon = UiAssets.loadUiImage("recharge");
        }
        listPanel = new ScrollPage(this);
        dialog = new MessageBox();
        StringBuffer sb = new StringBuffer();
        sb.append(GameConfig.leftSoftKeyLabel).append("或").append(GameConfig.centerKeyLabel).append("开始选择");
        ScreenPainter.showMessage(sb.toString());
        // The reply is picked up later by update, not here.
        controller.sendRequest();
        state5 = 100;
        showIntro = true;
    }

    public final void update() {
        if (state5 == 100) {
            if (controller.hasSheet) {
                controller.hasSheet = false;
                deposits = controller.sheet;
                // An empty list still sets up the panel, but noDeposits makes render show only the
                // message and makes the next key leave the screen.
                if (deposits.groupCount == 0) {
                    noDeposits = true;
                    MessageBox.getInstance().setOkMessage("你在本行暂无存款记录，无法查看。");
                }
                listPanel.setupWithOptions((short) deposits.groupCount, true, true);
                listPanel.setDecorPainter(this);
                listPanel.setItemRenderer(this);
                state5 = 101;
            } else if (controller.hasCaption) {
                controller.hasCaption = false;
                // The withdrawal's reply is a text only; groupCount is the count of the list it was
                // made from. 1, the last deposit gone, closes the screen when the result box is
                // dismissed; any other value requests the list again.
                result = controller.sheet.groupCount;
                MessageBox.getInstance().setOkMessage(controller.caption);
                state5 = 103;
            }
        }
    }

    public final void onKey(int key) {
        if (state5 == 101) {
            if (noDeposits) {
                pop();
                return;
            }
            KeyResult act = listPanel.handleKey(key);
            // Code 1 from the list leaves the screen; code 0 opens the deposit under the cursor.
            if (act.code == 1) {
                pop();
                return;
            }
            if (act.code == 0) {
                MessageBox mb = dialog;
                SpriteSheet dl = deposits;
                short idx = listPanel.getCursor();
                SpriteSheet d = dl;
                int i = idx;
                StringBuffer result = new StringBuffer();
                result.append("【存款信息】");
                result.append("/m");
                result.append(new StringBuffer("本金：").append(MarkupText.numberIconTags(d.groups[i].amount))
                        .toString());
                result.append("/m");
                // rate is held in hundredths of a percent: 350 shows as 3.5%.
                result.append(new StringBuffer("利率：").append(((float) d.groups[i].rate) / 100.0f)
                        .append("%").toString());
                result.append("/m");
                result.append(new StringBuffer("存入：").append(SpriteSheet.stripExtension(d.groups[i].depositDate))
                        .toString());
                result.append("/m");
                result.append(new StringBuffer("到期：").append(SpriteSheet.stripExtension(d.groups[i].dueDate))
                        .toString());
                result.append("/m");
                // The status line is wrapped in a colored tag; status 1 reads as due, and any
                // other value as not yet due.
                result.append(MarkupText.itemTextTag(16776960,
                        new StringBuffer("状态：")
                                .append(d.groups[i].status == 1 ? "到期" : "未到期").toString()));
                mb.setArrowMessage(result.toString());
                state5 = 111;
                return;
            }
        } else if (state5 == 111) {
            KeyResult act;
            // Dismissing the detail box returns to the list.
            if ((act = dialog.handleKey2(key)).code == 1) {
                state5 = 101;
                return;
            }
            if (act.code == 0) {
                // A deposit with status 0 gets a warning about lost interest; any other gets a
                // plain confirmation.
                if (deposits.groups[listPanel.getCursor()].status == 0) {
                    MessageBox.getAltInstance().setArrowMessage("这笔贷款尚未到期，现在取出将损失利息，确认取出吗？");
                } else {
                    MessageBox.getAltInstance().setArrowMessage("确认取出这笔存款吗？");
                }
                state5 = 104;
                return;
            }
        } else {
            KeyResult act;
            if (state5 == 104) {
                // Cancel goes back to the detail box, which still holds the same text.
                if ((act = MessageBox.getAltInstance().handleKey2(key)).code == 1) {
                    state5 = 111;
                    return;
                }
                if (act.code == 0) {
                    BasePacket conn = controller;
                    int depositId = deposits.groups[listPanel.getCursor()].id;
                    BasePacket socket = conn;
                    NetMessage pk;
                    (pk = new NetMessage()).setId(15);
                    pk.writeInt(depositId);
                    socket.writeTo(pk);
                    state5 = 100;
                    showIntro = false;
                    return;
                }
            } else if (state5 == 103
                    && (act = MessageBox.getInstance().handleKey2(key)) != null) {
                // result 1 means the last deposit was withdrawn, so there is no list left to ask
                // for.
                if (result == 1) {
                    pop();
                    return;
                }
                controller.sendRequest();
                state5 = 100;
                showIntro = false;
            }
        }
    }

    public final void render(Graphics g) {
        // With no deposits the summary is skipped entirely.
        if (noDeposits) {
            MessageBox.getInstance().draw(g);
            return;
        }
        if (state5 == 100) {
            if (showIntro) {
                ScreenPainter.drawWaitBarLeft(g);
                return;
            }
            paintSummary(g);
            ScreenPainter.drawWaitBarLeft(g);
            return;
        }
        // In states 101, 111, 104 and 103 the summary is drawn first and the state's box goes on
        // top.
        paintSummary(g);
        if (state5 == 111) {
            dialog.draw(g);
            return;
        }
        if (state5 == 104) {
            MessageBox.getAltInstance().draw(g);
        } else if (state5 == 103) {
            MessageBox.getInstance().draw(g);
        }
    }

    /**
     * The header x offsets match paintItem's, so each label sits over its column.
     */
    public final void paintDecor(Graphics g, int x, int y) {
        ScreenPainter.drawOutlinedTextDefault(g, "存入", 0, x, y - 2, 16777215, 0);
        ScreenPainter.drawOutlinedTextDefault(g, "到期", 0, x + colWidth / 2 - FontMetrics.charWidth - 10, y - 2, 16777215, 0);
        ScreenPainter.drawOutlinedTextDefault(g, "金额", 0, x + colWidth - (FontMetrics.charWidth << 1) - 30, y - 2, 16777215, 0);
    }

    public final void paintItem(Graphics g, int i, int x, int y) {
        String dueDate;
        // Characters 5 to 9 of each date string are shown, so the strings must be at least 10
        // characters long.
        Painter.drawText(g, (dueDate = deposits.groups[i].depositDate).substring(5, 10), x, y, 16777215);
        // A deposit with status 1 shows a marker in place of its due date.
        Painter.drawText(g,
                deposits.groups[i].status == 1 ? "是" : (dueDate = deposits.groups[i].dueDate).substring(5, 10),
                x + colWidth / 2 - FontMetrics.charWidth - 10, y, 16777215);
        // amount / 10000 gives whole units: 1250000 shows as 125.
        Painter.drawText(g,
                new StringBuffer(String.valueOf(deposits.groups[i].amount / 10000)).toString(),
                x + colWidth - (FontMetrics.charWidth << 1) - 30, y, 16777215);
    }

    private void paintSummary(Graphics g) {
        ScreenPainter.fillTiledRect(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0x1A201E, 191);
        listPanel.draw(g);
        ScreenPainter.drawMessage(g);
        Painter.drawImage(g, icon, (GameConfig.screenWidth - 48) / 2, 18, 0, 140, 48, 12);
        // Two text rows sit 90 pixels above the bottom edge, 25 pixels apart.
        int bottomY = GameConfig.screenHeight - 50 - 40;
        Painter.drawText(g, "本金:", 31, bottomY, 16776960);
        // The principal total comes from the sheet's offsetX field.
        ScreenPainter.drawNumberRtl(g, 0, deposits.offsetX, 31 + titleWidth + 20, bottomY + FontMetrics.lineHeight / 2 - 4);
        UiAssets.getCoinSheet().draw(g, 31 + titleWidth + 25, bottomY + FontMetrics.lineHeight / 2 - 5, 0);
        bottomY += 25;
        // offsetY is interest in the same 1/10000 units; 123456 splits into 12 whole and 34 from
        // the next two digits, each drawn beside its own coin frame.
        int yuan = deposits.offsetY / 10000;
        int jiao = deposits.offsetY / 100 % 100;
        Painter.drawText(g, "利息:", 31, bottomY, 16776960);
        ScreenPainter.drawNumberRtl(g, 0, yuan, 31 + titleWidth + 20, bottomY + FontMetrics.lineHeight / 2 - 4);
        UiAssets.getCoinSheet().draw(g, 31 + titleWidth + 25, bottomY + FontMetrics.lineHeight / 2 - 5, 0);
        ScreenPainter.drawNumberRtl(g, 0, jiao, 31 + titleWidth + 50, bottomY + FontMetrics.lineHeight / 2 - 4);
        UiAssets.getCoinSheet().draw(g, 31 + titleWidth + 55, bottomY + FontMetrics.lineHeight / 2 - 5, 1);
    }

    /**
     * Lets code outside the class set the column width used by paintDecor and paintItem.
     */
    static void setColWidth(DepositScreen scr, int w) {
        scr.colWidth = w;
    }
}

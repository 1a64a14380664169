/*
 * Runs a bank screen with three modes, chosen by setMode before onEnter: taking a loan (0),
 * repaying it (1) and making a deposit (2). onEnter sends a request that depends on the mode
 * through the world handler and sets phase2 to 100. update polls that handler's reply flags,
 * copies the reply into this screen's fields, then sets phase2 to 101 for input or 103 for a
 * message. onKey moves focus and selection, sends follow-up requests that return to phase 100, or
 * opens a confirmation in phase 104. render picks its layers from phase2 and hands the form itself
 * to drawPanel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BankLoanScreen extends Screen {

    /**
     * World handler taken from MessageRouter on each onEnter. Requests go out through writeTo or
     * sendSetting, and replies come back through has* flags that update clears before reading, so
     * each reply is handled once.
     */
    private ServerRequest state6;
    /**
     * Loan offers grouped by type. distinctTypes supplies loanIds, and entriesOfType returns the
     * terms for one type.
     */
    private GroupTable loanTable;
    /**
     * Deposit periods paired with rates; itemIndex selects one pair in mode 2.
     */
    private IntPairList depositTable;
    /**
     * Current loan status in mode 1. update ticks it each frame in phase 101, so the remaining
     * days, hours and minutes shown in drawPanel keep moving.
     */
    private CountdownTimer loan;

    /**
     * 0 for loan, 1 for repay, 2 for deposit. It must be set before onEnter, because onEnter,
     * update, onKey and drawPanel all branch on it.
     */
    private byte mode;
    /**
     * Screen phase: 100 waits for a server reply, 101 takes input, 103 shows an OK message and
     * then returns to 101, and 104 shows the repayment confirmation.
     */
    private byte phase2;
    /**
     * Which of two rows or buttons has focus. The focused box is drawn in 0x604C6B and the other
     * in 0x32213D.
     */
    private byte focus;
    /**
     * Once set, phase 101 draws only the message box, and the next key the box accepts pops the
     * whole screen instead of returning to the form.
     */
    private boolean errorShown;
    /**
     * True only for the first request from onEnter, when render shows the wait bar alone. Requests
     * sent later from the form clear it, so the panel stays visible under the wait bar.
     */
    private boolean menuVisible;

    /**
     * Position within loanIds; it wraps at both ends.
     */
    private int loanIndex;
    private int[] loanIds;
    /**
     * Shared index: the term within the selected loan type in mode 0, or the deposit period pair
     * in mode 2. It must stay below the length of whichever list it indexes.
     */
    private int itemIndex;
    /**
     * The loan type value taken from loanIds[loanIndex]. It is both the key passed to
     * entriesOfType and the number drawn in the first row of mode 0.
     */
    private int selectedRow;
    /**
     * dueDays, dueAmount and collateral are copied from the selected entry by loadLoanRow, so
     * drawPanel reads them without searching the table again.
     */
    private short dueDays;
    private int dueAmount;
    private int collateral;

    /**
     * Kept in step with amountInput and depositTable by loadDepositRow. depositRate is in
     * hundredths of a percent: 250 is drawn as 2.5%.
     */
    private int depositAmount;
    private int depositPeriod;
    private int depositRate;

    /**
     * Shared image sheet. It is loaded only if still null, so it is reused when the screen is
     * entered again.
     */
    private Image icon;
    /**
     * Created only in mode 2; the other modes never read it.
     */
    private AmountInput amountInput;
    private PopupFrame background;

    private static int labelWidth;
    /**
     * labelWidth is assigned inside this initializer: the width of the label text plus 20, then
     * fieldOffset adds 50. With a 60-pixel label, labelWidth is 80 and fieldOffset is 130.
     * FontMetrics.font must be ready before this class is loaded.
     */
    private static int fieldOffset = (labelWidth = FontMetrics.font.stringWidth("贷款金额:") + 20) + 50;

    public final void setMode(byte newMode) {
        mode = newMode;
    }

    public final void onEnter() {
        // Marks the game busy while the screen waits for its first reply.
        GameStateManager.getInstance().setBusy(true);
        state6 = MessageRouter.getWorldHandler();
        background = new PopupFrame();

        if (icon == null) {
            icon = UiAssets.loadUiImage("recharge");
        }

        // Each mode shows its own hint text and soft-key legend. The hint's scroll area starts
        // under five form rows, and its height fills the rest of the screen less 50. With
        // lineHeight 16 and a screen 320 high, mode 0 starts at 155 and is 115 tall. Mode 1 starts
        // 23 pixels lower (offset 98) to leave room for its two buttons.
        if (mode == 0) {
            StringBuffer hint = new StringBuffer();
            hint.append("贷款利息将随着市场行情动态调节，请注意及时归还，否则抵押元宝将被系统回收以抵消所贷金币。");
            final int scrollH = GameConfig.screenHeight - (5 * FontMetrics.lineHeight + 75) - 50;
            HintOverlay.getInstance().show(hint.toString(), 32, 5 * FontMetrics.lineHeight + 75, GameConfig.screenWidth - 62, scrollH);
            hint = new StringBuffer();
            hint.append(GameConfig.leftSoftKeyLabel).append("确认;");
            hint.append(GameConfig.rightSoftKeyLabel + "退出");
            ScreenPainter.showMessage(hint.toString());
        } else if (mode == 1) {
            StringBuffer hint = new StringBuffer();
            hint.append("贷款利息将随着市场行情动态调节，请注意及时归还，否则抵押元宝将被系统回收以抵消所贷金币。");
            final int scrollH = GameConfig.screenHeight - (5 * FontMetrics.lineHeight + 98) - 50;
            HintOverlay.getInstance().show(hint.toString(), 32, 5 * FontMetrics.lineHeight + 98, GameConfig.screenWidth - 62, scrollH);
            hint = new StringBuffer();
            hint.append(GameConfig.leftSoftKeyLabel).append("或").append(GameConfig.centerKeyLabel).append("确认;");
            hint.append(GameConfig.rightSoftKeyLabel + "退出");
            ScreenPainter.showMessage(hint.toString());
        } else if (mode == 2) {
            amountInput = new AmountInput();
            amountInput.setRange(0, 1000000);
            StringBuffer hint = new StringBuffer();
            hint.append("存款利息将随着市场行情动态调节，存款期满自动计算利息，存款到期不再计算利息，请注意重新存取。");
            final int scrollH = GameConfig.screenHeight - (5 * FontMetrics.lineHeight + 75) - 50;
            HintOverlay.getInstance().show(hint.toString(), 32, 5 * FontMetrics.lineHeight + 75, GameConfig.screenWidth - 62, scrollH);
            hint = new StringBuffer();
            hint.append(GameConfig.leftSoftKeyLabel).append("确认;");
            hint.append(GameConfig.hashKeyLabel).append("更正;");
            hint.append(GameConfig.leftKeyLabel).append("退格;");
            hint.append(GameConfig.rightSoftKeyLabel + "退出");
            ScreenPainter.showMessage(hint.toString());
        }

        // The request id depends only on mode. The matching reply is picked up in update by the
        // flag checked for that mode.
        if (mode == 0) {
            NetMessage req = new NetMessage();
            req.setId(1);
            state6.writeTo(req);
        } else if (mode == 1) {
            NetMessage req = new NetMessage();
            req.setId(5);
            state6.writeTo(req);
        } else if (mode == 2) {
            NetMessage req = new NetMessage();
            req.setId(9);
            state6.writeTo(req);
        }

        // Stays in the waiting phase until update sees a reply, with the wait bar drawn alone
        // because menuVisible is true.
        phase2 = 100;
        menuVisible = true;
    }

    public final void update() {
        // In the waiting phase, only the flags for the current mode are checked. Each flag is
        // cleared before its data is used, and a success reply moves the screen to phase 101.
        if (phase2 == 100) {
            if (mode == 0) {
                if (state6.hasGroupTable) {
                    state6.hasGroupTable = false;
                    loanTable = state6.groupTable;

                    // Before loadLoanRow runs, loanIndex and itemIndex are still 0, so the first
                    // term of the first type is shown. This assumes the table has at least one
                    // type with at least one entry.
                    loanIds = loanTable.distinctTypes();
                    loadLoanRow();
                    phase2 = 101;
                    return;
                }

                if (state6.hasFlag) {
                    state6.hasFlag = false;
                    // A failure text moves the screen to phase 103. After it is dismissed, the
                    // screen goes back to phase 101.
                    MessageBox.getInstance().setOkMessage(state6.groupName);
                    phase2 = 103;
                    return;
                }
            } else if (mode == 1) {
                if (state6.hasTimer) {
                    state6.hasTimer = false;
                    loan = state6.timer;
                    // A type of 0 means there is no loan. The message is shown through errorShown,
                    // so dismissing it closes the screen.
                    if (loan.type == 0) {
                        MessageBox.getInstance().setOkMessage("你在本行没有贷款，无须还贷。");
                        errorShown = true;
                        phase2 = 101;
                        return;
                    }
                    // One tick here brings the countdown fields up to date before the first frame
                    // of phase 101 is drawn.
                    loan.update();
                    phase2 = 101;
                    return;
                }

                if (state6.hasKind) {
                    state6.hasKind = false;
                    // A kind of 0 ends the screen through errorShown once the text is dismissed.
                    // Any other kind shows its text, then returns to the form.
                    if (state6.kind == 0) {
                        MessageBox.getInstance().setOkMessage(state6.text);
                        errorShown = true;
                        phase2 = 101;
                        return;
                    }
                    MessageBox.getInstance().setOkMessage(state6.text);
                    phase2 = 103;
                    return;
                }
            } else if (mode == 2) {
                if (state6.hasPairs) {
                    state6.hasPairs = false;
                    depositTable = state6.pairs;

                    loadDepositRow();
                    phase2 = 101;
                    return;
                }

                if (state6.hasText) {
                    state6.hasText = false;
                    MessageBox.getInstance().setOkMessage(state6.textValue);
                    phase2 = 103;
                    return;
                }
            }
        } else if (phase2 != 101) {
            return;
        } else if (mode == 1) {
            // While the form is up in mode 1, the loan countdown is ticked once per update.
            loan.update();
        }
    }

    public final void onKey(int keyCode) {
        if (phase2 == 101) {
            if (errorShown) {
                KeyResult res;
                // Any key result that is not null dismisses the message and pops the screen.
                if ((res = MessageBox.getInstance().handleKey2(keyCode)) != null) {
                    pop();
                }
                return;
            }

            if (mode == 0) {
                if (keyCode == 22) {
                    pop();
                    return;
                }

                // Key 21 asks for the loan: it sends request 3 with the number of the selected
                // entry, then waits again with the panel kept visible.
                if (keyCode == 21) {
                    NetMessage req = new NetMessage();
                    req.setId(3);
                    req.writeInt(loanTable.entriesOfType(selectedRow)[itemIndex].number);
                    state6.writeTo(req);
                    phase2 = 100;
                    menuVisible = false;
                    return;
                }

                if (focus == 0) {
                    if (keyCode == 1) {
                        // Focus moves to the term row only if this loan type offers at least two
                        // terms, since a single term leaves nothing to cycle.
                        if (loanTable.entriesOfType(selectedRow).length >= 2) {
                            focus = 1;
                        }
                        return;
                    }

                    if (keyCode == 0) {
                        // Changing type resets itemIndex to 0, so it cannot point past the end of
                        // the new type's shorter term list. Indices wrap: with three types,
                        // stepping back from 0 gives 2.
                        loanIndex--;
                        itemIndex = 0;
                        int maxIdx = loanIds.length - 1;
                        if (loanIndex < 0) {
                            loanIndex = maxIdx;
                        }
                        loadLoanRow();
                        return;
                    }

                    if (keyCode == 2) {
                        loanIndex++;
                        itemIndex = 0;
                        int maxIdx = loanIds.length - 1;
                        if (loanIndex > maxIdx) {
                            loanIndex = 0;
                        }
                        loadLoanRow();
                    }
                    return;
                }

                if (focus == 1) {
                    if (keyCode == 3) {
                        focus = 0;
                        return;
                    }

                    if (keyCode == 0) {
                        // Cycles the term within the current type, wrapping at both ends, then
                        // reloads the cached values for that entry.
                        itemIndex--;
                        int maxIdx = loanTable.entriesOfType(selectedRow).length - 1;
                        if (itemIndex < 0) {
                            itemIndex = maxIdx;
                        }
                        loadLoanRow();
                        return;
                    }

                    if (keyCode == 2) {
                        itemIndex++;
                        int pointerIdx = loanTable.entriesOfType(selectedRow).length - 1;
                        if (itemIndex > pointerIdx) {
                            itemIndex = 0;
                        }
                        loadLoanRow();
                    }
                }
                return;
            }

            if (mode == 1) {
                // Two buttons: focus 0 repays in coins and focus 1 repays with the pledged
                // collateral. Keys 5 and 21 both act on the focused button.
                int cmd = keyCode;
                if (focus == 0) {
                    if (cmd == 22) {
                        pop();
                        return;
                    } else if (cmd == 1 || cmd == 2) {
                        focus = 1;
                        return;
                    } else if (cmd == 5 || cmd == 21) {
                        if (loan.expired) {
                            MessageBox.getInstance().setOkMessage("你在本行没有贷款或者贷款已过期，无须还贷。");
                            errorShown = true;
                            return;
                        } else if (GameWorld.getInstance().getPlayer().getMoney() < loan.baseHours * 10000) {
                            MessageBox.getInstance().setOkMessage("你的身上没有这么多钱，无法还贷，你可以选择【元宝还贷】进行还款。");
                            focus = 1;
                            phase2 = 103;
                            return;
                        } else {
                            MessageBox.getAltInstance().setArrowMessage("确认立即还贷？本次操作将扣除对应金币。");
                            phase2 = 104;
                            return;
                        }
                    }
                } else if (focus == 1) {
                    if (cmd == 22) {
                        pop();
                        return;
                    } else if (cmd == 3 || cmd == 0) {
                        focus = 0;
                        return;
                    } else if (cmd == 5 || cmd == 21) {
                        if (loan.expired) {
                            MessageBox.getInstance().setOkMessage("你在本行没有贷款或者贷款已过期，无须还贷。");
                            errorShown = true;
                            return;
                        } else {
                            MessageBox.getAltInstance().setArrowMessage("确认立即还贷？本次操作将扣除抵押的元宝抵消贷款。");
                            phase2 = 104;
                            return;
                        }
                    }
                }
                return;
            }

            if (mode == 2) {
                if (keyCode == 22) {
                    pop();
                    return;
                }

                // A zero amount is rejected with a message. Otherwise request 11 carries the
                // amount as an int and the period as a short. The input is then reset to 0 and
                // loadDepositRow runs, so the form shows 0 again while the reply is awaited.
                if (keyCode == 21) {
                    if (depositAmount == 0) {
                        MessageBox.getInstance().setOkMessage("您输入的金币数量有误。");
                        phase2 = 103;
                        return;
                    }
                    NetMessage req = new NetMessage();
                    req.setId(11);
                    req.writeInt(depositAmount);
                    req.writeShort((short) depositPeriod);
                    state6.writeTo(req);
                    amountInput.setValue(0);
                    loadDepositRow();
                    phase2 = 100;
                    menuVisible = false;
                    return;
                }

                // In the amount row, key 12 clears the value and key 0 drops the last digit (1234
                // becomes 123). Other keys go to amountInput. loadDepositRow runs after every key
                // so depositAmount follows the input.
                if (focus == 0) {
                    if (keyCode == 22) {
                        pop();
                    } else if (keyCode == 1 && TimedEventQueue.getCurrentY() != 56) {
                        focus = 1;
                    } else if (keyCode == 12) {
                        amountInput.setValue(0);
                    } else if (keyCode == 0 && TimedEventQueue.getCurrentY() != 52) {
                        amountInput.setValue(amountInput.getValue() / 10);
                    } else {
                        amountInput.handleKey(keyCode);
                    }
                    loadDepositRow();
                    return;
                }

                if (focus == 1) {
                    if (keyCode == 3) {
                        focus = 0;
                        return;
                    }

                    // Cycles the deposit period with wrapping, which also changes depositRate and
                    // the payout shown.
                    if (keyCode == 0) {
                        itemIndex--;
                        int maxIdx = depositTable.pairs.length - 1;
                        if (itemIndex < 0) {
                            itemIndex = maxIdx;
                        }
                        loadDepositRow();
                        return;
                    }

                    if (keyCode == 2) {
                        itemIndex++;
                        int maxIdx = depositTable.pairs.length - 1;
                        if (itemIndex > maxIdx) {
                            itemIndex = 0;
                        }
                        loadDepositRow();
                    }
                }
            }

        } else if (phase2 == 104) {
            if (mode == 1) {
                // Result code 0 confirms: sendSetting gets 1 for coin repayment (focus 0) or 2 for
                // collateral (focus 1), then the screen waits with the panel kept visible. Code 1
                // cancels back to the form.
                KeyResult res = MessageBox.getAltInstance().handleKey2(keyCode);
                if (res.code == 0) {
                    if (focus == 0) {
                        state6.sendSetting((byte) 1);
                    } else {
                        state6.sendSetting((byte) 2);
                    }
                    phase2 = 100;
                    menuVisible = false;
                } else if (res.code == 1) {
                    phase2 = 101;
                }
            }
        } else if (phase2 == 103) {
            KeyResult res;
            // Any key result that is not null closes the OK message and returns to the form.
            if ((res = MessageBox.getInstance().handleKey2(keyCode)) != null) {
                phase2 = 101;
                return;
            }
        }
    }

    public final void render(Graphics g) {
        // The first load shows only the wait bar. Later requests draw the panel under it, so the
        // form does not vanish while a reply is pending.
        if (phase2 == 100) {
            if (menuVisible) {
                ScreenPainter.drawWaitBarLeft(g);
            } else {
                drawPanel(g);
                ScreenPainter.drawWaitBarLeft(g);
            }
        } else if (phase2 == 101) {
            if (errorShown) {
                MessageBox.getInstance().draw(g);
            } else {
                drawPanel(g);
            }
        } else if (phase2 == 104) {
            drawPanel(g);
            MessageBox.getAltInstance().draw(g);
        } else if (phase2 == 103) {
            drawPanel(g);
            MessageBox.getInstance().draw(g);
        }
    }

    private void drawPanel(Graphics g) {
        background.paint(g);
        // The frame, bordered box and soft-key message are shared by all modes. What follows the
        // mode check is drawn per mode.
        ScreenPainter.drawBorderedRect(g, 13, 42, GameConfig.clipRect.width - 26, GameConfig.clipRect.height - 80, 0x232D28, 0xFF);
        ScreenPainter.drawMessage(g);
        int y;
        if (mode == 0) {
            // The title image call differs between modes only in its offset arguments (0, 49, 97
            // here and below).
            Painter.drawImage(g, icon, (GameConfig.screenWidth - 48) / 2, 18, 0, 127, 48, 12);
            int x = 25;
            y = 60;
            Painter.drawText(g, "贷款金额:", x, y, 0xFFFFFF);
            if (focus == 0) {
                UiAssets.drawBox(g, x + labelWidth, y, 50, FontMetrics.lineHeight, 0x604C6B);
                ArrowIndicator.getInstance().drawSideArrows(g, x + labelWidth, y + FontMetrics.lineHeight / 2, x + fieldOffset);
            } else {
                UiAssets.drawBox(g, x + labelWidth, y, 50, FontMetrics.lineHeight, 0x32213D);
            }

            // The first row draws selectedRow, the type value from loanIds, next to a coin icon.
            ScreenPainter.drawNumberRtl(g, 0, selectedRow, x + fieldOffset - 5, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + fieldOffset + 15, y + FontMetrics.lineHeight / 2 - 5, 0);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "贷款期限:", x, y, 0xFFFFFF);
            if (focus == 1) {
                UiAssets.drawBox(g, x + labelWidth, y, 50, FontMetrics.lineHeight, 0x604C6B);
                ArrowIndicator.getInstance().drawSideArrows(g, x + labelWidth, y + FontMetrics.lineHeight / 2, x + fieldOffset);
            } else {
                UiAssets.drawBox(g, x + labelWidth, y, 50, FontMetrics.lineHeight, 0x32213D);
            }

            ScreenPainter.drawNumberRtl(g, 0, dueDays, x + fieldOffset - 5, y + FontMetrics.lineHeight / 2 - 4);
            Painter.drawText(g, "天", x + fieldOffset + 15, y, 0xFFFFFF);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "到期还款:", x, y, 0xFFFF00);

            ScreenPainter.drawNumberRtl(g, 0, dueAmount, x + labelWidth + 20, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 25, y + FontMetrics.lineHeight / 2 - 5, 0);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "需要抵押:", x, y, 0xFFFF00);

            ScreenPainter.drawNumberRtl(g, 0, collateral, x + labelWidth + 20, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 25, y + FontMetrics.lineHeight / 2 - 5, 4);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "目前持有:", x, y, 0xFFFF);

            // Shows two holdings side by side, each with a different coin sheet frame (4 and 3).
            ScreenPainter.drawNumberRtl(g, 0, GameWorld.getInstance().getPlayer().getIngotCount(), x + labelWidth + 20, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 25, y + FontMetrics.lineHeight / 2 - 5, 4);
            ScreenPainter.drawNumberRtl(g, 0, GameWorld.getInstance().getPlayer().getCouponCount(), x + labelWidth + 80, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 85, y + FontMetrics.lineHeight / 2 - 5, 3);
            y += FontMetrics.lineHeight + 2;
            // The clip is reset to the full screen so the separator and the hint overlay are not
            // cut off by clipping from earlier drawing.
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(0x999999);
            g.fillRect(25, y, GameConfig.clipRect.width - 62, 1);

            HintOverlay.getInstance().paint(g);
            return;
        } else if (mode == 1) {
            Painter.drawImage(g, icon, (GameConfig.screenWidth - 48) / 2, 18, 49, 127, 48, 12);
            int x = 25;
            y = 60;
            Painter.drawText(g, "贷款数额:", x, y, 0xFFFFFF);
            // Mode 1 rows read the countdown fields: baseDays as the loan amount,
            // days/hours/minutes as the time left, baseHours as the total to repay and baseMinutes
            // as the collateral.
            ScreenPainter.drawNumberRtl(g, 0, loan.baseDays, x + labelWidth + 20, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 25, y + FontMetrics.lineHeight / 2 - 5, 0);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "还款剩余:", x, y, 0xFFFFFF);

            ScreenPainter.drawNumberRtl(g, 0, loan.days, x + labelWidth - 2, y + FontMetrics.lineHeight / 2 - 4);
            Painter.drawText(g, "天", x + labelWidth, y, 0xFFFFFF);
            ScreenPainter.drawNumberRtl(g, 0, loan.hours, x + labelWidth + 32, y + FontMetrics.lineHeight / 2 - 4);
            Painter.drawText(g, "时", x + labelWidth + 34, y, 0xFFFFFF);
            ScreenPainter.drawNumberRtl(g, 0, loan.minutes, x + labelWidth + 66, y + FontMetrics.lineHeight / 2 - 4);
            Painter.drawText(g, "分", x + labelWidth + 68, y, 0xFFFFFF);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "还款总额:", x, y, 0xFFFF00);

            ScreenPainter.drawNumberRtl(g, 0, loan.baseHours, x + labelWidth + 20, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 25, y + FontMetrics.lineHeight / 2 - 5, 0);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "已经抵押:", x, y, 0xFFFF00);

            ScreenPainter.drawNumberRtl(g, 0, loan.baseMinutes, x + labelWidth + 20, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 25, y + FontMetrics.lineHeight / 2 - 5, 4);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "目前持有:", x, y, 0xFFFF);
            int balance = GameWorld.getInstance().getPlayer().getMoney();
            // Splits the balance into a whole part and a hundredths part. For 1234567, gold is 123
            // and silver is 1234567 / 100 % 100 = 45.
            int gold = balance / 10000;
            int silver = balance / 100 % 100;
            ScreenPainter.drawNumberRtl(g, 0, gold, x + labelWidth + 20, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 25, y + FontMetrics.lineHeight / 2 - 5, 0);
            ScreenPainter.drawNumberRtl(g, 0, silver, x + labelWidth + 50, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 55, y + FontMetrics.lineHeight / 2 - 5, 1);
            y += FontMetrics.lineHeight + 2;
            // The two buttons are 56 wide and 64 apart, centred on the screen. Their highlight
            // follows focus, so the one drawn in 0x604C6B is the one keys 5 and 21 act on.
            int btnX = GameConfig.screenWidth / 2 - 60;
            int btnY = y;
            if (focus == 0) {
                UiAssets.drawBox(g, btnX, btnY, 56, 20, 0x604C6B);
            } else {
                UiAssets.drawBox(g, btnX, btnY, 56, 20, 0x32213D);
            }

            Painter.drawImage(g, icon, btnX + 4, btnY + 4, 98, 140, 48, 12);
            if (focus == 1) {
                UiAssets.drawBox(g, btnX + 64, btnY, 56, 20, 0x604C6B);
            } else {
                UiAssets.drawBox(g, btnX + 64, btnY, 56, 20, 0x32213D);
            }

            Painter.drawImage(g, icon, btnX + 68, btnY + 4, 49, 152, 48, 12);
            btnY += 22;

            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            // 10066329 is 0x999999 in decimal, the same separator colour used in mode 0.
            g.setColor(10066329);
            g.fillRect(25, btnY, GameConfig.clipRect.width - 62, 1);

            HintOverlay.getInstance().paint(g);
        } else if (mode == 2) {
            Painter.drawImage(g, icon, (GameConfig.screenWidth - 48) / 2, 18, 97, 127, 48, 12);
            int x = 25;
            y = 60;
            Painter.drawText(g, "目前持有:", x, y, 0xFFFF);
            int balance = GameWorld.getInstance().getPlayer().getMoney();
            int gold = balance / 10000;
            int silver = balance / 100 % 100;
            ScreenPainter.drawNumberRtl(g, 0, gold, x + labelWidth + 20, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 25, y + FontMetrics.lineHeight / 2 - 5, 0);
            ScreenPainter.drawNumberRtl(g, 0, silver, x + labelWidth + 50, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 55, y + FontMetrics.lineHeight / 2 - 5, 1);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "你将存入:", x, y, 0xFFFFFF);
            if (focus == 0) {
                UiAssets.drawBox(g, x + labelWidth, y, 50, FontMetrics.lineHeight, 0x604C6B);
            } else {
                UiAssets.drawBox(g, x + labelWidth, y, 50, FontMetrics.lineHeight, 0x32213D);
            }

            ScreenPainter.drawNumberRtl(g, 0, depositAmount, x + fieldOffset - 5, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + fieldOffset + 15, y + FontMetrics.lineHeight / 2 - 5, 0);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "存款周期:", x, y, 0xFFFFFF);
            if (focus == 1) {
                UiAssets.drawBox(g, x + labelWidth, y, 50, FontMetrics.lineHeight, 0x604C6B);
                ArrowIndicator.getInstance().drawSideArrows(g, x + labelWidth, y + FontMetrics.lineHeight / 2, x + fieldOffset);
            } else {
                UiAssets.drawBox(g, x + labelWidth, y, 50, FontMetrics.lineHeight, 0x32213D);
            }

            // The period row shows side arrows only when focused, because only focus 1 lets keys 0
            // and 2 cycle periods.
            ScreenPainter.drawNumberRtl(g, 0, depositPeriod, x + fieldOffset - 5, y + FontMetrics.lineHeight / 2 - 4);
            Painter.drawText(g, "天", x + fieldOffset + 15, y, 0xFFFFFF);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "存款利率:", x, y, 0xFFFF00);

            // The rate is stored in hundredths of a percent, so dividing by 100.0 gives the
            // percentage shown.
            Painter.drawText(g, (depositRate / 100.0f) + "%", x + labelWidth, y, 0xFFFF00);
            y += FontMetrics.lineHeight + 2;
            Painter.drawText(g, "到期可取:", x, y, 0xFFFF);

            // amount scaled by (1 + rate / 10000), split into whole and hundredth units
            long total = (long) depositAmount * (10000 + depositRate);
            gold = (int) (total / 10000L);
            silver = (int) (total / 100L % 100L);
            ScreenPainter.drawNumberRtl(g, 0, gold, x + labelWidth + 20, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 25, y + FontMetrics.lineHeight / 2 - 5, 0);
            ScreenPainter.drawNumberRtl(g, 0, silver, x + labelWidth + 50, y + FontMetrics.lineHeight / 2 - 4);
            UiAssets.getCoinSheet().draw(g, x + labelWidth + 55, y + FontMetrics.lineHeight / 2 - 5, 1);
            y += FontMetrics.lineHeight + 2;
            g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            g.setColor(10066329);
            g.fillRect(25, y, GameConfig.clipRect.width - 62, 1);

            HintOverlay.getInstance().paint(g);
        }
    }

    private void loadLoanRow() {
        // Expects loanIds to be non-empty and itemIndex to be in range for the selected type. It
        // reads the same entry three times to fill the cached display values.
        selectedRow = loanIds[loanIndex];
        dueDays = loanTable.entriesOfType(selectedRow)[itemIndex].dueDays;
        dueAmount = loanTable.entriesOfType(selectedRow)[itemIndex].dueAmount;
        collateral = loanTable.entriesOfType(selectedRow)[itemIndex].collateral;
    }

    private void loadDepositRow() {
        // Re-reads the typed amount and the selected period pair. Callers run it after every
        // change to the input or to itemIndex so the form and the next request agree.
        depositAmount = amountInput.getValue();
        depositPeriod = depositTable.pairs[itemIndex].first;
        depositRate = depositTable.pairs[itemIndex].second;
    }
}

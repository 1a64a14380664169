/*
 * Runs the offline-idle setup flow as a state machine on the inherited state field. onEnter sends
 * message 2 and waits in state 100, update turns the reply flags on the ServerInfo handler into
 * state changes, onKey routes keys by state, and render draws the layers that match the state. In
 * state 101 handleChoice moves the button highlight and the duration index. Confirming the first
 * button opens a confirm box (104), and accepting it sends message 4 with the chosen tier; the
 * second button sends 0x1500. Each reply flag is cleared before the request that sets it and again
 * when update consumes it. paintBody sizes the panel to its content, so its button arithmetic must
 * stay in step with the panel height check.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 离线挂机设置界面
 * 管理挂机时长选择，确认后向服务端发送开启离线挂机的请求
 */
public final class OfflineSettingsScreen extends StatefulScreen {
    /**
     * Shared handler from MessageRouter.getItemHandler(). Requests are written through it, and its
     * has* flags and info arrays carry the replies that update and paintBody read.
     */
    private ServerInfo offlineState;

    /**
     * Panel bounds, changed in place by paintBody when the wrapped hint or the content needs more
     * room. The height is only ever increased.
     */
    private Rect panelRect;

    /**
     * 0 highlights the first button and 1 the second; keys 3 and 1 set it, and confirm acts on it.
     */
    private byte selectedOption;

    /** 当前选择的挂机时长档位下标 */
    private byte durationIndex;

    /**
     * Set from a type reply whose infoTier is 0. When the following OK box is dismissed, onKey
     * runs the exit sequence instead of simply returning to the choice state.
     */
    private boolean pendingExit;

    /** 推出信息页后进入的状态，默认80 */
    private byte closingState;

    /** 挂机设置提示文本，文本过长时启用换行 */
    private MarkupText hintText;

    /** 初始化界面，配置面板矩形区域和默认参数 */
    public OfflineSettingsScreen() {
        // Must differ from the literal states 100 to 106, because onKey and render test those
        // first and reach closingState only in their last branch.
        closingState = 80;
        // Both y and height depend on FontMetrics.lineHeight, and paintBody may adjust both again
        // on first draw.
        panelRect = new Rect(23, 48 - FontMetrics.lineHeight / 2, 198, 222 + FontMetrics.lineHeight + 3);
    }

    /** 初始化界面并向服务端请求离线挂机信息 */
    public final void onEnter() {
        GameStateManager.getInstance().setBusy(true);
        pendingExit = false;
        offlineState = MessageRouter.getItemHandler();
        // Cleared before sending message 2, so update reacts only to the reply to this request and
        // not to a flag left from an earlier visit.
        offlineState.hasInfo = false;
        offlineState.writeTo(new NetMessage(2));
        // State 100 shows the previous screen with a wait bar until update sees hasInfo.
        state = 100;
    }

    /** 处理选择按键，左右切换时长，确认后弹出确认框或请求帮助说明 */
    protected final void handleChoice(int keyCode) {
        // 0x15 and 5 both confirm the highlighted button. Any other selectedOption value reaches
        // the plain return.
        if (keyCode == 0x15 || keyCode == 5) {
            if (selectedOption == 0) {
                MessageBox.getAltInstance().setArrowMessage(
                        "\u786e\u5b9a\u9000\u51fa\u6e38\u620f\u5e76\u3010\u5f00\u542f\u79bb\u7ebf\u6302\u673a\u3011\u529f\u80fd\uff1f");
                state = 104;
                return;
            }
            if (selectedOption == 1) {
                // hasName is cleared first, so the text update shows is the reply to 0x1500;
                // meanwhile state 106 keeps the panel up with a wait bar.
                offlineState.hasName = false;
                offlineState.writeTo(new NetMessage(0x1500));
                state = 106;
                return;
            }
            return;
        }
        // 0x16 closes the screen, and keys 3 and 1 pick the first or second button. Keys 0 and 2
        // step durationIndex within 0 to infoCount - 1, so with infoCount 3 the index stops at 2.
        if (keyCode == 0x16) {
            pop();
        } else if (keyCode == 3) {
            selectedOption = 0;
        } else if (keyCode == 1) {
            selectedOption = 1;
        } else if (keyCode == 0) {
            if (durationIndex > 0)
                durationIndex--;
        } else if (keyCode == 2) {
            if (durationIndex + 1 < offlineState.infoCount)
                durationIndex++;
        }
    }

    /** 处理确认弹窗的结果，确认后发送离线挂机请求并转入等待状态 */
    protected final void handleResult(int confirmKey) {
        // Only codes 0 and 1 change state; any other result leaves the confirm box up in state
        // 104.
        KeyResult result = MessageBox.getAltInstance().handleKey2(confirmKey);
        if (result.code == 0) {
            // hasType is cleared before sending, so update picks up the reply to this message 4.
            // The tier sent is the infoKinds entry that paintBody shows as the selected duration.
            offlineState.hasType = false;
            BasePacket packet = offlineState;
            byte tier = offlineState.infoKinds[durationIndex];
            BasePacket out = packet;
            NetMessage msg = new NetMessage(4);
            msg.setKind(tier);
            out.writeTo(msg);
            state = 106;
        } else if (result.code == 1) {
            state = 101;
        }
    }

    /** 处理服务端响应，收到信息后进入选择状态或显示提示 */
    public final void update() {
        // The three flags are checked independently on each call, so more than one can be handled
        // in the same frame, and the later one decides the final state.
        if (offlineState.hasInfo) {
            offlineState.hasInfo = false;
            // infoType 0 opens the choice panel. infoType 1 pushes a MessageScreen with infoText
            // and moves to closingState, where a key press or onExit pops this screen. Other
            // values leave the state unchanged.
            if (offlineState.infoType == 0) {
                state = 101;
            } else if (offlineState.infoType == 1) {
                push(new MessageScreen(offlineState.infoText, '\0'));
                state = closingState;
            }
        }
        if (offlineState.hasName) {
            offlineState.hasName = false;
            MessageBox.getInstance().setOkMessage(offlineState.name);
            state = 103;
        }
        if (offlineState.hasType) {
            offlineState.hasType = false;
            // infoTier 0 arms the exit sequence that runs when this OK box is dismissed; any other
            // tier only returns to the choice state.
            pendingExit = offlineState.infoTier == 0;
            MessageBox.getInstance().setOkMessage(offlineState.infoTitle);
            state = 103;
        }
    }

    /**
     * Routes the key by state: 101 to handleChoice, 104 to handleResult, 103 to the OK box and
     * closingState to pop. State 102 and the waiting states 100 and 106 ignore keys.
     */
    public final void onKey(int keyCode) {
        KeyResult result;
        if (state == 102) {
            int key = keyCode;
            OfflineSettingsScreen self = this;
            return;
        }
        if (state == 101) {
            handleChoice(keyCode);
        } else if (state == 104) {
            handleResult(keyCode);
        } else if (state == 103) {
            int code = keyCode;
            OfflineSettingsScreen self = this;
            result = MessageBox.getInstance().handleKey2(code);
            // Only code 1 dismisses the box; other codes keep state 103.
            if (result.code == 1) {
                self.state = 101;
                // pendingExit is cleared before acting, so the sequence runs once. The screen is
                // popped and enterScene is sent with the player's X, Y and copyId, then the state
                // manager moves to state 4 and disconnectReason is set to 2.
                if (self.pendingExit) {
                    self.pendingExit = false;
                    self.pop();
                    GameScene player = GameWorld.getInstance().getPlayer();
                    MessageRouter.getBaseHandler().enterScene(true,
                            player.getX(), player.getY(), MessageRouter.getPlayerHandler().copyId);
                    GameStateManager.getInstance().transitionTo((byte) 4);
                    GameStateManager.getInstance().disconnectReason = 2;
                }
            }
        } else if (state == closingState) {
            pop();
        }
    }

    protected final void handleWaiting(int keyCode) {
    }

    /** 渲染界面，根据状态绘制选择UI/等待进度/消息通知/前页 */
    public final void render(Graphics graphics) {
        // State 100 draws the previous screen because offlineState holds no info yet. States 104,
        // 106 and 103 draw the panel with the confirm box, wait bar or OK box on top.
        if (state == 100) {
            this.previous.render(graphics);
            ScreenPainter.drawWaitBarLeft(graphics);
        } else if (state == 101 || state == 102) {
            paintBody(graphics);
        } else if (state == 104) {
            paintBody(graphics);
            MessageBox.getAltInstance().draw(graphics);
        } else if (state == 106) {
            paintBody(graphics);
            ScreenPainter.drawWaitBarLeft(graphics);
        } else if (state == 103) {
            paintBody(graphics);
            MessageBox.getInstance().draw(graphics);
        } else if (state == closingState) {
            this.previous.render(graphics);
        }
    }

    /** 绘制离线挂机设置面板，包含时长选择、收益预览和开启/帮助按钮 */
    protected final void paintBody(Graphics graphics) {
        // When 14 characters plus the 15-pixel margin exceed the panel width, the panel is raised
        // half a line, grown by one line step and given a hint wrapped to width - 16; for example,
        // charWidth 14 needs 211 pixels. The test is skipped once hintText is set.
        if (hintText == null && 15 + FontMetrics.charWidth * 14 > panelRect.width) {
            panelRect.y = panelRect.y - FontMetrics.lineHeight / 2;
            panelRect.height = panelRect.height + FontMetrics.lineHeight + 3;
            hintText = MarkupText.create("\u968f\u673a\u83b7\u5f97:\u91d1\u5e01\u3001\u88c5\u5907\u3001\u5b9d\u77f3\u7b49",
                    FontMetrics.font, panelRect.width - 16);
        }
        // The required bottom is the first button top (y + 47 + rows × step, with rows 6, or 5
        // plus the hint's line count), plus the 32 gap and the 22-pixel second button. With
        // lineHeight 12 the step is 15 and 47 + 90 + 54 = 191, so the height becomes 198 with the
        // 7-pixel margin.
        if (panelRect.y + 47 + (hintText != null ? 5 + hintText.getLineCount() : 6)
                * (FontMetrics.lineHeight + 3) + 32 + 22 > panelRect.y + panelRect.height) {
            panelRect.height = panelRect.y + 47 + (hintText != null ? 5 + hintText.getLineCount() : 6)
                    * (FontMetrics.lineHeight + 3) + 32 + 22 - panelRect.y + 7;
            // A panel that runs past the screen bottom is centred vertically, or pinned to 0 when
            // it is taller than the screen.
            if (panelRect.y + panelRect.height > GameConfig.screenHeight) {
                panelRect.y = GameConfig.screenHeight - panelRect.height > 0 ? (GameConfig.screenHeight - panelRect.height)
                        / 2 : 0;
            }
        }
        ScreenPainter.fillTiledRect(graphics, panelRect.x, panelRect.y, panelRect.width, panelRect.height, 0x604C6B,
                0xcc);
        Painter.drawImage(graphics, UiAssets.pickBoxImage, panelRect.x, panelRect.y, 0, 0, 198, 34);
        ScreenPainter.drawRoundFrame(graphics, panelRect.x, panelRect.y, panelRect.width, panelRect.height);
        // Anchor 17 is the MIDP value of Graphics.TOP | Graphics.HCENTER, so the title is centred
        // on halfWidth.
        ScreenPainter.drawOutlinedString(graphics, "\u79bb\u7ebf\u6302\u673a\u8bbe\u7f6e", 0, GameConfig.halfWidth,
                panelRect.y + 17 - FontMetrics.lineHeight / 2, 0xffff00, 0, 17);
        int x = panelRect.x + 15;
        int y = panelRect.y + 39;
        // The rows below add lineStep each, plus 2 pixels after the first two. The hint row
        // therefore starts at panel y + 43 + 5 × lineStep, and the buttons at 47 + (5 + hint
        // lines) × lineStep sit 4 pixels under the last hint line.
        int lineStep = FontMetrics.lineHeight + 3;
        StringBuffer sb = new StringBuffer();
        sb.append("\u8bf7\u9009\u62e9\u6302\u673a\u65f6\u95f4:");
        Painter.drawText(graphics, sb.toString(), x - 4, y, 0xffffff);
        y += 2;
        int y2 = y + lineStep;
        sb.delete(0, sb.length());
        sb.append("\u6302\u673a\u65f6\u95f4:  ");
        // A black bar 10 pixels narrower than the panel and lineHeight + 2 high sits behind the
        // duration row.
        Painter.fillRect(graphics, panelRect.x + 5, y2 - 1, panelRect.width - 10, FontMetrics.lineHeight + 2, 0);
        Painter.drawText(graphics, sb.toString(), x, y2, 0xffffff);
        int x2 = x + FontMetrics.font.stringWidth(sb.toString());
        sb.delete(0, sb.length());
        sb.append('\u3010').append(offlineState.infoKinds[durationIndex]).append("\u5c0f\u65f6\u3011");
        String bracketText = sb.toString();
        // The cell is the text width plus 6, and its centre sits (cellW + 14) / 2 past the label.
        // A label width of 60 and text width of 40 give cellW 46 and a centre at x2 + 30, with the
        // side arrows at the cell edges.
        int cellW = FontMetrics.font.stringWidth(bracketText) + 6;
        int cellCenter = x2 + (cellW + 14) / 2;
        Painter.drawText(graphics, bracketText, cellCenter, y2, 17, 0xffffff);
        ArrowIndicator.getInstance().drawSideArrows(graphics, cellCenter - cellW / 2,
                y2 + FontMetrics.lineHeight / 2, cellCenter + cellW / 2);
        y2 += 2;
        int y3 = y2 + lineStep;
        sb.delete(0, sb.length());
        sb.append("\u53ef\u5347\u7ea7\u81f3:").append(offlineState.infoLevels[durationIndex]).append('.');
        // The rank is zero-padded to two digits, so level 5 with rank 7 reads 5.07.
        if (offlineState.infoRanks[durationIndex] < 10) {
            sb.append('0');
        }
        sb.append(offlineState.infoRanks[durationIndex]);
        Painter.drawText(graphics, sb.toString(), x, y3, 0xffffff);
        int y4 = y3 + lineStep;
        sb.delete(0, sb.length());
        sb.append("\u9700\u8981\u91d1\u5238:").append(offlineState.infoValues[durationIndex]);
        Painter.drawText(graphics, sb.toString(), x, y4, 0xffffff);
        int y5 = y4 + lineStep;
        sb.delete(0, sb.length());
        // This row shows infoId, not a per-duration array entry, so it does not change with
        // durationIndex.
        sb.append("\u73b0\u6709\u91d1\u5238:").append(offlineState.infoId);
        Painter.drawText(graphics, sb.toString(), x, y5, 0xffffff);
        int y6 = y5 + lineStep;
        if (hintText != null) {
            hintText.drawAll(graphics, x, y6, FontMetrics.lineHeight, 0xffffff);
        } else {
            sb.delete(0, sb.length());
            sb.append("\u968f\u673a\u83b7\u5f97:\u91d1\u5e01\u3001\u88c5\u5907\u3001\u5b9d\u77f3\u7b49");
            Painter.drawText(graphics, sb.toString(), x, y6, 0xffffff);
        }
        int btnW = FontMetrics.charWidth * 6 + 8;
        // >> binds looser than -, so this is (screenWidth - btnW) / 2, which centres the buttons.
        int btnX = GameConfig.screenWidth - btnW >> 1;
        int gap = 32;
        int nextY = 6;
        if (hintText != null) {
            nextY = hintText.getLineCount() + 5;
        }
        // Must match the height check at the top of this method, which assumes this top plus the
        // 32 gap and the 22-pixel height.
        int btnY = panelRect.y + 47 + nextY * lineStep;
        // selectedOption picks the lighter fill for the highlighted button.
        UiAssets.drawBox(graphics, btnX, btnY, btnW, 22,
                selectedOption == 0 ? 0x6E5C78 : 0x31203C);
        Painter.drawText(graphics, "\u5f00\u542f\u79bb\u7ebf\u6302\u673a", GameConfig.halfWidth, btnY + 11 - FontMetrics.lineHeight / 2, 17, 0xffffff);
        btnY = btnY + gap;
        UiAssets.drawBox(graphics, btnX, btnY, btnW, 22,
                selectedOption == 1 ? 0x6E5C78 : 0x31203C);
        Painter.drawText(graphics, "\u5e2e\u52a9\u8bf4\u660e", GameConfig.halfWidth, btnY + 11 - FontMetrics.lineHeight / 2, 17, 0xffffff);
    }

    public final void onExit() {
        // Pops only in closingState, which is reached after a type-1 info reply pushed a
        // MessageScreen.
        if (state == closingState) {
            pop();
        }
    }
}

/*
 * Shows the current TeamList roster in a MemberList pushed onto ScreenManager and runs a state
 * machine over it: 101 browses, 105 shows the per-member option menu, 104 asks for confirmation,
 * 106 waits for a server reply, 103 shows the result and 0 means there is no team. Confirmed
 * actions send NetMessages through the TeamPacketHandler, and update polls that handler's flags
 * each frame to turn replies into messages. Actions that open another panel move to state 111,
 * where that panel gets updates, keys and painting. update also rebuilds the list whenever the
 * roster size and the item count differ.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TeamPanel extends Screen implements SelectListener, ActionListener {
    /**
     * Recreated by every onEnter; update compares its item count with the roster size to detect
     * changes.
     */
    private FramedList memberList;
    private TeamList team;
    private int menuCount;
    /**
     * The action code chosen in state 105; states 104 and 106 read it to pick the request to send
     * and the reply flag to poll.
     */
    private int action;
    /**
     * Eight slots is the most any selection fills: a leader who picks another member gets 3, 4, 8,
     * 1, 2, 5, 6, 7.
     */
    private byte[] menuActions;
    /**
     * Member whose name goes into the reply messages that update builds.
     */
    private ServerRecord target;
    private byte menuMode;
    /**
     * Indexed by action code 0 to 10 to label the option menu.
     */
    private String[] menuLabels;
    private BasePanel2 subPanel;
    /**
     * The teamAddedTime that was seen when the distribution text was last built.
     */
    private long lastTeamTime;
    private MarkupText distributionText;
    /**
     * Set when action 4 pushes a BattleFlowScreen, so render stops drawing the option menu; onExit
     * clears it.
     */
    private boolean subScreenOpen;

    public TeamPanel() {
        this.menuActions = new byte[8];
        this.menuMode = 0;
        this.menuLabels = new String[]{"\u9000\u51fa\u961f\u4f0d", "\u59d4\u4efb\u961f\u957f", "\u8e22\u51fa\u961f\u4f0d", "\u804a\u5929", "\u67e5\u770b", "\u4ea4\u6613", "\u597d\u53cb", "\u5207\u78cb", "\u53ec\u5524", "\u8f6c\u4e3a\u56e2\u961f", "\u5206\u914d\u8bbe\u7f6e"};
        this.subScreenOpen = false;
    }

    @Override
    public final void update() {
        // Every state except 0 closes the panel as soon as the roster is empty.
        if (this.state != 0 && this.team.getCount() == 0) {
            this.close();
        }
        if (this.state == 106) {
            TeamPacketHandler handler = MessageRouter.getMailHandler();
            if (this.action == 1) {
                if (handler.hasTeamInvite) {
                    handler.hasTeamInvite = false;
                    // Reply codes 0 to 4 each pick a message; any other code leaves the message
                    // empty.
                    byte result = handler.teamInviteState;
                    StringBuffer stringBuffer = new StringBuffer();
                    if (result == 0) {
                        stringBuffer.append("\u59d4\u4efb\u6210\u529f\uff0c\u3010");
                        stringBuffer.append(this.target.name);
                        stringBuffer.append("\u3011\u73b0\u5728\u662f\u961f\u957f\u3002");
                    } else if (result == 1) {
                        stringBuffer.append("\u81ea\u5df1\u6ca1\u6709\u961f\u4f0d\u3002");
                    } else if (result == 2) {
                        stringBuffer.append("\u81ea\u5df1\u4e0d\u662f\u961f\u957f\u3002");
                    } else if (result == 3) {
                        stringBuffer.append("\u627e\u4e0d\u5230\u59d4\u4efb\u5bf9\u8c61\u3002");
                    } else if (result == 4) {
                        stringBuffer.append("\u4f60\u5df2\u7ecf\u662f\u961f\u957f\u4e86\uff0c\u65e0\u987b\u59d4\u4efb\u3002");
                    }
                    MessageBox.getInstance().setOkMessage(stringBuffer.toString());
                    // The pop removes the HelpItem pushed when the request was sent; state 103
                    // then waits for a key to dismiss the box.
                    ScreenManager.getInstance().pop();
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                    this.state = 103;
                }
            } else if (this.action == 2) {
                if (handler.hasPendingRequest) {
                    handler.hasPendingRequest = false;
                    byte result = handler.pendingRequestState;
                    StringBuffer stringBuffer = new StringBuffer();
                    if (result == 0) {
                        stringBuffer.append("\u5df2\u5c06");
                        stringBuffer.append(this.target.name);
                        stringBuffer.append("\u8e22\u51fa\u961f\u4f0d\u3002");
                        // A successful kick removes the member locally, and a roster left with one
                        // member is cleared entirely.
                        this.team.removeById(this.target.id);
                        if (this.team.getCount() == 1) {
                            this.team.clear();
                        }
                        // When the roster was not cleared, this keeps the item count equal to the
                        // roster size, so the size check below leaves the screen alone.
                        this.memberList.removeItem();
                    } else if (result == 1) {
                        stringBuffer.append("\u81ea\u5df1\u6ca1\u6709\u961f\u4f0d\u3002");
                    } else if (result == 2) {
                        stringBuffer.append("\u4f60\u4e0d\u662f\u961f\u957f\uff0c\u53ea\u6709\u961f\u957f\u624d\u80fd\u8e22\u4eba\u3002");
                    } else if (result == 3) {
                        stringBuffer.append("\u627e\u4e0d\u5230\u8fd9\u4e2a\u4eba\uff0c\u5bf9\u65b9\u53ef\u80fd\u5df2\u4e0b\u7ebf\u3002");
                    } else if (result == 4) {
                        stringBuffer.append("\u4f60\u662f\u961f\u957f\uff0c\u4e0d\u80fd\u81ea\u5df1\u8e22\u81ea\u5df1\u3002\u5982\u679c\u60f3\u79bb\u5f00\u961f\u4f0d\uff0c\u8bf7\u9009\u62e9\u9000\u51fa\u3002");
                    } else if (result == 5) {
                        stringBuffer.append("\u5bf9\u65b9\u6b63\u5728\u901a\u8fc7\u5730\u56fe\uff0c\u8bf7\u7b49\u5f85\u5bf9\u65b9\u901a\u8fc7\u5730\u56fe\u540e\u518d\u8fdb\u884c\u8e22\u51fa\u3002");
                    }
                    MessageBox.getInstance().setOkMessage(stringBuffer.toString());
                    ScreenManager.getInstance().pop();
                    ScreenManager.getInstance().push(MessageBox.getInstance());
                    this.state = 103;
                }
            } else if (this.action == 8) {
                if (MessageRouter.getMailHandler().hasTeamNotice) {
                    MessageRouter.getMailHandler().hasTeamNotice = false;
                    ScreenManager.getInstance().pop();
                    // Notice type 0 shows the notice text in a box; type 2 adds a prompt effect
                    // and goes back to browsing, and any other type only goes back to browsing.
                    if (MessageRouter.getMailHandler().teamNoticeType == 0) {
                        MessageBox.getInstance().setOkMessage(MessageRouter.getMailHandler().teamNotice);
                        ScreenManager.getInstance().push(MessageBox.getInstance());
                        this.state = 103;
                    } else if (MessageRouter.getMailHandler().teamNoticeType == 2) {
                        PromptScreen toolBox = PromptScreen.createActionPrompt("\u4f60\u7684\u961f\u53cb\u4e0d\u5728\u5f53\u524d\u5730\u56fe\u3002\u4f7f\u7528\u53ec\u5524\u5377\u8f74\uff0c\u5373\u53ef\u7acb\u5373\u5c06\u961f\u53cb\u53ec\u5524\u5230\u81ea\u5df1\u8eab\u8fb9\u3002\u662f\u5426\u8d2d\u4e70\u4f7f\u7528\uff1f", (byte)1);
                        EffectManager.getInstance().addEffect(toolBox);
                        this.state = 101;
                    } else {
                        this.state = 101;
                    }
                }
            }
        } else if (this.state == 111) {
            // In state 111 the open sub panel is updated every frame.
            this.subPanel.update();
        }
        try {
            // A roster change not mirrored in the list clears the screen stack and re-enters, and
            // phase 111 tells onEnter to keep the sub panel state. Exceptions are ignored here,
            // including the one raised when close has already set team and memberList to null.
            if (this.team.getCount() != this.memberList.getItemCount()) {
                if (this.state == 111) {
                    this.phase = 111;
                }
                ScreenManager.getInstance().clear();
                this.onEnter();
            }
        } catch (Exception exception) {}
        // Runs every frame, but the text is rebuilt only when the handler's data changed.
        this.refreshDistributionText();

    }

    private void close() {
        ScreenManager.getInstance().clear();
        this.memberList = null;
        this.team = null;
        this.target = null;
        this.pop();
    }

    @Override
    public final void onEnter() {
        // The list is sized to the roster at this moment; update re-enters if the sizes later
        // differ.
        this.team = TeamList.getInstance();
        this.memberList = new MemberList(this);
        this.memberList.setup((short)this.team.getCount(), true);
        if (this.team.getCount() > 0) {
            // Busy is set to true only while a team exists and to false otherwise.
            GameStateManager.getInstance().setBusy(true);
            this.memberList.setDecorPainter((SelectListener)this);
            this.memberList.setFrame(new SpriteFrame(UiAssets.getCaption(), 11), null);
            this.memberList.setItemRenderer(this);
            ScreenManager.getInstance().push(this.memberList);
            // phase 111 is set only by update's rebuild; it keeps state 111 so the open sub panel
            // survives, and it is reset so later entries go back to 101.
            if (this.phase != 111) {
                this.state = 101;
            } else {
                this.phase = 0;
            }
        } else {
            // With no team a message box is shown, and state 0 waits for code 1 to close the
            // panel.
            GameStateManager.getInstance().setBusy(false);
            MessageBox.getInstance().setOkMessage("\u5c1a\u672a\u52a0\u5165\u4efb\u4f55\u961f\u4f0d\u3002");
            ScreenManager.getInstance().push(MessageBox.getInstance());
            this.state = 0;
        }
        // Building the text here keeps distributionText non-null for paintDecor.
        this.refreshDistributionText();

    }

    private void refreshDistributionText() {
        TeamPacketHandler handler = MessageRouter.getMailHandler();
        // Rebuilds when teamAddedTime has moved, on first use, or when modeChanged is set;
        // modeChanged is consumed here.
        if (this.lastTeamTime != handler.teamAddedTime || this.distributionText == null || handler.modeChanged) {
            handler.modeChanged = false;
            String string = "";
            byte mode = handler.mode;
            // Modes 0 and 1 each choose a suffix; any other mode appends nothing.
            if (mode == 0) {
                string = "\u961f\u4f0d\u5206\u914d";
            } else if (mode == 1) {
                string = "\u961f\u957f\u5206\u914d";
            }
            String string2 = handler.teamMessage;
            // String.valueOf turns a null teamMessage into "null". The wrap width is the screen
            // width less 34, so a 240-wide screen gives 206.
            this.distributionText = MarkupText.create(new StringBuffer(String.valueOf(string2)).append(string).toString(), FontMetrics.font, GameConfig.screenWidth - 18 - 16);
            this.lastTeamTime = MessageRouter.getMailHandler().teamAddedTime;
        }
    }

    @Override
    public final void onKey(int keyCode) {
        // In state 111 the key bypasses ScreenManager, and this default code 2 matches none of the
        // 0 and 1 checks below; the sub panel reads the raw keyCode instead.
        KeyResult keyResult = new KeyResult(2);
        if (this.state != 111) {
            // As this code uses them, code 0 selects, code 1 backs out, and param carries the
            // chosen menu index.
            keyResult = ScreenManager.getInstance().dispatchKey(keyCode);
        }
        if (this.state == 0) {
            if (keyResult.code == 1) {
                this.close();
            }
        } else if (this.state == 103) {
            if (keyResult.code == 1) {
                ScreenManager.getInstance().pop();
                this.state = 101;
            }
        } else if (this.state == 101) {
            if (keyResult.code == 1) {
                this.close();
            } else if (keyResult.code == 0) {
                // The menu is rebuilt for the member under the cursor. A leader who selects
                // another member gets 3, 4, 8, 1, 2, 5, 6, 7. A non-leader who selects another
                // member gets 3, 4, 5, 6, 7. A non-leader who selects self gets only 0, and a
                // leader who selects self gets 10, 0, with 9 first when stateCode is 4.
                this.menuCount = 0;
                ServerRecord member = this.team.get(this.memberList.getCursor());
                int playerId = GameWorld.getInstance().getPlayer().getId();
                int leaderId = this.team.findLeader().id;
                if (member.id != playerId) {
                    this.menuActions[this.menuCount++] = 3;
                    this.menuActions[this.menuCount++] = 4;
                }
                if (member.id == playerId) {
                    if (playerId == leaderId && TeamList.stateCode == 4) {
                        this.menuActions[this.menuCount++] = 9;
                    }
                    if (playerId == leaderId) {
                        this.menuActions[this.menuCount++] = 10;
                    }
                    this.menuActions[this.menuCount++] = 0;
                }
                // Both operands are 0 or 1, so the bitwise AND is non-zero only when the leader
                // selects someone else.
                if (((playerId == leaderId ? 1 : 0) & (playerId != member.id ? 1 : 0)) != 0) {
                    this.menuActions[this.menuCount++] = 8;
                    this.menuActions[this.menuCount++] = 1;
                    this.menuActions[this.menuCount++] = 2;
                }
                if (member.id != playerId) {
                    this.menuActions[this.menuCount++] = 5;
                    this.menuActions[this.menuCount++] = 6;
                    this.menuActions[this.menuCount++] = 7;
                }
                String[] stringArray = new String[this.menuCount];
                for (int index = 0; index < this.menuCount; ++index) {
                    stringArray[index] = this.menuLabels[this.menuActions[index]];
                }
                // The menu opens at mid-screen x and at the y of the cursor row.
                OptionMenu.getMenu().setItems(stringArray, GameConfig.screenWidth >> 1, this.memberList.getCursorY());
                ScreenManager.getInstance().push(OptionMenu.getMenu());
                this.state = 105;
            }
        } else if (this.state == 105) {
            if (keyResult.code == 1) {
                ScreenManager.getInstance().pop();
                this.state = 101;
            } else if (keyResult.code == 0) {
                ScreenManager.getInstance().pop();
                // param indexes the displayed labels, and menuActions maps it back to the action
                // code.
                byte choice = this.menuActions[keyResult.param];
                this.action = choice;
                ServerRecord member = this.team.get(this.memberList.getCursor());
                this.target = member;
                // Actions 0, 1, 2 and 8 ask for confirmation in state 104; actions 3, 5, 6, 7, 9
                // and 10 hand control to a sub panel in state 111; action 4 pushes a screen and
                // stays in state 105.
                if (choice == 0) {
                    MessageBox.getAltInstance().setArrowMessage("\u786e\u5b9a\u8981\u9000\u51fa\u961f\u4f0d\u5417\uff1f");
                    ScreenManager.getInstance().push(MessageBox.getAltInstance());
                    this.state = 104;
                } else if (choice == 1) {
                    StringBuffer stringBuffer;
                    (stringBuffer = new StringBuffer()).append("\u786e\u5b9a\u8981\u59d4\u4efb\u3010").append(member.name).append("\u3011\u4e3a\u961f\u957f\u5417\uff1f");
                    MessageBox.getAltInstance().setArrowMessage(stringBuffer.toString());
                    ScreenManager.getInstance().push(MessageBox.getAltInstance());
                    this.state = 104;
                } else if (choice == 2) {
                    StringBuffer stringBuffer;
                    (stringBuffer = new StringBuffer()).append("\u786e\u5b9a\u8981\u5c06\u3010").append(member.name).append("\u3011\u8e22\u51fa\u961f\u4f0d\u5417\uff1f");
                    MessageBox.getAltInstance().setArrowMessage(stringBuffer.toString());
                    ScreenManager.getInstance().push(MessageBox.getAltInstance());
                    this.state = 104;
                } else if (choice == 3) {
                    // MessageForm is configured through static setters before showForm, and its
                    // instance becomes the sub panel.
                    MessageForm.setTarget(member.id, member.name);
                    MessageForm.setMode(3);
                    MessageForm.setType((byte)1);
                    MessageForm.getInstance().showForm();
                    this.subPanel = MessageForm.getInstance();
                    this.state = 111;
                } else if (choice == 4) {
                    // The flag hides the option menu in render while the pushed screen is up.
                    this.subScreenOpen = true;
                    this.push(new BattleFlowScreen(member.id, (byte)5, GameConfig.screenWidth >> 1, this.memberList.getCursorY()));
                } else if (choice == 5) {
                    this.subPanel = new ActionRequestScreen((byte)3, member.id, member.name);
                    this.state = 111;
                } else if (choice == 6) {
                    this.subPanel = new FriendActionPanel((byte)0, member.id, member.name);
                    this.state = 111;
                } else if (choice == 7) {
                    this.subPanel = new ActionRequestScreen(member.id, member.name, GameConfig.screenWidth >> 1, this.memberList.getCursorY());
                    this.state = 111;
                } else if (choice == 8) {
                    StringBuffer stringBuffer;
                    (stringBuffer = new StringBuffer()).append("\u4f60\u786e\u5b9a\u8981\u5c06\u3010").append(member.name).append("\u3011\u53ec\u5524\u5230\u4f60\u8eab\u8fb9?");
                    MessageBox.getAltInstance().setArrowMessage(stringBuffer.toString());
                    ScreenManager.getInstance().push(MessageBox.getAltInstance());
                    this.state = 104;
                } else if (choice == 9) {
                    this.subPanel = new TeamConfirmForm();
                    this.state = 111;
                } else if (choice == 10) {
                    this.subPanel = new ActionRequestScreen((byte)4, GameConfig.halfWidth, this.memberList.getCursorY());
                    this.state = 111;
                }
            }
        } else if (this.state == 104) {
            if (keyResult.code == 1) {
                ScreenManager.getInstance().pop();
                this.state = 101;
            } else if (keyResult.code == 0) {
                ScreenManager.getInstance().pop();
                ServerRecord member = this.team.get(this.memberList.getCursor());
                TeamPacketHandler teamMessage = MessageRouter.getMailHandler();
                // Leaving sends message 2324 with no payload, clears the roster and closes at once
                // without waiting for a reply.
                if (this.action == 0) {
                    NetMessage message = new NetMessage();
                    message.setId(2324);
                    teamMessage.writeTo(message);
                    this.team.clear();
                    this.close();
                    return;
                }
                if (this.action == 1) {
                    // The HelpItem stays on the stack until update pops it when the reply arrives.
                    ScreenManager.getInstance().push(new HelpItem());
                    // Clearing the reply flag before sending means state 106 ends only on the
                    // answer to this request.
                    teamMessage.hasTeamInvite = false;
                    int playerId = member.id;
                    NetMessage message = new NetMessage();
                    message.setId(2326);
                    // The four-byte payload holds the member id as one int.
                    message.setPayload(new byte[4]);
                    message.writeInt(playerId);
                    teamMessage.writeTo(message);
                    this.state = 106;
                } else if (this.action == 2) {
                    this.target = member;
                    ScreenManager.getInstance().push(new HelpItem());
                    teamMessage.hasPendingRequest = false;
                    int playerId = member.id;
                    NetMessage message = new NetMessage();
                    message.setId(2336);
                    message.setPayload(new byte[4]);
                    message.writeInt(playerId);
                    teamMessage.writeTo(message);
                    this.state = 106;
                } else if (this.action == 8) {
                    ScreenManager.getInstance().push(new HelpItem());
                    MessageRouter.getMailHandler().hasTeamNotice = false;
                    // Action 8 goes through the handler's own request method, and its reply is
                    // awaited through hasTeamNotice.
                    MessageRouter.getMailHandler().sendJoinTeamRequest(member.id);
                    this.state = 106;
                }
            }
        } else if (this.state == 111 && this.subPanel.handleInput(keyCode).code == 1) {
            this.state = 101;
        }
    }

    @Override
    public final void render(Graphics graphics) {
        // Draws the whole screen stack first, then the overlays for the current state.
        ScreenManager.getInstance().drawAll(graphics);
        if (this.state != 0) {
            ScreenPainter.drawStartHint(graphics);
        }
        // In state 105 the option menu is drawn here unless the screen opened by action 4 is up.
        if (this.state == 105 && !this.subScreenOpen) {
            OptionMenu.getMenu().draw(graphics);
        }
        if (this.state != 111) {
            return;
        }
        // In state 111 the sub panel paints over everything else.
        this.subPanel.paint(graphics);
    }

    @Override
    public final void paintItem(Graphics graphics, int index, int x, int y) {
        ServerRecord member = this.team.get(index);
        // The name colour comes from the member's stateB tier.
        Painter.drawText(graphics, member.name, x, y + 1, Unit.tierColor(member.stateB));
        // flag 1 draws the remark in white with number style 0, and any other flag draws it in
        // grey with style 5. Columns sit at 0, 80 and 160, and kind 1 adds a badge at 182.
        if (member.flag == 1) {
            Painter.drawText(graphics, member.remark, x + 80, y + 1, 0xFFFFFF);
            ScreenPainter.drawNumber(graphics, 0, member.port, x + 160, y + 5);
        } else {
            Painter.drawText(graphics, member.remark, x + 80, y + 1, 0x999999);
            ScreenPainter.drawNumber(graphics, 5, member.port, x + 160, y + 5);
        }
        if (member.kind == 1) {
            UiAssets.drawLoginBadgeSmall(graphics, x + 182, y + 4);
        }
    }

    @Override
    public final void paintDecor(Graphics graphics, int x, int y) {
        SpriteSheet2 image;
        (image = UiAssets.getLineCaption()).draw(graphics, x, y, 0);
        // Header captions at 0, 80 and 160 match the paintItem columns.
        image.draw(graphics, x + 80, y, 9);
        image.draw(graphics, x + 160, y, 2);
        if (this.memberList.getItemCount() > 0) {
            // The text goes 28 px below the last row of the page, so origin 40 with 6 rows of 24
            // gives 40 + 144 + 28 = 212; one-line text moves down by half a line more.
            y = this.memberList.getOriginY() + this.memberList.getPageSize() * this.memberList.getRowHeight() + 28;
            if (this.distributionText.getLineCount() == 1) {
                y += FontMetrics.lineHeight / 2;
            }
            Painter.resetClip(graphics);
            // black outline around the distribution text
            this.distributionText.drawAll(graphics, 19, y + 1, FontMetrics.lineHeight, 0);
            this.distributionText.drawAll(graphics, 17, y + 1, FontMetrics.lineHeight, 0);
            this.distributionText.drawAll(graphics, 19, y - 1, FontMetrics.lineHeight, 0);
            this.distributionText.drawAll(graphics, 17, y - 1, FontMetrics.lineHeight, 0);
            // The yellow pass at the centre offset 18 is drawn last so it sits over the four black
            // copies.
            this.distributionText.drawAll(graphics, 18, y, FontMetrics.lineHeight, 0xFFF607);
        }
    }

    @Override
    public final void onExit() {
        // Clears the flag set by action 4 and returns to browsing.
        this.subScreenOpen = false;
        this.state = 101;
    }
}

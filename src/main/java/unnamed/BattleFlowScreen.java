/*
 * Drives a stage's entry flow through an integer state. The menu (101) either opens an
 * EquipmentScreen panel (111) or sends a command built from difficulty and stageId and then waits
 * (106) for the channel handler's reply. That reply leads to an OK box (103) or to a choice box
 * (104), and the choice box can push a PurchaseScreen or open a MercenaryScreen (113). onKey moves
 * between states, update polls the reply and forwards calls to the open view, and render draws
 * whichever view the state names. phase holds the state to return to when the panel or the
 * MercenaryScreen is left. Several states reselect the ScreenPainter pages from the screen beneath
 * this one.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class BattleFlowScreen extends Screen {
    /**
     * Two labels handed to OptionMenu in onEnter; their indexes 0 and 1 are the param values onKey
     * tests in state 101.
     */
    private String[] menuItems = { "\u89d2\u8272", "\u4f63\u5175" };
    /**
     * stageId and difficulty go to the EquipmentScreen and MercenaryScreen built here and to the
     * command sent from the menu; level and count are only passed to OptionMenu.setItems.
     */
    private int stageId;
    private byte difficulty;
    private int level;
    private int count;
    /**
     * When true, state 101 reads keys through the GameStateManager popup instead of OptionMenu,
     * and render draws no OptionMenu.
     */
    boolean pvpMode;
    /**
     * The panel shown in state 111; a new one is built each time state 111 is entered from the
     * menu.
     */
    private BasePanel2 battlePanel;
    /**
     * Built when the choice box is accepted for a reply with flagX 2; it is drawn, updated and fed
     * keys in state 113.
     */
    private MercenaryScreen reviveView;
    /**
     * Channel handler fetched once at construction; its hasWordFlag, flagX and wordA carry the
     * reply awaited in state 106.
     */
    private ServerMessage hero = MessageRouter.getChannelHandler();
    /**
     * Set when a PurchaseScreen is pushed after the panel is accepted with flagX 1; onExit then
     * loads the EquipmentScreen key pages.
     */
    private boolean pendingCelebrate;

    /**
     * Fills the shared OptionMenu with the two labels and starts at the menu state 101.
     */
    public final void onEnter() {
        OptionMenu.getPrompt().setItems(this.menuItems, this.level, this.count);
        this.state = 101;
    }

    public final void onKey(int key) {
        byte result;
        KeyResult action;
        if (this.state == 101) {
            if (this.pvpMode) {
                // In PvP mode, key 22 leaves this screen and puts the BattleMenuScreen menu back
                // as the popup.
                if (key == 22) {
                    this.pop();
                    GameStateManager.getInstance().setPopup(BattleMenuScreen.getMenu());
                    return;
                }

                // -1 is never passed to pick. Pick results 0 and 1 mirror the OptionMenu params 0
                // and 1 below, and any other result does nothing.
                if (key != -1) {
                    if ((result = GameStateManager.getInstance().getPopup().pick(key)) == 0) {
                        this.battlePanel = new EquipmentScreen(this.stageId, this.difficulty, false);
                        // refreshHud reselects the pages from the screen beneath before the panel
                        // takes over.
                        this.refreshHud();
                        // phase remembers 101, so leaving the panel with code 1 in state 111
                        // returns to the menu.
                        this.phase = this.state;
                        this.state = 111;
                        return;
                    }

                    if (result == 1) {
                        // The flag is cleared before sending, so update in state 106 only reacts
                        // to a reply that arrives after this command.
                        this.hero.hasWordFlag = false;
                        this.hero.sendCommandInt(this.difficulty, (byte) 1, this.stageId);
                        this.phase = this.state;
                        this.state = 106;
                        return;
                    }
                }

                return;
            }

            // Code 1 from the menu leaves this screen; code 0 carries the chosen index in param.
            if ((action = OptionMenu.getPrompt().handleKey2(key)).code == 1) {
                this.pop();
                return;
            }

            if (action.code == 0) {
                if (action.param == 0) {
                    this.battlePanel = new EquipmentScreen(this.stageId, this.difficulty, false);
                    this.refreshHud();
                    this.phase = this.state;
                    this.state = 111;
                    return;
                }

                if (action.param == 1) {
                    this.hero.hasWordFlag = false;
                    this.hero.sendCommandInt(this.difficulty, (byte) 1, this.stageId);
                    this.phase = this.state;
                    this.state = 106;
                    return;
                }
            }

            return;
        }

        // Any key dismisses the OK box shown for a reply with flagX 0.
        if (this.state == 103) {
            this.state = 101;
        } else if (this.state == 104) {
            // Code 1 cancels back to the menu. Code 0 accepts, and the reply's flagX picks the
            // follow-up: 1 pushes a PurchaseScreen and 2 opens the MercenaryScreen.
            if ((action = MessageBox.getAltInstance().handleKey2(key)).code == 1) {
                this.state = 101;
                return;
            }

            if (action.code == 0) {
                if (this.hero.flagX == 1) {
                    this.state = 101;
                    this.push(new PurchaseScreen());
                    return;
                }

                if (this.hero.flagX == 2) {
                    // phase is still 101 from the command step, so key 22 in state 113 comes back
                    // to the menu.
                    this.reviveView = new MercenaryScreen(this.stageId, this.difficulty, (byte) 1, false);
                    this.state = 113;
                    return;
                }
            }
        } else if (this.state == 111) {
            // Code 1 backs out to the saved phase. If that is the menu and the screen beneath is a
            // ChannelScreen, its pages are reloaded here, because update's page selection only
            // covers GuildScreen2, GuildScreen and ArenaScreen.
            if ((action = this.battlePanel.handleInput(key)).code == 1) {
                this.state = this.phase;
                if (this.state == 101 && this.getPrevious() instanceof ChannelScreen) {
                    ScreenPainter.loadPages(ChannelScreen.menuCodes);
                    ScreenPainter.setPageIndex(ChannelScreen.getInstance().getSelectedChannel());
                }
                return;
            } else if (action.code == 0) {
                if (this.state == 101 && this.getPrevious() instanceof ChannelScreen) {
                    ScreenPainter.loadPages(ChannelScreen.menuCodes);
                    ScreenPainter.setPageIndex(ChannelScreen.getInstance().getSelectedChannel());
                }

                // With flagX 1 the purchase screen follows and pendingCelebrate marks it for
                // onExit; any other flagX stays in state 111.
                if (MessageRouter.getChannelHandler().flagX == 1) {
                    this.pendingCelebrate = true;
                    this.push(new PurchaseScreen());
                    return;
                }
            }

        } else if (this.state == 113) {
            // Key 22 only returns once the MercenaryScreen reports state 102. While it shows a
            // message in that state, other keys are dropped; otherwise they are forwarded to it.
            if (this.reviveView != null) {
                if (this.reviveView.isShowingMessage() && this.reviveView.getState() == 102) {
                    if (key == 22) {
                        this.state = this.phase;
                        if (this.state == 101 && this.getPrevious() instanceof ChannelScreen) {
                            ScreenPainter.loadPages(ChannelScreen.menuCodes);
                            ScreenPainter.setPageIndex(ChannelScreen.getInstance().getSelectedChannel());
                        }
                        return;
                    }
                } else {
                    if (key == 22 && this.reviveView.getState() == 102) {
                        this.state = this.phase;
                        if (this.state == 101 && this.getPrevious() instanceof ChannelScreen) {
                            ScreenPainter.loadPages(ChannelScreen.menuCodes);
                            ScreenPainter.setPageIndex(ChannelScreen.getInstance().getSelectedChannel());
                        }
                        return;
                    }

                    this.reviveView.onKey(key);
                }
            }
        }

    }

    /**
     * Chooses the ScreenPainter pages and page index from the screen beneath. GuildScreen2 of type
     * 0 or 1 takes iconCodesA at page 0 or 1, type 5 takes iconCodesB at page 0, and other types
     * change nothing. GuildScreen takes tabIcons at its current tab. ArenaScreen takes the key set
     * for its type 3, 4 or 5, or the default set, at its stage index. Any other screen beneath
     * leaves the pages as they are.
     */
    public final void refreshHud() {
        if (this.getPrevious() instanceof GuildScreen2) {
            if (this.getPrevious().getType() == 0) {
                ScreenPainter.loadPages(((GuildScreen2) this.getPrevious()).iconCodesA);
                ScreenPainter.setPageIndex(0);
            } else if (this.getPrevious().getType() == 1) {
                ScreenPainter.loadPages(((GuildScreen2) this.getPrevious()).iconCodesA);
                ScreenPainter.setPageIndex(1);
            } else if (this.getPrevious().getType() == 5) {
                ScreenPainter.loadPages(((GuildScreen2) this.getPrevious()).iconCodesB);
                ScreenPainter.setPageIndex(0);
            }
        } else if (this.getPrevious() instanceof GuildScreen) {
            ScreenPainter.loadPages(((GuildScreen) this.getPrevious()).tabIcons);
            ScreenPainter.setPageIndex(((GuildScreen) this.getPrevious()).getTab());
        } else if (this.getPrevious() instanceof ArenaScreen) {
            if (((ArenaScreen) this.getPrevious()).getType() == 3) {
                ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysMode3);
            } else if (((ArenaScreen) this.getPrevious()).getType() == 4) {
                ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysMode4);
            } else if (((ArenaScreen) this.getPrevious()).getType() == 5) {
                ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysMode5);
            } else {
                ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysDefault);
            }

            ScreenPainter.setPageIndex(((ArenaScreen) this.getPrevious()).getStage());
        }

    }

    /**
     * Per call, state 111 advances the panel, 106 polls for the reply, and 113 and 101 repeat
     * refreshHud's page choice.
     */
    public final void update() {
        if (this.state == 111) {
            this.battlePanel.update();
        } else if (this.state == 106) {
            // A reply with flagX 0 is shown in the OK box (103) and one with 1 or 2 in the choice
            // box (104). Any other flagX clears the flag and stays in 106.
            if (this.hero.hasWordFlag) {
                this.hero.hasWordFlag = false;
                if (this.hero.flagX == 0) {
                    MessageBox.getInstance().setOkMessage(this.hero.wordA);
                    this.state = 103;
                } else if (this.hero.flagX == 1 || this.hero.flagX == 2) {
                    MessageBox.getAltInstance().setArrowMessage(this.hero.wordA);
                    this.state = 104;
                }
            }
        } else if (this.state == 113) {
            this.reviveView.update();
            // Once the MercenaryScreen shows a message in its state 102, the pages are reselected
            // the same way refreshHud does.
            if (this.reviveView.isShowingMessage() && this.reviveView.getState() == 102) {
                if (this.getPrevious() instanceof GuildScreen2) {
                    if (this.getPrevious().getType() == 0) {
                        ScreenPainter.loadPages(((GuildScreen2) this.getPrevious()).iconCodesA);
                        ScreenPainter.setPageIndex(0);
                    } else if (this.getPrevious().getType() == 1) {
                        ScreenPainter.loadPages(((GuildScreen2) this.getPrevious()).iconCodesA);
                        ScreenPainter.setPageIndex(1);
                    } else if (this.getPrevious().getType() == 5) {
                        ScreenPainter.loadPages(((GuildScreen2) this.getPrevious()).iconCodesB);
                        ScreenPainter.setPageIndex(0);
                    }
                } else if (this.getPrevious() instanceof GuildScreen) {
                    ScreenPainter.loadPages(((GuildScreen) this.getPrevious()).tabIcons);
                    ScreenPainter.setPageIndex(((GuildScreen) this.getPrevious()).getTab());
                } else if (this.getPrevious() instanceof ArenaScreen) {
                    if (((ArenaScreen) this.getPrevious()).getType() == 3) {
                        ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysMode3);
                    } else if (((ArenaScreen) this.getPrevious()).getType() == 4) {
                        ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysMode4);
                    } else if (((ArenaScreen) this.getPrevious()).getType() == 5) {
                        ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysMode5);
                    } else {
                        ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysDefault);
                    }

                    ScreenPainter.setPageIndex(((ArenaScreen) this.getPrevious()).getStage());
                }
            }
        } else if (this.state == 101) {
            // In the menu, the pages are reselected on every call, the same way refreshHud does.
            if (this.getPrevious() instanceof GuildScreen2) {
                if (this.getPrevious().getType() == 0) {
                    ScreenPainter.loadPages(((GuildScreen2) this.getPrevious()).iconCodesA);
                    ScreenPainter.setPageIndex(0);
                } else if (this.getPrevious().getType() == 1) {
                    ScreenPainter.loadPages(((GuildScreen2) this.getPrevious()).iconCodesA);
                    ScreenPainter.setPageIndex(1);
                } else if (this.getPrevious().getType() == 5) {
                    ScreenPainter.loadPages(((GuildScreen2) this.getPrevious()).iconCodesB);
                    ScreenPainter.setPageIndex(0);
                }
            } else if (this.getPrevious() instanceof GuildScreen) {
                ScreenPainter.loadPages(((GuildScreen) this.getPrevious()).tabIcons);
                ScreenPainter.setPageIndex(((GuildScreen) this.getPrevious()).getTab());
            } else if (this.getPrevious() instanceof ArenaScreen) {
                if (((ArenaScreen) this.getPrevious()).getType() == 3) {
                    ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysMode3);
                } else if (((ArenaScreen) this.getPrevious()).getType() == 4) {
                    ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysMode4);
                } else if (((ArenaScreen) this.getPrevious()).getType() == 5) {
                    ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysMode5);
                } else {
                    ScreenPainter.loadPages(((ArenaScreen) this.getPrevious()).keysDefault);
                }

                ScreenPainter.setPageIndex(((ArenaScreen) this.getPrevious()).getStage());
            }
        }

    }

    /**
     * Stores the values only; the menu is filled in onEnter.
     */
    public BattleFlowScreen(int stageId, byte difficulty, int level, int count) {
        this.stageId = stageId;
        this.difficulty = difficulty;
        this.level = level;
        this.count = count;
    }

    public final void render(Graphics graphics) {
        // In state 101 with pvpMode set, this method draws nothing.
        if (this.state == 101) {
            if (!this.pvpMode) {
                OptionMenu.getPrompt().draw(graphics);
            }
        } else if (this.state == 111) {
            this.battlePanel.paint(graphics);
        } else if (this.state == 106) {
            // While the reply is awaited, only the wait bar is drawn.
            ScreenPainter.drawWaitBarLeft(graphics);
        } else if (this.state == 103) {
            MessageBox.getInstance().draw(graphics);
        } else if (this.state == 104) {
            MessageBox.getAltInstance().draw(graphics);
        } else if (this.state == 113) {
            this.reviveView.render(graphics);
        }

    }

    public final void onExit() {
        // Leaving from the menu over a ChannelScreen restores its pages and selected channel. When
        // a purchase followed the panel, the EquipmentScreen key pages at index 0 are loaded;
        // because this step runs second, it wins if both apply.
        if (this.state == 101 && this.getPrevious() instanceof ChannelScreen) {
            ScreenPainter.loadPages(ChannelScreen.menuCodes);
            ScreenPainter.setPageIndex(ChannelScreen.getInstance().getSelectedChannel());
        }

        if (this.pendingCelebrate) {
            ScreenPainter.loadPages(EquipmentScreen.KEY_CODES);
            ScreenPainter.setPageIndex(0);
        }

    }
}

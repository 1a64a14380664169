/*
 * Shows a hero's twelve equipment slots with a character model, name, level and stat figures, plus
 * two more tab pages handled by embedded panels. The first constructor sends a selection request
 * on the shared session and waits. update() polls the session's hasWordFlag and hasStatus flags,
 * fills the data, model and page panels or opens a tip or message box, and clears loading. The
 * second constructor is given the bag, stats and details directly and starts in bag mode with the
 * cursor active. paint and handleInput both branch on inBagMode, loading, browsing, the tip and
 * message flags, and the ScreenPainter page index: 0 for equipment, 1 for effectPanel, 2 for
 * subPanel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EquipmentScreen extends BasePanel2 implements Tickable {

    /**
     * Source that getItemAt reads. It comes from the bag-mode constructor, or from heroDetail.data
     * once a mode-2 response arrives.
     */
    private Settings itemStore;
    private StatRecord heroInfo;
    private ChainEntry heroDetail;
    private SlotHandler statPanel;
    /**
     * True only after the bag-mode constructor. It hides the tab bar, always paints the equipment
     * page, and skips the page and session handling in handleInput.
     */
    public boolean inBagMode;

    /**
     * Cursor over display slots 0 to 11. Column is selectedSlot / 6 and row is selectedSlot % 6,
     * so slot 8 is column 1, row 2. It starts at 0.
     */
    private int selectedSlot;
    /**
     * Twelve labels indexed by display slot. paint draws one under the cursor when the slot is
     * empty, and always for slot 11.
     */
    public static final String[] SLOT_NAMES = {
            "\u5934\u90e8", "\u9888\u90e8", "\u76d4\u7532",
            "\u8170\u5e26", "\u6b66\u5668", "\u9774\u5b50",
            "\u624b\u5957", "\u5b9d\u7269", "\u6212\u6307",
            "\u6212\u6307", "\u76fe\u724c", "\u62a4\u7b26"
    };

    /**
     * Array passed to ScreenPainter.loadPages each time the tab pages are rebuilt.
     */
    public static final byte[] KEY_CODES = {21, 18, 19};

    /**
     * While true, paint draws only the wait bar and handleInput returns at once in server mode.
     * Fields that are still null are therefore never touched.
     */
    private boolean loading;
    private boolean showingTip;
    private MessageBox tipBox;
    private MessageBox messageBox;
    private boolean showingMessage;
    /**
     * True when keys move the slot cursor. False when keys go to the tab and page logic in
     * handleInput.
     */
    private boolean browsing;
    /**
     * Shared channel handler. Requests are sent through it, and update() polls its flags for the
     * replies.
     */
    private ServerMessage session = MessageRouter.getChannelHandler();
    private SkillPointScreen effectPanel;
    private int sceneId;
    private byte sceneType;
    private SkillScreen subPanel;

    private int baseX = 10;
    private int baseY = 36;
    /**
     * Set false when an error or OK tip is opened. That hides the tab bar, and paint then draws
     * the boxes in its final block.
     */
    private boolean panelOpen = true;

    /**
     * Server-driven mode. It sends a selection request with page argument 2 and stays in loading
     * until update() sees the reply.
     */
    public EquipmentScreen(int sceneId, byte sceneType, boolean needPages) {
        this.sceneId = sceneId;
        this.sceneType = sceneType;
        inBagMode = false;

        if (needPages) {
            ScreenPainter.loadPages(KEY_CODES);
        }

        // Cleared before the send, so a status left over from an earlier request is not taken as
        // this reply.
        session.hasStatus = false;
        session.sendSelect(sceneId, sceneType, (byte) 2);
        loading = true;
        showingTip = false;
        browsing = false;
        // Clears the group handler's reference. The bag-mode constructor sets the same field to
        // this instance.
        MessageRouter.getGroupHandler().equipmentScreen = null;
    }

    /**
     * Bag mode needs no request. browsing starts true, so the first keys move the cursor. The
     * model is built from the local player's profile and mount.
     */
    public EquipmentScreen(Settings bag, StatRecord stats, ChainEntry info) {
        itemStore = bag;
        heroInfo = stats;
        heroDetail = info;
        inBagMode = true;
        loading = false;
        showingTip = false;
        browsing = true;

        statPanel = new SlotHandler();
        Hero2 player = GameWorld.getInstance().getPlayer();
        statPanel.setup(player.getProfile().camp, player.getProfile().profession,
                player.getProfile().gender, player.getProfile().appearance);

        HeroLook mount = player.getMount();
        statPanel.setMount(mount);

        MessageRouter.getGroupHandler().equipmentScreen = this;
    }

    @Override
    public void paint(Graphics g) {
        int x;
        int y;
        int w;
        int h;

        // The tab bar appears only in server mode, once data has loaded and while no error tip has
        // closed the panel. !browsing is passed as the tab highlight argument.
        if (!inBagMode && !loading && panelOpen) {
            ScreenPainter.drawTabBar(g, !browsing);
        }

        if (loading) {
            ScreenPainter.drawWaitBarLeft(g);
            return;
        }

        // Equivalent to inBagMode || page 0. Bag mode always paints the equipment page, whatever
        // the page index is.
        if ((ScreenPainter.getPageIndex() == 0 && !inBagMode) || inBagMode) {
            // In server mode heroDetail stays null until a mode-2 status arrives, so only the
            // boxes are drawn before then.
            if (heroDetail != null) {
                Painter.fillRect(g, 7, 23, 226, 28, 1646621);
                ScreenPainter.drawRoundFrame(g, 7, 50, 226, 235);
                ScreenPainter.drawStartHint(g);

                Painter.drawText(g, heroInfo.name, baseX, baseY - FontMetrics.lineHeight / 2, 20, Unit.tierColor(heroInfo.specialization));
                UiAssets.drawMenuIcon1(g, heroInfo.classId, 120, 30, 20);

                if (heroInfo.typeA > 0) {
                    UiAssets.drawSelectTile(g, heroInfo.typeA, 149, 29, 20);
                } else {
                    UiAssets.drawMenuIcon2(g, heroInfo.specialization, 155, 30, 20);
                }

                // drawNumber returns the x just past the digits, so the following character sits
                // one pixel after the level.
                x = ScreenPainter.drawNumber(g, 0, heroInfo.level, 201, 33);
                UiAssets.drawFontChar(g, 18, x + 1, 31);

                Painter.fillRect(g, 55, 68, 130, 71, 1645849);
                Painter.drawRect(g, 55, 68, 130, 71, 7829367);

                statPanel.draw(g, 120, 127);

                // In server mode itemStore is heroDetail.data after a mode-2 reply, so both
                // branches read the same object there.
                UiAssets.drawPanel(g,
                        inBagMode ? itemStore.flag : heroDetail.data.flag,
                        inBagMode ? itemStore.version : heroDetail.data.version,
                        182, 116);

                Painter.fillRect(g, 56, 149, 130, 123, 1645849);
                Painter.drawRect(g, 56, 149, 130, 123, 7829367);

                UiAssets.drawFontChar(g, 12, 68, 155);
                ScreenPainter.drawNumberPair(g, 0, heroDetail.valueB, heroDetail.valueC, 111, 157);

                UiAssets.drawFontChar(g, 8, 68, 173);
                ScreenPainter.drawNumber(g, 0, heroDetail.valueD, 111, 175);

                UiAssets.drawFontChar(g, 13, 68, 191);
                ScreenPainter.drawNumber(g, 0, heroDetail.valueE, 111, 193);

                UiAssets.drawFontChar(g, 9, 68, 208);
                x = ScreenPainter.drawNumber(g, 0, heroDetail.flagF, 111, 210);
                UiAssets.drawDigitShifted(g, 0, x, 210);

                UiAssets.drawFontChar(g, 5, 68, 234);
                ScreenPainter.drawNumberRtl(g, 0, heroDetail.attrG, 120, 236);

                UiAssets.drawFontChar(g, 3, 124, 234);
                ScreenPainter.drawNumberRtl(g, 0, heroDetail.attrH, 172, 236);

                UiAssets.drawFontChar(g, 2, 68, 251);
                ScreenPainter.drawNumberRtl(g, 0, heroDetail.attrI, 120, 253);

                UiAssets.drawFontChar(g, 4, 124, 251);
                ScreenPainter.drawNumberRtl(g, 0, heroDetail.attrJ, 172, 253);

                // Two columns at x 13 and 193, and six rows at y 60 plus row × 35. The cell for
                // display slot col*6+row is col 1, row 2 → slot 8 at (193, 130).
                for (int col = 0; col < 2; col++) {
                    x = 13 + col * 180;
                    for (int row = 0; row < 6; row++) {
                        y = 60 + row * 35;
                        // Frame variant 5 goes on the top row, 7 on the bottom row and 6 on the
                        // rows between, so the column reads as one strip.
                        byte frameType = 1;

                        if (row == 0) {
                            frameType = 0;
                        } else if (row == 5) {
                            frameType = 2;
                        }

                        UiAssets.getItemsBox().draw(g, x, y, frameType + 5);
                        UiAssets.getItemsBox().draw(g, x + 4, y + 5, 8);

                        int slot = col * 6 + row;

                        if ((slot = col * 6 + row) != -1) {
                            // The slot's shadow frame is drawn before the item, so an empty slot
                            // still shows its outline.
                            UiAssets.getEquipShadow().draw(g, x + 17, y + 18, slot, 3);
                        }

                        Item2 item = getItemAt(col * 6 + row);
                        if (item != null) {
                            item.draw(g, x + 17, y + 18, true);
                        }

                        if (browsing && selectedSlot == col * 6 + row) {
                            Item2.drawSlot(g, x + 4, y + 5);
                        }
                    }
                }

                // Recomputes the selected cell's origin from the same grid formula. For slot 7: w
                // = 193 and h = 95, so the label goes at (210, 131) below the cell.
                if (browsing) {
                    w = 13 + 180 * (selectedSlot / 6);
                    h = 60 + selectedSlot % 6 * 35;
                    Item2 cursorItem = getItemAt(selectedSlot);
                    // An occupied slot shows the item name, coloured by the item's getWeaponSlot
                    // value. Empty slots and slot 11 show the slot label in white.
                    if (cursorItem != null && selectedSlot != 11) {
                        LabelItem lbl = new LabelItem(cursorItem.getName(), w + 17, h + 36, cursorItem.getWeaponSlot(), 204);
                        lbl.draw(g);
                    } else {
                        LabelItem lbl = new LabelItem(SLOT_NAMES[selectedSlot], w + 17, h + 36, 16777215, 204);
                        lbl.draw(g);
                    }
                }
            }

            if (showingTip) {
                tipBox.draw(g);
            }

            if (showingMessage) {
                messageBox.draw(g);
            }
        } else if (ScreenPainter.getPageIndex() == 1 && !inBagMode) {
            if (effectPanel != null) {
                effectPanel.render(g);
            }

            if (showingTip) {
                tipBox.draw(g);
            }

            if (showingMessage) {
                messageBox.draw(g);
            }
        } else if (ScreenPainter.getPageIndex() == 2 && !inBagMode) {
            if (subPanel != null) {
                subPanel.render(g);
            }

            if (showingTip) {
                tipBox.draw(g);
            }

            if (showingMessage) {
                messageBox.draw(g);
            }
        }

        // With the panel closed, the boxes are also drawn last, after any page content.
        if (!panelOpen) {
            if (showingTip) {
                tipBox.draw(g);
            }

            if (showingMessage) {
                messageBox.draw(g);
            }
        }
    }

    public Settings getItemStore() {
        return itemStore;
    }

    public ChainEntry getHeroDetail() {
        return heroDetail;
    }

    /**
     * Maps display slots 0 to 11 to the store's own slot ids, which do not follow the display
     * order. Any other index returns null. itemStore must be set before this is called.
     */
    public Item2 getItemAt(int slot) {
        Settings bag = itemStore;
        switch (slot) {
            case 0:
                return bag.getSlot((byte) 5);
            case 1:
                return bag.getSlot((byte) 11);
            case 2:
                return bag.getSlot((byte) 4);
            case 3:
                return bag.getSlot((byte) 6);
            case 4:
                // the weapon slot falls back to the second weapon type
                Item2 eq = bag.getSlot((byte) 1);
                if (eq != null) {
                    return eq;
                }
                // Used only when slot id 1 is empty. Slot id 2 may also be empty, giving null.
                return bag.getSlot((byte) 2);
            case 5:
                return bag.getSlot((byte) 8);
            case 6:
                return bag.getSlot((byte) 7);
            case 7:
                return bag.getSlot((byte) 12);
            case 8:
                return bag.getSlot((byte) 9);
            case 9:
                return bag.getSlot((byte) 10);
            case 10:
                return bag.getSlot((byte) 3);
            case 11:
                return bag.getSlot((byte) 13);
            default:
                return null;
        }
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    /**
     * Does work only while loading. In one call it can handle both a word reply and a status
     * reply. Once loaded, it advances the model animation each call.
     */
    @Override
    public void update() {
        if (loading) {
            if (session.hasWordFlag) {
                session.hasWordFlag = false;

                // flagX 0 means an OK tip: it closes the panel and pauses the battle. flagX 1 or 2
                // opens an arrow message and resets the tabs to page 0. Any other value only ends
                // loading.
                if (session.flagX == 0) {
                    tipBox = new MessageBox();
                    tipBox.setOkMessage(session.wordA);
                    showingTip = true;
                    panelOpen = false;
                    BattleState.getInstance().pauseBattle();
                } else if (session.flagX == 1 || session.flagX == 2) {
                    messageBox = new MessageBox();
                    messageBox.setArrowMessage(session.wordA);
                    showingMessage = true;
                    panelOpen = true;
                    ScreenPainter.loadPages(KEY_CODES);
                    ScreenPainter.setPageIndex(0);
                }

                loading = false;
            }

            if (session.hasStatus) {
                session.hasStatus = false;
                byte rc = session.subType;

                // subType 0 is success. Any other value shows session.message in an OK tip and
                // closes the panel.
                if (rc == 0) {
                    ScreenPainter.loadPages(KEY_CODES);

                    switch (session.mode) {
                        // Mode 1 builds a separate Hero2 from the session's map info and view. It
                        // creates both page panels with initial states 102 and 101, which
                        // handleInput later checks, and switches to page 1.
                        case 1:
                            Hero2 h1 = new Hero2();
                            h1.setProfile(session.secondaryMapInfo);
                            h1.setView(session.layer);
                            Animation a = new Animation(h1);
                            effectPanel = new SkillPointScreen(h1, a, false, (byte) 102, session.itemSlots, session.slotCount, session.tag);
                            subPanel = new SkillScreen((byte) 0, (byte) 101, false, session.skillGrid, h1);
                            ScreenPainter.loadPages(KEY_CODES);
                            ScreenPainter.setPageIndex(1);
                            break;

                        // Mode 2 takes the equipment, stats and model data from battleInfo. This
                        // is what makes heroDetail and statPanel non-null in server mode.
                        case 2:
                            heroDetail = session.battleInfo;
                            itemStore = heroDetail.data;
                            heroInfo = heroDetail.result.statD;
                            statPanel = new SlotHandler();
                            statPanel.setup(heroInfo.classId, heroInfo.specialization, heroInfo.flagE, heroDetail.result.typeE);
                            statPanel.setMount(heroDetail.result.detailF);
                            break;
                    }
                } else {
                    tipBox = new MessageBox();
                    tipBox.setOkMessage(session.message);
                    showingTip = true;
                    panelOpen = false;
                    BattleState.getInstance().pauseBattle();
                }

                loading = false;
                // A status reply always hides the message box, even on success.
                showingMessage = false;
            }
        }

        // statPanel is null in server mode until a mode-2 reply, so the animation waits for it.
        if (!loading && statPanel != null) {
            statPanel.nextFrame();
        }
    }

    @Override
    public KeyResult handleInput(int keyCode) {
        if (!inBagMode) {
            if (loading) {
                return new KeyResult(2);
            }

            // With a tip showing and no browsing, only key 22 escapes, returning KeyResult(1).
            // Every other key is swallowed.
            if (showingTip && !browsing) {
                if (keyCode == 22) {
                    return new KeyResult(1);
                }
                return new KeyResult(2);
            }

            // A message result of code 1 closes the box. Code 0 closes it when flagX is 1. When
            // flagX is 2, it switches to page 1 and requests that page, passing index 1 as the
            // page argument.
            if (showingMessage && !browsing) {
                KeyResult rc = messageBox.handleKey2(keyCode);

                if (rc.code == 1) {
                    showingMessage = false;
                    return rc;
                }

                if (rc.code == 0) {
                    if (session.flagX == 1) {
                        showingMessage = false;
                        return rc;
                    }

                    if (session.flagX == 2) {
                        ScreenPainter.loadPages(KEY_CODES);
                        ScreenPainter.setPageIndex(1);
                        // Cleared before the request, for the same reason as in the constructor.
                        session.hasStatus = false;
                        session.sendSelect(sceneId, sceneType, ScreenPainter.getPageIndex());
                        loading = true;
                        BattleState.getInstance().pauseBattle();
                        return new KeyResult(2);
                    }

                    return new KeyResult(2);
                }

                return new KeyResult(2);
            }

            if (!browsing) {
                byte pageIdx = ScreenPainter.getPageIndex();

                if (pageIdx == 0) {
                    // On page 0, keys 1, 5 and 21 hand the keys over to the slot cursor.
                    if (keyCode == 1 || keyCode == 5 || keyCode == 21) {
                        browsing = true;
                        return new KeyResult(2);
                    }

                    if (keyCode == 2) {
                        ScreenPainter.handlePageCommand(keyCode);

                        // The page panels are built only once. A request goes out only while
                        // effectPanel is still null.
                        if (effectPanel == null) {
                            loading = true;
                            // hasWordFlag is cleared before sending, so update() reacts only to
                            // the new reply.
                            session.hasWordFlag = false;
                            session.sendCommandInt(sceneType, (byte) 0, sceneId);
                            BattleState.getInstance().pauseBattle();
                        }
                    } else if (keyCode == 22) {
                        return new KeyResult(1);
                    }
                } else if (pageIdx == 1) {
                    // Keys 11 and 12 always go to effectPanel. Keys 22, 2 and 0 act on the tabs
                    // only while the panel is in state 102. Otherwise it receives them too.
                    if (effectPanel != null) {
                        if (keyCode == 22 && effectPanel.getState() == 102) {
                            return new KeyResult(1);
                        }

                        if (keyCode != 11 && keyCode != 12) {
                            if (keyCode == 2 && effectPanel.getState() == 102) {
                                ScreenPainter.handlePageCommand(keyCode);

                                if (subPanel == null) {
                                    loading = true;
                                    session.hasStatus = false;
                                    // Requests the page index as updated by handlePageCommand,
                                    // plus one. This happens only if subPanel has not been built.
                                    session.sendSelect(sceneId, sceneType, (byte) (ScreenPainter.getPageIndex() + 1));
                                }
                            } else if (keyCode == 0 && effectPanel.getState() == 102) {
                                ScreenPainter.handlePageCommand(keyCode);
                                panelOpen = true;
                            } else {
                                effectPanel.onKey(keyCode);
                            }
                        } else {
                            effectPanel.onKey(keyCode);
                        }
                    }
                } else if (pageIdx == 2 && subPanel != null) {
                    // State 101 is the state subPanel was built with. In that state, key 22
                    // returns KeyResult(1) and key 0 changes tab. In states 12, 13 and 14, key 22
                    // is forwarded and swallowed.
                    if (keyCode == 22) {
                        if (subPanel.getState() == 101) {
                            return new KeyResult(1);
                        }

                        if (subPanel.getState() == 12 || subPanel.getState() == 14 || subPanel.getState() == 13) {
                            subPanel.onKey(keyCode);
                            return new KeyResult(2);
                        }
                    } else if (keyCode == 0) {
                        if (subPanel.getState() == 101) {
                            ScreenPainter.handlePageCommand(keyCode);
                        } else {
                            subPanel.onKey(keyCode);
                        }
                    } else if (subPanel.getState() == 14) {
                        if (keyCode == 21 || keyCode == 5 || keyCode == 22 || keyCode == 3 || keyCode == 1) {
                            subPanel.onKey(keyCode);
                        }
                    } else {
                        subPanel.onKey(keyCode);
                    }
                }
            }
        }

        // While a tip is open, it takes every key. When the tip closes, its result is returned
        // only if heroDetail is null. Otherwise the call ends with KeyResult(2).
        if ((inBagMode || (!inBagMode && browsing)) && !loading) {
            if (showingTip) {
                KeyResult rc2 = tipBox.handleKey2(keyCode);

                if (rc2.code == 1) {
                    showingTip = false;

                    if (heroDetail == null) {
                        return rc2;
                    }
                }
            } else if (keyCode == 22) {
                browsing = false;
            } else if (keyCode == 3 && selectedSlot % 6 == 0) {
                browsing = false;
            } else if (keyCode == 21 || keyCode == 5) {
                // Slot 11 never opens a description. The item text is built with the store's suit
                // and the slot type adjusted by mapSlotType.
                if (selectedSlot != 11 && itemStore != null) {
                    Item2 cursorItem = getItemAt(selectedSlot);

                    if (cursorItem != null) {
                        ItemData itemData = cursorItem.data;
                        StringBuffer buf = itemData.describeFull(itemStore.getSuit(), mapSlotType(cursorItem.getSlot()), false);
                        tipBox = new MessageBox();
                        tipBox.setMessageWithStyle(buf.toString(), (byte) 1);
                        showingTip = true;
                    }
                }
            } else {
                moveCursor(keyCode);
            }
        }

        return new KeyResult(2);
    }

    // ring and shield slots override the item's own slot type
    public byte mapSlotType(byte slotType) {
        // Traced: selectedSlot 8 gives 9, and 9 gives 10. Slot 10 keeps type 1 and turns any other
        // type into 3. All other slots return the item's own type.
        if (selectedSlot == 8) {
            slotType = 9;
        } else if (selectedSlot == 9) {
            slotType = 10;
        }

        if (selectedSlot == 10) {
            if (slotType == 1) {
                return slotType;
            }
            slotType = 3;
        }

        return slotType;
    }

    /**
     * Directions 0 and 2 switch to column 0 and 1 on the same row. Direction 3 moves one row up
     * and 1 one row down. Moves past an edge are ignored. Example: slot 7 with dir 0 gives 1, then
     * dir 3 gives 0, and a further 3 stays at 0.
     */
    public void moveCursor(int dir) {
        if (dir == 0) {
            if (selectedSlot >= 6) {
                selectedSlot -= 6;
            }
        } else if (dir == 2) {
            if (selectedSlot < 6) {
                selectedSlot += 6;
            }
        } else if (dir == 3) {
            if (selectedSlot % 6 > 0) {
                selectedSlot--;
            }
        } else if (dir == 1) {
            if (selectedSlot % 6 < 5) {
                selectedSlot++;
            }
        }
    }

    public void setBrowsing(boolean val) {
        browsing = val;
    }

    @Override
    public void tick() {
        Hero2 player = GameWorld.getInstance().getPlayer();
        statPanel.setup(player.getProfile().camp, player.getProfile().profession,
                player.getProfile().gender, player.getProfile().appearance);
        HeroLook mount = MessageRouter.getGroupHandler().getMount();
        statPanel.setMount(mount);
    }
}

/*
 * Runs the auto-fight setup screen, where the player assigns a skill to each of five slots,
 * confirms, and sends the choice to the server, which replies with a result code. onEnter copies
 * the slots from the player profile, sends message 55 and waits in state 100 behind a pushed help
 * screen until update sees the reply flag. In state 101 onKey moves a cursor over the slots and an
 * extra info row. State 107 shows a scrolling picker of learned skills that fit the chosen slot.
 * After confirmation, update reads the reply and either installs the skills on the player or shows
 * an error.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AutoFightScreen extends Screen implements AssetTypes {
    /**
     * Player captured in onEnter; update and the option filter read its profile, so onEnter must
     * run before either.
     */
    private Hero2 player;
    /**
     * Labels for the five slots, parallel to skillIds; refreshed in onEnter and whenever a picker
     * choice is made.
     */
    private String[] skillNames = new String[5];
    /**
     * Skill id per slot, with 0 meaning empty (the plain attack for slots 0 and 1); only entries
     * above 0 are sent to the server.
     */
    private short[] skillIds = new short[5];
    /**
     * Despite the name, true while the confirmation dialog from the alternate MessageBox instance
     * is open; keys then go to that dialog.
     */
    private boolean selectingSkill;
    /**
     * Set once the slot list has been sent; update clears it when the server reply flag arrives.
     * While set, keys in state 101 do nothing.
     */
    private boolean autoPending;
    private boolean showingError;
    /**
     * Picker entries for the current slot: entry 0 is always -1 for the plain attack or empty
     * choice, and the rest encode skill-table row*10+column.
     */
    private byte[] skillOptions;
    /**
     * Absolute index into skillOptions of the highlighted picker row, not an index relative to the
     * visible window.
     */
    private byte optionIndex;
    /**
     * Index of the first skillOptions entry shown in the picker window.
     */
    private byte scrollOffset;
    /**
     * Picker rows that fit in the window; computed only on the first onEnter and then kept for
     * later entries.
     */
    private byte visibleRows;
    private int listX;
    private int listY;
    private int listWidth;
    private int rowHeight;
    private boolean detailShowing;
    private Rect panel;
    private Image titleImage;
    /**
     * Cursor on the main panel: 0 to 4 are skill slots, and 5 is the info row below the divider
     * line.
     */
    private byte slotIndex;
    /**
     * Width of the right-hand label column: four characters plus two bracket glyphs plus 6 pixels;
     * slot names are centred inside it.
     */
    private int labelWidth;
    private byte bracketWidth;
    private MessageBox detailDialog;
    /**
     * Small skill icons, indexed by the same row*10+column code stored in skillOptions, so a
     * picker entry indexes them directly.
     */
    private Image[] skillIcons;

    @Override
    public void pop() {
        // Clears the busy flag that onEnter set, so the rest of the game is no longer held busy
        // once the screen leaves.
        super.pop();
        GameStateManager.getInstance().setBusy(false);
    }

    @Override
    public void update() {
        // State 100 waits for the reply to message 55; when the handler raises hasTitle, the flag
        // is consumed and the help screen pushed in onEnter is popped.
        if (this.state == 100 && MessageRouter.getChannelHandler().hasTitle) {
            MessageRouter.getChannelHandler().hasTitle = false;
            ScreenManager.getInstance().pop();
            this.state = 101;
        }
        // State 106 is set by onKey after popping the info dialog; moving to 101 here lets the
        // next key act on the slot list.
        if (this.state == 106) {
            this.state = 101;
        }
        // hasList is cleared just before the slot list is sent in onKey, so this only fires on a
        // reply that arrives after the send.
        if (this.state == 101 && this.autoPending && MessageRouter.getChannelHandler().hasList) {
            this.autoPending = false;
            MessageRouter.getChannelHandler().hasList = false;
            byte resultCode = MessageRouter.getChannelHandler().typeAd;
            switch (resultCode) {
                case 0:
                    // Result 0 means accepted. The slot choices are turned into skill data for the
                    // player's behaviour and saved to the profile.
                    this.player.setAutoFight(true);
                    ChatManager.getInstance().addMessage("自动挂机已开启");
                    BattleState.getInstance().reset();
                    AutoFightScreen autoFightScreen = this;
                    SkillManager skillManager = SkillManager.getInstance();
                    ActorInfo[] partyMembers = autoFightScreen.player.getProfile().abilities;
                    byte[] partySlots = autoFightScreen.player.getProfile().flags;
                    // index 0 is left for the plain attack, slots start at 1
                    ActorInfo[] skillDataArr = new ActorInfo[6];
                    // For each non-empty slot, the profile's own ability entry is used first. The
                    // search looks for the flags entry equal to the slot number and takes the
                    // abilities entry at the same position; e.g. flags {2,0} and slot 0 pick
                    // abilities[1]. Otherwise the skill manager looks the id up.
                    for (int i3 = 0; i3 < autoFightScreen.skillIds.length; i3++) {
                        if (autoFightScreen.skillIds[i3] > 0) {
                            ActorInfo skillData = null;
                            for (int i4 = 0; i4 < partySlots.length; i4++) {
                                if (i3 == partySlots[i4]) {
                                    skillData = partyMembers[i4];
                                    break;
                                }
                            }
                            if (skillData == null) {
                                skillData = skillManager.findSlotSkill(autoFightScreen.skillIds[i3]);
                            }
                            if (skillData != null) {
                                // Slot i lands at i+1; a slot whose data cannot be found stays
                                // null.
                                skillDataArr[i3 + 1] = skillData;
                            }
                        }
                    }
                    Hero2 player;
                    (player = GameWorld.getInstance().getPlayer()).getBehaviour().setSkills(skillDataArr);
                    AutoFightScreen autoFightScreen2 = this;
                    // Writes every slot back, including zeros, so slots cleared in the picker are
                    // also cleared in the profile.
                    for (int i5 = 0; i5 < autoFightScreen2.skillIds.length; i5++) {
                        autoFightScreen2.player.getProfile().setSkillSlot(i5, autoFightScreen2.skillIds[i5]);
                    }
                    return;
                default:
                    // Codes 1 to 3 each have a message; any other code leaves the buffer empty and
                    // shows an empty dialog. showingError routes later keys to that dialog.
                    StringBuffer stringBuffer = new StringBuffer();
                    switch (resultCode) {
                        case 1:
                            stringBuffer.append("设置的技能未学习");
                            break;
                        case 2:
                            stringBuffer.append("状态技能设置错误");
                            break;
                        case 3:
                            stringBuffer.append("当前地图禁止挂机。");
                            break;
                        default:
                            break;
                    }
                    MessageBox.getInstance().setOkMessage(stringBuffer.toString());
                    this.showingError = true;
                    return;
            }
        }
    }

    @Override
    public void onEnter() {
        // Marks the game busy until pop clears it.
        GameStateManager.getInstance().setBusy(true);
        this.player = GameWorld.getInstance().getPlayer();
        this.titleImage = UiAssets.loadUiImage("autoFight");
        AutoFightScreen autoFightScreen2 = this;
        Unit profile = autoFightScreen2.player.getProfile();
        int i;
        // Copies the profile slots. An empty slot is shown as the plain attack for slots 0 and 1
        // and as none for slots 2 to 4, matching the two label sets used by the picker.
        for (i = 0; i < autoFightScreen2.skillIds.length; i++) {
            if (profile.skillSlots[i] > 0) {
                autoFightScreen2.skillIds[i] = profile.skillSlots[i];
                // The slot id is mapped to a row of ResourceTable, whose names array supplies the
                // label.
                int i2 = ResourceTable.getInstance().indexOf(profile.skillSlots[i]);
                autoFightScreen2.skillNames[i] = ResourceTable.getInstance().names[i2];
            } else {
                autoFightScreen2.skillIds[i] = 0;
                if (i < 2) {
                    autoFightScreen2.skillNames[i] = "普通攻击";
                } else {
                    autoFightScreen2.skillNames[i] = "无";
                }
            }
        }
        this.panel = new Rect();
        // Panel height leaves room for seven text lines plus 90 pixels of fixed parts; the panel
        // is centred vertically with a 25-pixel margin on each side, e.g. a 240-wide screen gives
        // width 190.
        this.panel.height = 90 + 7 * FontMetrics.lineHeight;
        this.panel.x = 25;
        this.panel.y = (GameConfig.screenHeight - this.panel.height) / 2;
        this.panel.width = GameConfig.screenWidth - (this.panel.x << 1);
        this.optionIndex = 0;
        this.listX = this.panel.x + 6;
        this.listY = this.panel.y + 6;
        this.listWidth = this.panel.width - 12;
        this.rowHeight = FontMetrics.lineHeight + 4;
        if (this.visibleRows == 0) {
            // For example, a 12-pixel line height gives rowHeight 16 and 166/16 = 10 visible
            // picker rows.
            this.visibleRows = (byte) (166 / this.rowHeight);
        }
        this.bracketWidth = (byte) FontMetrics.font.charWidth('【');
        this.labelWidth = 4 * FontMetrics.charWidth + (this.bracketWidth << 1) + 6;
        UiAssets.resetAnim(0, 5, 1, 0);
        // Icons are loaded once for the 2×10 skill table; index i*10+i5 matches the picker's
        // option code, e.g. row 1 column 3 is icon 13.
        if (this.skillIcons == null) {
            this.skillIcons = new Image[20];
            ItemInfo[][] skillCellArr = SkillManager.getInstance().getTable();
            for (i = 0; i < 2; i++) {
                for (int i5 = 0; i5 < 10; i5++) {
                    this.skillIcons[i * 10 + i5] = UiAssets.loadIndexedImage("skill/small", skillCellArr[i][i5].getSecondValue());
                }
            }
        }
        this.drawStartHint();
        BasePacket connection = MessageRouter.getChannelHandler();
        NetMessage packet;
        (packet = new NetMessage()).setId(55);
        connection.writeTo(packet);
        // The help screen stays on the screen stack while state 100 lasts; render draws the stack
        // and update pops it.
        ScreenManager.getInstance().push(new HelpItem());
        this.state = 100;
    }

    /**
     * Puts the hint telling the player to press the left soft key to start auto fight on the hint
     * overlay, in the panel's bottom text area; called again each time the picker closes so it
     * replaces the picker hint.
     */
    private void drawStartHint() {
        StringBuffer stringBuffer;
        (stringBuffer = new StringBuffer()).append("按").append(GameConfig.leftSoftKeyLabel);
        stringBuffer.append("开始自动挂机");
        HintOverlay.getInstance().showSingle(stringBuffer.toString(), this.panel.x + 6, this.panel.y + 68 + 6 * FontMetrics.lineHeight, this.panel.width - 12, FontMetrics.lineHeight);
    }

    @Override
    public void onKey(int key) {
        KeyResult result;
        // Key 22 closes the info dialog pushed for slot 5. State 106 makes the state-101 block
        // below skip this key, and update returns the screen to 101.
        if (this.state == 103 && key == 22) {
            ScreenManager.getInstance().pop();
            this.state = 106;
        }
        if (this.state == 101) {
            // With any dialog flag set, keys go only to that dialog; while only autoPending is
            // set, keys are dropped until the reply arrives.
            if (this.selectingSkill || this.showingError || this.autoPending) {
                if (this.selectingSkill) {
                    // Code 0 is confirmation. The non-empty slots are packed into two parallel
                    // arrays of slot index and skill id; e.g. ids {0,201,0,305,0} give slots {1,3}
                    // and ids {201,305} with count 2.
                    if ((result = MessageBox.getAltInstance().handleKey2(key)).code == 0) {
                        int i = 0;
                        for (int i2 = 0; i2 < 5; i2++) {
                            if (this.skillIds[i2] > 0) {
                                i++;
                            }
                        }
                        byte[] array = new byte[i];
                        short[] array2 = new short[i];
                        int n = 0;
                        for (int n2 = 0; n2 < 5; n2++) {
                            if (this.skillIds[n2] > 0) {
                                array[n] = (byte) n2;
                                array2[n] = this.skillIds[n2];
                                n++;
                            }
                        }
                        MessageRouter.getChannelHandler().hasList = false;
                        MessageRouter.getChannelHandler().sendArrayData((byte) 0, (byte) n, array, array2);
                        this.selectingSkill = false;
                        this.autoPending = true;
                    } else if (result.code == 1) {
                        this.selectingSkill = false;
                    }
                } else {
                    if (this.showingError && (result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                        this.showingError = false;
                    }
                }
            } else {
                // Key 5 on a skill slot builds the picker list for that slot and enters state 107.
                if (key == 5) {
                    if (this.slotIndex < 5) {
                        byte slotIndex = this.slotIndex;
                        AutoFightScreen autoFightScreen = this;
                        this.optionIndex = (byte) (autoFightScreen.scrollOffset = (byte) 0);
                        SkillManager skillManager = SkillManager.getInstance();
                        ByteList byteList = new ByteList();
                        // Scans all 20 skills in the 2×10 table, keeping only learned ones (level
                        // above 0) that fit the slot category, have their equipment requirements
                        // met, and match a required weapon type.
                        for (int i3 = 0; i3 < 2; i3++) {
                            for (int i4 = 0; i4 < 10; i4++) {
                                ItemInfo skillData;
                                if ((skillData = skillManager.getSkill(i3, i4)).level > 0) {
                                    byte b = slotIndex;
                                    ItemInfo skillData2 = skillData;
                                    int i5 = ResourceTable.getInstance().indexOf(skillData2.id);
                                    byte b2 = ResourceTable.getInstance().flags[i5];
                                    // flags and grades come from the skill's ResourceTable row,
                                    // while stackable, flags, quality and id come from the learned
                                    // skill itself; each slot case combines them differently.
                                    byte b3 = ResourceTable.getInstance().grades[i5];
                                    // whether the skill fits the category of the selected slot
                                    boolean equipped = false;
                                    // Slot 0 takes grade-not-1 skills of stackable type 1, 2 or 6
                                    // with table flag 0 or 4. Table flag 3 qualifies only for id
                                    // 3003 at quality 1. Slot 1 takes grade 1, or flag 2, or the
                                    // remaining flag-3 cases, so these two slots split skill 3003
                                    // by quality. Slots 2 to 4 select by stackable type 3 or 5 and
                                    // the skill's own flags.
                                    switch (b + 1) {
                                        case 1:
                                            if (b3 != 1 && (skillData2.stackable == 1 || skillData2.stackable == 2 || skillData2.stackable == 6)) {
                                                equipped = b2 == 0 || b2 == 4 || (b2 == 3 && skillData2.id == 3003 && skillData2.quality == 1);
                                                break;
                                            }
                                            break;
                                        case 2:
                                            equipped = b3 == 1 || ((skillData2.stackable == 1 || skillData2.stackable == 2 || skillData2.stackable == 6) && (b2 == 2 || b2 == 3 && (skillData2.id != 3003 || skillData2.quality > 1)));
                                            break;
                                        case 3:
                                            if (skillData2.stackable == 3) {
                                                equipped = skillData2.flags == 4 || skillData2.flags == 3;
                                                break;
                                            }
                                            break;
                                        case 4:
                                            if (skillData2.stackable == 5) {
                                                equipped = skillData2.flags == 4;
                                                break;
                                            }
                                            break;
                                        case 5:
                                            if (skillData2.stackable == 3) {
                                                equipped = skillData2.flags == 2;
                                                break;
                                            } else if (skillData2.stackable == 5 && skillData2.flags != 4) {
                                                equipped = true;
                                                break;
                                            }
                                            break;
                                    }
                                    if (equipped) {
                                        ItemInfo skillData3 = skillData;
                                        boolean b5 = true;
                                        // A bindType 1 skill needs at least one of Settings slots
                                        // 1, 2 or 3 filled, and a skill whose slot field is 1
                                        // needs Settings slot 3 filled.
                                        if (skillData3.bindType == 1) {
                                            b5 = Settings.getInstance().getSlot((byte) 2) != null || Settings.getInstance().getSlot((byte) 3) != null || Settings.getInstance().getSlot((byte) 1) != null;
                                        }
                                        if (b5) {
                                            if (skillData.slot != 1 || Settings.getInstance().getSlot((byte) 3) != null) {
                                                int requirement = skillData.durability;
                                                // A positive durability is used as a weapon type
                                                // that must be equipped; 0 or less means no weapon
                                                // is needed.
                                                if (requirement > 0 ? Settings.getInstance().hasWeaponType(requirement) : true) {
                                                    // Stores the skill as row*10+column, the same code
                                                    // used to index skillIcons and
                                                    // SkillManager.getSkillAt.
                                                    byteList.add(new Byte((byte) (i3 * 10 + i4)));
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // the first entry (-1) stands for the plain attack / empty slot
                        autoFightScreen.skillOptions = new byte[byteList.size() + 1];
                        autoFightScreen.skillOptions[0] = -1;
                        for (int i6 = 1; i6 < autoFightScreen.skillOptions.length; i6++) {
                            Byte b7 = (Byte) byteList.get(i6 - 1);
                            autoFightScreen.skillOptions[i6] = b7.byteValue();
                        }
                        // The length is at least 1 because of the leading -1 entry, so the hint
                        // shown is the one about viewing skill details with the left soft key.
                        if (autoFightScreen.skillOptions.length > 0) {
                            StringBuffer stringBuffer;
                            (stringBuffer = new StringBuffer()).append("按").append(GameConfig.leftSoftKeyLabel);
                            stringBuffer.append("查看技能详情");
                            HintOverlay.getInstance().showSingle(stringBuffer.toString(), autoFightScreen.panel.x, autoFightScreen.panel.y + autoFightScreen.panel.height - 12, autoFightScreen.panel.width, FontMetrics.lineHeight);
                        } else {
                            StringBuffer stringBuffer;
                            (stringBuffer = new StringBuffer()).append("没有可供选择的技能");
                            HintOverlay.getInstance().showSingle(stringBuffer.toString(), autoFightScreen.panel.x, autoFightScreen.panel.y + autoFightScreen.panel.height - 2, autoFightScreen.panel.width, FontMetrics.lineHeight);
                        }
                        this.state = 107;
                    } else {
                        // Slot 5 is the info row; it shows the server's titleB text in a pushed
                        // dialog, and state 103 keeps the panel drawn beneath it.
                        if (this.slotIndex == 5) {
                            MessageBox.getInstance().setOkMessage(MessageRouter.getChannelHandler().titleB);
                            ScreenManager.getInstance().push(MessageBox.getInstance());
                            this.state = 103;
                        }
                    }
                } else {
                    if (key == 21) {
                        // Confirming needs hand state 1 from Settings; otherwise an error dialog
                        // tells the player a valid weapon must be equipped.
                        if (Settings.getInstance().getHandState() == 1) {
                            MessageBox.getAltInstance().setArrowMessage("确定按照该设置开启自动挂机吗?");
                            this.selectingSkill = true;
                        } else {
                            MessageBox.getInstance().setOkMessage("必须装备有效的武器，才可以开启自动挂机。");
                            this.showingError = true;
                        }
                    } else {
                        if (key == 22) {
                            this.pop();
                        } else {
                            if (key == 3) {
                                // Up and down clamp the cursor to 0..5 without wrapping.
                                if (this.slotIndex > 0) {
                                    --this.slotIndex;
                                }
                            } else {
                                if (key == 1) {
                                    if (this.slotIndex < 5) {
                                        ++this.slotIndex;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (this.state == 107) {
                if (this.detailShowing) {
                    if ((result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                        this.detailShowing = false;
                    }
                } else {
                    if (key == 5) {
                        // A code of 0 or more assigns that skill's id and name to the current
                        // slot; -1 clears the slot and restores the empty label for that slot.
                        if (this.skillOptions[this.optionIndex] >= 0) {
                            ItemInfo skillAt;
                            this.skillIds[this.slotIndex] = (skillAt = SkillManager.getInstance().getSkillAt(this.skillOptions[this.optionIndex])).id;
                            int i7 = ResourceTable.getInstance().indexOf(this.skillIds[this.slotIndex]);
                            this.skillNames[this.slotIndex] = ResourceTable.getInstance().names[i7];
                        } else {
                            if (this.slotIndex < 2) {
                                this.skillNames[this.slotIndex] = "普通攻击";
                            } else {
                                this.skillNames[this.slotIndex] = "未设置";
                            }
                            this.skillIds[this.slotIndex] = 0;
                        }
                        // Returning to 101 also restores the start hint that the picker hint
                        // replaced.
                        this.state = 101;
                        this.drawStartHint();
                    } else {
                        if (key == 21) {
                            if (this.skillOptions.length > 0) {
                                // Builds a markup detail text: the coloured name, the description,
                                // then the current level and its text if the skill has a level,
                                // then the next level's text, each part separated by /m.
                                if (this.skillOptions[this.optionIndex] >= 0) {
                                    this.detailShowing = true;
                                    StringBuffer stringBuffer = new StringBuffer();
                                    ItemInfo skillAt2 = SkillManager.getInstance().getSkillAt(this.skillOptions[this.optionIndex]);
                                    short id;
                                    int i8 = ResourceTable.getInstance().indexOf(id = skillAt2.id);
                                    stringBuffer.append(MarkupText.itemTextTag(1622538, ResourceTable.getInstance().names[i8]));
                                    stringBuffer.append('/').append('m').append(ResourceTable.getInstance().descriptions[i8]);
                                    stringBuffer.append('/').append('m');
                                    if (skillAt2.quality > 0) {
                                        stringBuffer.append("当前等级:");
                                        stringBuffer.append(skillAt2.quality);
                                        stringBuffer.append('\u7ea7');
                                        stringBuffer.append('/').append('m').append(skillAt2.title);
                                        stringBuffer.append('/').append('m');
                                    }
                                    stringBuffer.append("下一等级");
                                    stringBuffer.append('/').append('m').append(skillAt2.description);
                                    (this.detailDialog = MessageBox.getInstance()).layoutMessage(stringBuffer.toString(), (byte) 0, 16777215, (byte) 0);
                                } else {
                                    // The -1 entry only has detail text on slots 0 and 1, where it
                                    // stands for the plain attack; on other slots the key does
                                    // nothing.
                                    if (this.slotIndex < 2) {
                                        this.detailShowing = true;
                                        this.detailDialog = MessageBox.getInstance();
                                        StringBuffer stringBuffer2;
                                        (stringBuffer2 = new StringBuffer()).append(MarkupText.itemTextTag(1622538, "普通攻击"));
                                        stringBuffer2.append('/').append('m');
                                        stringBuffer2.append("最基本的攻击");
                                        stringBuffer2.append('/').append('m');
                                        this.detailDialog.layoutMessage(stringBuffer2.toString(), (byte) 0, 16777215, (byte) 0);
                                    }
                                }
                            } else {
                                this.state = 101;
                                this.drawStartHint();
                            }
                        } else {
                            if (key == 22) {
                                this.state = 101;
                                this.drawStartHint();
                            } else {
                                if (key == 3) {
                                    // Moving up keeps the cursor at least one row below the top of
                                    // the window while there is room above to scroll. Past the
                                    // first entry it wraps to the last; e.g. 12 options in 10 rows
                                    // give optionIndex 11 and scrollOffset 11-10+1 = 2, showing
                                    // entries 2 to 11.
                                    --this.optionIndex;
                                    if (this.scrollOffset > 0) {
                                        if (this.optionIndex < this.scrollOffset + 1) {
                                            --this.scrollOffset;
                                        }
                                    } else {
                                        if (this.optionIndex < this.scrollOffset) {
                                            this.optionIndex = (byte) (this.skillOptions.length - 1);
                                            if (this.scrollOffset + this.visibleRows < this.skillOptions.length) {
                                                this.scrollOffset = (byte) (this.optionIndex - this.visibleRows + 1);
                                            } else {
                                                this.scrollOffset = 0;
                                            }
                                        }
                                    }
                                } else {
                                    if (key == 1) {
                                        // While more entries lie below the window, the window
                                        // scrolls once the cursor passes the second-to-last
                                        // visible row; e.g. 10 rows at offset 0 scroll when the
                                        // index reaches 9. Once the window reaches the end, moving
                                        // past the last entry wraps to index 0 and offset 0.
                                        ++this.optionIndex;
                                        if (this.scrollOffset + this.visibleRows < this.skillOptions.length) {
                                            if (this.optionIndex > this.scrollOffset + this.visibleRows - 2) {
                                                ++this.scrollOffset;
                                            }
                                        } else {
                                            if (this.optionIndex == this.skillOptions.length) {
                                                this.optionIndex = (this.scrollOffset = 0);
                                            } else {
                                                if (this.optionIndex == this.scrollOffset + this.visibleRows) {
                                                    this.optionIndex = (this.scrollOffset = 0);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Runs after every key, whichever state handled it.
        TimedEventQueue.finishLast();
    }

    /**
     * Draws the main panel. Every label graphic is cut from the single titleImage by clipping to a
     * small rectangle and drawing the image shifted so the wanted region lands in the clip.
     */
    private void drawPanel(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        ScreenPainter.drawBorderedRect(graphics, this.panel.x, this.panel.y, this.panel.width, this.panel.height, 6311019, 255);
        ScreenPainter.drawBorderedRect(graphics, this.panel.x, this.panel.y, this.panel.width, 34, 1646621, 255);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        final int n2 = this.panel.y + 8 + 1;
        final int n3 = (GameConfig.screenWidth - this.titleImage.getWidth()) / 2;
        // The clip is 13 pixels high so only the top band of titleImage, the title, shows.
        graphics.setClip(n3, n2, this.titleImage.getWidth(), 13);
        graphics.drawImage(this.titleImage, n3, n2, 20);
        int n4 = this.panel.y + 20 + 10 + 7;
        int n5 = this.panel.x + 7;
        graphics.setClip(n5, n4, 75, 11);
        graphics.drawImage(this.titleImage, n5, n4 - 13, 20);
        n4 += 19;
        n5 += 7;
        for (int i = 0; i < this.skillNames.length; ++i) {
            // The highlighted row gets a filled bar, and its brackets move outwards by
            // UiAssets.animFlag so they pulse. The highlight is hidden while a dialog is open.
            if (this.slotIndex == i && !this.selectingSkill && !this.showingError) {
                graphics.setClip(this.panel.x + 6, n4, this.panel.width, FontMetrics.lineHeight);
                graphics.setColor(1646621);
                graphics.fillRect(this.panel.x + 6, n4, this.panel.width - 12, FontMetrics.font.getHeight());
                graphics.setColor(16777215);
                // Centres the name in the label column; its centre sits at panel.width -
                // labelWidth/2.
                final int n6 = this.panel.width - this.labelWidth + this.labelWidth / 2 - FontMetrics.font.stringWidth(this.skillNames[i]) / 2;
                graphics.drawChar('\u3010', n6 - (UiAssets.animFlag + this.bracketWidth), n4, 20);
                graphics.drawString(this.skillNames[i], n6, n4, 20);
                graphics.drawChar('\u3011', n6 + FontMetrics.font.stringWidth(this.skillNames[i]) + UiAssets.animFlag, n4, 20);
            }
            else {
                graphics.setClip(this.panel.width - this.labelWidth, n4, 200, FontMetrics.font.getHeight());
                graphics.setColor(16777215);
                final int n7 = this.panel.width - this.labelWidth + this.labelWidth / 2 - FontMetrics.font.stringWidth(this.skillNames[i]) / 2;
                graphics.drawChar('\u3010', n7 - this.bracketWidth, n4, 20);
                graphics.drawString(this.skillNames[i], n7, n4, 20);
                graphics.drawChar('\u3011', n7 + FontMetrics.font.stringWidth(this.skillNames[i]), n4, 20);
            }
            final int n8 = n4 + FontMetrics.lineHeight / 2 - 6;
            // Each slot's 48×11 caption comes from a grid in titleImage: slots 0 and 1 from the
            // band 24 pixels down (left and right halves), slots 2 and 3 from 35, slot 4 from 46
            // on the left; the info row below uses the right half at 46.
            if (i == 0) {
                graphics.setClip(n5, n8, 48, 11);
                graphics.drawImage(this.titleImage, n5, n8 - 24, 20);
            }
            else if (i == 1) {
                graphics.setClip(n5, n8, 48, 11);
                graphics.drawImage(this.titleImage, n5 - 48, n8 - 24, 20);
            }
            else if (i == 2) {
                graphics.setClip(n5, n8, 48, 11);
                graphics.drawImage(this.titleImage, n5, n8 - 35, 20);
            }
            else if (i == 3) {
                graphics.setClip(n5, n8, 48, 11);
                graphics.drawImage(this.titleImage, n5 - 48, n8 - 35, 20);
            }
            else if (i == 4) {
                graphics.setClip(n5, n8, 48, 11);
                graphics.drawImage(this.titleImage, n5, n8 - 46, 20);
            }
            n4 += FontMetrics.lineHeight;
        }
        n4 += 3;
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(2305320);
        graphics.drawLine(this.panel.x + 6, n4, this.panel.x + this.panel.width - 6, n4);
        n4 += 6;
        // Highlight for the info row (slotIndex 5) below the divider.
        if (this.slotIndex == 5 && !this.selectingSkill && !this.showingError) {
            graphics.setColor(1646621);
            graphics.fillRect(this.panel.x + 6, n4, this.panel.width - 12, FontMetrics.font.getHeight());
        }
        final int n9 = n4 + FontMetrics.lineHeight / 2 - 6;
        graphics.setClip(n5 + 20, n9, 48, 11);
        graphics.drawImage(this.titleImage, n5 + 20 - 48, n9 - 46, 20);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(16777215);
        Painter.resetClip(graphics);
        // Anchor 17 is MIDP's HCENTER|TOP, so the server's titleA text is centred on x 150.
        graphics.drawString(MessageRouter.getChannelHandler().titleA, 150, n4, 17);
        // bracket bounce animation, paused while a dialog is open
        if (!this.selectingSkill && !this.showingError) {
            // The phase counts frames; on reaching animCount the step sign flips, so animFlag
            // moves back and forth and the brackets swing in and out.
            UiAssets.animPhase += (byte) 1;
            if (UiAssets.animPhase == UiAssets.animCount) {
                UiAssets.animMode = (byte) (-UiAssets.animMode);
                UiAssets.animPhase = 0;
            }
            UiAssets.animFlag += UiAssets.animMode;
        }
        n4 += FontMetrics.lineHeight + 3;
        graphics.setClip(this.panel.x + 6, n4, this.panel.width - 12, FontMetrics.lineHeight);
        graphics.setColor(2305320);
        graphics.fillRect(this.panel.x + 6, n4, this.panel.width - 12, FontMetrics.lineHeight);
        HintOverlay.getInstance().paint(graphics);
    }

    @Override
    public void render(Graphics graphics) {
        if (this.state == 101) {
            this.drawPanel(graphics);
            UiAssets.drawStatusBarLeft(graphics);
        }
        if (this.state == 107) {
            Graphics graphics2 = graphics;
            AutoFightScreen autoFightScreen2 = this;
            final int n = 3285309;
            final int n2 = autoFightScreen2.panel.x;
            final int n3 = autoFightScreen2.panel.y;
            final int width = autoFightScreen2.panel.width;
            // The picker backdrop is one text line taller than the panel, with a filled bar near
            // its bottom holding the hint text.
            final int n4 = autoFightScreen2.panel.height + FontMetrics.lineHeight;
            ScreenPainter.fillTiledRect(graphics2, n2, n3, width, n4, n, 191);
            ScreenPainter.drawRoundFrame(graphics2, n2, n3, width, n4);
            graphics2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            graphics2.setColor(n);
            final int n5 = n3 + n4 - 12;
            graphics2.drawLine(n2 + 4, n5, n2 + width - 8, n5);
            graphics2.fillRect(n2 + 4, n5 - 1 - FontMetrics.lineHeight, width - 8, FontMetrics.lineHeight);
            graphics2.drawLine(n2 + 4, n5 - 1 - FontMetrics.lineHeight - 2, n2 + width - 8, n5 - 1 - FontMetrics.lineHeight - 2);
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            int n6 = 0;
            int n7 = 0;
            int n8 = 0;
            int n9 = 0;
            // Draws at most visibleRows entries, starting at scrollOffset; row i sits at listY +
            // i*(rowHeight+2).
            for (int i = 0; i < this.skillOptions.length && i < this.visibleRows; ++i) {
                ItemInfo skillCell = null;
                byte b = 0;
                Image secondValue = null;
                String s;
                if (this.skillOptions[i + this.scrollOffset] >= 0) {
                    skillCell = SkillManager.getInstance().getSkillAt(this.skillOptions[i + this.scrollOffset]);
                    final short id;
                    final int idIndex = ResourceTable.getInstance().indexOf(id = skillCell.id);
                    s = ResourceTable.getInstance().names[idIndex];
                    // Only real skills get an icon and level number; the -1 entry shows just its
                    // label.
                    secondValue = this.skillIcons[this.skillOptions[i + this.scrollOffset]];
                    b = skillCell.quality;
                }
                else {
                    if (this.slotIndex < 2) {
                        s = "普通攻击";
                    }
                    else {
                        s = "设置为空";
                    }
                }
                n6 = this.listX;
                n7 = this.listY + i * (this.rowHeight + 2);
                n8 = this.listWidth;
                n9 = this.rowHeight;
                // The highlighted row is compared in window coordinates and drawn one pixel larger
                // on every side.
                if (i == this.optionIndex - this.scrollOffset) {
                    graphics.setColor(7232632);
                    --n6;
                    --n7;
                    n8 += 2;
                    n9 += 2;
                }
                else {
                    graphics.setColor(1645849);
                }
                graphics.fillRect(n6, n7, n8, n9);
                graphics.setColor(9926807);
                graphics.drawRect(n6, n7, n8, n9);
                if (secondValue != null) {
                    UiAssets.drawBox(graphics, n6 + 2, n7 + n9 / 2 - 9, 18, 18, 0);
                    // Anchor 6 is VCENTER|LEFT, so the icon is vertically centred on the row
                    // inside its 18-pixel box.
                    graphics.drawImage(secondValue, n6 + 3, n7 + n9 / 2, 6);
                    ScreenPainter.drawNumber(graphics, 7, b, n6 + 19, n7 + n9 / 2 + 1);
                }
                graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                graphics.setColor(16777215);
                graphics.drawString(s, n6 + 35, n7 + n9 / 2 - FontMetrics.font.getBaselinePosition() / 2, 20);
            }
            if (this.skillOptions.length > 0) {
                HintOverlay.getInstance().paint(graphics);
            }
            if (this.detailShowing) {
                MessageBox.getInstance().draw(graphics);
            }
        }
        if (this.state == 100) {
            // While waiting for the reply, the screen stack, including the help screen pushed in
            // onEnter, is drawn.
            ScreenManager.getInstance().drawAll(graphics);
        }
        if (this.state == 103) {
            this.drawPanel(graphics);
            ScreenManager.getInstance().drawAll(graphics);
        }
        if (this.selectingSkill) {
            MessageBox.getAltInstance().draw(graphics);
        }
        if (this.showingError) {
            MessageBox.getInstance().draw(graphics);
        }
        if (this.autoPending) {
            ScreenPainter.drawWaitBarLeft(graphics);
        }
    }

    @Override
    public void apply(ResDownloadResult result) {
    }
}

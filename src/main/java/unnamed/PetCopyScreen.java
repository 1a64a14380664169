/*
 * Drives a multi-level popup menu built on one ButtonBar whose label set is swapped as the user
 * moves between levels, with the inherited state field saying which level's key handling applies.
 * onKey sends each pick to one of three places: a pushed child screen, a confirmation dialog, or a
 * network request. After each request it sets pendingConfirm, and update then polls the handler
 * flags (hasVersion, hasDone, hasExtra) to turn the reply into a chat line, a message box or a
 * mercenary change. render draws whichever MessageBox is open and a wait bar while a reply is
 * outstanding. The screen is a lazily created singleton, so label arrays and flags outlive each
 * visit, and onEnter must run before onKey or render because it creates menuController.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class PetCopyScreen extends Screen {

    // 根菜单
    private byte[] rootMenu = new byte[] { 0, 1, 90, 77, 4, 88 };
    /**
     * Labels for the mainState level. They are restored whenever the revive, member or guild level
     * is left with key 22, and by returnToMainMenu.
     */
    private byte[] backMenu = new byte[] { 28, 25, 31, 10, 11, 5 };
    /**
     * Labels for teamState, entered from root pick 1; leaving resetState with key 22 comes back
     * here and restores savedResetIndex.
     */
    private byte[] resetMenu = new byte[] { 18, 20, 21, 19, -42, 84 };
    /**
     * Labels for reviveState: pick 3 opens GuildScreen and picks 0 to 2 open a RelationScreen
     * given that index.
     */
    private byte[] recallMenu = new byte[] { 46, -23, -24, 29 };

    /**
     * Source table that buildPortraitBytes reads by fixed position to build the modeState menu.
     * The modeState switch matches on these label values rather than on positions, because the
     * built menu has 2, 4 or 6 entries and a position does not mean the same thing in each.
     */
    private final byte[] mercenaryLabels = new byte[] { 18, 80, 82, 83, 79, 19, 123, 21, -44 };
    /**
     * Labels for resetState: picks 0 and 1 open the alternate confirmation box, and pick 2 pushes
     * RelationScreen2.
     */
    private byte[] UNLOAD_LABELS = new byte[] { 85, 123, 90 };
    /**
     * Guild labels used when the mount handler's rank is 0; the guild branch of onKey maps its six
     * positions 0 to 5.
     */
    private byte[] dismissMenu = new byte[] { -11, 25, -9, 6, 103, 34 };

    /**
     * Guild labels used for any rank other than 0; five positions, with position 4 leading to
     * GuildMenuState(3), which is position 5 in dismissMenu.
     */
    private byte[] joinMenu = new byte[] { -11, 25, -9, 6, 34 };
    /**
     * Labels for memberState: pick 0 pushes a new TeamPanel, pick 1 the TeamScreen singleton.
     */
    private byte[] leaveMenu = new byte[] { -32, -34 };

    /**
     * The one bar shared by every level. It is created fresh in each onEnter, relabelled on every
     * level change and registered with GameStateManager as the popup.
     */
    private ButtonBar menuController;

    /**
     * Selection applied to the root bar in onEnter; resetSelection sets it to 0.
     */
    private byte menuIndex;

    /**
     * Selection remembered on leaving the root or main level for a sub-level, so key 22 can put
     * the cursor back on the entry that was picked.
     */
    private byte savedIndex;

    /**
     * teamState selection kept while inside resetState, restored when key 22 returns to teamState.
     */
    private byte savedResetIndex;

    /**
     * The resetState pick, remembered until the confirmation box answers: 0 sends message 34, and
     * 1 sends message 36 with the requested copy mode.
     */
    private byte selectedOption;

    /**
     * Mercenary choice 0 or 1, derived as label minus 82 and sent with message 56; update applies
     * it with setSex only when the reply code is 0.
     */
    private byte selectedMercIndex;

    /**
     * While true, every key goes to the primary MessageBox and render draws it; a key result of
     * code 1 clears it and the busy flag.
     */
    private boolean showMessage;

    /**
     * Set after each network request. While true, menu navigation in onKey is blocked and render
     * shows the wait bar; update clears it once the matching reply flag is seen.
     */
    private boolean pendingConfirm;

    /**
     * True while the alternate MessageBox asks to confirm a resetState choice. Answer code 0 sends
     * the request kept in selectedOption, and code 1 cancels.
     */
    private boolean awaitingResetConfirm;

    /**
     * These byte fields, down to guildState, are the values the inherited state takes, one per
     * label set: idle for rootMenu, main for backMenu, team for resetMenu, revive for recallMenu,
     * member for leaveMenu, mode for the built mercenary labels, reset for UNLOAD_LABELS and guild
     * for dismissMenu or joinMenu.
     */
    private byte idleState = 0;

    private byte mainState = 1;

    private byte teamState = 3;

    private byte reviveState = 9;

    private byte memberState = 10;

    private byte modeState = 4;

    private byte resetState = 5;

    private byte guildState = 6;

    /**
     * Created on the first getInstance call and reused after that, so every field above keeps its
     * value across visits.
     */
    private static PetCopyScreen instance;

    private PetCopyScreen() {
    }

    public static PetCopyScreen getInstance() {
        if (instance == null) {
            instance = new PetCopyScreen();
        }
        return instance;
    }

    /**
     * Polls for at most one reply per call and consumes it by clearing its flag together with
     * pendingConfirm. The reset and mode replies are read only in the first branch; the mercenary
     * reply is read in the else-if, so while the first condition holds the equip handler's
     * hasExtra is not checked.
     */
    public final void update() {
        byte modeResult;
        String quality;
        byte resultCode;
        // The literal 5 equals resetState. Both requests read here are sent from the resetState
        // confirmation, and onKey changes state only after it has returned early for the
        // confirmation box and for pendingConfirm.
        if (pendingConfirm && state == 5){
            // hasVersion is cleared just before message 34 is sent, so a true value here is the
            // reply to that request.
            if (MessageRouter.getPlayerHandler().hasVersion) {
                MessageRouter.getPlayerHandler().hasVersion = false;
                byte resetResult = MessageRouter.getPlayerHandler().versionKind;
                StringBuffer v = new StringBuffer();
                // versionKind 0 only clears the busy flag. Codes 1 to 3 pick the text for the OK
                // box, and any other nonzero code shows the box with whatever the buffer holds.
                if (resetResult == 0) {
                    GameStateManager.getInstance().setBusy(false);
                } else {
                    switch (resetResult) {
                        case 1 :
                            v.append("\u4f60\u4e0d\u80fd\u5728\u526f\u672c\u5185\u91cd\u7f6e\u526f\u672c.");
                            break;
                        case 2 :
                            v.append("\u4e0d\u662f\u961f\u957f,\u4e0d\u80fd\u91cd\u7f6e.");
                            break;
                        case 3 :
                            v.append("\u8fd8\u6709\u961f\u5458\u5728\u526f\u672c\u5185,\u4e0d\u80fd\u91cd\u7f6e.");
                            break;
                    }
                    MessageBox.getInstance().setOkMessage(v.toString());
                    showMessage = true;
                }
                // Returning here keeps the mode reply check below from running in the same call.
                pendingConfirm = false;
                return;
            }
            if (pendingConfirm && MessageRouter.getPlayerHandler().hasDone) {
                // A modeResult of 0 or below is taken as success. The new copy mode is then announced
                // in chat, coloured 65535 for tier 0 and 14024851 otherwise.
                if ((modeResult = MessageRouter.getPlayerHandler().versionCode) > 0) {
                    StringBuffer v = new StringBuffer();
                    switch (modeResult) {
                        case 1 :
                            v.append("\u4f60\u4e0d\u80fd\u5728\u526f\u672c\u5185\u8bbe\u7f6e\u526f\u672c\u6a21\u5f0f.");
                            break;
                        case 2 :
                            v.append("\u4e0d\u662f\u961f\u957f,\u4e0d\u80fd\u8bbe\u7f6e\u526f\u672c\u6a21\u5f0f.");
                            break;
                        case 3 :
                            v.append("\u8fd8\u6709\u961f\u5458\u5728\u526f\u672c\u5185,\u4e0d\u80fd\u8bbe\u7f6e\u526f\u672c\u6a21\u5f0f.");
                            break;
                    }
                    MessageBox.getInstance().setOkMessage(v.toString());
                    showMessage = true;
                } else {
                    StringBuffer v = new StringBuffer();
                    v.append("\u5f53\u524d\u526f\u672c\u6a21\u5f0f\u4e3a");
                    // The mode shown is read from the profile at the moment the reply is handled,
                    // not from the request that was sent.
                    quality = GameWorld.getInstance().getPlayer().getProfile().copyMode == 0
                              ? "\u666e\u901a"
                              : "\u82f1\u96c4";
                    v.append(MarkupText.itemTextTag((int)(GameWorld.getInstance().getPlayer().getProfile().copyMode == 0
                                                              ? 65535
                                                              : 14024851), quality));
                    ChatManager.getInstance().addMessage(v.toString());
                }
                // Clearing hasDone on both outcomes means a later mode reply is needed before this
                // branch runs again.
                MessageRouter.getPlayerHandler().hasDone = false;
                pendingConfirm = false;
                return;
            }
        } else if (pendingConfirm && MessageRouter.getEquipHandler().hasExtra) {
            // Code 0 is success. selectedMercIndex is stored with setSex, then index 0 halts the
            // hero while index 1 activates it and resets its movement. The labels are rebuilt so
            // the menu reflects the new value: picking label 82 stores 0, and buildPortraitBytes
            // then offers 83, while picking 83 stores 1 and offers 82.
            if ((resultCode = MessageRouter.getEquipHandler().extraCode) == 0) {
                Hero warrior = GameWorld.getInstance().getHero().getHeroData();
                warrior.setSex(selectedMercIndex);
                if (selectedMercIndex == 0) {
                    GameWorld.getInstance().getHero().halt();
                } else if (selectedMercIndex == 1) {
                    GameWorld.getInstance().getHero().setActive(true);
                    GameWorld.getInstance().getHero().getMovement().reset();
                }
                MessageRouter.getEquipHandler().hasExtra = false;
                byte[] portrait = buildPortraitBytes();
                menuController.setLabels(portrait);
            } else {
                // Codes 1 and 2 select the message text; the box is shown for any nonzero code.
                StringBuffer v = new StringBuffer();
                switch (resultCode) {
                    case 1 :
                        v.append("\u4f60\u5f53\u524d\u8fd8\u6ca1\u6709\u4f63\u5175.");
                        break;
                    case 2 :
                        v.append("\u4f60\u7684\u4f63\u5175\u5df2\u7ecf\u6b7b\u4ea1.");
                        break;
                }
                MessageBox.getInstance().setOkMessage(v.toString());
                showMessage = true;
            }
            // Runs after success and failure alike: the hero is removed by its object id,
            // waitingRespawn is cleared and refreshState is called.
            Mercenary piggyCopy = (Mercenary)GameWorld.getInstance().getHero();
            GameWorld.getInstance().removeObjectById((int)piggyCopy.getObjectId());
            piggyCopy.waitingRespawn = false;
            piggyCopy.refreshState();
            MessageRouter.getEquipHandler().hasExtra = false;
            pendingConfirm = false;
        }
    }

    /**
     * Each entry starts at the root level with a new bar, whatever level the previous visit ended
     * on.
     */
    public final void onEnter() {
        next = null;
        GameWorld.getInstance().getPlayer().cancelAttack();
        // Makes the last root entry match the current auto-fight flag, choosing 91 when it is on
        // and 88 when it is off.
        if (GameWorld.getInstance().getPlayer().isAutoFight()) {
            rootMenu[5] = 91;
        } else {
            rootMenu[5] = 88;
        }
        menuController = new ButtonBar((byte[])rootMenu, (int)rootMenu.length);
        menuController.reset();
        menuController.setSelected((byte)menuIndex);
        // The bar is registered as the popup only after its selection is set, so it is shown with
        // menuIndex already applied.
        menuController.startClose();
        GameStateManager.getInstance().setPopup(menuController);
        state = this.idleState;
    }

    /**
     * Input is handled only while the bar reports isIdle, and in this order: the OK box, the
     * confirmation box, the pendingConfirm block and then the current level. In every level key 22
     * steps back one level.
     */
    public final void onKey(int key) {
        KeyResult result;
        byte mountId;
        Object retire;
        if (menuController.isIdle()) {
            // Any key goes to the box while it is shown. TimedEventQueue.finishLast is called
            // whatever the result, and the level handlers are skipped.
            if (showMessage) {
                if ((result = MessageBox.getInstance().handleKey2(key)).code == 1) {
                    GameStateManager.getInstance().setBusy(false);
                    showMessage = false;
                }
                TimedEventQueue.finishLast();
                return;
            }
            if (awaitingResetConfirm){
                // Codes other than 0 and 1 leave the box open for the next key.
                if ((result = MessageBox.getAltInstance().handleKey2(key)).code == 0){
                    switch (selectedOption) {
                        case 0 :
                            // Clearing the flag before sending lets update treat the next true
                            // value as this request's reply.
                            MessageRouter.getPlayerHandler().hasVersion = false;
                            MessageRouter.getPlayerHandler().writeTo(new NetMessage(34));
                            break;
                        case 1 :
                            // Asks for the other copy mode: mode 0 requests 1, any other mode requests
                            // 0.
                            mountId = (byte)(GameWorld.getInstance().getPlayer().getProfile().copyMode == 0
                                             ? 1
                                             : 0);
                            MessageRouter.getPlayerHandler().hasDone = false;
                            NetMessage modeMsg = new NetMessage();
                            modeMsg.setId(36);
                            modeMsg.setKind(mountId);
                            MessageRouter.getPlayerHandler().writeTo(modeMsg);
                            break;
                    }
                    // Set for both choices; update reads the reply because state is still
                    // resetState.
                    pendingConfirm = true;
                    awaitingResetConfirm = false;
                } else if (result.code == 1){
                    GameStateManager.getInstance().setBusy(false);
                    awaitingResetConfirm = false;
                }
                TimedEventQueue.finishLast();
                return;
            }
            // While a reply is awaited, keys are dropped without reaching any level.
            if (pendingConfirm) {
                return;
            }
            if (state == idleState) {
                // At the root level keys are used only while the bar is active. Key 22 deactivates
                // it, pops this screen and starts the bar scrolling.
                if (menuController.isActive()) {
                    if (key == 22) {
                        menuController.setActive(false);
                        pop();
                        menuController.startScroll();
                        return;
                    }
                    // pick returns -1 when the key does not choose an entry, and then nothing else
                    // happens.
                    if ((mountId = menuController.pick((int)key)) != -1) {
                        switch (mountId) {
                            case 0 :
                                push((Screen)new AutoPathTaskScreen());
                                break;
                            case 1 :
                                // Saved so that key 22 in teamState can restore the cursor to this
                                // entry.
                                savedIndex = menuController.getSelected();
                                menuController.setLabels((byte[])resetMenu);
                                menuController.setSelected((byte)0);
                                state = teamState;
                                break;
                            case 2 :
                                push((Screen)new TaskDetailScreen());
                                break;
                            case 3 :
                                // The mercenary level needs a hero; without one an OK box is shown
                                // instead.
                                if (GameWorld.getInstance().getHero() == null) {
                                    MessageBox.getInstance().setOkMessage("\u4f60\u76ee\u524d\u6ca1\u6709\u4f63\u5175\u8ddf\u968f\uff01");
                                    showMessage = true;
                                    break;
                                }
                                savedIndex = menuController.getSelected();
                                // The labels are built from the hero's current data each time, so
                                // the menu length can differ between visits (2, 4 or 6 entries).
                                byte[] portrait = buildPortraitBytes();
                                menuController.setLabels(portrait);
                                menuController.setSelected((byte)0);
                                state = modeState;
                                break;
                            case 4 :
                                push((Screen)new BigMapScreen());
                                break;
                            case 5 :
                                // Toggles auto-fight. A dead player gets a chat line only. When
                                // auto-fight is on it is turned off: channel data is sent, the
                                // target is cleared, an auto mode from 0 to 3 becomes -1, and the
                                // root label is set back to 88. When it is off, AutoFightScreen is
                                // pushed.
                                Hero2 hero = GameWorld.getInstance().getPlayer();
                                if (hero.isDead()) {
                                    ChatManager.getInstance().addMessage("\u4f60\u5df2\u7ecf\u6b7b\u4ea1\uff0c\u4e0d\u80fd\u4f7f\u7528\u81ea\u52a8\u6302\u673a\u529f\u80fd");
                                } else if (hero.isAutoFight()) {
                                    MessageRouter.getChannelHandler().hasList = false;
                                    MessageRouter.getChannelHandler().sendArrayData((byte)1, (byte)0, null, null);
                                    hero.setAutoFight(false);
                                    hero.setTargetIndex((short)-1);
                                    // A movement state of 2 is left as it is; any other state is
                                    // set to 0.
                                    if (hero.getMovement().getState() != 2) {
                                        hero.getMovement().setState((byte)0);
                                    }
                                    switch (hero.getAutoMode()) {
                                        case 0 :
                                        case 1 :
                                        case 2 :
                                        case 3 :
                                            hero.setAutoMode((byte)-1);
                                            break;
                                    }
                                    ChatManager.getInstance().addMessage("\u81ea\u52a8\u6302\u673a\u5df2\u5173\u95ed");
                                    rootMenu[5] = 88;
                                } else {
                                    push((Screen)new AutoFightScreen());
                                }
                                break;
                        }
                        // phase is copied from state, so after a level change it holds the new
                        // level's value.
                        phase = state;
                        return;
                    }
                }
            } else if (state == mainState) {
                // Key 22 pops the screen, and the same key is still passed to pick afterwards.
                if (key == 22) {
                    pop();
                }
                if ((mountId = menuController.pick((int)key)) != -1) {
                    switch (mountId) {
                        case 0 :
                            push((Screen)new MainMenuScreen());
                            break;
                        case 1 :
                            push((Screen)ChannelScreen.getInstance());
                            break;
                        case 2 :
                            savedIndex = menuController.getSelected();
                            menuController.setLabels((byte[])recallMenu);
                            menuController.setSelected((byte)0);
                            state = reviveState;
                            break;
                        case 3 :
                            savedIndex = menuController.getSelected();
                            menuController.setLabels((byte[])leaveMenu);
                            menuController.setSelected((byte)0);
                            state = memberState;
                            break;
                        case 4 :
                            // Rank -1 stops here with an OK box. Otherwise guild data is
                            // requested, the label set is chosen by rank (0 gives dismissMenu,
                            // anything else gives joinMenu), state becomes guildState and
                            // CopyMainScreen is pushed over the menu.
                            if (MessageRouter.getMountHandler().rank == -1) {
                                MessageBox.getInstance().setOkMessage("\u672a\u52a0\u5165\u516c\u4f1a");
                                showMessage = true;
                                break;
                            }
                            savedIndex = menuController.getSelected();
                            MessageRouter.getMountHandler().requestData();
                            if (MessageRouter.getMountHandler().rank == 0) {
                                menuController.setLabels((byte[])dismissMenu);
                                menuController.setSelected((byte)0);
                            } else {
                                menuController.setLabels((byte[])joinMenu);
                                menuController.setSelected((byte)0);
                            }
                            state = guildState;
                            push((Screen)new CopyMainScreen());
                            break;
                        case 5 :
                            push((Screen)new SettingsScreen());
                            break;
                    }
                    phase = state;
                    return;
                }
            } else if (state == guildState) {
                // Back to the main level, with the cursor restored to the entry that opened the
                // guild level.
                if (key == 22) {
                    menuController.setLabels((byte[])backMenu);
                    menuController.setSelected((byte)savedIndex);
                    state = mainState;
                }
                if ((mountId = menuController.pick((int)key)) != -1) {
                    // Positions mean different things for rank 0 and other ranks because the two
                    // label sets differ. In the non-zero branch every case except 2 checks rank
                    // again for -1 before opening its screen.
                    if (MessageRouter.getMountHandler().rank == 0) {
                        switch (mountId) {
                            case 0 :
                                GameStateManager.getInstance().setBusy(true);
                                push((Screen)new GuildScreen2((byte)0));
                                break;
                            case 1 :
                                GameStateManager.getInstance().setBusy(true);
                                push((Screen)ChannelScreen.getInstance());
                                ChannelScreen.getInstance().selectChannel((byte)5);
                                break;
                            case 2 :
                                push((Screen)new GuildCreateScreen((byte)9));
                                break;
                            case 3 :
                                GameStateManager.getInstance().setBusy(true);
                                push((Screen)new GuildNoticeEditor());
                                break;
                            case 4 :
                                push((Screen)new GuildMenuState((byte)2));
                                break;
                            case 5 :
                                push((Screen)new GuildMenuState((byte)3));
                                break;
                        }
                    } else {
                        switch (mountId) {
                            case 0 :
                                if (MessageRouter.getMountHandler().rank == -1) {
                                    MessageBox.getInstance().setOkMessage("\u4f60\u5df2\u88ab\u8e22\u51fa\u516c\u4f1a");
                                    showMessage = true;
                                    break;
                                }
                                GameStateManager.getInstance().setBusy(true);
                                push((Screen)new GuildScreen2((byte)0));
                                break;
                            case 1 :
                                if (MessageRouter.getMountHandler().rank == -1) {
                                    MessageBox.getInstance().setOkMessage("\u4f60\u5df2\u88ab\u8e22\u51fa\u516c\u4f1a");
                                    showMessage = true;
                                    break;
                                }
                                GameStateManager.getInstance().setBusy(true);
                                push((Screen)ChannelScreen.getInstance());
                                ChannelScreen.getInstance().selectChannel((byte)5);
                                break;
                            case 2 :
                                push((Screen)new GuildCreateScreen((byte)9));
                                break;
                            case 3 :
                                if (MessageRouter.getMountHandler().rank == -1) {
                                    MessageBox.getInstance().setOkMessage("\u4f60\u5df2\u88ab\u8e22\u51fa\u516c\u4f1a");
                                    showMessage = true;
                                    break;
                                }
                                GameStateManager.getInstance().setBusy(true);
                                push((Screen)new GuildNoticeEditor());
                                break;
                            case 4 :
                                if (MessageRouter.getMountHandler().rank == -1) {
                                    MessageBox.getInstance().setOkMessage("\u4f60\u5df2\u88ab\u8e22\u51fa\u516c\u4f1a");
                                    showMessage = true;
                                    break;
                                }
                                push((Screen)new GuildMenuState((byte)3));
                                break;
                        }
                    }
                    return;
                }
            } else if (state == teamState) {
                // Back to the root level at the remembered entry.
                if (key == 22) {
                    menuController.setLabels((byte[])rootMenu);
                    menuController.setSelected((byte)savedIndex);
                    state = idleState;
                }
                if ((mountId = menuController.pick((int)key)) != -1) {
                    // Every pick except 5 sets the busy flag before its screen is pushed. Pick 5
                    // only changes level, so the flag stays as it was.
                    if (mountId != 5) {
                        GameStateManager.getInstance().setBusy(true);
                    }
                    switch (mountId) {
                        case 0 :
                            push((Screen)new SkillPointScreen());
                            break;
                        case 1 :
                            push((Screen)new BagScreen());
                            break;
                        case 2 :
                            push((Screen)new BagScreen2());
                            break;
                        case 3 :
                            push((Screen)new SkillScreen((byte)0));
                            break;
                        case 4 :
                            push((Screen)new CardSynthesisScreen());
                            break;
                        case 5 :
                            savedResetIndex = menuController.getSelected();
                            menuController.setLabels((byte[])UNLOAD_LABELS);
                            menuController.setSelected((byte)0);
                            // hasDone is cleared on entering resetState as well, so a stale mode
                            // reply is not taken for the next request.
                            MessageRouter.getPlayerHandler().hasDone = false;
                            state = resetState;
                            break;
                    }
                    return;
                }
            } else if (state == reviveState) {
                if (key == 22) {
                    menuController.setLabels((byte[])backMenu);
                    menuController.setSelected((byte)savedIndex);
                    state = mainState;
                }
                if ((mountId = menuController.pick((int)key)) != -1) {
                    // the fourth entry (label 29, the rankings' label on the arena NPC too) opens the rankings
                    retire = mountId == 3 ? (Screen)new GuildScreen() : new RelationScreen(mountId);
                    push((Screen)retire);
                    return;
                }
            } else if (state == memberState) {
                if (key == 22) {
                    menuController.setLabels((byte[])backMenu);
                    menuController.setSelected((byte)savedIndex);
                    state = mainState;
                }
                // Only picks 0 and 1 act; -1 or any other value falls through without doing
                // anything.
                if ((mountId = menuController.pick((int)key)) == 0) {
                    retire = new TeamPanel();
                    push((Screen)retire);
                    return;
                }
                if (mountId == 1) {
                    retire = TeamScreen.getInstance();
                    push((Screen)retire);
                    return;
                }
            } else if (state == modeState) {
                if (key == 22) {
                    menuController.setLabels((byte[])rootMenu);
                    menuController.setSelected((byte)savedIndex);
                    state = idleState;
                }
                // The position is turned into its label with getLabel, and the switch acts on the
                // label. For example, with a dead mercenary the menu is 18, 21, 19, -44, so
                // position 1 is label 21, while with a living one position 1 is still 21 but
                // position 3 is 123.
                if ((mountId = menuController.pick((int)key)) != -1) {
                    byte mountLabel;
                    GameStateManager.getInstance().setBusy(false);
                    switch (mountLabel = menuController.getLabel(mountId)) {
                        case 80 :
                            // The alternate box gets a prompt built from the mercenary's
                            // reviveCost, formatted by MoneyRenderer.formatCoin with 0 as its
                            // first argument.
                            int cost = GameWorld.getInstance().getHero().getHeroData().reviveCost;
                            StringBuffer sb = new StringBuffer();
                            sb.append("\u590d\u6d3b\u4f63\u5175\u9700\u8981\u82b1\u8d39");
                            sb.append(MoneyRenderer.formatCoin((int)0, (int)cost));
                            sb.append(',');
                            sb.append("\u786e\u5b9a\u590d\u6d3b\u5417\uff1f");
                            MessageBox.getAltInstance().setArrowMessage(sb.toString());
                            break;
                        case 82 :
                        case 83 :
                            if (!pendingConfirm) {
                                // Label 82 gives index 0 and label 83 gives index 1. The request
                                // goes out as message 56 on the equip handler, and update applies
                                // the result.
                                mountId = (byte)(mountLabel - 82);
                                selectedMercIndex = mountId;
                                WorldUpdatePacket conn = MessageRouter.getEquipHandler();
                                NetMessage msg = new NetMessage();
                                msg.setKind(mountId);
                                msg.setId(56);
                                conn.writeTo(msg);
                                pendingConfirm = true;
                            }
                            break;
                        case -44 :
                            push((Screen)new AvatarShopScreen());
                            break;
                        case 18 :
                            // A cooldownRate of 1 blocks labels 18, 19 and 21 with the same
                            // message. The same value makes buildPortraitBytes produce the
                            // four-entry menu.
                            if (GameWorld.getInstance().getHero().getHeroData().cooldownRate == 1) {
                                MessageBox.getInstance().setOkMessage("\u4f60\u7684\u4f63\u5175\u5df2\u7ecf\u6b7b\u4ea1.\u8bf7\u53bb\u4f63\u5175\u961f\u957f\u5904\u590d\u6d3b");
                                showMessage = true;
                                break;
                            }
                            push((Screen)new MercenaryScreen((byte)0));
                            break;
                        case 19 :
                            if (GameWorld.getInstance().getHero().getHeroData().cooldownRate == 1) {
                                MessageBox.getInstance().setOkMessage("\u4f60\u7684\u4f63\u5175\u5df2\u7ecf\u6b7b\u4ea1.\u8bf7\u53bb\u4f63\u5175\u961f\u957f\u5904\u590d\u6d3b");
                                showMessage = true;
                                break;
                            }
                            push((Screen)new MercenaryScreen((byte)2));
                            break;
                        case 21 :
                            if (GameWorld.getInstance().getHero().getHeroData().cooldownRate == 1) {
                                MessageBox.getInstance().setOkMessage("\u4f60\u7684\u4f63\u5175\u5df2\u7ecf\u6b7b\u4ea1.\u8bf7\u53bb\u4f63\u5175\u961f\u957f\u5904\u590d\u6d3b");
                                showMessage = true;
                                break;
                            }
                            push((Screen)new MercenaryScreen((byte)1));
                            break;
                        case 123 :
                            push((Screen)new MercenaryScreen((byte)3));
                            break;
                        // Only the prompt text is set in the alternate box; awaitingResetConfirm
                        // is not set here.
                        case 79 :
                            MessageBox.getAltInstance().setArrowMessage("\u89e3\u96c7\u4f63\u5175\u5219\u4f63\u5175\u7684\u88c5\u5907\u548c\u836f\u54c1\u90fd\u5c06\u9500\u6bc1\uff0c\u786e\u5b9a\u89e3\u96c7\u5417\uff1f");
                            break;
                    }
                    return;
                }
            } else if (state == resetState) {
                if (key == 22) {
                    menuController.setLabels((byte[])resetMenu);
                    menuController.setSelected((byte)savedResetIndex);
                    state = teamState;
                }
                // The pick is kept in selectedOption so that the confirmation key handler knows
                // which request to send.
                if ((mountId = menuController.pick((int)key)) != -1) {
                    GameStateManager.getInstance().setBusy(false);
                    selectedOption = (byte)mountId;
                    switch (mountId) {
                        case 0 :
                            MessageBox.getAltInstance().setArrowMessage("\u662f\u5426\u91cd\u7f6e\u6240\u6709\u526f\u672c\uff1f");
                            awaitingResetConfirm = true;
                            break;
                        case 1 :
                            // mountId is reused here to hold the current copy mode. Mode 0 shows as the
                            // 65535 colour option and offers the 14024851 one.
                            mountId = GameWorld.getInstance().getPlayer().getProfile().copyMode;
                            StringBuffer sb = new StringBuffer();
                            sb.append("\u4f60\u5f53\u524d\u7684\u526f\u672c\u6a21\u5f0f\u4e3a");
                            sb.append(MarkupText.itemTextTag((int)(mountId == 0
                                                                       ? 65535
                                                                       : 14024851), mountId == 0
                                                                     ? "\u666e\u901a"
                                                                     : "\u82f1\u96c4"));
                            sb.append(',');
                            sb.append("\u662f\u5426\u5c06\u6a21\u5f0f\u8bbe\u4e3a");
                            sb.append(MarkupText.itemTextTag((int)(mountId == 0
                                                                       ? 14024851
                                                                       : 65535), mountId == 0
                                                                     ? "\u82f1\u96c4"
                                                                     : "\u666e\u901a"));
                            sb.append('?');
                            sb.append("/m");
                            sb.append(MarkupText.itemTextTag((int)0xFF0000, "(\u672c\u64cd\u4f5c\u5c06\u91cd\u7f6e\u6240\u6709\u526f\u672c\u8fdb\u5ea6)"));
                            // awaitingResetConfirm is set right after the prompt, so the next key
                            // goes to this box and the menu levels are skipped.
                            MessageBox.getAltInstance().setArrowMessage(sb.toString());
                            awaitingResetConfirm = true;
                            break;
                        case 2 :
                            push((Screen)new RelationScreen2((byte)2));
                            break;
                    }
                }
            }
        }
    }

    /**
     * The OK box takes precedence over the confirmation box, and the wait bar is drawn on top
     * whenever a reply is pending.
     */
    public final void render(Graphics graphics) {
        if (showMessage) {
            MessageBox.getInstance().draw(graphics);
        } else if (awaitingResetConfirm){
            MessageBox.getAltInstance().draw(graphics);
        }
        if (pendingConfirm) {
            ScreenPainter.drawWaitBarLeft(graphics);
        }
    }

    /**
     * Sets menuIndex to 0, so the next onEnter starts on the first root entry.
     */
    public final void resetSelection(byte value) {
        menuIndex = 0;
    }

    /**
     * Jumps straight to the main level at its first entry, clearing next.
     */
    public final void returnToMainMenu() {
        next = null;
        menuController.setLabels((byte[])backMenu);
        menuController.setSelected((byte)0);
        state = mainState;
    }

    // 按佣兵状态组装佣兵菜单项，跳过为 0 的空位
    private byte[] buildPortraitBytes() {
        byte[] result;
        // Six slots filled from fixed table positions, left 0 where unused. No hero gives 18, 21.
        // A hero with cooldownRate 1 gives 18, 21, 19, -44. A living hero gives 18, 21, 19, 123,
        // then 83 for sex 0 or 82 otherwise, then -44.
        byte[] v = new byte[6];
        v[0] = mercenaryLabels[0];
        v[1] = mercenaryLabels[7];
        byte count = 2;
        Mercenary merc;
        if ((merc = GameWorld.getInstance().getHero()) != null) {
            v[2] = mercenaryLabels[5];
            Hero mercenary;
            if ((mercenary = merc.getHeroData()).cooldownRate != 1) {
                v[3] = mercenaryLabels[6];
                if (mercenary.getSex() == 0) {
                    v[4] = mercenaryLabels[3];
                    v[5] = mercenaryLabels[8];
                    count = 6;
                } else {
                    v[4] = mercenaryLabels[2];
                    v[5] = mercenaryLabels[8];
                    count = 6;
                }
            } else {
                count = 4;
                v[3] = mercenaryLabels[8];
            }
        }
        result = new byte[count];
        // count is reset to 0 and reused as the write index. No table entry read above is 0, so
        // the number of slots set equals the number copied, and the result array is filled
        // exactly.
        int i = (count = (byte)0);
        int j = v.length;
        while (i < j) {
            if (v[i] != 0) {
                result[count++] = v[i];
            }
            i++;
        }
        return result;
    }

    /**
     * Clears the busy flag first. When next is null the bar is registered as the popup again, so
     * the menu returns once a pushed screen finishes.
     */
    public final void onExit() {
        GameStateManager.getInstance().setBusy(false);
        if (next == null) {
            GameStateManager.getInstance().setPopup(menuController);
            GameStateManager.getInstance().setBusy(false);
        }
        if (state == guildState) {
            // A pending guild reset takes precedence: the flag is cleared and the menu drops back
            // to the main level.
            if (MessageRouter.getMountHandler().pendingReset) {
                MessageRouter.getMountHandler().pendingReset = false;
                returnToMainMenu();
                return;
            }
            // For a non-zero rank the guild labels are applied again, and the selection saved in
            // idx is restored after the intermediate reset to 0.
            if (MessageRouter.getMountHandler().rank != 0) {
                byte idx = menuController.getSelected();
                next = null;
                if (MessageRouter.getMountHandler().rank == 0) {
                    menuController.setLabels((byte[])dismissMenu);
                } else {
                    menuController.setLabels((byte[])joinMenu);
                }
                menuController.setSelected((byte)0);
                state = guildState;
                menuController.setSelected((byte)idx);
            }
        }
    }

    /**
     * Writes 88 to the last root label, the same value the auto-fight branch of onKey writes when
     * turning auto-fight off.
     */
    public final void resetMenuFlags(int tick, byte extra) {
        rootMenu[5] = 88;
    }
}

/*
 * Shows an action menu for one target player entry and runs the sub-menus and embedded panels
 * opened from it. A caller first stores the target with setTeam, because onEnter reads team.statD,
 * builds the main LevelBar from menuItems, makes it the popup and sets state 101. onKey is a
 * three-state machine: 101 handles the main menu, 0 handles a sub-menu and 111 forwards keys to
 * the embedded panel in current. phase records whether that panel was opened from the main menu
 * (101) or from a sub-menu (111), so that closing the panel returns to the right state. update and
 * render only do work in state 111, where they delegate to current.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 针对目标玩家的操作菜单界面。
 * <p>
 * 内部维护两级菜单 (主菜单 + 子菜单)，以及一个内嵌面板
 * (消息框、操作面板等) 用于后续交互。
 */
public final class BattleMenuScreen extends Screen
{
    // ---- 数据 ----

    /** 当前操作的目标玩家数据 */
    private static ResultEntry team;

    /** 目标玩家的 StatRecord (缓存) */
    private StatRecord owner;

    /** 主菜单面板 */
    private static LevelBar menu;

    /** 子菜单面板 */
    private LevelBar subMenu;

    /** 当前内嵌面板 (消息框、操作面板等) */
    private BasePanel2 current;

    /** 主菜单项图标索引 */
    private static byte[] menuItems = { 55, 25, 56, 30, 60, 59 };

    /** 主菜单选项 1 的子菜单项 */
    private byte[] subItems = { 9, 57 };

    /** 主菜单选项 0 的子菜单项 */
    private byte[] inviteItems = { -31, 77 };

    /** 选项 4 的子菜单项 (同队且任务进行中、目标不在任务列表) */
    private byte[] challengeItems = { 61, 62, 63, 64 };

    /** 选项 4 的子菜单项 (同队) */
    private byte[] friendItems = { 61, 62 };

    /** 选项 4 的子菜单项 (非同队且任务进行中) */
    private byte[] friendItemsAlt = { 62, 64 };

    /** 选项 4 的默认子菜单项 */
    private byte[] fallbackItems = { 62 };

    /** 主菜单选项 5 的子菜单项 */
    private byte[] raidItems = { 26, 106, 58, -1 };

    private byte selected = 0;

    /** 不为 -1 时，按 22 返回会多关闭一层界面 */
    private static int pendingId;

    /**
     * Only the embedded panel needs per-frame updates; in states 101 and 0 the menus are popups
     * owned by GameStateManager.
     */
    public final void update() {
        if (state == 111)
            current.update();
    }

    public final void onEnter() {
        // Caches the target's StatRecord so later branches can read id, name and classId; team
        // must be non-null here. The cycling branch also re-runs this method, which rebuilds and
        // resets the main menu for the new target.
        owner = team.statD;
        menu = new LevelBar(menuItems, menuItems.length);
        menu.reset();
        menu.setActive(true);
        menu.setInfo(team);
        GameStateManager.getInstance().setPopup(menu);
        state = 101;
    }

    /**
     * 获取菜单 (供外部刷新调用)
     */
    public static LevelBar getMenu() {
        // menu is static, so it can be created here before any onEnter call; a later onEnter
        // replaces it with a fresh LevelBar.
        if (menu == null)
            menu = new LevelBar(menuItems, menuItems.length);
        return menu;
    }

    public final void onKey(int key) {
        int i;

        switch (state) {
        case 101: // 主菜单 - 选择操作
            /* 设置键 5: 切换到列表中的下一个目标 */
            if (SettingsScreen.keyToSetting(key) == 5) {
                // Cycles to the next entry in the shared pool, matched by statD.id. For example,
                // with 3 entries and the current target at index 2, (2 + 1) % 3 = 0 wraps to the
                // first entry. A target missing from the pool restarts at index 0. With 0 or 1
                // entries nextTeam stays null and the screen pops instead.
                PoolHolder pool = PoolHolder.getInstance();
                ResultEntry nextTeam = null;

                if (pool.size() > 1) {
                    int currentIdx = -1;
                    /* 查找当前目标在列表中的索引 */
                    for (i = 0; i < pool.size(); i++) {
                        if (owner.id == pool.get(i).statD.id) {
                            currentIdx = i;
                            break;
                        }
                    }
                    if (currentIdx == -1)
                        nextTeam = pool.get(0);
                    else
                        /* 循环切换到下一个 (+1) */
                        nextTeam = pool.get((currentIdx + 1) % pool.size());
                }
                if (nextTeam != null) {
                    BattleMenuScreen.team = nextTeam;
                    onEnter();
                } else {
                    pop();
                }
                return;
            }

            /* 菜单操作键 */
            if (key == 22) {
                // Closing clears the static target so a stale entry is not reused. A second pop
                // follows unless pendingId is -1.
                BattleMenuScreen.team = null;
                pop();
                if (pendingId != -1)
                    pop();
                return;
            }

            if (key != -1) {
                // pick turns the key into a main-menu option index; values outside 0..5 match no
                // branch and leave the state unchanged.
                byte selectedOption = menu.pick(key);
                /* 选项 1 */
                if (selectedOption == 1) {
                    // Replaces the popup with a sub-menu and moves to state 0, where the sub-menu
                    // key handling maps its indices back to actions.
                    subMenu = new LevelBar(subItems, subItems.length);
                    subMenu.reset();
                    subMenu.setActive(true);
                    subMenu.setInfo(team);
                    GameStateManager.getInstance().setPopup(subMenu);
                    state = 0;
                }
                /* 选项 0 */
                else if (selectedOption == 0) {
                    // The invite sub-menu becomes the popup, but state stays 101 and a
                    // BattleFlowScreen is pushed on top at half the screen width.
                    subMenu = new LevelBar(inviteItems, inviteItems.length);
                    subMenu.reset();
                    subMenu.setActive(true);
                    subMenu.setInfo(team);
                    GameStateManager.getInstance().setPopup(subMenu);
                    BattleFlowScreen flowScreen = new BattleFlowScreen(
                            owner.id, (byte) 5, GameConfig.screenWidth >> 1, 0);
                    flowScreen.pvpMode = true;
                    push(flowScreen);
                }
                /* 选项 2 */
                else if (selectedOption == 2) {
                    // The panel is opened straight from the main menu: busy is set, the top
                    // ScreenManager entry is popped, and phase 101 makes the panel's close return
                    // to state 101.
                    GameStateManager.getInstance().setBusy(true);
                    ScreenManager.getInstance().pop();
                    current = new ActionRequestScreen((byte) 2, owner.id,
                            owner.name);
                    phase = 101;
                    state = 111;
                }
                /* 选项 3 */
                else if (selectedOption == 3) {
                    GameStateManager.getInstance().setBusy(true);
                    ScreenManager.getInstance().pop();
                    current = new FriendActionPanel((byte) 0, owner.id,
                            owner.name);
                    phase = 101;
                    state = 111;
                }
                /* 选项 4: 子菜单随模式、队伍和任务状态而定 */
                else if (selectedOption == 4) {
                    // Picks the item list from mode, camp and team status. Mode 6 gives
                    // fallbackItems. Same camp gives challengeItems when the player leads and the
                    // target is not in TeamList, and friendItems otherwise. A different camp gives
                    // friendItemsAlt for a leader and fallbackItems otherwise. The sub-menu key
                    // handling must repeat these tests to decode the index.
                    byte[] currentSubItems;
                    if (MessageRouter.getPlayerHandler().mode == 6)
                        currentSubItems = fallbackItems;
                    else if (GameWorld.getInstance().getPlayer().getProfile().camp == owner.classId) {
                        if (TeamList.getInstance().isPlayerLeader()
                                && TeamList.getInstance().findById(owner.id) == null)
                            currentSubItems = challengeItems;
                        else
                            currentSubItems = friendItems;
                    } else if (TeamList.getInstance().isPlayerLeader())
                        currentSubItems = friendItemsAlt;
                    else
                        currentSubItems = fallbackItems;
                    subMenu = new LevelBar(currentSubItems, currentSubItems.length);
                    subMenu.reset();
                    subMenu.setActive(true);
                    subMenu.setInfo(team);
                    GameStateManager.getInstance().setPopup(subMenu);
                    state = 0;
                }
                /* 选项 5 */
                else if (selectedOption == 5) {
                    subMenu = new LevelBar(raidItems, raidItems.length);
                    subMenu.reset();
                    subMenu.setActive(true);
                    subMenu.setInfo(team);
                    GameStateManager.getInstance().setPopup(subMenu);
                    state = 0;
                }
            }
            break;

        case 0: // 子菜单操作
            // Back returns to the main menu popup without rebuilding it, so its selection is kept.
            if (key == 22) {
                GameStateManager.getInstance().setPopup(menu);
                state = 101;
                return;
            }
            if (key == -1) return;
            int subSelected = subMenu.pick(key);
            // A negative pick result means the key did not choose an item.
            if (subSelected < 0) return;

            GameStateManager.getInstance().setBusy(true);
            // phase 111 makes a later panel close return to this sub-menu (state 0) and not to the
            // main menu.
            phase = 111;

            // The main menu's current selection tells which option built subMenu, because subMenu
            // does not record its origin.
            int menuMode = menu.getSelected();
            if (menuMode == 1) {
                if (subSelected == 0) {
                    MessageForm.setTarget(owner.id, owner.name);
                    MessageForm.setMode(3);
                    MessageForm.setType((byte) 1);
                    MessageForm.getInstance().showForm();
                    current = MessageForm.getInstance();
                    state = 111;
                }
                else if (subSelected == 1) {
                    current = new ActionListPanel(owner.id, (byte) 3);
                    state = 111;
                }
            }
            /* 选项 4 的子菜单: 按当时的子菜单内容映射操作类型 */
            else if (menuMode == 4) {
                // Decodes the index by re-running the list choice made when the option 4 sub-menu
                // was built, so each icon maps to one action type: 61 gives 1, 62 gives 3, 63
                // gives 2 and 64 gives 4. For example, a different-camp leader sees friendItemsAlt
                // {62, 64}, where index 1 gives 4. With same-camp friendItems {61, 62}, index 1
                // gives 3. An index matched by no branch leaves actionType 0.
                int actionType = 0;
                if (MessageRouter.getPlayerHandler().mode == 6) {
                    if (subSelected == 0)
                        actionType = 3;
                } else if (GameWorld.getInstance().getPlayer().getProfile().camp == owner.classId) {
                    if (subSelected == 0)
                        actionType = 1;
                    else if (subSelected == 1)
                        actionType = 3;
                    else if (subSelected == 2)
                        actionType = 2;
                    else if (subSelected == 3)
                        actionType = 4;
                } else if (subSelected == 0)
                    actionType = 3;
                else if (subSelected == 1) actionType = 4;
                current = new ActionRequestScreen(owner.id, owner.name,
                        (byte) actionType);
                state = 111;
            }
            else if (menuMode == 5) {
                // Indices 0 to 2 pop the top screen before opening their panel; index 3 opens the
                // shared MessageForm without popping.
                if (subSelected == 0) {
                    ScreenManager.getInstance().pop();
                    current = new ActionRequestScreen((byte) 3, owner.id, owner.name);
                    state = 111;
                } else if (subSelected == 1) {
                    ScreenManager.getInstance().pop();
                    current = new ActionRequestScreen((byte) 0, owner.id, owner.name);
                    state = 111;
                } else if (subSelected == 2) {
                    ScreenManager.getInstance().pop();
                    current = new FriendActionPanel((byte) 1, owner.id, owner.name);
                    state = 111;
                }
                else if (subSelected == 3) {
                    MessageForm.setTarget(owner.id, owner.name);
                    MessageForm.setMode(3);
                    MessageForm.setType((byte) 3);
                    MessageForm.getInstance().showForm();
                    current = MessageForm.getInstance();
                    state = 111;
                }
            }
            break;

        case 111: // 内嵌面板输入
            // Keys go to the panel; only result code 1 (panel finished) leads out of state 111.
            KeyResult subResult = current.handleInput(key);
            if (subResult.code != 1) return;

            /* 由主菜单直接打开的面板: 返回主菜单 */
            if (phase == 101) {
                // Re-shows the screen stack and clears busy before returning to the state recorded
                // in phase.
                ScreenManager.getInstance().showAll(true);
                GameStateManager.getInstance().setBusy(false);
                state = 101;
            } else {
                ScreenManager.getInstance().showAll(true);
                GameStateManager.getInstance().setBusy(false);
                state = 0;
            }
            break;
        }
    }

    public final void render(Graphics g) {
        // Only the embedded panel is painted here; the menus draw as popups.
        if (state == 111)
            current.paint(g);
    }

    /**
     * 设置当前操作的目标玩家数据
     */
    public static void setTeam(ResultEntry target) {
        // Must be called before the screen is entered, since onEnter dereferences team.
        team = target;
    }

    /**
     * 设置 pendingId
     */
    public static void setPendingId(int id) {
        pendingId = id;
    }

    /**
     * 获取当前目标玩家数据
     */
    public static ResultEntry getTeam() {
        return team;
    }
}

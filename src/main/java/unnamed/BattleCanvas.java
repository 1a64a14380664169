/*
 * Runs a turn-based battle screen as a singleton canvas whose byte state decides what update,
 * paint and handleKey do each frame. setEnemyGroup builds the units and lays them out by code,
 * with codes below 50 on one side and 50 and up on the other. showEnemySelect then starts the
 * intro in state 0, and update moves on to state 1 and then waits in state 2 while polling
 * MessageRouter's achievement handler for a stage, a result, a message or an item list. From state
 * 2, changeState opens the command menu (3), the result panel (4), a message box (6), the turn
 * controller (10) or the closing fade (7), and state 4 loops back to 2 through resumeBattle. The
 * unit arrays, slot tables and activeUnitCode filled by initUnits are shared by drawing, lookup,
 * key and HUD code, so initUnits must run before any state that draws or ticks units.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleCanvas extends BaseCanvas {
    /**
     * Home x of a unit, indexed by slot[0]. Entries 0 and 1 are the lead and rear columns for
     * codes under 50, and entries 2 and 3 are those for codes 50 and up.
     */
    private static short[] rowOffsets;
    /**
     * Home y tables, picked by lead-group size minus one. Row n has 2(n+1) entries: the first half
     * is indexed by a lead unit's code%50, the second by a rear unit's code%50 - 4. Example: with
     * two front lead units the row is {133, 237, 146, 250}, so code 1 gets 237 and code 5 gets
     * index 5-4+2 = 3, which is 250.
     */
    private static short[][] cellFrames;
    private byte menuIndex;

    public final void setMenuIndex(byte value) { this.menuIndex = value; }
    public final byte getMenuIndex() { return this.menuIndex; }
    /**
     * Built lazily by getInstance and set back to null by release, so the next getInstance starts
     * from fresh field values.
     */
    private static BattleCanvas instance;
    /**
     * Set through changeState, apart from release zeroing it. The values with branches in paint,
     * update or handleKey are 0 to 7 and 10.
     */
    private byte state;
    private IntroState introState;
    private BattleActionMenu commandMenu;      // 战斗指令菜单
    private ResultPanel resultPanel;
    protected BattleUnit2[] units;  // 玩家+敌军的所有可操作单位
    private MissionInfo messageBox;
    protected BattleStage stage;    // 当前回合阶段
    private EnemyGroup enemyGroup;      // 敌人组
    protected Portrait script;
    /**
     * Every row is {0,1,2,3}, so slotPattern[r][k] equals k. The lookups in initUnits therefore
     * reduce to the running slot counter, or to 0 for the unit moved to the front of a full group.
     */
    private static byte[][] slotPattern = (new byte[][]{{(byte)0, (byte)1, (byte)2, (byte)3}, {(byte)0, (byte)1, (byte)2, (byte)3}, {(byte)0, (byte)1, (byte)2, (byte)3}, {(byte)0, (byte)1, (byte)2, (byte)3}});
    protected byte[] frontRow;        // 编号小于50的单位下标
    protected byte[] backRow;         // 编号不小于50的单位下标
    protected int pendingState;    // 状态2下等待的消息类型
    /**
     * Stays -1 until initUnits finds the player's own type-0 unit. drawHud shows the bars only
     * when it is 0 or more, and getActiveUnit turns it into a unit.
     */
    protected byte activeUnitCode = -1;
    protected short turn;  // 当前回合数
    protected Image[] skillIcons = new Image[20];
    private ItemInfo[] skills;
    protected Image[] enemyIcons = new Image[5];
    protected Image battleMenuImage;   // 战斗指令面板背景图
    /**
     * Unit codes indexed by [group][slot], rebuilt by initUnits. Groups 1 and 3 stay null when
     * they have no units.
     */
    protected byte[][] slotOrder = new byte[4][];
    /**
     * selectorOpen and secondSelectorOpen share the single selector field, and the * and # keys
     * set them exclusively of each other. While either is set and selector is not null, paint
     * draws the selector instead of the popup.
     */
    private boolean selectorOpen;
    private boolean secondSelectorOpen;
    public Popup popup;
    /**
     * Passed to the full-screen fill in state 7. changeState(7) resets it to 0 on the non-tower
     * path, and update adds 15 a frame until it reaches 255, which takes 17 frames since 17 * 15 =
     * 255.
     */
    private short fade = 0;
    private byte[] drawOrder;  // 绘制顺序表
    protected Image enemySelectImage;  // 敌人选择提示图
    private static String skillIconDir;
    private BasePanel2 selector;
    /**
     * Raised by setEnemyGroup when any member type is 3. getTargetUnit returns null while it is
     * false.
     */
    private boolean hasTargetFlag;
    private TurnController turnController;  // 回合流程控制器

    public static BattleCanvas getInstance() {
        if (instance == null) {
            instance = new BattleCanvas();
        }

        return instance;
    }

    /**
     * Releases the menu and result-panel singletons, then nulls images and state objects, and
     * clears instance last. Every getInstance() call before that point must return this same
     * object rather than build a new one.
     */
    public static void release() {
        if (instance != null) {
            BattleActionMenu.release();
            ResultPanel.release();
            getInstance().enemySelectImage = null;
            getInstance().resultPanel = null;
            getInstance().messageBox = null;
            getInstance().stage = null;
            getInstance().script = null;
            getInstance().state = 0;
            getInstance().enemyGroup = null;

            for (int length = getInstance().skillIcons.length, index = 0; index < length; ++index) {
                if (getInstance().skillIcons[index] != null) {
                    getInstance().skillIcons[index] = null;
                }
            }

            getInstance().skillIcons = null;

            for (int index = 0; index < getInstance().enemyIcons.length; ++index) {
                if (getInstance().enemyIcons[index] != null) {
                    getInstance().enemyIcons[index] = null;
                }
            }

            getInstance().enemyIcons = null;
            getInstance().battleMenuImage = null;
            instance = null;
        }
    }

    public final void setPendingState(int state) {
        this.pendingState = state;
    }

    /**
     * Splits the list by code into four groups: codes below 4, 4 to 49, 50 to 53, and 54 and up.
     * It gives each unit a group and slot, works out home positions, and loads icons and the menu
     * image. When no player unit is found, it also marks dead units and refreshes every unit.
     */
    public final void initUnits(BattleUnit2[] list) {
        this.units = list;

        int count = list.length;  //统计单位数量
        this.drawOrder = new byte[count]; //设置覆盖排序
        // drawOrder starts as the identity order, and drawUnits re-sorts it in place every frame.
        for (byte index = 0; index < count; index++) {
            this.drawOrder[index] = index;
        }

        int frontLeadCount = 0;
        int frontRearCount = 0;
        int backLeadCount = 0;
        int backRearCount = 0;

        for (int index = 0; index < count; index++) {  //统计四组单位个数
            byte code;
            if ((code = list[index].code) < 50) {
                if (code < 4) {
                    frontLeadCount++;
                } else {
                    frontRearCount++;
                }
            } else if (code < 54) {
                backLeadCount++;
            } else {
                backRearCount++;
            }
        }

        this.frontRow = new byte[frontLeadCount + frontRearCount];//弄出来前后排的数组
        this.backRow = new byte[backLeadCount + backRearCount];
        int frontIndex = 0;
        int backIndex = 0;

        // frontRow and backRow keep list order and hold indices into units, not codes.
        // findUnitByCode and getTargetUnit search through them.
        for (int index = 0; index < count; index++) {
            if (list[index].code < 50) {
                this.frontRow[frontIndex++] = (byte) index;
            } else {
                this.backRow[backIndex++] = (byte) index;
            }

            BattleUnit2 unit;
            // activeUnitCode is set once, to the first type-0 unit whose owner id is the player's
            // role id; a later match is ignored because the code is no longer negative.
            if ((this.activeUnitCode < 0) && (list[index].type == 0) && ((unit = list[index]).ownerId == GameWorld.getInstance().getPlayer().getId())) {
                this.activeUnitCode = unit.code;
            }
        }

        // 分配每个单位在所属组中的槽位
        byte frontLeadSlot = 0;
        byte frontRearSlot = 0;
        byte backLeadSlot = 0;
        byte backRearSlot = 0;
        int unitCount = this.units.length;

        for (int index = 0; index < unitCount; index++) {
            BattleUnit2 unit;
            if ((unit = this.units[index]).code < 50) {
                if (unit.code < 4) {
                    // With fewer than four units in a group, slots are handed out in list order:
                    // 0, 1, 2. With four or more, codes 0 to 2 take counter+1 and code 3 takes
                    // slot 0. For example, codes 0,1,2,3 in that order get slots 1,2,3,0, and
                    // slotOrder[0] becomes {3,0,1,2}.
                    if (frontLeadCount < 4) {
                        unit.slot[0] = 0;
                        unit.slot[1] = slotPattern[0][frontLeadSlot++];
                    } else if (unit.code < 3) {
                        unit.slot[0] = 0;
                        unit.slot[1] = slotPattern[0][frontLeadSlot + 1];
                        frontLeadSlot++;
                    } else {
                        unit.slot[0] = 0;
                        unit.slot[1] = slotPattern[0][0];
                    }
                } else if (frontRearCount < 4) {
                    unit.slot[0] = 1;
                    unit.slot[1] = slotPattern[1][frontRearSlot++];
                } else if (unit.code < 7) {
                    unit.slot[0] = 1;
                    unit.slot[1] = slotPattern[1][frontRearSlot + 1];
                    frontRearSlot++;
                } else {
                    unit.slot[0] = 1;
                    unit.slot[1] = slotPattern[1][0];
                }
            } else if (unit.code < 54) {
                if (backLeadCount < 4) {
                    unit.slot[0] = 2;
                    unit.slot[1] = slotPattern[2][backLeadSlot++];
                } else if (unit.code < 53) {
                    unit.slot[0] = 2;
                    unit.slot[1] = slotPattern[2][backLeadSlot + 1];
                    backLeadSlot++;
                } else {
                    unit.slot[0] = 2;
                    unit.slot[1] = slotPattern[2][0];
                }
            } else if (backRearCount < 4) {
                unit.slot[0] = 3;
                unit.slot[1] = slotPattern[3][backRearSlot++];
            } else if (unit.code < 57) {
                unit.slot[0] = 3;
                unit.slot[1] = slotPattern[3][backRearSlot + 1];
                backRearSlot++;
            } else {
                unit.slot[0] = 3;
                unit.slot[1] = slotPattern[3][0];
            }
        }

        // Groups 0 and 2 always get an array, even one of length 0. Groups 1 and 3 get one only
        // when they have units, since no unit points into them otherwise.
        this.slotOrder[0] = new byte[frontLeadCount];
        if (frontRearCount > 0) {
            this.slotOrder[1] = new byte[frontRearCount];
        }

        this.slotOrder[2] = new byte[backLeadCount];
        if (backRearCount > 0) {
            this.slotOrder[3] = new byte[backRearCount];
        }

        for (int index = 0; index < this.units.length; ++index) {
            BattleUnit2 unit = this.units[index];
            this.slotOrder[unit.slot[0]][unit.slot[1]] = unit.code;
        }

        // The y table is chosen by the size of the lead group alone. Rear units index the second
        // half of the same row by code, so the slot number plays no part in the position.
        int frontFrame = frontLeadCount - 1;

        for (int index = 0; index < frontIndex; ++index) {
            BattleUnit2 unit;
            // Units of type 3 and above always take the rear column and the rear y formula,
            // whatever slot they were given. Type-0 units also get facing 0 here and facing 1 on
            // the other side.
            if ((unit = this.units[this.frontRow[index]]).type < 3) {
                if (unit.slot[0] == 0) {
                    unit.homeX = rowOffsets[0];
                    unit.homeY = cellFrames[frontFrame][unit.code % 50];
                } else {
                    unit.homeX = rowOffsets[1];
                    unit.homeY = cellFrames[frontFrame][unit.code % 50 - 4 + cellFrames[frontFrame].length / 2];
                }

                if (unit.type == 0) {
                    ((SlotHandler) unit.slotHandler).setFacing((byte) 0);
                }
            } else {
                unit.homeX = rowOffsets[1];
                unit.homeY = cellFrames[frontFrame][unit.code % 50 - 4 + cellFrames[frontFrame].length / 2];
            }

            unit.posX = unit.homeX;
            unit.posY = unit.homeY;
        }

        // The other side uses the same layout, with lead units on rowOffsets[2] and rear units on
        // rowOffsets[3]. Example: code 52 with three back lead units takes cellFrames[2][2], which
        // is 237.
        int backFrame = backLeadCount - 1;

        for (int index = 0; index < backIndex; ++index) {
            BattleUnit2 unit;
            if ((unit = this.units[this.backRow[index]]).type < 3) {
                if (unit.slot[0] == 2) {
                    unit.homeX = rowOffsets[2];
                    unit.homeY = cellFrames[backFrame][unit.code % 50];
                } else {
                    unit.homeX = rowOffsets[3];
                    unit.homeY = cellFrames[backFrame][unit.code % 50 - 4 + cellFrames[backFrame].length / 2];
                }

                if (unit.type == 0) {
                    ((SlotHandler) unit.slotHandler).setFacing((byte) 1);
                }
            } else {
                unit.homeX = rowOffsets[3];
                unit.homeY = cellFrames[backFrame][unit.code % 50 - 4 + cellFrames[backFrame].length / 2];
            }

            unit.posX = unit.homeX;
            unit.posY = unit.homeY;
        }

        // Fills all 20 skill icons from rows 0 and 1 and columns 0 to 9 of the skill table. Each
        // icon is loaded from skillIconDir by the entry's second value.
        ItemInfo[][] table = SkillManager.getInstance().getTable();

        for (int row = 0; row < 2; ++row) {
            for (int column = 0; column < 10; ++column) {
                this.skillIcons[row * 10 + column] = UiAssets.loadIndexedImage(skillIconDir, table[row][column].getSecondValue());
            }
        }

        // Hero skill icons load only when a unit with code activeUnitCode + 4 exists, for example
        // code 5 for player code 1. When TeamList.stateCode is 8, getTargetUnit must also find
        // that unit. Every skill except the last is loaded into enemyIcons.
        if (TeamList.stateCode != 8 || getInstance().getTargetUnit() != null) {
            int partnerCode = this.activeUnitCode + 4;
            boolean found = false;

            for (int index = 0, length = this.units.length; index < length; ++index) {
                if (this.units[index].code == partnerCode) {
                    found = true;
                    break;
                }
            }

            if (found) {
                this.skills = GameWorld.getInstance().getHero().getHeroData().getSkills();
                int last = this.skills.length - 1;

                for (int index = 0; index < last; ++index) {
                    this.enemyIcons[index] = UiAssets.loadIndexedImage(skillIconDir, this.skills[index].getSecondValue());
                }
            }
        }

        this.battleMenuImage = UiAssets.loadUiImage("BattleMenu");
        // When the list has no player unit, units at 0 hp or less get status 1 with their target
        // set to their current position, and every unit is refreshed. When there is a player unit,
        // this block is skipped.
        if (getActiveUnit() == null) {
            for (byte index = 0; index < this.units.length; index++) {
                if (this.units[index].hp <= 0) {
                    this.units[index].status = (byte) 1;
                    this.units[index].targetX = this.units[index].posX;
                    this.units[index].targetY = this.units[index].posY;
                }

                this.units[index].refresh();
            }
        }
    }

    /**
     * Sends a query and waits in state 2 on pendingState 4128. While there is no player unit and
     * commandMenu is still null, it also creates the menu and takes the turn from the handler's
     * gradeLevel, using 1 when that is 0.
     */
    final void resumeBattle() {
        MessageRouter.getAchievementHandler().sendQuery();

        this.pendingState = 4128;

        // changeState has no case for 2, so this only sets the state; update then polls the
        // handler.
        changeState((byte) 2);
        if ((getActiveUnit() == null) && (this.commandMenu == null)) {
            this.commandMenu = BattleActionMenu.getInstance();
            this.turn = MessageRouter.getAchievementHandler().gradeLevel;
            if (this.turn == 0) {
                this.turn = 1;
            }
        }
    }

    /**
     * Sends the detailed request with all six arguments and waits in state 2 on 4120, the branch
     * that opens the result panel once the handler reports ready.
     */
    final void startEncounter(byte encounterType, short encounterId, byte first, byte second, short extraId, byte option) {
        MessageRouter.getAchievementHandler().sendDetailed(encounterType, encounterId, first, second, extraId, option);

        this.pendingState = 4120;

        changeState((byte) 2);
    }

    /**
     * Sets the state, then runs that state's entry step. Some entries read fields that must
     * already be filled: 0 uses enemyGroup from setEnemyGroup, 1 uses introState from state 0, 3
     * uses stage and 6 uses messageBox. update assigns stage and messageBox just before calling
     * here.
     */
    public final void changeState(byte state) {
        this.state = state;
        switch (this.state) {
            case 0:
                this.turnController = null;
                this.introState = new IntroState();
                this.introState.group = this.enemyGroup;
                this.introState.start();
                break;
            case 1:
                // Leaving the intro drops the group and the intro images, and resumeBattle then
                // moves the screen into state 2.
                this.enemyGroup = null;
                UiAssets.loadTombstone();
                this.introState.background = null;
                this.introState.logo = null;
                this.introState.icon = null;
                this.introState = null;
                resumeBattle();
                break;
            case 3:
                // The menu's turn follows the stage's turn, and the menu starts at its state 0.
                // update moves from 3 to 6 only once the menu state is no longer 0.
                TimedEventQueue.finishLast();
                this.commandMenu = BattleActionMenu.getInstance();
                this.turn = this.stage.turn;
                this.commandMenu.setStage(this.stage);
                this.commandMenu.setState((byte) 0);
                break;
            case 4:
                // Every unit is hidden before the result panel opens; showUnit makes units visible
                // again by code.
                for (int index = 0; index < this.units.length; ++index) {
                    this.units[index].shown = false;
                }

                this.resultPanel = ResultPanel.getInstance();
                this.resultPanel.open();
                break;
            case 5:
                break;
            case 6:
                // Entering the message box closes both selectors, the popup and any turn
                // controller, so paint shows only the box and the chat panel.
                this.selectorOpen = false;
                this.popup = null;
                this.secondSelectorOpen = false;
                this.turnController = null;
                this.messageBox.reset();
                break;
            case 7:
                // Handler kind 1 clears kind and hands control to a DeathTowerScreen through
                // GameStateManager. Any other kind resets fade to 0 so that update can run it up
                // to 255.
                if (MessageRouter.getAchievementHandler().kind == 1) {
                    MessageRouter.getAchievementHandler().kind = 0;
                    GameStateManager.getInstance().transitionTo((byte) 2);
                    GameStateManager.getInstance().setBusy(true);
                    GameStateManager.getInstance().sceneManager.clearSelection();
                    GameStateManager.getInstance().transitioning = true;
                    GameStateManager.getInstance().setShowWorld(false);
                    GameStateManager.getInstance().sceneManager.push(new DeathTowerScreen(MessageRouter.getAchievementHandler().value, (byte) 1));
                } else {
                    this.fade = 0;
                    UiAssets.tombstoneSprite = null;
                }
                break;
            case 10:
                // Builds the turn controller from the handler's item list and the color|name
                // labels of the unit codes the handler holds.
                this.turnController = new TurnController((byte) 3, MessageRouter.getAchievementHandler().items, this.buildSkillLabels());
        }

    }

    /**
     * Clears the whole screen to black before the scene is drawn over it. The clip reset undoes
     * any clip left by an earlier draw.
     */
    static void drawBackground(Graphics graphics) {
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(0);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        DataContext.getInstance().drawScene(graphics, false);
    }

    /**
     * Bubble-sorts drawOrder by posY, then draws in that order, so units lower on screen cover
     * those above. Example: posY 200, 150, 180 for units 0, 1, 2 draw as 1, 2, 0. Swaps happen
     * only on a strictly smaller posY, so equal values keep last frame's order.
     */
    final void drawUnits(Graphics graphics) {
        int outer;
        int inner;
        for (outer = 0; outer < this.drawOrder.length; ++outer) {
            for (inner = this.drawOrder.length - 1; inner > outer; --inner) {
                if (this.units[this.drawOrder[inner]].posY < this.units[this.drawOrder[inner - 1]].posY) {
                    byte swap = this.drawOrder[inner];
                    this.drawOrder[inner] = this.drawOrder[inner - 1];
                    this.drawOrder[inner - 1] = swap;
                }
            }
        }

        for (outer = 0; outer < this.drawOrder.length; ++outer) {
            this.units[this.drawOrder[outer]].draw(graphics);
        }

        // In state 4, overlays get a second pass after every unit is drawn, so no later unit
        // covers one.
        if (this.state == 4) {
            BattleUnit2 unit;
            for (outer = 0; outer < this.drawOrder.length; ++outer) {
                unit = this.units[this.drawOrder[outer]];
                if (unit.overlay != null && unit.overlay.isReady()) {
                    unit.overlay.draw(graphics, unit.overlayX, unit.overlayY);
                }
            }
        }

    }

    /**
     * setEnemyGroup must run first, because entering state 0 hands enemyGroup to the new
     * IntroState.
     */
    public final void showEnemySelect() {
        this.enemySelectImage = UiAssets.loadUiImage("enemyselect");
        this.changeState((byte) 0);
    }

    /**
     * Without a player unit, only keyCode 22 does anything: outside the intro it closes the
     * handler and starts state 7. With a player unit, states 2 to 5 and 10 first route the key to
     * the popup, the shortcut keys and any open selector, and the state switch gets what is left.
     */
    public final void handleKey(int keyCode) {
        if (this.getActiveUnit() == null) {
            if (keyCode == 22 && this.state != 0) {
                MessageRouter.getAchievementHandler().close();
                getInstance().changeState((byte) 7);
            }
        } else {
            // While the command menu is in its state 3 or 7, the # key does not open the message
            // form.
            boolean chatBlocked = (this.commandMenu != null) && ((this.commandMenu.state == 3) || (this.commandMenu.state == 7));
            int key;
            if (this.state == 10 || this.state > 1 && this.state < 6) {
                // 48, 42 and 35 are the MIDP key codes for 0, * and #, the keys named in the hint
                // that paint draws in state 3. An open popup takes every key before these are
                // checked.
                key = TimedEventQueue.getCurrentY();
                if (this.popup != null) {
                    this.popup.handleKey(keyCode);
                    return;
                }

                if (key == 48) {
                    this.popup = new ChatPopup();
                    ChannelScreen.setPendingCode(SettingsScreen.indexOfKey(4));
                    this.popup.setScene(ChannelScreen.getInstance());
                } else if (key == 42) {
                    if (this.selectorOpen) {
                        this.selectorOpen = false;
                        this.selector = null;
                        TimedEventQueue.finishLast();
                        return;
                    }

                    if (TeamList.getInstance().getCount() > 0) {
                        this.selectorOpen = true;
                        this.secondSelectorOpen = false;
                        this.selector = new ShortcutHelpPanel();
                        TimedEventQueue.finishLast();
                        return;
                    }
                } else if (key == 35) {
                    if (!chatBlocked && TeamList.getInstance().getCount() > 0) {
                        this.secondSelectorOpen = true;
                        this.selectorOpen = false;
                        MessageForm.setMode(4);
                        MessageForm.setType((byte) 0);
                        MessageForm.getInstance().showForm();
                        this.selector = MessageForm.getInstance();
                        TimedEventQueue.finishLast();
                        return;
                    }
                }

                // An open first selector consumes the key whether or not the key closes it.
                if (this.selectorOpen) {
                    if (this.selector == null) {
                        this.selectorOpen = false;
                        TimedEventQueue.finishLast();
                        return;
                    }

                    if (this.selector.handleInput(keyCode).code == 1) {
                        this.selectorOpen = false;
                        this.selector = null;
                        TimedEventQueue.finishLast();
                        return;
                    }

                    TimedEventQueue.finishLast();
                    return;
                }

                // Unlike the first selector, a key that does not close the second selector is not
                // returned here, so it also reaches the state switch below.
                if (this.secondSelectorOpen) {
                    if (this.selector == null) {
                        this.secondSelectorOpen = false;
                        TimedEventQueue.finishLast();
                        return;
                    }

                    if (this.selector.handleInput(keyCode).code == 1) {
                        this.secondSelectorOpen = false;
                        this.selector = null;
                        TimedEventQueue.finishLast();
                        return;
                    }
                }
            }

            // States 2, 4, 5 and 7 ignore keys here. State 3 passes them to the command menu, 6 to
            // the message box and 10 to the turn controller.
            switch (this.state) {
                case 3:
                    if (this.commandMenu != null) {
                        this.commandMenu.onKey(keyCode);
                    }
                    break;
                case 4:
                    break;
                case 5:
                default:
                    break;
                case 6:
                    this.messageBox.onKey(keyCode);
                    break;
                case 7:
                    break;
                case 10:
                    this.turnController.handleKey(keyCode);
            }

        }
    }

    /**
     * Draws the layers for the current state, then always the chat panel, then one overlay: the
     * open selector, or otherwise the popup.
     */
    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                this.introState.draw(graphics);
                break;
            case 1:
                drawBackground(graphics);
                this.drawUnits(graphics);
                this.drawHud(graphics);
                break;
            case 2:
                drawBackground(graphics);
                this.drawUnits(graphics);
                this.drawHud(graphics);
                break;
            case 3:
                drawBackground(graphics);
                this.drawUnits(graphics);
                this.commandMenu.paint(graphics);
                this.drawHud(graphics);
                // The key hint shows only on turn 1, while the menu is in its state 1 and the team
                // has at least one member.
                if (this.commandMenu != null && this.commandMenu.state == 1 && getInstance().turn == 1 && TeamList.getInstance().getCount() > 0) {
                    ScreenPainter.drawOutlinedString(graphics, "*键喊话;#键输入;0键聊天", 0, GameConfig.halfWidth, GameConfig.screenHeight - FontMetrics.lineHeight * 3 - 4, 16774663, 0, 17);
                }
                break;
            case 4:
                drawBackground(graphics);
                this.drawUnits(graphics);
                this.drawHud(graphics);
                ResultPanel panel;
                // The result text is drawn only when it is not the empty string.
                if (!(panel = ResultPanel.getInstance()).text.equals("")) {
                    ScreenPainter.drawOutlinedString(graphics, panel.text, 4, GameConfig.screenWidth / 2, 55, 12713905, 15746, 17);
                }
                break;
            case 5:
                break;
            case 6:
                this.messageBox.paint(graphics);
                break;
            case 7:
                // During a GameStateManager transition, the battle stays drawn under the fill;
                // otherwise only the fill is drawn.
                if (GameStateManager.getInstance().transitioning) {
                    drawBackground(graphics);
                    this.drawUnits(graphics);
                    this.drawHud(graphics);
                }

                ScreenPainter.fillTiledRect(graphics, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight, 0, this.fade);
                break;
            case 10:
                drawBackground(graphics);
                this.drawUnits(graphics);

                this.turnController.render(graphics);
        }

        ChatPanel.getInstance().draw(graphics);
        if (this.selectorOpen && this.selector != null) {
            this.selector.paint(graphics);
        } else if (this.secondSelectorOpen && this.selector != null) {
            this.selector.paint(graphics);
        } else {
            if (this.popup != null) {
                this.popup.render(graphics);
            }

        }
    }

    /**
     * Advances one frame: popup first, then unit ticks, then the step for the current state. That
     * step can call changeState and so switch states partway through the frame.
     */
    public final void update() {
        if (this.popup != null) {
            this.popup.update();
        }

        // Units tick only from state 2 on, once the intro is over.
        if (this.state > 1) {
            for (int index = 0; index < this.units.length; ++index) {
                this.units[index].tick();
            }
        }

        switch (this.state) {
            case 0:
                IntroState intro = this.introState;
                ProgressBar progressBar;
                (progressBar = ProgressBar.getInstance()).animate();
                DataContext.getInstance().tick();
                byte phase = DataContext.getInstance().getPhase();
                boolean finished = false;
                // ready is set once the bar reads exactly 15, the target for phase 1. Later phases
                // raise the target in steps, up to 50 at phase 7.
                if (progressBar.getCurrent() == 15) {
                    intro.ready = true;
                }

                if (phase == 1) {
                    progressBar.setTarget(15);
                } else if (phase == 2) {
                    progressBar.setTarget(25);
                } else if (phase == 3) {
                    progressBar.setTarget(30);
                } else if (phase == 4) {
                    progressBar.setTarget(35);
                } else if (phase == 5) {
                    progressBar.setTarget(40);
                } else if (phase == 6) {
                    progressBar.setTarget(45);
                } else if (phase == 7) {
                    progressBar.setTarget(50);
                }

                // Once the bar passes 45, progress climbs by 7 and is then clamped. From 0 it
                // reads 252 after 36 frames, 259 on the next frame, then 255. The intro ends once
                // progress is 255 and the bar reads exactly 50.
                if (progressBar.getCurrent() > 45) {
                    if (intro.progress < 255) {
                        intro.progress += 7;
                    } else if (intro.progress > 255) {
                        intro.progress = 255;
                    }
                }

                if (intro.progress == 255 && progressBar.getCurrent() == 50) {
                    finished = true;
                } else {
                    if (intro.ready) {
                        if (intro.pendingEnd) {
                            intro.pendingEnd = false;
                        }

                        // While ready and scrolling, offsetX moves 15 a frame and frameIndex
                        // cycles 0 to 3. When offsetX plus the first step is no longer below
                        // remaining, scrolling stops and pendingEnd stays raised until the next
                        // ready frame.
                        if (intro.scrolling) {
                            if (intro.offsetX + intro.steps[0] < intro.remaining) {
                                intro.offsetX += 15;
                                intro.remaining -= 15;
                                ++intro.frameIndex;
                                if (intro.frameIndex == 4) {
                                    intro.frameIndex = 0;
                                }
                            } else {
                                intro.scrolling = false;
                                intro.pendingEnd = true;
                            }
                        }
                    }
                }

                if (finished) {
                    this.changeState((byte) 1);
                }
                break;
            case 2:
                // Without a player unit, 4120 and 4128 switch into each other, so the screen waits
                // on the ready flag and the info flag in turn.
                switch (this.pendingState) {
                    case 4120:
                        if (MessageRouter.getAchievementHandler().ready) {
                            this.script = MessageRouter.getAchievementHandler().panel;
                            MessageRouter.getAchievementHandler().ready = false;
                            this.changeState((byte) 4);
                        }

                        if ((this.getActiveUnit() == null) && MessageRouter.getAchievementHandler().isInfoShown()) {
                            this.pendingState = 4128;
                        }
                        break;
                    case 4128:
                        // Taking the info clears the handler's flag and data before entering state
                        // 3, so each stage is taken once.
                        if (MessageRouter.getAchievementHandler().isInfoShown()) {
                            this.stage = MessageRouter.getAchievementHandler().getInfo();
                            MessageRouter.getAchievementHandler().setInfoShown(false);
                            MessageRouter.getAchievementHandler().clearInfo();
                            this.changeState((byte) 3);
                        }

                        if ((this.getActiveUnit() == null) && MessageRouter.getAchievementHandler().ready) {
                            this.pendingState = 4120;
                        }

                        // This runs after the stage check, so a loaded message in the same frame
                        // overrides state 3 with state 6.
                        if (MessageRouter.getAchievementHandler().loaded) {
                            this.messageBox = MessageRouter.getAchievementHandler().header;
                            this.changeState((byte) 6);
                        }
                        break;
                    // 4133 is set in this class only through setPendingState. It waits for either
                    // a loaded message, which leads to state 6, or a closed handler, which leads
                    // to state 7.
                    case 4133:
                        if (MessageRouter.getAchievementHandler().loaded) {
                            this.messageBox = MessageRouter.getAchievementHandler().header;
                            this.changeState((byte) 6);
                        } else if (MessageRouter.getAchievementHandler().closed) {
                            this.changeState((byte) 7);
                        }
                }

                // This is checked after the switch, so a non-null item list replaces any state
                // chosen above in the same frame.
                if (MessageRouter.getAchievementHandler().items != null) {
                    this.changeState((byte) 10);
                }

                // Once the command menu exists, it prepares its turn on every frame spent in state
                // 2.
                if (this.commandMenu != null) {
                    this.commandMenu.prepareTurn(false);
                }
                break;
            case 3:
                this.commandMenu.update();

                // Once the command menu has left its state 0, a loaded message moves the screen to
                // state 6.
                if ((this.commandMenu.state != 0) && MessageRouter.getAchievementHandler().loaded) {
                    this.messageBox = MessageRouter.getAchievementHandler().header;
                    this.changeState((byte) 6);
                }
                break;
            case 4:
                this.resultPanel.update();
                // A closed handler takes priority over the panel finishing.
                if (MessageRouter.getAchievementHandler().closed) {
                    getInstance().changeState((byte) 7);
                } else if (this.resultPanel.isDone()) {
                    // the turn's result shown for its time, the next turn is asked for (an end
                    // waits there)
                    resumeBattle();
                }
                break;
            case 5:
            default:
                break;
            case 6:
                this.messageBox.tick();
                break;
            case 7:
                // fade -= -15 adds 15. At 255 the screen waits for the player handler to be ready,
                // then clears the achievement flags and restores the player.
                if (this.fade < 255) {
                    this.fade -= -15;
                } else if (MessageRouter.getPlayerHandler().ready) {
                    MessageRouter.getAchievementHandler().loaded = false;
                    MessageRouter.getAchievementHandler().closed = false;
                    MessageRouter.getAchievementHandler().ready = false;
                    MessageRouter.getAchievementHandler().setInfoShown(false);
                    Hero2 hero;
                    // Recomputes max hp and mp from the profile's base, percent and bonus values
                    // through CombatFormula.boostWithBase, then caps current hp and mp at the new
                    // maxima; for example, current 500 with a new max of 420 becomes 420.
                    Unit profile = (hero = GameWorld.getInstance().getPlayer()).getProfile();
                    hero.startCooldown();
                    GameWorld.getInstance().removeObjectById((int) hero.getId());
                    hero.i();
                    int maxHp = CombatFormula.boostWithBase(profile.baseHp, profile.hpPercent, profile.bonusHp);
                    int maxMp = CombatFormula.boostWithBase(profile.baseMp, profile.mpPercent, profile.bonusMp);
                    hero.setMaxHp(maxHp);
                    hero.setCurrentHp(Math.min(hero.getCurrentHp(), maxHp));
                    hero.setMaxMp(maxMp);
                    hero.setCurrentMp(Math.min(hero.getCurrentMp(), maxMp));
                    GameStateManager.getInstance().switchState((byte) 0, (byte) 1);
                }
                break;
            case 10:
                // A loaded message interrupts the turn controller, which otherwise updates every
                // frame.
                if (MessageRouter.getAchievementHandler().loaded) {
                    this.messageBox = MessageRouter.getAchievementHandler().header;
                    this.changeState((byte) 6);
                } else {
                    this.turnController.update();
                }
        }

    }

    public final void setEnemyGroup(EnemyGroup group) {
        this.enemyGroup = group;

        // This is the only place hasTargetFlag is set, and nothing in this class clears it.
        for (byte index = 0; index < group.getMemberTypes().length; ++index) {
            if (group.getMemberTypes()[index] == 3) {
                this.hasTargetFlag = true;
                break;
            }
        }
        // the units are made as the group comes, so a key during the intro finds them (handleKey)
        this.initUnits(group.createUnits());

    }

    /**
     * Searches only the side the code belongs to, through frontRow or backRow, and returns the
     * first unit with that code, or null. While activeUnitCode is -1 it scans frontRow and returns
     * null unless some unit has code -1.
     */
    public final BattleUnit2 findUnitByCode(byte code) {
        int index;
        if (code < 50) {
            for (index = 0; index < this.frontRow.length; ++index) {
                if (this.units[this.frontRow[index]].code == code) {
                    return this.units[this.frontRow[index]];
                }
            }

            return null;
        } else {
            for (index = 0; index < this.backRow.length; ++index) {
                if (this.units[this.backRow[index]].code == code) {
                    return this.units[this.backRow[index]];
                }
            }

            return null;
        }
    }

    /**
     * Returns null when the handler has no data. Otherwise it returns one "color|name" string per
     * code, with the color taken from Unit.tierColor of the unit's tier; color 255 and name A give
     * 255|A.
     */
    private String[] buildSkillLabels() {
        byte[] codes;
        if ((codes = MessageRouter.getAchievementHandler().data) == null) {
            return null;
        } else {
            String[] labels = new String[codes.length];

            for (int index = 0; index < labels.length; ++index) {
                int color = Unit.tierColor(this.findUnitByCode(codes[index]).profile.tier);
                labels[index] = (new StringBuffer(String.valueOf(color))).append("|").append(this.findUnitByCode(codes[index]).profile.name).toString();
            }

            return labels;
        }
    }

    public final BattleUnit2 getActiveUnit() {
        return this.findUnitByCode(this.activeUnitCode);
    }

    /**
     * The partner is the unit whose code is 4 more than the player's, looked up on the side that
     * code falls on; player code 2 gives 6, searched in frontRow. Returns null without the type-3
     * flag, without a player unit, or when no unit has that code.
     */
    public final BattleUnit2 getTargetUnit() {
        if (!this.hasTargetFlag) {
            return null;
        } else if (this.getActiveUnit() == null) {
            return null;
        } else {
            int partnerCode;
            int index;
            if ((partnerCode = this.activeUnitCode + 4) < 50) {
                for (index = 0; index < this.frontRow.length; ++index) {
                    if (this.units[this.frontRow[index]].code == partnerCode) {
                        return this.units[this.frontRow[index]];
                    }
                }

                return null;
            } else {
                for (index = 0; index < this.backRow.length; ++index) {
                    if (this.units[this.backRow[index]].code == partnerCode) {
                        return this.units[this.backRow[index]];
                    }
                }

                return null;
            }
        }
    }

    public final void clearUnitFlags() {
        for (int index = 0; index < this.units.length; ++index) {
            this.units[index].moved = false;
        }

    }

    /**
     * Returns false as soon as any unit has bit 32 set in flags, and true for an empty unit list.
     */
    public final boolean allUnitsIdle() {
        boolean idle = true;

        for (int index = 0; index < this.units.length; ++index) {
            if ((this.units[index].flags & 32) != 0) {
                idle = false;
                break;
            }
        }

        return idle;
    }

    /**
     * Makes the unit with this code visible again after changeState(4) hid every unit.
     */
    public final void showUnit(byte code) {
        BattleUnit2 unit;
        (unit = this.findUnitByCode(code)).shown = true;
    }

    /**
     * Draws only while the command menu exists. It draws a 34-pixel band across the top with edge
     * lines, then the player's hp and mp bars, or a text prompt when there is no player unit, then
     * the frames around the centre and the menu's paintRound.
     */
    private void drawHud(Graphics graphics) {
        if (this.commandMenu != null) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            ScreenPainter.fillTiledRect(graphics, 0, 0, GameConfig.screenWidth, 34, 4009805, 127);
            graphics.setColor(0);
            graphics.drawLine(0, 0, GameConfig.screenWidth, 0);
            graphics.setColor(13948116);
            graphics.drawLine(0, 1, GameConfig.screenWidth, 1);
            graphics.setColor(0);
            graphics.fillRect(0, 31, GameConfig.screenWidth, 3);
            graphics.setColor(9406567);
            graphics.drawLine(0, 32, GameConfig.screenWidth, 32);
            if (this.activeUnitCode >= 0) {
                BattleUnit2 unit = getInstance().getActiveUnit();

                int maxHp = unit.maxHp;
                short barX = 16;
                int hp;
                // hp is clamped to the range 0 to maxHp before the width is taken; a full bar is
                // 51 pixels wide.
                if ((hp = unit.hp < 0 ? 0 : unit.hp) > maxHp) {
                    hp = maxHp;
                }

                int barWidth;
                // 血条宽度不足约四成时用红色
                if ((barWidth = hp * 51 / maxHp) * 100 < 2040) {
                    // At 0 hp nothing is drawn. Example: hp 30 of 100 gives a width of 30*51/100 =
                    // 15, and since 1500 < 2040 this branch's colours are used.
                    if (hp > 0) {
                        Painter.fillRect(graphics, barX, (byte) 8, barWidth, (byte) 1, 15934760);
                        Painter.fillRect(graphics, barX, (byte) 9, barWidth + 1, (byte) 2, 16610934);
                        Painter.fillRect(graphics, barX, (byte) 10, barWidth + 1, (byte) 2, 16646664);
                        Painter.fillRect(graphics, barX, (byte) 12, barWidth, (byte) 1, 10356230);
                    }
                } else {
                    Painter.fillRect(graphics, barX, (byte) 8, barWidth, (byte) 1, 642391);
                    Painter.fillRect(graphics, barX, (byte) 9, barWidth + 1, (byte) 2, 1440555);
                    Painter.fillRect(graphics, barX, (byte) 10, barWidth + 1, (byte) 2, 642391);
                    Painter.fillRect(graphics, barX, (byte) 12, barWidth, (byte) 1, 430161);
                }

                Painter.drawImage(graphics, UiAssets.hpmpImage, 2, 6, 0, 0, 12, 8);
                int maxMp = unit.maxMp;
                int mp = unit.mp;
                if (mp > maxMp) {
                    mp = maxMp;
                }

                // mp is capped at maxMp before the width is taken; for example, mp 40 of 80 gives
                // 40*51/80 = 25 pixels.
                barWidth = mp * 51 / maxMp;
                Painter.fillRect(graphics, barX, (byte) 17, barWidth, (byte) 1, 807165);
                Painter.fillRect(graphics, barX, (byte) 18, barWidth + 1, (byte) 2, 823037);
                Painter.fillRect(graphics, barX, (byte) 19, barWidth + 1, (byte) 2, 807165);
                Painter.fillRect(graphics, barX, (byte) 21, barWidth, (byte) 1, 197565);

                Painter.drawImage(graphics, UiAssets.hpmpImage, 2, 15, 0, 8, 12, 8);
            } else {
                Painter.drawText(graphics, "右软键退出", 5, 5, 16776192);
            }

            // The frames sit on either side of the screen centre: with halfWidth 120, leftX is 84
            // and rightX is 143.
            int leftX = GameConfig.halfWidth - 17 - 19;
            int rightX = GameConfig.halfWidth + 17 + 6;
            short frameY = 3;
            UiAssets.drawRoundPromptFrame(graphics, leftX, frameY, 0, 0, 19, 16);
            Painter.drawImageTransformed(graphics, UiAssets.roundPromptImage, rightX, frameY, 19, 16, 0, 0, 2);
            UiAssets.drawRoundPromptFrame(graphics, leftX + 16, 19, 51, 19, 5, 9);
            UiAssets.drawRoundPromptFrame(graphics, rightX - 2, 19, 57, 19, 5, 9);
            this.commandMenu.paintRound(graphics);
        }
    }

    static {
        // Both skillIcons and enemyIcons are loaded from skillIconDir, and rowOffsets and
        // cellFrames are indexed as described at their declarations.
        rowOffsets = new short[]{(short) 27, (short) 80, (short) 206, (short) 153};
        cellFrames = new short[][]{{(short) 185, (short) 198}, {(short) 133, (short) 237, (short) 146, (short) 250}, {(short) 133, (short) 185, (short) 237, (short) 146, (short) 198, (short) 250}, {(short) 159, (short) 211, (short) 263, (short) 107, (short) 172, (short) 224, (short) 276, (short) 120}};
        skillIconDir = "skill/large";
    }
}

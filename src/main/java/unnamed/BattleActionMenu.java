/*
 * Drives command input for one battle turn as a singleton state machine. It applies stage results
 * to units, shows a command menu for the active unit and then for a second unit, lets the player
 * pick a skill slot, an item or a target, and hands both chosen actions to
 * BattleCanvas.startEncounter. setState does the entry work of each state, onKey routes keys by
 * the current state, update runs each frame to settle the results phase and run the turn
 * countdown, and paint draws what the current state shows. Fields named action hold the first
 * unit's choice and fields named pending the second unit's, and commitAction sends both together.
 * setStage must supply the BattleStage before state 0 is entered.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import com.evrabex.GameLoop;

/**
 * getInstance creates the single instance lazily, and release drops it, so the next getInstance
 * starts again with every field at its declared default.
 */
public final class BattleActionMenu implements ActionListener, Renderable {
    private static BattleActionMenu instance;
    private BattleStage stage;
    /**
     * Maps the five visibility flags in loadSlots to menu codes. Because it holds 0..4 in order, a
     * visible entry's code equals its flag index, and that code chooses both the category label
     * and the 25-pixel column of the battle menu image in paint.
     */
    private static byte[] menuCodes = {0, 1, 2, 3, 4};

    /**
     * Current phase. Assigning it directly, as the back keys in this class do, skips the entry
     * work in setState and leaves prevState unchanged.
     */
    byte state;
    /**
     * State that was current before the last setState call; the cancel key during target selection
     * returns to it.
     */
    private byte prevState;
    /**
     * Codes of the menu entries visible this turn, in display order. loadSlots builds it and
     * cursor indexes it.
     */
    private byte[] menuItems;
    private byte cursor;
    /**
     * One row per skill grid slot, shown as two blocks of ten. Column 0 is the slot status: a
     * positive count taken from the stage skill records, zero for ready, or a negative reason
     * code. Column 1 keeps the first record value seen for the slot and is the denominator of the
     * fill bar in paintStatus.
     */
    private byte[][] skillSlots = new byte[20][2];
    /**
     * Same layout as skillSlots for the five second-unit slots, filled from the stage item records
     * and the hero data skills.
     */
    private byte[][] itemSlots = new byte[5][2];
    /**
     * Index into skillSlots or itemSlots under the highlight in states 2 and 6.
     */
    private byte selectedSlot;
    private boolean showingDetail;
    /**
     * Two label ids from SkillScreen.HEADER_LABELS for the player's job, drawn above each block of
     * the skill grid.
     */
    private int[] coords = new int[2];
    /**
     * Type ids of the filtered bag entries, rebuilt together with listView; a length of zero hides
     * menu code 2.
     */
    private short[] skillIds;
    private ItemBag itemBag;
    private Cursor listView;
    private boolean showingInfo;
    /**
     * Rows of living unit codes the target cursor can move over, built by buildTargetGroups;
     * targetRow and targetCol index into it.
     */
    private byte[][] targets;
    private byte targetCol;
    private byte targetRow;
    /**
     * Total number of codes across all rows of targets; when it is 1, resolveTargets picks that
     * unit without waiting for keys.
     */
    private byte targetCount;
    /**
     * First unit's command as passed to startEncounter: kind, then target (a skill or item id, 999
     * for a plain attack, -1 for none), then the code of the chosen unit.
     */
    private byte actionKind;
    private short actionTarget;
    private byte actionUnit;
    /**
     * Second unit's command in the same form; resetPendingAction sets kind 4 and -1 for both other
     * fields.
     */
    private byte pendingKind;
    private short pendingTarget;
    private byte pendingUnit;
    /**
     * Targeting rule chosen in resolveTargets. Rules 2 and 4 use two slotOrder rows picked by the
     * active unit's code, in opposite ways; rule 1 uses all four rows; rule 3 means the acting
     * unit itself.
     */
    private byte targetMode;
    private String category = "";
    /**
     * Milliseconds left for input. It is set to 30000 on entering state 1 and is not reset for
     * state 5, so one budget covers both menus; once it reaches zero prepareTurn submits a default
     * command.
     */
    private int countdown = 0;
    private HintOverlay infoBox;
    private MessageBox dialog;
    private String message;
    /**
     * Used two ways: in state 0 it counts update calls after everything has settled, and in other
     * states it counts the milliseconds the current message has been shown, clearing it past 1000.
     */
    private int messageTimer = 0;
    private Image numberImage;
    /**
     * Text drawn by paintHint in the menu and target states.
     */
    private String tip = "";

    /**
     * Creates the instance on first call; after release, the next call builds a fresh one.
     */
    public static BattleActionMenu getInstance() {
        if (instance == null) {
            instance = new BattleActionMenu();
        }
        return instance;
    }

    private BattleActionMenu() {
    }

    public static void release() {
        instance = null;
    }

    /**
     * Stores the old state, switches, then runs the entry work for the new state. States 4 and 8
     * can recurse through advanceTurn and commitAction, so by return the state may already be 5 or
     * 9. The tip assignment at the end tests the requested newState, not the state reached.
     */
    final void setState(byte newState) {
        this.prevState = this.state;
        this.state = newState;
        BattleActionMenu self = this;
        switch (this.state) {
            // Results phase. The digit image is loaded once and the settled-frame counter
            // restarted.
            case 0: {
                BattleActionMenu self2 = self;
                if (self.numberImage == null) {
                    self2.numberImage = UiAssets.loadUiImage("shuzi");
                }
                self2.messageTimer = 0;
                // Each unit the stage reports gets its two values copied and its 18-pixel bars
                // rescaled. For example, valueA 30 with maxA 120 gives 30 * 18 / 120 = 4. Only
                // kinds 0 and 3 get the second bar, and the max values must not be zero.
                byte count = self2.stage.unitCount;
                for (byte n = 0; n < count; ++n) {
                    BattleUnit2 unit = BattleCanvas.getInstance().findUnitByCode(self2.stage.unitIds[n]);
                    unit.valueA = self2.stage.unitValueA[n];
                    unit.curB = self2.stage.unitValueB[n];
                    unit.barA = unit.valueA * 18 / unit.maxA;
                    if (unit.kind == 0 || unit.kind == 3) {
                        unit.barB = unit.curB * 18 / unit.maxB;
                    }
                }
                int k;
                // Each group appends its slot bytes to the unit's equipped collection; update
                // stays in this phase while any living unit still has entries there.
                if (self2.stage.groupCount > 0) {
                    for (int i = 0; i < self2.stage.groupCount; i = i + 1) {
                        BattleUnit2 unit = BattleCanvas.getInstance().findUnitByCode(self2.stage.groupUnitIds[i]);
                        for (k = 0; k < self2.stage.groupSizes[i]; k = k + 1) {
                            unit.equipped.add(self2.stage.groupSlots[i][k]);
                        }
                    }
                }
                // For each list, extras is cleared and refilled so it holds exactly this stage's
                // values, while its slots are appended to equipped as with groups.
                if (self2.stage.listCount > 0) {
                    for (int i = 0; i < self2.stage.listCount; i = i + 1) {
                        BattleUnit2 unit = BattleCanvas.getInstance().findUnitByCode(self2.stage.listUnitIds[i]);
                        unit.extras.removeAllElements();
                        for (k = 0; k < self2.stage.listSizes[i]; k = k + 1) {
                            unit.extras.addElement(self2.stage.listValues[i][k]);
                        }
                        for (k = 0; k < self2.stage.listSlotCounts[i]; k = k + 1) {
                            unit.equipped.add(self2.stage.listSlots[i][k]);
                        }
                    }
                }
                break;
            }
            // Player menu: marks the active unit selected, starts the 30-second input budget,
            // builds the side 0 menu and puts the cursor on the first entry.
            case 1: {
                BattleUnit2 unit = BattleCanvas.getInstance().getActiveUnit();
                self.tip = "玩家行动";
                unit.selected = true;
                self.countdown = 30000;
                self.loadSlots((byte) 0);
                self.cursor = 0;
                break;
            }
            // States 2, 3, 6 and 7 only place the help line; the slot tables and item list were
            // already built by loadSlots on entering state 1 or 5.
            case 2:
                self.showSkillHelp((byte) 0);
                break;
            case 3:
                self.showItemHelp();
                break;
            // Target selection for the first unit. When resolveTargets settles the target by
            // itself, advanceTurn either opens the second unit's menu in state 5 or fills a
            // default pending action, and in that last case the pair is committed.
            case 4: {
                self.targetCol = 0;
                boolean flag = self.resolveTargets();
                boolean z = false;
                if (flag && self.state == 4) {
                    z = self.advanceTurn();
                }
                if (z) {
                    self.commitAction();
                }
                break;
            }
            // Second unit's menu, built from side 3 tables; its selected unit comes from
            // getTargetUnit, and the countdown keeps running from state 1.
            case 5:
                self.tip = "佣兵行动";
                BattleCanvas.getInstance().getTargetUnit().selected = true;
                self.loadSlots((byte) 3);
                self.cursor = 0;
                break;
            case 6:
                self.showSkillHelp((byte) 3);
                break;
            case 7:
                self.showItemHelp();
                break;
            // Target selection for the second unit: committed at once when resolveTargets settles
            // the target, otherwise moveTargetCursor waits for keys.
            case 8: {
                boolean flag;
                if (flag = self.resolveTargets()) {
                    self.commitAction();
                }
                break;
            }
        }
        if (newState == 4 || newState == 8) {
            this.tip = "请选择目标";
        }
    }

    /**
     * Called once the first unit's choice is complete. If a second unit exists in state 0, flags
     * are cleared and its menu opened, and false tells the caller not to commit yet. Otherwise the
     * pending action gets the defaults from resetPendingAction and true tells the caller to
     * commit.
     */
    private boolean advanceTurn() {
        boolean z = false;
        BattleUnit2 unit;
        if ((unit = BattleCanvas.getInstance().getTargetUnit()) != null && unit.state == 0) {
            BattleCanvas.getInstance().clearUnitFlags();
            this.setState((byte) 5);
        } else {
            this.resetPendingAction();
            z = true;
        }
        return z;
    }

    private void resetPendingAction() {
        this.pendingKind = 4;
        this.pendingTarget = -1;
        this.pendingUnit = -1;
    }

    /**
     * Prepares state 2 or 6. For side 0 it loads the two grid header labels for the player's job,
     * which must be at least 1 to index the table, and moves the highlight to the first slot with
     * status 0, or to 0 if none is ready. Side 3 keeps slot 0.
     */
    private void showSkillHelp(byte side) {
        int i;
        byte code;
        StringBuffer buffer;
        this.selectedSlot = 0;
        if (side == 0) {
            this.coords[0] = SkillScreen.HEADER_LABELS[GameWorld.getInstance().getPlayer().getProfile().job - 1][0];
            this.coords[1] = SkillScreen.HEADER_LABELS[GameWorld.getInstance().getPlayer().getProfile().job - 1][1];
            for (i = 0; i < 20; i = i + 1) {
                if ((code = this.skillSlots[i][0]) == 0) {
                    this.selectedSlot = (byte) i;
                    break;
                }
            }
        }
        (buffer = new StringBuffer()).append(GameConfig.starKeyLabel);
        buffer.append("显示技能详细描述,");
        buffer.append(GameConfig.directionKeyLabel);
        buffer.append("移动光标,");
        buffer.append(GameConfig.leftSoftKeyLabel).append("选择,");
        buffer.append(GameConfig.rightSoftKeyLabel).append("返回");
        this.infoBox = HintOverlay.getInstance();
        i = this.listView.getBounds().x;
        int y = this.listView.getBounds().y;
        int width = this.listView.getBounds().width;
        // The two lineHeight terms cancel, so the hint sits 11 pixels above the list view's bottom
        // edge: with y 40 and height 150 it is placed at 179.
        int tY = y + this.listView.getBounds().height + FontMetrics.lineHeight - 11 - FontMetrics.lineHeight;
        // The hint is inset 4 pixels from each side of the list view.
        this.infoBox.showSingle(buffer.toString(), i + 4, tY, width - 8, FontMetrics.lineHeight);
        this.infoBox.setColor(16645816);
    }

    /**
     * Prepares state 3 or 7 with a help line naming the current category. listView must already
     * exist from loadSlots.
     */
    private void showItemHelp() {
        this.infoBox = HintOverlay.getInstance();
        int x = this.listView.getBounds().x;
        int y = this.listView.getBounds().y;
        int width = this.listView.getBounds().width;
        int tY = y + this.listView.getBounds().height + FontMetrics.lineHeight - 11 - FontMetrics.lineHeight;
        StringBuffer buffer = new StringBuffer("按#显示");
        buffer.append(this.category);
        buffer.append("详细描述");
        this.infoBox.showSingle(buffer.toString(), x + 4, tY, width - 8, FontMetrics.lineHeight);
        this.infoBox.setColor(16645816);
    }

    /**
     * Called each frame. In state 0 it checks whether the results phase is over and what follows;
     * in other states it ages the on-screen message and runs the input countdown.
     */
    final void update() {
        if (this.state == 0) {
            BattleActionMenu self = this;
            // flag stays 1 only if no living unit (state 0) has equipped entries left.
            int flag = 1;
            int length = BattleCanvas.getInstance().units.length;
            int i;
            BattleUnit2 unit;
            for (i = 0; i < length; i = i + 1) {
                if ((unit = BattleCanvas.getInstance().units[i]).state == 0 && unit.equipped.size() > 0) {
                    flag = 0;
                    break;
                }
            }
            // Once those are empty, group units with flag 1 get status 64 and the group count is
            // cleared, and units on the final list are set to state 2 and unflagged. The phase
            // then holds while any living unit still has status 64.
            if (flag != 0) {
                for (i = 0; i < self.stage.groupCount; i = i + 1) {
                    if (self.stage.groupFlags[i] == 1 && (unit = BattleCanvas.getInstance().findUnitByCode(self.stage.groupUnitIds[i])).status != 64) {
                        unit.status = 64;
                    }
                }
                self.stage.groupCount = 0;
                for (i = 0; i < self.stage.finalCount; i = i + 1) {
                    (unit = BattleCanvas.getInstance().findUnitByCode(self.stage.finalIds[i])).state = 2;
                    unit.flagged = false;
                }
                self.stage.finalCount = 0;
                for (i = 0; i < length; i = i + 1) {
                    if ((unit = BattleCanvas.getInstance().units[i]).state == 0 && BattleCanvas.getInstance().units[i].status == 64) {
                        flag = 0;
                        break;
                    }
                }
            }
            // messageTimer counts the settled frames, and the end-of-phase checks run once, on the
            // fifth.
            if (flag != 0) {
                self.messageTimer = self.messageTimer + 1;
                if (self.messageTimer == 5) {
                    // End-of-battle test: flag stays nonzero when no unit below code 50 has state
                    // 0 or less, or when one does but no unit above 49 does. For example, if a
                    // low-code unit is at 0 and every high-code unit is at 2, the first loop
                    // clears flag, the second finds nothing and flag returns to 1, so the canvas
                    // gets pending state 4133 and changes to state 2.
                    for (i = 0; i < length; i = i + 1) {
                        if ((unit = BattleCanvas.getInstance().units[i]).code < 50 && unit.state <= 0) {
                            flag = 0;
                            break;
                        }
                    }
                    if (flag == 0) {
                        flag = 1;
                        for (i = 0; i < length; i = i + 1) {
                            if ((unit = BattleCanvas.getInstance().units[i]).code > 49 && unit.state <= 0) {
                                flag = 0;
                                break;
                            }
                        }
                    }
                    if (flag != 0) {
                        BattleCanvas.getInstance().pendingState = 4133;
                        BattleCanvas.getInstance().changeState((byte) 2);
                        return;
                    }
                    // With no active unit, the countdown is refilled, this menu idles in state 9,
                    // and the canvas moves on with pending state 4120.
                    BattleCanvas.getInstance().clearUnitFlags();
                    if (BattleCanvas.getInstance().getActiveUnit() == null) {
                        self.countdown = 30000;
                        self.setState((byte) 9);
                        BattleCanvas.getInstance().setPendingState(4120);
                        BattleCanvas.getInstance().changeState((byte) 2);
                        return;
                    }
                    // An active unit in state 1 skips the menu: both actions are submitted as kind
                    // 4 with -1 fields, and state is set to 9 directly.
                    if (BattleCanvas.getInstance().getActiveUnit() != null) {
                        if (BattleCanvas.getInstance().getActiveUnit().state == 1) {
                            BattleCanvas.getInstance().startEncounter((byte) 4, (short) -1, (byte) -1, (byte) 4, (short) -1, (byte) -1);
                            self.state = 9;
                            BattleCanvas.getInstance().changeState((byte) 2);
                            return;
                        }
                        // Otherwise the player menu opens and the settled-frame counter is reset
                        // for the next results phase.
                        self.setState((byte) 1);
                        self.messageTimer = 0;
                    }
                    return;
                }
            }
            return;
        }
        // A message stays up until about one second of GameLoop.elapsed has accumulated, then it
        // is cleared.
        if (this.message != null) {
            if (this.messageTimer < 1000) {
                this.messageTimer = (int) ((long) this.messageTimer + GameLoop.elapsed);
            } else {
                this.message = null;
                this.messageTimer = 0;
            }
        }
        // Outside state 0 the countdown runs on every frame.
        this.prepareTurn(true);
    }

    /**
     * While countdown is positive, it subtracts the elapsed milliseconds and returns. Once
     * countdown is zero or below and flag is true, it builds a default plain attack (kind 1,
     * target 999) for the first unit and commits. countdown is not refilled here.
     */
    protected final void prepareTurn(boolean flag) {
        int i;
        if (this.countdown > 0) {
            this.countdown = (int) ((long) this.countdown - GameLoop.elapsed);
            return;
        }
        if (flag) {
            this.selectedSlot = 0;
            this.showingDetail = false;
            this.showingInfo = false;
            BattleActionMenu self = this;
            self.actionKind = 1;
            self.actionTarget = (short) 999;
            // The default target is the last unit in the scanned row that is still in state 0, or
            // code 0 if there is none. Active codes below 50 scan backRow and others scan
            // frontRow; for example, if backRow holds units 60 and 61 and 61 is at state 2, the
            // result is 60.
            byte b = 0;
            if (BattleCanvas.getInstance().activeUnitCode < 50) {
                for (i = 0; i < BattleCanvas.getInstance().backRow.length; i = i + 1) {
                    BattleUnit2 unit = null;
                    if ((unit = BattleCanvas.getInstance().units[BattleCanvas.getInstance().backRow[i]]) != null && unit.state == 0) {
                        b = unit.code;
                    }
                }
            } else {
                for (i = 0; i < BattleCanvas.getInstance().frontRow.length; i = i + 1) {
                    BattleUnit2 unit = null;
                    if ((unit = BattleCanvas.getInstance().units[BattleCanvas.getInstance().frontRow[i]]) != null && unit.state == 0) {
                        b = unit.code;
                    }
                }
            }
            self.actionUnit = b;
            BattleUnit2 unit2;
            // The second unit gets the same attack when it is in state 0 and the defaults when it
            // is absent; if it exists but is not in state 0, the pending fields keep whatever they
            // held.
            if ((unit2 = BattleCanvas.getInstance().getTargetUnit()) == null) {
                self.resetPendingAction();
            } else if (unit2.state == 0) {
                self.pendingKind = 1;
                self.pendingTarget = (short) 999;
                self.pendingUnit = self.actionUnit;
            }
            self.commitAction();
        }
    }

    /**
     * Returns the codes of the units in slotOrder row side that are in state 0, in row order. It
     * returns null when that row is null and an empty array when none are alive; every code must
     * resolve to a unit.
     */
    private static byte[] filterAlive(int side, byte[][] groups) {
        if (groups[side] != null) {
            Vector vector = new Vector();
            for (int i = 0; i < groups[side].length; i = i + 1) {
                BattleUnit2 unit = null;
                if ((unit = BattleCanvas.getInstance().findUnitByCode(groups[side][i])).state == 0) {
                    vector.addElement(unit);
                }
            }
            byte[] alive = new byte[vector.size()];
            for (int i = 0; i < vector.size(); i = i + 1) {
                alive[i] = ((BattleUnit2) vector.elementAt(i)).code;
            }
            return alive;
        }
        return null;
    }

    /**
     * Fills targets with only the nonempty rows of living codes and sums targetCount. Kinds 2 and
     * 4 use two rows: rows 2 and 3 for side 0, rows 0 and 1 otherwise. Kind 1 uses all four,
     * ordered rows 0, 1, 3, 2. For example, kind 2 on side 0 with row 2 alive as {5} and nobody
     * alive in row 3 gives targets {{5}} and targetCount 1.
     */
    private void buildTargetGroups(byte side, byte kind) {
        int i;
        byte[] g1;
        byte[] g2;
        byte[] g3;
        byte[] g4;
        this.targetCount = 0;
        byte[][] l = BattleCanvas.getInstance().slotOrder;
        byte[][] groups = null;
        int count = 0;
        int n;
        // Only kinds 1, 2 and 4 produce rows; resolveTargets returns before calling this for rule
        // 3.
        if (kind != 2 && kind != 4) {
            if (kind == 1) {
                g1 = null;
                g2 = null;
                g3 = null;
                g4 = null;
                if (l[0] != null) {
                    g1 = filterAlive(0, l);
                }
                if (l[1] != null) {
                    g2 = filterAlive(1, l);
                }
                if (l[2] != null) {
                    g4 = filterAlive(2, l);
                }
                if (l[3] != null) {
                    g3 = filterAlive(3, l);
                }
                if (g1 != null && g1.length > 0) {
                    ++count;
                }
                if (g2 != null && g2.length > 0) {
                    ++count;
                }
                if (g3 != null && g3.length > 0) {
                    ++count;
                }
                if (g4 != null && g4.length > 0) {
                    ++count;
                }
                // groups is sized to the nonempty count, and n tracks the next free row, so
                // missing or empty rows collapse and no null row remains.
                groups = new byte[count][];
                n = 0;
                if (g1 != null && g1.length > 0) {
                    ++n;
                    groups[0] = g1;
                }
                if (g2 != null && g2.length > 0) {
                    groups[n++] = g2;
                }
                if (g3 != null && g3.length > 0) {
                    groups[n++] = g3;
                }
                if (g4 != null && g4.length > 0) {
                    groups[n] = g4;
                }
            }
        } else {
            g1 = null;
            g2 = null;
            if (side == 0) {
                if (l[2] != null) {
                    g1 = filterAlive(2, l);
                }
                if (l[3] != null) {
                    g2 = filterAlive(3, l);
                }
            } else {
                if (l[0] != null) {
                    g1 = filterAlive(0, l);
                }
                if (l[1] != null) {
                    g2 = filterAlive(1, l);
                }
            }
            if (g1 != null && g1.length > 0) {
                ++count;
            }
            if (g2 != null && g2.length > 0) {
                ++count;
            }
            groups = new byte[count][];
            n = 0;
            if (g1 != null && g1.length > 0) {
                ++n;
                groups[0] = g1;
            }
            if (g2 != null && g2.length > 0) {
                groups[n] = g2;
            }
        }
        for (i = 0; i < groups.length; i = i + 1) {
            this.targetCount += groups[i].length;
        }
        this.targets = groups;
    }

    /**
     * Finds the target rule of the action being chosen (the action fields in state 4, the pending
     * fields otherwise). It returns true when the unit field is already settled without input and
     * false when moveTargetCursor must pick. Items use rule 4, a plain attack (999) uses rule 2,
     * and other skills take their own flags; skills whose ResourceTable flags are 2 or 4 need no
     * unit and store -1.
     */
    private boolean resolveTargets() {
        BattleCanvas.getInstance().clearUnitFlags();
        byte b = 0;
        byte kind = this.state == 4 ? this.actionKind : this.pendingKind;
        short target = this.state == 4 ? this.actionTarget : this.pendingTarget;
        if (kind == 2) {
            b = 4;
        } else if (kind == 1) {
            if (target == 999) {
                b = 2;
            } else {
                if (this.state == 4) {
                    b = SkillManager.getInstance().findSlot(target).flags;
                } else {
                    b = GameWorld.getInstance().getHero().getHeroData().findSkill(target).flags;
                }
                int idx = ResourceTable.getInstance().indexOf(target);
                byte flags;
                if ((flags = ResourceTable.getInstance().flags[idx]) == 2 || flags == 4) {
                    if (this.state == 4) {
                        this.actionUnit = -1;
                    } else {
                        this.pendingUnit = -1;
                    }
                    return true;
                }
            }
        }
        this.targetMode = b;
        BattleUnit2 unit;
        int i;
        // Rule 2 builds its rows from the active unit's code range, marks the first unit of the
        // first row and starts the cursor there.
        if (b == 2) {
            if (BattleCanvas.getInstance().activeUnitCode > 49) {
                this.buildTargetGroups((byte) 1, b);
            } else {
                this.buildTargetGroups((byte) 0, b);
            }
            (unit = BattleCanvas.getInstance().findUnitByCode(this.targets[0][0])).selected = true;
            this.targetRow = 0;
            this.targetCol = 0;
        } else {
            // Rule 3 acts on the acting unit: the active code for the first unit, or the active
            // code plus 4 for the second, the same value handleItemKey stores for the second
            // unit's items.
            if (b == 3) {
                if (this.state == 4) {
                    this.actionUnit = BattleCanvas.getInstance().activeUnitCode;
                } else {
                    this.pendingUnit = (byte) (BattleCanvas.getInstance().activeUnitCode + 4);
                }
                return true;
            }
            // Rule 4 starts the cursor on the acting unit (the active unit in state 4, otherwise
            // getTargetUnit) when its code is in one of the rows.
            if (b == 4) {
                if (BattleCanvas.getInstance().activeUnitCode > 49) {
                    this.buildTargetGroups((byte) 0, b);
                } else {
                    this.buildTargetGroups((byte) 1, b);
                }
                if (this.state == 4) {
                    (unit = BattleCanvas.getInstance().getActiveUnit()).selected = true;
                    for (byte a = 0; a < this.targets.length; ++a) {
                        for (byte b2 = 0; b2 < this.targets[a].length; ++b2) {
                            if (this.targets[a][b2] == unit.code) {
                                this.targetRow = a;
                                this.targetCol = b2;
                                break;
                            }
                        }
                    }
                } else {
                    (unit = BattleCanvas.getInstance().getTargetUnit()).selected = true;
                    for (byte a = 0; a < this.targets.length; ++a) {
                        for (byte b2 = 0; b2 < this.targets[a].length; ++b2) {
                            if (this.targets[a][b2] == unit.code) {
                                this.targetRow = a;
                                this.targetCol = b2;
                                break;
                            }
                        }
                    }
                }
            } else if (b == 1) {
                this.buildTargetGroups((byte) 1, b);
                (unit = BattleCanvas.getInstance().getActiveUnit()).selected = true;
                for (byte a = 0; a < this.targets.length; ++a) {
                    for (byte b2 = 0; b2 < this.targets[a].length; ++b2) {
                        if (this.targets[a][b2] == unit.code) {
                            this.targetRow = a;
                            this.targetCol = b2;
                            break;
                        }
                    }
                }
            }
        }
        // A single candidate is taken at once, and the cursor is reset to it.
        if (this.targetCount == 1) {
            if (this.state == 4) {
                this.actionUnit = this.targets[0][0];
            } else {
                this.pendingUnit = this.targets[0][0];
            }
            this.targetCol = 0;
            this.targetRow = 0;
            return true;
        }
        if (this.targetMode == 4 || this.targetMode == 1) {
            for (i = 0; i < this.targets.length; i = i + 1) {
                for (int k = 0; k < this.targets[i].length; k = k + 1) {
                    if (this.state == 1) {
                        if (this.targets[i][k] == BattleCanvas.getInstance().activeUnitCode) {
                            this.targetCol = (byte) k;
                            this.targetRow = (byte) i;
                            BattleCanvas.getInstance().getActiveUnit().selected = true;
                            break;
                        }
                    } else if (this.state == 5 && this.targets[i][k] == BattleCanvas.getInstance().activeUnitCode + 4) {
                        this.targetCol = (byte) k;
                        this.targetRow = (byte) i;
                        BattleCanvas.getInstance().getTargetUnit().selected = true;
                        break;
                    }
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns false only for bindType 1 when Settings slots 2, 3 and 1 are all empty; any other
     * bindType passes.
     */
    private static boolean hasEquipment(ItemInfo info) {
        boolean z = true;
        Item2 item1;
        Item2 item2;
        Item2 item3;
        if (info.bindType == 1 && ((item1 = Settings.getInstance().getSlot((byte) 2)) == null && (item2 = Settings.getInstance().getSlot((byte) 3)) == null && (item3 = Settings.getInstance().getSlot((byte) 1)) == null)) {
            z = false;
        }
        return z;
    }

    /**
     * Skills with slot 1 pass only when Settings slot 3 holds an item; every other slot passes.
     */
    private static boolean hasShield(ItemInfo info) {
        if (info.slot == 1) {
            Item2 item;
            if ((item = Settings.getInstance().getSlot((byte) 3)) != null) {
                return true;
            }
            return false;
        }
        return true;
    }

    private static boolean hasSkillRequirement(ItemInfo info) {
        boolean z = true;
        int p;
        // A positive durability is read as a required id in Settings. Zero or less always passes.
        if ((p = info.durability) > 0) {
            z = Settings.getInstance().hasWeaponType(p);
        }
        return z;
    }

    /**
     * Accepts only rank 10 items. When the canvas menu index is 4, the item must also have weapon
     * type 21, 22 or 23.
     */
    public final boolean accepts(Item2 item) {
        if (BattleCanvas.getInstance().getMenuIndex() == 4) {
            if (item.getRank() == 10 && (item.getWeaponType() == 21 || item.getWeaponType() == 22 || item.getWeaponType() == 23)) {
                return true;
            }
        } else if (item.getRank() == 10) {
            return true;
        }
        return false;
    }

    /**
     * Builds the slot status table and the menu for one side. Side 0 reads the stage skill records
     * and SkillManager's two groups of ten; side 3 reads the item records and the hero data
     * skills. Both then rebuild itemBag, skillIds and a new listView over the bag filtered with
     * this object, and finally derive menuItems from five visibility flags.
     */
    private void loadSlots(byte side) {
        // Indexed like menuCodes. Entry 3 is never turned off, so menuItems always has at least
        // one entry and menuItems[0] below is in range.
        boolean[] zs = new boolean[5];
        for (int i = 0; i < 5; i++) {
            zs[i] = true;
        }
        byte flags = 0;
        if (side == 0) {
            BattleActionMenu self = this;
            SkillManager skills = SkillManager.getInstance();
            SlotTable s = BattleCanvas.getInstance().stage.skillRecords;
            for (int i = 0; i < self.skillSlots.length; i++) {
                self.skillSlots[i][0] = 0;
            }
            // Records map skill ids to grid slots. Column 1 keeps the first value seen in the
            // freshly cleared table and column 0 the last, so a slot listed twice shows the later
            // count against the earlier one as its denominator.
            for (int i = 0; i < s.size(); i++) {
                int slot;
                if ((slot = skills.indexOfSkill(s.ids()[i])) >= 0) {
                    if (self.skillSlots[slot][0] == 0) {
                        self.skillSlots[slot][1] = s.values()[i];
                    }
                    self.skillSlots[slot][0] = s.values()[i];
                }
            }
            // On turn 1 the first ten slots are all set to -6 with no bar, and the second ten are
            // judged by level, kind and requirements only, with any positive count overwritten.
            // Kind 3 skills with flags 3 or 4 go through the checks, other kind 3 skills get -6,
            // kind 0 gets -1 and other kinds -6.
            if (BattleCanvas.getInstance().turn == 1) {
                for (int i = 0; i < 10; i++) {
                    self.skillSlots[i][0] = -6;
                    self.skillSlots[i][1] = 0;
                    ItemInfo info;
                    if ((info = skills.getSkill(1, i)).level > 0) {
                        if (info.stackable == 3) {
                            if (info.flags != 4 && info.flags != 3) {
                                self.skillSlots[i + 10][0] = -6;
                            } else {
                                // The checks run in a fixed order, so the first that fails decides
                                // the code: -3 equipment, -4 shield, -5 requirement, -7 when
                                // minValue exceeds the active unit's curB, otherwise 0 for ready.
                                boolean a;
                                if (a = hasEquipment(info)) {
                                    boolean b;
                                    if (b = hasShield(info)) {
                                        boolean c;
                                        if (c = hasSkillRequirement(info)) {
                                            if (info.minValue > BattleCanvas.getInstance().getActiveUnit().curB) {
                                                self.skillSlots[i + 10][0] = -7;
                                            } else {
                                                self.skillSlots[i + 10][0] = 0;
                                            }
                                        } else {
                                            self.skillSlots[i + 10][0] = -5;
                                        }
                                    } else {
                                        self.skillSlots[i + 10][0] = -4;
                                    }
                                } else {
                                    self.skillSlots[i + 10][0] = -3;
                                }
                            }
                        } else if (info.stackable == 0) {
                            self.skillSlots[i + 10][0] = -1;
                        } else {
                            self.skillSlots[i + 10][0] = -6;
                        }
                    } else {
                        self.skillSlots[i + 10][0] = -2;
                    }
                }
            } else {
                // Later turns use slot i * 10 + k. A failed requirement overwrites any count.
                // Passing keeps a positive count and writes 0 or -7 only when the slot is not
                // counting; level 0 gives -2 and kind 0 gives -1.
                for (int i = 0; i < 2; i++) {
                    for (int k = 0; k < 10; k++) {
                        ItemInfo info = skills.getSkill(i, k);
                        int idx = i * 10 + k;
                        if (info.stackable != 0) {
                            if (info.level > 0) {
                                boolean a;
                                if (a = hasEquipment(info)) {
                                    boolean b;
                                    if (b = hasShield(info)) {
                                        boolean c;
                                        if (c = hasSkillRequirement(info)) {
                                            if (self.skillSlots[idx][0] <= 0) {
                                                if (info.minValue > BattleCanvas.getInstance().getActiveUnit().curB) {
                                                    self.skillSlots[idx][0] = -7;
                                                } else {
                                                    self.skillSlots[idx][0] = 0;
                                                }
                                            }
                                        } else {
                                            self.skillSlots[idx][0] = -5;
                                        }
                                    } else {
                                        self.skillSlots[idx][0] = -4;
                                    }
                                } else {
                                    self.skillSlots[idx][0] = -3;
                                }
                            } else {
                                self.skillSlots[idx][0] = -2;
                            }
                        } else {
                            self.skillSlots[idx][0] = -1;
                        }
                    }
                }
            }
            BattleActionMenu self2 = this;
            // The bag and its type ids are taken together, so skillIds[i] always matches
            // itemBag.get(i), and the list view is built over the same bag.
            ItemBag bag = ItemManager.getInstance().filter(self2);
            self2.itemBag = bag;
            self2.skillIds = new short[bag.size()];
            for (int i = 0; i < self2.skillIds.length; i++) {
                self2.skillIds[i] = bag.get(i).getTypeId();
            }
            self2.listView = new Cursor(bag, false);
            self2.listView.setWrap(false);
            self2.listView.setActive(true);
            self2.listView.setActionListener(self2);
            // The skill entry is shown only when some slot is ready. Turn 1 scans only the second
            // ten, because the first ten were all set to -6.
            boolean z = false;
            if (BattleCanvas.getInstance().turn == 1) {
                for (int i = 10; i < this.skillSlots.length; i++) {
                    if (this.skillSlots[i][0] == 0) {
                        z = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < this.skillSlots.length; i++) {
                    if (this.skillSlots[i][0] == 0) {
                        z = true;
                        break;
                    }
                }
            }
            zs[1] = z;
            flags = BattleCanvas.getInstance().stage.skillRecords.flags();
        } else if (side == 3) {
            BattleActionMenu self = this;
            SlotTable t = BattleCanvas.getInstance().stage.itemRecords;
            Hero mercenary;
            ItemInfo[] infos = (mercenary = GameWorld.getInstance().getHero().getHeroData()).getSkills();
            for (int i = 0; i < self.itemSlots.length; i++) {
                self.itemSlots[i][0] = 0;
            }
            for (int i = 0; i < t.size(); i++) {
                int c;
                if ((c = mercenary.indexOfSkill(t.ids()[i])) >= 0) {
                    if (self.itemSlots[c][0] == 0) {
                        self.itemSlots[c][1] = t.values()[i];
                    }
                    self.itemSlots[c][0] = t.values()[i];
                }
            }
            if (BattleCanvas.getInstance().turn == 1) {
                for (int i = 0; i < infos.length - 1; i++) {
                    if (self.itemSlots[i][0] == 0) {
                        if (infos[i].level > 0) {
                            if (infos[i].stackable == 3) {
                                if (infos[i].flags != 4 && infos[i].flags != 3) {
                                    self.itemSlots[i][0] = -6;
                                } else if (infos[i].minValue > BattleCanvas.getInstance().getTargetUnit().curB) {
                                    self.itemSlots[i][0] = -7;
                                } else {
                                    self.itemSlots[i][0] = 0;
                                }
                            } else if (infos[i].stackable == 0) {
                                self.itemSlots[i][0] = -1;
                            } else {
                                self.itemSlots[i][0] = -6;
                            }
                        } else {
                            self.itemSlots[i][0] = -2;
                        }
                    }
                }
            } else {
                for (int i = 0; i < infos.length - 1; i++) {
                    if (infos[i].stackable != 0) {
                        if (self.itemSlots[i][0] == 0) {
                            if (infos[i].slot != 1 || GameWorld.getInstance().getHero().getHeroData().getEquipment().getSlot((byte) 3) != null) {
                                if (!(infos[i].durability > 0 ? GameWorld.getInstance().getHero().getHeroData().getEquipment().hasWeaponType(infos[i].durability) : true)) {
                                    self.itemSlots[i][0] = -5;
                                } else if (infos[i].level > 0) {
                                    if (infos[i].minValue > BattleCanvas.getInstance().getTargetUnit().curB) {
                                        self.itemSlots[i][0] = -7;
                                    } else {
                                        self.itemSlots[i][0] = 0;
                                    }
                                } else {
                                    self.itemSlots[i][0] = -2;
                                }
                            } else {
                                self.itemSlots[i][0] = -4;
                            }
                        }
                    } else {
                        self.itemSlots[i][0] = -1;
                    }
                }
            }
            BattleActionMenu self2 = this;
            ItemBag bag = GameWorld.getInstance().getHero().getHeroData().getBag().filter(self2);
            self2.itemBag = bag;
            self2.skillIds = new short[bag.size()];
            for (int i = 0; i < self2.skillIds.length; i++) {
                self2.skillIds[i] = bag.get(i).getTypeId();
            }
            self2.listView = new Cursor(bag, false);
            self2.listView.setWrap(false);
            self2.listView.setActive(true);
            self2.listView.setActionListener(self2);
            boolean z = false;
            if (BattleCanvas.getInstance().turn == 1) {
                for (int i = 0; i < this.itemSlots.length; i++) {
                    if (this.itemSlots[i][0] == 0) {
                        z = true;
                        break;
                    }
                }
            } else {
                for (int i = 0; i < this.itemSlots.length; i++) {
                    if (this.itemSlots[i][0] == 0) {
                        z = true;
                        break;
                    }
                }
            }
            zs[1] = z;
            flags = BattleCanvas.getInstance().stage.itemRecords.flags();
        }
        // Stage flags hide entries: bit 128 hides code 0, bit 64 hides code 2 (so does an empty
        // bag), bit 32 hides code 1, and bit 16 hides code 4 (so does turn 0). For example, flags
        // 160 = 128 + 32 on a later turn with a non-empty bag leaves codes 2, 3 and 4.
        if ((flags & 128) != 0) {
            zs[0] = false;
        }
        if ((flags & 64) != 0 || this.skillIds.length == 0) {
            zs[2] = false;
        }
        if ((flags & 32) != 0) {
            zs[1] = false;
        }
        if ((flags & 16) != 0 || BattleCanvas.getInstance().turn == 0) {
            zs[4] = false;
        }
        int count = 0;
        for (int k = 0; k < 5; k++) {
            if (zs[k]) {
                count++;
            }
        }
        // Visible codes are packed in order so the cursor can index them without gaps.
        this.menuItems = new byte[count];
        int n = 0;
        for (byte b = 0; b < 5; b++) {
            if (zs[b]) {
                this.menuItems[n++] = menuCodes[b];
            }
        }
        // The category label starts on the first entry because the menu opens with the cursor
        // there.
        switch (this.menuItems[0]) {
            case 0:
                this.category = "攻击";
                break;
            case 1:
                this.category = "技能";
                break;
            case 2:
                this.category = "道具";
                break;
            case 3:
                this.category = "防御";
                break;
            case 4:
                this.category = "逃跑";
                break;
        }
    }

    /**
     * Acts on the entry under the cursor. Code 0 is a plain attack (target 999) going straight to
     * target selection, 1 opens the skill grid, 2 the item list, and 3 a kind 4 action with no
     * target. Code 4 gives kind 3 with unit 0 for side 0 only. For side 0, codes 3 and 4 go
     * through advanceTurn so the second unit still chooses, while side 3's code 3 commits at once.
     */
    private void onMenuSelect(byte side) {
        boolean z = false;
        switch (this.menuItems[this.cursor]) {
            case 0:
                this.category = "攻击";
                if (side == 0) {
                    this.actionKind = 1;
                    this.actionTarget = (short) 999;
                    this.setState((byte) 4);
                } else if (side == 3) {
                    this.pendingKind = 1;
                    this.pendingTarget = (short) 999;
                    this.setState((byte) 8);
                }
                break;
            case 1:
                this.category = "技能";
                this.selectedSlot = 0;
                // Skill selection starts on the first ready slot.
                if (side == 0) {
                    for (int i = 0; i < 20; i++) {
                        byte code;
                        if ((code = this.skillSlots[i][0]) == 0) {
                            this.selectedSlot = (byte) i;
                            break;
                        }
                    }
                    this.actionKind = 1;
                    this.setState((byte) 2);
                } else if (side == 3) {
                    this.pendingKind = 1;
                    this.setState((byte) 6);
                }
                break;
            case 2:
                this.category = "道具";
                if (side == 0) {
                    this.actionKind = 2;
                    this.setState((byte) 3);
                } else if (side == 3) {
                    this.pendingKind = 2;
                    this.setState((byte) 7);
                }
                break;
            case 3:
                if (side == 0) {
                    this.actionKind = 4;
                    this.actionTarget = -1;
                    this.actionUnit = -1;
                    z = this.advanceTurn();
                } else if (side == 3) {
                    this.pendingKind = 4;
                    this.pendingTarget = -1;
                    this.pendingUnit = -1;
                    z = true;
                }
                break;
            case 4:
                if (side == 0) {
                    this.actionKind = 3;
                    this.actionTarget = -1;
                    this.actionUnit = 0;
                    z = this.advanceTurn();
                }
                break;
        }
        if (z) {
            this.commitAction();
        }
    }

    /**
     * Key -1 is ignored, and states 0 and 9 take no keys. Side 0 handles the first unit and side 3
     * the second.
     */
    final void onKey(int key) {
        if (key == -1) {
            return;
        }
        switch (this.state) {
            case 1:
                this.handleNavigate(key, (byte) 0);
                break;
            case 2:
                this.handleSlotKey(key, (byte) 0);
                break;
            case 3:
                this.handleItemKey(key, (byte) 0);
                break;
            case 4:
                this.moveTargetCursor(key, (byte) 0);
                break;
            case 5:
                this.handleNavigate(key, (byte) 3);
                break;
            case 6:
                this.handleSlotKey(key, (byte) 3);
                break;
            case 7:
                this.handleItemKey(key, (byte) 3);
                break;
            case 8:
                this.moveTargetCursor(key, (byte) 3);
                break;
        }
    }

    /**
     * A TimedEventQueue value from 49 to 53 picks an entry directly: 51 gives idx 3, entry 2, and
     * is accepted when there are at least three entries; values in that range beyond the menu do
     * nothing. Otherwise key 3 moves up with wrap to the last entry, key 1 moves down with wrap to
     * the first, and key 5 or 21 confirms.
     */
    private void handleNavigate(int key, byte side) {
        int f;
        if ((f = TimedEventQueue.getCurrentY()) > 48 && f < 54) {
            int idx;
            if ((idx = f - 48) - 1 < this.menuItems.length) {
                this.cursor = (byte) (idx - 1);
                this.onMenuSelect(side);
                TimedEventQueue.finishLast();
                return;
            }
        } else {
            if (key == 3) {
                if (this.cursor > 0) {
                    --this.cursor;
                    this.updateHint();
                } else {
                    this.cursor = (byte) (this.menuItems.length - 1);
                    this.updateHint();
                }
                return;
            }
            if (key == 1) {
                if (this.cursor < this.menuItems.length - 1) {
                    ++this.cursor;
                    this.updateHint();
                } else {
                    this.cursor = 0;
                    this.updateHint();
                }
                return;
            }
            if (key == 21 || key == 5) {
                this.onMenuSelect(side);
            }
        }
    }

    /**
     * Refreshes the category label for the entry under the cursor; paintDetail and the item help
     * line show it.
     */
    private void updateHint() {
        switch (this.menuItems[this.cursor]) {
            case 0:
                this.category = "攻击";
                break;
            case 1:
                this.category = "技能";
                break;
            case 2:
                this.category = "道具";
                break;
            case 3:
                this.category = "待机";
                break;
            case 4:
                this.category = "逃跑";
                break;
        }
    }

    /**
     * Clears unit flags, moves to state 9 and sends both actions as they stand. The pending fields
     * must already be filled, through advanceTurn, resetPendingAction or the second unit's own
     * choices.
     */
    private void commitAction() {
        BattleCanvas.getInstance().clearUnitFlags();
        this.setState((byte) 9);
        BattleCanvas.getInstance().startEncounter(this.actionKind, this.actionTarget, this.actionUnit, this.pendingKind, this.pendingTarget, this.pendingUnit);
    }

    /**
     * Keys 0 to 3 move the cursor, 5 or 21 confirm, and 22 returns to prevState directly without
     * redoing its entry work.
     */
    private void moveTargetCursor(int key, byte side) {
        if (key != 1 && key != 3 && key != 0 && key != 2) {
            if (key != 5 && key != 21) {
                if (key == 22) {
                    BattleCanvas.getInstance().clearUnitFlags();
                    this.state = this.prevState;
                }
            } else {
                // The first unit's pick goes through advanceTurn; when that opens the second
                // unit's menu, nothing is committed yet.
                if (side == 0) {
                    this.actionUnit = this.targets[this.targetRow][this.targetCol];
                    boolean d;
                    if (d = this.advanceTurn()) {
                        this.commitAction();
                        return;
                    }
                } else if (side == 3) {
                    this.pendingUnit = this.targets[this.targetRow][this.targetCol];
                    this.commitAction();
                    return;
                }
            }
        } else {
            BattleUnit2 unit;
            (unit = BattleCanvas.getInstance().findUnitByCode(this.targets[this.targetRow][this.targetCol])).selected = false;
            int length = this.targets.length;
            int length2 = this.targets[this.targetRow].length;
            // Columns wrap within the current row and rows wrap over targets. For example, in a
            // row of three, key 1 at column 2 moves to 0, and key 3 at column 0 moves to (0 + 3 -
            // 1) % 3 = 2.
            if (key == 1) {
                this.targetCol = (byte) ((this.targetCol + 1) % length2);
            } else if (key == 3) {
                this.targetCol = (byte) ((this.targetCol + length2 - 1) % length2);
            } else if (key == 2) {
                this.targetRow = (byte) ((this.targetRow + 1) % length);
            } else if (key == 0) {
                this.targetRow = (byte) ((this.targetRow + length - 1) % length);
            }
            // Rows can have different lengths, so the column is clamped after a row change: column
            // 2 moving into a one-unit row becomes 0.
            int length3 = this.targets[this.targetRow].length;
            if (this.targetCol >= length3) {
                this.targetCol = (byte) (length3 - 1);
            }
            BattleUnit2 unit2;
            (unit2 = BattleCanvas.getInstance().findUnitByCode(this.targets[this.targetRow][this.targetCol])).selected = true;
        }
    }

    // Walks the 4x5 skill grid from the given slot in a direction, wrapping around, to the next ready slot.
    private byte findEmptySlot(byte start, int dir) {
        // The slot index is split into a row and column of the 4-by-5 layout; for example, slot 7
        // is row 1, column 2.
        byte row = (byte) (start / 5);
        byte col = (byte) (start % 5);
        int rowStart = 0;
        int colStart = 0;
        int rowCount = 0;
        int colCount = 0;
        int rowStep = 0;
        int colStep = 0;

        // Left and right scan the other four columns of the same row. Up and down scan the three
        // other rows, five columns each, starting at the same column. From slot 7, direction 2
        // visits 8, 9, 5, 6, and direction 1 visits 12, 13, 14, 10, 11, then 17 to 16, then 2, 3,
        // 4, 0, 1.
        switch (dir) {
            case 0:
                rowStart = row;
                colStart = col - 1 < 0 ? 4 : col - 1;
                rowCount = 1;
                colCount = 4;
                rowStep = 0;
                colStep = -1;
                break;
            case 1:
                rowStart = row + 1 > 3 ? 0 : row + 1;
                colStart = col;
                rowCount = 3;
                colCount = 5;
                rowStep = 1;
                colStep = 1;
                break;
            case 2:
                rowStart = row;
                colStart = col + 1 > 4 ? 0 : col + 1;
                rowCount = 1;
                colCount = 4;
                rowStep = 0;
                colStep = 1;
                break;
            case 3:
                rowStart = row - 1 < 0 ? 3 : row - 1;
                colStart = col;
                rowCount = 3;
                colCount = 5;
                rowStep = -1;
                colStep = -1;
                break;
        }

        int r = rowStart;
        for (int i = 0; i < rowCount; i = i + 1) {
            int c = colStart;
            for (int k = 0; k < colCount; k = k + 1) {
                byte slot = (byte) (r * 5 + c);
                byte used;
                if ((used = this.skillSlots[slot][0]) == 0) {
                    return slot;
                }
                int nc;
                c = (nc = c + colStep) >= 5 ? 0 : nc < 0 ? 4 : nc;
            }
            int nr;
            // Rows wrap over four, so a full up or down scan covers every slot except the start,
            // which is returned when nothing is ready.
            r = (nr = r + rowStep) >= 4 ? 0 : nr < 0 ? 3 : nr;
        }
        return start;
    }

    /**
     * While the detail dialog is open it takes all keys until its result code is 0 or 1. Otherwise
     * direction keys move selectedSlot: side 0 moves through findEmptySlot to ready slots only,
     * and side 3 steps with wrap on keys 0 and 2, while keys 3 and 1 move by five only when there
     * are more than five entries.
     */
    private void handleSlotKey(int key, byte side) {
        if (this.showingDetail) {
            KeyResult result;
            if ((result = this.dialog.handleKey2(key)).code == 0 || result.code == 1) {
                this.showingDetail = false;
            }
        } else {
            int count = 0;
            if (side == 0) {
                count = this.skillSlots.length;
            } else if (side == 3) {
                count = this.itemSlots.length;
            }
            if (key == 3) {
                if (side == 0) {
                    this.selectedSlot = this.findEmptySlot(this.selectedSlot, 3);
                } else if (count > 5) {
                    if (this.selectedSlot < 5) {
                        this.selectedSlot = (byte) (count - 5);
                    } else {
                        this.selectedSlot -= 5;
                    }
                }
            } else if (key == 1) {
                if (side == 0) {
                    this.selectedSlot = this.findEmptySlot(this.selectedSlot, 1);
                } else if (count > 5) {
                    if (this.selectedSlot > count - 5 - 1) {
                        this.selectedSlot -= count - 5;
                    } else {
                        this.selectedSlot += 5;
                    }
                }
            } else {
                if (key == 0) {
                    if (side == 0) {
                        this.selectedSlot = this.findEmptySlot(this.selectedSlot, 0);
                    } else if (this.selectedSlot > 0) {
                        --this.selectedSlot;
                    } else {
                        this.selectedSlot = (byte) (count - 1);
                    }
                } else if (key == 2) {
                    if (side == 0) {
                        this.selectedSlot = this.findEmptySlot(this.selectedSlot, 2);
                    } else if (this.selectedSlot < count - 1) {
                        ++this.selectedSlot;
                    } else {
                        this.selectedSlot = 0;
                    }
                } else if (key == 5 || key == 21) {
                    // On confirm, status 0 stores the skill id and goes to target selection. A
                    // positive status means the skill is still counting and a negative one picks
                    // the message matching loadSlots' reason codes; messageTimer is reset so the
                    // message shows for a full second.
                    byte b = 0;
                    short s = 0;
                    if (side == 0) {
                        b = this.skillSlots[this.selectedSlot][0];
                        s = SkillManager.getInstance().getSkillAt(this.selectedSlot).id;
                    } else if (side == 3) {
                        b = this.itemSlots[this.selectedSlot][0];
                        s = GameWorld.getInstance().getHero().getHeroData().getSkill(this.selectedSlot).id;
                    }
                    if (b != 0) {
                        if (b > 0) {
                            this.message = "该技能还未准备好";
                        } else {
                            switch (b) {
                                case -7:
                                    this.message = "魔法不足";
                                    break;
                                case -6:
                                    this.message = "不能在准备回合释放";
                                    break;
                                case -5:
                                    this.message = "装备不符";
                                    break;
                                case -4:
                                    this.message = "没有装备盾牌";
                                    break;
                                case -3:
                                    this.message = "没有装备武器";
                                    break;
                                case -2:
                                    this.message = "该技能还未学习";
                                    break;
                                case -1:
                                    this.message = "不能释放被动技能";
                                    break;
                            }
                        }
                        this.messageTimer = 0;
                        return;
                    }
                    if (side == 0) {
                        this.actionTarget = s;
                        this.setState((byte) 4);
                    } else if (side == 3) {
                        this.pendingTarget = s;
                        this.setState((byte) 8);
                    }
                } else if (key == 22) {
                    if (side == 0) {
                        this.state = 1;
                    } else if (side == 3) {
                        this.state = 5;
                    }
                } else if (key == 11 && !this.showingDetail) {
                    this.showingDetail = true;
                    StringBuffer buffer = new StringBuffer();
                    ItemInfo info = null;
                    if (side == 0) {
                        info = SkillManager.getInstance().getSkillAt(this.selectedSlot);
                    } else if (side == 3) {
                        info = GameWorld.getInstance().getHero().getHeroData().getSkill(this.selectedSlot);
                    }
                    short id = info.id;
                    int nameIdx = ResourceTable.getInstance().indexOf(id);
                    buffer.append(MarkupText.itemTextTag(1622538, ResourceTable.getInstance().names[nameIdx]));
                    buffer.append("/m");
                    buffer.append(ResourceTable.getInstance().descriptions[nameIdx]);
                    buffer.append("/m");
                    if (info.quality > 0) {
                        buffer.append("当前等级:");
                        buffer.append(info.quality);
                        buffer.append('级');
                        buffer.append("/m");
                        buffer.append(info.title);
                        buffer.append("/m");
                    }
                    buffer.append("下一等级");
                    buffer.append("/m");
                    buffer.append(info.description);
                    this.dialog = MessageBox.getInstance();
                    this.dialog.layoutMessage(buffer.toString(), (byte) 0, 16777215, (byte) 1);
                }
            }
        }
    }

    /**
     * While the info dialog is open it takes keys until its result is 0 or 1. Otherwise every key
     * also goes to listView: key 12 opens the selected item's description, 22 goes back, list
     * result 0 uses the selected item and result 1 goes back.
     */
    private void handleItemKey(int key, byte side) {
        if (this.showingInfo) {
            KeyResult result;
            if ((result = this.dialog.handleKey2(key)).code == 0 || result.code == 1) {
                this.showingInfo = false;
            }
        } else {
            KeyResult result = this.listView.handleKey(key);
            if (key == 12) {
                if (!this.showingInfo) {
                    this.showingInfo = true;
                    this.dialog = MessageBox.getInstance();
                    String text = this.itemBag.get(this.listView.getSelectedIndex()).describe().toString();
                    this.dialog.setOkMessage(text);
                }
            } else if (key == 22) {
                if (side == 0) {
                    this.state = 1;
                } else if (side == 3) {
                    this.state = 5;
                }
            } else if (result != null) {
                if (result.code == 0) {
                    int m = this.itemBag.get(this.listView.getSelectedIndex()).getWeaponType();
                    byte a;
                    // A count of 0 or more for this side and weapon type means the item is still
                    // cooling down; paintItem uses the same test to show the remaining turns.
                    if ((a = BattleCanvas.getInstance().stage.getCount(side, m)) >= 0) {
                        this.message = "物品还不能使用";
                        this.messageTimer = 0;
                        return;
                    }
                    // The first unit picks a target through state 4, while the second unit's item
                    // always goes to code activeUnitCode + 4 and commits at once.
                    if (side == 0) {
                        this.actionTarget = this.itemBag.get(this.listView.getSelectedIndex()).getTypeId();
                        this.setState((byte) 4);
                    } else if (side == 3) {
                        int h = this.listView.getSelectedIndex();
                        this.pendingTarget = this.itemBag.get(h).getTypeId();
                        this.pendingUnit = (byte) (BattleCanvas.getInstance().activeUnitCode + 4);
                        this.commitAction();
                    }
                } else if (result.code == 1) {
                    if (side == 0) {
                        this.state = 1;
                    } else if (side == 3) {
                        this.state = 5;
                    }
                }
            }
        }
    }

    /**
     * Draws the countdown seconds as two digits cut from a strip of 12-pixel glyphs, plus the turn
     * number. For 27500 ms the value is 27: the tens glyph is drawn 24 pixels left inside the clip
     * at x - 13, and the ones glyph 84 pixels left inside the clip at x + 1. Only values 0 to 99
     * fit the two digits.
     */
    public final void paintRound(Graphics graphics) {
        int i = this.countdown / 1000;
        int x = GameConfig.halfWidth + 3;
        int tens = i / 10;
        int ones = i % 10;
        graphics.setClip(x - 13, 11, 12, 17);
        if (this.numberImage == null) {
            this.numberImage = UiAssets.loadUiImage("shuzi");
        }
        graphics.drawImage(this.numberImage, x - 13 - tens * 12, 11, 20);
        graphics.setClip(x + 1, 11, 12, 17);
        graphics.drawImage(this.numberImage, x + 1 - ones * 12, 11, 20);
        ScreenPainter.drawNumberTriplet(graphics, 0, BattleCanvas.getInstance().turn, 60, 235, 14);
        graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        graphics.setColor(16777215);
        graphics.drawString("回合", 200, 19 - FontMetrics.font.getHeight() / 2, 24);
    }

    /**
     * Draws the current state's interface, then any message on top of it.
     */
    final void paint(Graphics graphics) {
        switch (this.state) {
            case 1:
            case 5: {
                Graphics g = graphics;
                BattleActionMenu self = this;
                // The menu box is 22 pixels per entry plus 2 and is centred on screen; five
                // entries give a height of 112 in a box 64 pixels wide.
                int h = self.menuItems.length * 22 + 2;
                int x = (GameConfig.screenWidth - 64) / 2;
                int y = (GameConfig.screenHeight - h) / 2;
                UiAssets.drawBox(g, x, y, 64, h, 2696228);
                g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                g.setColor(4869208);
                g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
                g.drawLine(x + 64 - 2, y + 1, x + 64 - 2, y + h - 2);
                for (int i = 0; i < self.menuItems.length + 1; i = i + 1) {
                    g.drawLine(x + 1, y + 1 + i * 22, x + 64 - 2, y + 1 + i * 22);
                }
                y += 6;
                int sel;
                for (int i = 0; i < self.menuItems.length; i = i + 1) {
                    g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    sel = 0;
                    if (i == self.cursor) {
                        sel = 1;
                        g.setColor(6311019);
                        g.fillRect(x + 2, y - 2, 60, 16);
                    }
                    UiAssets.drawNum(g, sel, i + 1, x + 6, y);
                    g.setClip(x + 23, y - 2, 25, 13);
                    // The menu image column is the menu code times 25, and the row is 0 for the
                    // highlighted entry and 13 for the others, through abs(sel - 1) * 13.
                    g.drawImage(BattleCanvas.getInstance().battleMenuImage, x + 23 - self.menuItems[i] * 25, y - 2 - Math.abs(sel - 1) * 13, 20);
                    y += 22;
                }
                paintHint(graphics);
                break;
            }
            case 2:
                paintSlots((byte) 0, graphics);
                if (this.showingDetail) {
                    this.dialog.draw(graphics);
                }
                break;
            case 3:
            case 7: {
                Graphics g = graphics;
                BattleActionMenu self = this;
                paintDetail(g);
                self.listView.draw(g);
                if (self.showingInfo) {
                    self.dialog.draw(g);
                }
                break;
            }
            case 4:
            case 8:
                paintHint(graphics);
                break;
            case 6:
                paintSlots((byte) 3, graphics);
                if (this.showingDetail) {
                    this.dialog.draw(graphics);
                }
                break;
            default:
                break;
        }
        if (this.message != null) {
            graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
            ScreenPainter.drawOutlinedString(graphics, this.message, 4, GameConfig.halfWidth, 80, 65496, 0, 17);
        }
    }

    /**
     * Draws tip centred horizontally at y 55 over the whole screen clip.
     */
    private void paintHint(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        ScreenPainter.drawOutlinedString(g, this.tip, 4, GameConfig.halfWidth, 55, 12713905, 15746, 17);
    }

    /**
     * Draws a panel around listView one line taller than the list, with separator lines and a
     * filled band near its bottom where show*Help placed the hint. A category tab is drawn at
     * 35,33, one character wider than the text. infoBox must already be set.
     */
    private void paintDetail(Graphics g) {
        int x = this.listView.getBounds().x;
        int y0 = this.listView.getBounds().y;
        int w = this.listView.getBounds().width;
        int h = this.listView.getBounds().height + FontMetrics.lineHeight;
        ScreenPainter.fillTiledRect(g, x, y0, w, h, 2431533, 191);
        ScreenPainter.drawRoundFrame(g, x, y0, w, h);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(3285309);
        int y1 = y0 + h - 12;
        g.drawLine(x + 4, y1, x + w - 8, y1);
        y1--;
        int y2 = y1 - FontMetrics.lineHeight;
        g.fillRect(x + 4, y2, w - 8, FontMetrics.lineHeight);
        y2 -= 2;
        g.drawLine(x + 4, y2, x + w - 8, y2);
        String cat = this.category;
        Graphics gg = g;
        int len = cat.length() + 1;
        int textWidth = len * FontMetrics.charWidth;
        UiAssets.drawBox(gg, 35, 33, len * FontMetrics.charWidth, FontMetrics.lineHeight + 4, 0);
        gg.setColor(16777215);
        gg.drawString(cat, 35 + textWidth / 2, 35, 17);
        this.infoBox.paint(g);
    }

    /**
     * A negative status dims the slot. A positive one fills a bar status[0] * 24 / status[1]
     * pixels wide and prints the count; 2 of 4 gives 12 pixels. status[1] must be nonzero whenever
     * status[0] is positive.
     */
    private static void paintStatus(Graphics g, byte[] status, int x, int y) {
        if (status[0] < 0) {
            UiAssets.fillAlphaTiles(g, x, y, 24, 24);
        } else if (status[0] > 0) {
            ScreenPainter.fillTiledRect(g, x, y, status[0] * 24 / status[1], 24, 2696992, 153);
            UiAssets.drawNum(g, 0, status[0], x + 9, y + 8);
        }
    }

    /**
     * Side 0 draws two grids of ten at y 78 and 160 with a 34-pixel pitch; side 3 draws one grid
     * of five from enemyIcons. Both then draw the highlight frame and name tag for selectedSlot.
     */
    private void paintSlots(byte side, Graphics g) {
        paintDetail(g);
        int x, y;
        if (side == 0) {
            UiAssets.drawFontBagChar(g, this.coords[0], 41, 60, 0);
            for (int i = 0; i < 10; i = i + 1) {
                x = 41 + i % 5 * 34;
                y = 78 + i / 5 * 34;
                UiAssets.drawPanel(g, x, y, 26, 26);
                g.setClip(x + 1, y + 1, 24, 24);
                g.drawImage(BattleCanvas.getInstance().skillIcons[i], x + 1, y + 1, 20);
                ScreenPainter.drawNumberRtl(g, 7, SkillManager.getInstance().getSkillAt((byte) i).quality, x + 25, y + 18);
                paintStatus(g, this.skillSlots[i], x + 1, y + 1);
            }
            UiAssets.drawFontBagChar(g, this.coords[1], 41, 142, 0);
            for (int i = 0; i < 10; i = i + 1) {
                x = 41 + i % 5 * 34;
                y = 160 + i / 5 * 34;
                UiAssets.drawPanel(g, x, y, 26, 26);
                g.setClip(x + 1, y + 1, 24, 24);
                g.drawImage(BattleCanvas.getInstance().skillIcons[i + 10], x + 1, y + 1, 20);
                ScreenPainter.drawNumberRtl(g, 7, SkillManager.getInstance().getSkillAt((byte) (i + 10)).quality, x + 25, y + 18);
                paintStatus(g, this.skillSlots[i + 10], x + 1, y + 1);
            }
        } else if (side == 3) {
            for (byte k = 0; k < this.itemSlots.length; k = (byte) (k + 1)) {
                x = 41 + k % 5 * 34;
                y = 78 + k / 5 * 34;
                UiAssets.drawPanel(g, x, y, 26, 26);
                g.setClip(x + 1, y + 1, 24, 24);
                g.drawImage(BattleCanvas.getInstance().enemyIcons[k], x + 1, y + 1, 20);
                ScreenPainter.drawNumberRtl(g, 7, GameWorld.getInstance().getHero().getHeroData().getSkill(k).quality, x + 25, y + 18);
                paintStatus(g, this.itemSlots[k], x + 1, y + 1);
            }
        }
        Graphics g2 = g;
        byte s2 = side;
        BattleActionMenu self = this;
        // Slot to pixel mapping: slot 12 is column 2, so x = 41 + 68 = 109 and y = 160 + 0 = 160.
        if (self.selectedSlot < 10) {
            x = 41 + self.selectedSlot % 5 * 34;
            y = 78 + self.selectedSlot / 5 * 34;
        } else {
            x = 41 + self.selectedSlot % 5 * 34;
            y = 160 + (self.selectedSlot - 10) / 5 * 34;
        }
        g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g2.setColor(65395);
        g2.drawRect(x - 1, y - 1, 26, 26);
        g2.setColor(51199);
        g2.drawRect(x - 2, y - 2, 28, 28);
        int col = self.selectedSlot % 5;
        ItemInfo info = null;
        byte flags = 0;
        if (s2 == 0) {
            info = SkillManager.getInstance().getSkillAt(self.selectedSlot);
            flags = self.skillSlots[self.selectedSlot][0];
        } else if (s2 == 3) {
            info = GameWorld.getInstance().getHero().getHeroData().getSkill(self.selectedSlot);
            flags = self.itemSlots[self.selectedSlot][0];
        }
        int nameIdx = ResourceTable.getInstance().indexOf(info.id);
        String name = ResourceTable.getInstance().names[nameIdx];
        int ty = y + 3 + 15;
        int tw = 12 + name.length() * FontMetrics.charWidth;
        int tx;
        // The name box is left-aligned on the slot, except in the last column, where it is
        // right-aligned to x 177.
        if (col < 4) {
            tx = x;
        } else {
            tx = 177 - tw;
        }
        UiAssets.drawBox(g2, tx, ty, tw, 10 + FontMetrics.font.getBaselinePosition(), 0);
        g2.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // The name colour marks whether the highlighted slot is ready (status 0) or not.
        if (flags != 0) {
            g2.setColor(16527670);
        } else {
            g2.setColor(16777215);
        }
        g2.drawString(name, tx + 5, ty + 5, 20);
    }

    /**
     * Draws row i of itemBag at x,y. When getCount for the current side is 0 or more, a second row
     * gives the remaining cooldown turns, and the box width is the wider of the two lines.
     */
    public final void paintItem(Graphics graphics, int i, int x, int y) {
        Item2 item;
        String s = (item = this.itemBag.get(i)).getName();
        int stringWidth = FontMetrics.font.stringWidth(s);
        byte cd = 0;
        if (this.state == 3) {
            cd = BattleCanvas.getInstance().stage.getCount((byte) 0, item.getWeaponType());
        } else if (this.state == 7) {
            cd = BattleCanvas.getInstance().stage.getCount((byte) 3, item.getWeaponType());
        }
        int width = stringWidth;
        int rows = 1;
        String s1 = null;
        if (cd >= 0) {
            s1 = new StringBuffer("冷却:").append(cd).append("回合").toString();
            width = Math.max(stringWidth, FontMetrics.font.stringWidth(s1));
            rows = 2;
        }
        LabelItem label;
        (label = new LabelItem(rows, x, y, width, 204)).draw(graphics);
        label.drawLabel(graphics, s, 16777215, 0);
        int lx = label.getRect().x;
        int ly = label.getRect().y + label.getRowHeight();
        Painter.resetClip(graphics);
        graphics.setColor(16777215);
        if (cd >= 0) {
            graphics.drawString(s1, lx, ly, 20);
        }
    }

    /**
     * Must be called before state 0 is entered, because setState and update read this stage.
     */
    public final void setStage(BattleStage stage) {
        this.stage = stage;
    }
}

/*
 * Shows a skill tree screen on which the player moves a cursor over skill cells, reads a skill's
 * details, and asks the server to upgrade a skill or bind it to one of six shortcut keys. A second
 * mode (type 1) instead draws a currency panel with two buttons. The state field drives every
 * step: onKey moves between states and sends the request packets, update polls MessageRouter's
 * monster handler for the matching reply and writes it into SkillManager, and render draws
 * whatever the current state needs. Cells come from SkillManager's rows when isNpcMode is true, or
 * from a grid passed to the first constructor when it is false; in that case no menu or shortcut
 * bar is drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SkillScreen extends Screen
{
    /**
     * Picks where cells come from. When true, cells are read from SkillManager rows, and the
     * option menu, the point counter and the shortcut bar are drawn. The grid constructor sets it
     * to false, so cells are read from skillGrid and the hero's name and level are drawn instead.
     * The filterType constructor leaves it true.
     */
    private boolean isNpcMode = true;

    /**
     * Cells indexed as [tab][index], read only while isNpcMode is false. drawSkills and the cursor
     * code read fields of every entry in a row, so entries inside the row that is read must not be
     * null.
     */
    private ItemInfo[][] skillGrid;

    /**
     * Vertical pitch of the cell grid: a cell's top is 59 + category * cellSize, so category 2
     * sits at 59 + 48 = 107. Both constructors set 24, the same pitch that drawSkills hard-codes
     * for the connector lines, so the two must change together.
     */
    private int cellSize;

    private SkillManager skillManager = SkillManager.getInstance();

    /**
     * One entry per specialization. drawSkills picks entry specialization - 1, so specialization
     * must lie in 1..5. Each entry is handed to UiAssets.buildFontBagItems to build the tab label
     * sprites.
     */
    public static final int[][] HEADER_LABELS;

    /**
     * Used in place of HEADER_LABELS when the profile hasRank. Each entry has one extra value,
     * which matches the third tab set by setItemCount(3).
     */
    private static int[][] RANK_HEADER_LABELS;

    /**
     * One-item menu built lazily from the first MENU_LABELS entry and reused on tab 2, where
     * binding to a key is not offered.
     */
    private String[] skillMenuItems;
    /**
     * Tab label sprites per specialization, built with mode 1. tabCellsOff holds the same labels
     * built with mode 0, and drawSkills passes both arrays to drawItemRow.
     */
    private SpriteFrame[][] tabCellsOn;
    private SpriteFrame[][] tabCellsOff;

    /**
     * Menu order is fixed: menu param 0 sends an upgrade request and param 1 opens the key-bind
     * panel. The boolean arrays that showMenu passes line up with this order.
     */
    private static final String[] MENU_LABELS;
    private OptionMenu menu;
    /**
     * Current tab, 0 to 2. It indexes getRow, skillGrid and the skillIcons block at tabIndex * 10.
     * Tab 2 spends blockRate points and gets level-1 server replies; tabs 0 and 1 spend dodgeRate
     * points and get level-0 replies.
     */
    private byte tabIndex;
    private Hero2 playerProfile;
    /**
     * Cursor position. row is compared with a cell's rarity, which drawSkills turns into the
     * horizontal offset. column is compared with category, which sets the vertical offset. Both
     * snap to the chosen cell after each move.
     */
    private byte row;
    private byte column;
    /**
     * Skill shown in the info box and used by upgrade and bind requests. selectedIndex is its
     * position in the current tab's cell array, and setSkill and render use that index.
     */
    private ItemInfo selectedSkill;
    private byte selectedIndex;
    /**
     * Six labels of the form "n." followed by the bound skill's name, built by
     * buildShortcutLabels.
     */
    private StringBuffer[] shortcutLabels = new StringBuffer[6];
    /**
     * Shortcut highlighted in the key-bind panel, 0 to 5. It wraps at both ends and is reset to 0
     * by onEnter.
     */
    private byte keyIndex;
    /**
     * Marks cells that can be upgraded, for tabs 0 and 1 and at most ten cells each.
     * markUpgradeableSkills only sets entries and never clears them, so flags build up over
     * repeated onEnter calls.
     */
    private boolean[][] upgradeFlags = new boolean[2][10];
    /**
     * Large icons indexed by tab * 10 + cell. They are filled once and reused by later onEnter
     * calls, because allocation happens only while the array is null.
     */
    private Image[] skillIcons;
    /**
     * Set while a reply is awaited in states 3 and 4. render draws the wait bar only while it is
     * true.
     */
    private boolean isLoading;
    /**
     * Popup frame for the type 1 currency panel, built in onEnter and painted by render.
     */
    private PopupFrame shopDialog;
    /**
     * Focused button in the type 1 panel: 0 is the left button and 1 the right. onKey changes it
     * and render highlights it.
     */
    private byte focusIndex;

    /**
     * Builds a view over a caller-supplied grid: tab labels by rank, icons for every non-null
     * cell, and the tab count. The hero is stored last.
     */
    public SkillScreen(final byte kind, final byte subKind,
                       final boolean flag,
                       final ItemInfo[][] grid,
                       final Hero2 player)
    {
        this.cellSize = 24;
        // Type 0 selects the skill-tree branches in onKey and render. State 101 starts with focus
        // on the tab bar.
        this.type = 0;
        this.state = 101;
        this.isNpcMode = false;
        this.skillGrid = grid;
        // Labels are first built from HEADER_LABELS. For a ranked hero both arrays are replaced
        // below by the three-label set, so this first pass is only kept for heroes without a rank.
        this.tabCellsOn = new SpriteFrame[SkillScreen.HEADER_LABELS.length][];
        this.tabCellsOff = new SpriteFrame[SkillScreen.HEADER_LABELS.length][];
        int index = 0;
        while (index < SkillScreen.HEADER_LABELS.length)
        {
            this.tabCellsOn[index] = UiAssets.buildFontBagItems(
                    SkillScreen.HEADER_LABELS[index], 1);
            this.tabCellsOff[index] = UiAssets.buildFontBagItems(
                    SkillScreen.HEADER_LABELS[index], 0);

            ++index;
        }
        if (player.getProfile().hasRank())
        {
            this.tabCellsOn = new SpriteFrame[
                    SkillScreen.RANK_HEADER_LABELS.length][];
            this.tabCellsOff = new SpriteFrame[
                    SkillScreen.RANK_HEADER_LABELS.length][];
            index = 0;
            while (index < SkillScreen.RANK_HEADER_LABELS.length)
            {
                this.tabCellsOn[index] = UiAssets.buildFontBagItems(
                        SkillScreen.RANK_HEADER_LABELS[index], 1);
                this.tabCellsOff[index] = UiAssets.buildFontBagItems(
                        SkillScreen.RANK_HEADER_LABELS[index], 0);

                ++index;
            }
        }
        // Counts non-null cells across all rows to size the icon array. For example, rows of 9 and
        // 8 cells give 17 slots. The field always starts null in this constructor, so the count
        // always runs.
        int count = 0;
        int slot;
        int tree;
        if (this.skillIcons == null)
        {
            tree = 0;
            while (tree < grid.length)
            {
                slot = 0;
                while (slot < grid[tree].length)
                {
                    if (grid[tree][slot] != null)
                    {
                        ++count;
                    }
                    ++slot;
                }
                ++tree;
            }
            this.skillIcons = new Image[count];
        }
        // The tab bar gets 3 tabs for a ranked hero and 2 otherwise. That decides whether tab 2
        // can be reached at all.
        ScreenPainter.setItemCount(
                player.getProfile().hasRank() ? 3 : 2);
        tree = 0;
        while (tree < grid.length)
        {
            slot = 0;
            while (slot < grid[tree].length)
            {
                if (grid[tree][slot] != null)
                {
                    // The flat index assumes at most ten cells per row: tree 1, slot 3 gives 13.
                    // drawSkills reads icons back with the same formula, tabIndex * 10 +
                    // cellIndex.
                    final int iconIndex = tree * 10 + slot;
                    if (this.skillIcons[iconIndex] == null)
                    {
                        // The icon is chosen by the cell's getSecondValue from the large skill
                        // set, and only loaded when the slot is still empty.
                        this.skillIcons[iconIndex] = UiAssets.loadIndexedImage(
                                "skill/large",
                                this.skillGrid[tree][slot]
                                        .getSecondValue());
                    }
                }
                ++slot;
            }
            ++tree;
        }
        // drawSkills later reads this hero's specialization, name and level, so it must be set
        // before the first render.
        this.playerProfile = player;
    }

    /**
     * Sets only the cell pitch and type. isNpcMode stays true, skillGrid stays null, and the
     * labels, icons and profile are left for onEnter to fill in type 0.
     */
    public SkillScreen(final byte filterType)
    {
        this.cellSize = 24;
        this.type = 0;
    }

    /**
     * Called every tick. It applies a server reply to an upgrade (state 3) or key-bind (state 4)
     * request once MessageRouter's monster handler raises its flag, then returns the screen to the
     * info box or the cell cursor.
     */
    public final void update()
    {
        // Upgrade request in flight, sent from onKey in state 14. isLoading is raised on every
        // tick until the reply arrives, so render keeps drawing the wait bar.
        if (this.state == 3)
        {
            this.isLoading = true;
            if (MessageRouter.getMonsterHandler().hasDetail)
            {
                // A kind 0 reply carries new cost flags and a replacement skill. Kinds 1 to 4 only
                // reopen the info box and menu with the table unchanged.
                if (MessageRouter.getMonsterHandler().kind == 0)
                {
                    // A nonzero stackable sends the skill down the first branch, which also
                    // refreshes the point counters. A stackable of 0 takes the second branch,
                    // which waits for the player list and rebinds shortcuts instead.
                    boolean isPassive = true;
                    if (this.selectedSkill.stackable != 0)
                    {
                        isPassive = false;
                    }
                    if (!isPassive)
                    {
                        final ItemInfo[][] table = SkillManager
                                .getInstance().getTable();
                        // Level 0 replies cover tabs 0 and 1 as 20 flags laid out tree * 10 +
                        // slot; tree 1, slot 4 reads costs[14]. They land in subCategory, which
                        // showMenu and drawSkills treat as the upgrade flag.
                        if (MessageRouter.getMonsterHandler().level == 0)
                        {
                            int tree = 0;
                            while (tree < 2)
                            {
                                int slot = 0;
                                while (slot < 10)
                                {
                                    table[tree][slot]
                                            .subCategory = MessageRouter
                                            .getMonsterHandler()
                                            .costs[tree * 10 + slot];

                                    ++slot;
                                }
                                // The remaining dodgeRate points are replaced by the reply's cost.
                                // The write sits inside the tree loop, so it repeats once per tree
                                // with the same value.
                                this.playerProfile.getProfile()
                                        .dodgeRate = MessageRouter
                                        .getMonsterHandler().cost;

                                ++tree;
                            }
                        }
                        else
                        {
                            // A level 1 reply belongs to tab 2. Its flags are indexed directly by
                            // slot, and the counter it updates is blockRate instead of dodgeRate.
                            if (MessageRouter.getMonsterHandler().level == 1)
                            {
                                int slot = 0;
                                while (slot < table[2].length)
                                {
                                    table[2][slot].subCategory = MessageRouter
                                            .getMonsterHandler().costs[slot];

                                    ++slot;
                                }
                                this.playerProfile.getProfile()
                                        .blockRate = MessageRouter.getMonsterHandler().cost;
                            }
                        }
                        // The cell at tabIndex/selectedIndex is replaced with the reply's skill
                        // object. selectedSkill is then pointed at the same object, so
                        // showSkillInfo shows the new level.
                        SkillManager.getInstance().setSkill(
                                this.tabIndex, this.selectedIndex,
                                MessageRouter.getMonsterHandler().slot);
                        this.selectedSkill = MessageRouter
                                .getMonsterHandler().slot;
                        this.showSkillInfo();
                        this.state = 14;
                        this.showMenu();
                    }
                    else
                    {
                        // In this branch the reply is only applied once the base handler also
                        // reports hasPlayerList. Returning early leaves hasDetail set, so the same
                        // reply is checked again on the next tick. onKey cleared both flags before
                        // sending.
                        if (!MessageRouter.getBaseHandler().hasPlayerList)
                        {
                            return;
                        }
                        final ItemInfo[][] table = SkillManager
                                .getInstance().getTable();
                        if (MessageRouter.getMonsterHandler().level == 0)
                        {
                            int tree = 0;
                            while (tree < 2)
                            {
                                int slot = 0;
                                while (slot < 10)
                                {
                                    table[tree][slot].subCategory = MessageRouter
                                            .getMonsterHandler()
                                            .costs[tree * 10 + slot];

                                    ++slot;
                                }

                                ++tree;
                            }
                        }
                        else
                        {
                            if (MessageRouter.getMonsterHandler().level == 1)
                            {
                                int slot = 0;
                                while (slot < table[2].length)
                                {
                                    table[2][slot].subCategory = MessageRouter
                                            .getMonsterHandler().costs[slot];

                                    ++slot;
                                }
                            }
                        }
                        SkillManager.getInstance().setSkill(this.tabIndex,
                                this.selectedIndex,
                                MessageRouter.getMonsterHandler().slot);
                        this.selectedSkill = MessageRouter.getMonsterHandler().slot;
                        // After the swap, selectedSkill already holds the reply's skill, so its id
                        // is compared with each bound shortcut's owner. The first matching
                        // shortcut from key 1 upward gets the reply's baseInfo; the break stops
                        // further matches.
                        if (this.skillManager.getCount() > 0)
                        {
                            int shortcut = 0;
                            while (shortcut < 6)
                            {
                                Cooldown boundSlot;
                                if ((boundSlot = this.skillManager.getSlot(shortcut)) != null
                                        && boundSlot.owner.id == this.selectedSkill.id)
                                {
                                    this.skillManager.setSlot(shortcut,
                                            MessageRouter.getMonsterHandler().baseInfo);
                                    break;
                                }

                                ++shortcut;
                            }
                        }
                        this.showSkillInfo();
                        this.state = 14;
                        this.showMenu();
                    }
                }
                else
                {
                    // Kinds 1 to 4 clear isLoading and return to state 14 with the info box and
                    // menu rebuilt. Any other kind leaves the state at 3, but hasDetail is still
                    // cleared below, so the wait continues for a later reply.
                    if (MessageRouter.getMonsterHandler().kind == 1)
                    {
                        this.isLoading = false;
                        this.showSkillInfo();
                        this.state = 14;
                        this.showMenu();
                    }
                    else
                    {
                        if (MessageRouter.getMonsterHandler().kind == 2)
                        {
                            this.isLoading = false;
                            this.showSkillInfo();
                            this.state = 14;
                            this.showMenu();
                        }
                        else
                        {
                            if (MessageRouter.getMonsterHandler().kind == 3)
                            {
                                this.isLoading = false;
                                this.showSkillInfo();
                                this.state = 14;
                                this.showMenu();
                            }
                            else
                            {
                                if (MessageRouter.getMonsterHandler().kind == 4)
                                {
                                    this.isLoading = false;
                                    this.showSkillInfo();
                                    this.state = 14;
                                    this.showMenu();
                                }
                            }
                        }
                    }
                }
                // Clearing the flag consumes the reply. Without it, the table rewrite and setSkill
                // would run again on every tick.
                MessageRouter.getMonsterHandler().hasDetail = false;
                return;
            }
        }
        else
        {
            // Key-bind request in flight, sent by confirmKeyBind with packet id 4.
            if (this.state == 4)
            {
                this.isLoading = true;
                if (MessageRouter.getMonsterHandler().hasRoles)
                {
                    this.isLoading = false;
                    // detailType 0 accepts the bind. A new Cooldown built from the reply's target
                    // is tagged with keyIndex and stored in that shortcut slot, and the slot cost
                    // table is replaced from the reply. Any other detailType returns to the info
                    // box without changing the slots.
                    if (MessageRouter.getMonsterHandler().detailType == 0)
                    {
                        final Cooldown newSlot;
                        (newSlot = new Cooldown(MessageRouter
                                .getMonsterHandler().target)).kind = this.keyIndex;
                        this.skillManager.setSlot(this.keyIndex, newSlot);
                        this.skillManager.setTable(
                                MessageRouter.getMonsterHandler().getSlotCosts());
                        final ActorInfo owner = this.skillManager
                                .getSlot((int) this.keyIndex).owner;
                        // The small icon is looked up through the owner of the slot stored just
                        // above, using the ResourceTable secondary value for its id. The icon is
                        // then handed to SkillManager, where the shortcut bar in drawSkills reads
                        // it.
                        final Image icon = UiAssets.loadIndexedImage(
                                "skill/small",
                                ResourceTable.getInstance()
                                        .getSecondaryValue(owner.id));
                        SkillManager.getInstance()
                                .setIcon(this.keyIndex, icon);
                        // A successful bind returns to the cell cursor (state 13) instead of the
                        // info box, and the menu is refreshed for the still-selected skill.
                        this.state = 13;
                        this.showMenu();
                    }
                    else
                    {
                        this.state = 14;
                        this.showMenu();
                    }
                    // Cleared so this reply is applied only once.
                    MessageRouter.getMonsterHandler().hasRoles = false;
                }
            }
        }
    }

    /**
     * Prepares the screen each time it is shown, and again from onExit. Type 1 sets up the
     * currency panel; type 0 rebuilds labels, page keys, shortcut labels, upgrade flags and icons,
     * then focuses the tab bar.
     */
    public final void onEnter()
    {
        // Type 1 builds the popup frame and the hint text that render paints for the currency
        // panel.
        if (this.type == 1)
        {
            this.shopDialog = new PopupFrame();
            this.shopDialog.setComponents(
                    new SpriteFrame(UiAssets.getCaption(), 37), null);
            // The two hint strings are joined with the same /m separator that showSkillInfo uses
            // between sections.
            final StringBuffer hint;
            (hint = new StringBuffer())
                    .append("\u5143\u5b9d:\u7528\u6765\u8d2d\u4e70\u5546\u57ce\u91cc\u7684\u6536\u8d39\u9053\u5177./m");
            hint.append("\u91d1\u5238:\u7528\u5143\u5b9d\u5151\u6362\u5f97\u5230,\u53ef\u4ee5\u8d2d\u4e70\u90e8\u5206\u6536\u8d39\u9053\u5177.1\u5143\u5b9d=10\u91d1\u5238.");
            // Hint box: x 32, width 181, top at 79 + 13 * lineHeight / 2, height 282 - (79 + 15 *
            // lineHeight / 2). With lineHeight 12 this gives top 157 and height 113.
            HintOverlay.getInstance().show(
                    hint.toString(),
                    32,
                    79 + 13 * FontMetrics.lineHeight / 2,
                    181,
                    282 - (79 + 15 * FontMetrics.lineHeight / 2));

            this.state = 101;
            return;
        }
        // Type 0 repeats the constructor's label build, but checks rank on the world's player
        // instead of a passed hero.
        if (this.type == 0)
        {
            this.tabCellsOn = new SpriteFrame[SkillScreen.HEADER_LABELS.length][];
            this.tabCellsOff = new SpriteFrame[SkillScreen.HEADER_LABELS.length][];
            int index = 0;
            while (index < SkillScreen.HEADER_LABELS.length)
            {
                this.tabCellsOn[index] = UiAssets.buildFontBagItems(
                        SkillScreen.HEADER_LABELS[index], 1);
                this.tabCellsOff[index] = UiAssets.buildFontBagItems(
                        SkillScreen.HEADER_LABELS[index], 0);

                ++index;
            }
            if (GameWorld.getInstance().getPlayer().getProfile()
                    .hasRank())
            {
                this.tabCellsOn = new SpriteFrame[
                        SkillScreen.RANK_HEADER_LABELS.length][];
                this.tabCellsOff = new SpriteFrame[
                        SkillScreen.RANK_HEADER_LABELS.length][];
                index = 0;
                while (index < SkillScreen.RANK_HEADER_LABELS.length)
                {
                    this.tabCellsOn[index] = UiAssets.buildFontBagItems(
                            SkillScreen.RANK_HEADER_LABELS[index], 1);
                    this.tabCellsOff[index] = UiAssets.buildFontBagItems(
                            SkillScreen.RANK_HEADER_LABELS[index], 0);

                    ++index;
                }
            }
            // Must come before markUpgradeableSkills, which reads this profile's dodgeRate. After
            // this, drawSkills shows the local player's data.
            this.playerProfile = GameWorld.getInstance().getPlayer();
            // Loads the shared page keys and marks page 3 as current. In state 101,
            // handlePageCommand turns page moves into params 98 and 99, which open the bag and
            // synthesis screens.
            ScreenPainter.loadPages(SkillPointScreen.keyCodes);
            ScreenPainter.setPageIndex(3);
            ScreenPainter.setItemCount(
                    this.playerProfile.getProfile().hasRank() ? 3 : 2);
            UiAssets.loadSkillIcon();
            // Both helpers read SkillManager's slots and rows, so the manager's table must already
            // be filled when the screen is entered.
            this.buildShortcutLabels();
            this.markUpgradeableSkills();
            // The key-bind panel always opens with the first shortcut highlighted.
            this.keyIndex = 0;
            // The icon array is sized only on the first call. Later calls keep it and only load
            // icons for slots that are still null.
            if (this.skillIcons == null)
            {
                int count = 0;
                int tree = 0;
                while (tree < this.skillManager.getTable().length)
                {
                    int slot = 0;
                    while (slot < this.skillManager.getTable()[tree]
                            .length)
                    {
                        if (this.skillManager.getTable()[tree][slot] != null)
                        {
                            ++count;
                        }
                        ++slot;
                    }
                    ++tree;
                }
                this.skillIcons = new Image[count];
            }
            // Same flat index as in the constructor, tree * 10 + slot. Rows longer than ten cells
            // would collide with the next row's block.
            int tree = 0;
            while (tree < this.skillManager.getTable().length)
            {
                int slot = 0;
                while (slot < this.skillManager.getTable()[tree].length)
                {
                    if (this.skillManager.getTable()[tree][slot] != null)
                    {
                        final int iconIndex = tree * 10 + slot;
                        if (this.skillIcons[iconIndex] == null)
                        {
                            this.skillIcons[iconIndex] = UiAssets
                                    .loadIndexedImage(
                                            "skill/large",
                                            SkillManager.getInstance().getTable()[tree][slot]
                                                    .getSecondValue());
                        }
                    }
                    ++slot;
                }
                ++tree;
            }
            // Focus returns to the tab bar on every entry, including re-entry through onExit.
            this.state = 101;
        }
    }

    /**
     * Builds six labels of the form "n." with n = shortcut + 1, so shortcut 2 gives "3.". For each
     * bound shortcut it searches rows 0 and 1 for a cell with the owner's id and appends that
     * skill's name from ResourceTable.
     */
    private void buildShortcutLabels()
    {
        int shortcut = 0;
        while (shortcut < 6)
        {
            this.shortcutLabels[shortcut] = new StringBuffer();
            this.shortcutLabels[shortcut].append(shortcut + 1);
            this.shortcutLabels[shortcut].append('.');
            final Cooldown boundSlot;
            if ((boundSlot = this.skillManager.getSlot(shortcut)) != null)
            {
                final short skillId = boundSlot.owner.id;
                // Only rows 0 and 1 are searched, so a bound skill whose id sits only in row 2
                // leaves the label as just the number. The break leaves only the inner loop, so
                // the next row is still searched.
                int tree = 0;
                while (tree < 2)
                {
                    final ItemInfo[] cells = this.skillManager.getRow(tree);
                    int slot = 0;
                    while (slot < cells.length)
                    {
                        // A match appends the bound skill's name, as the key panel shows it.
                        if (cells[slot].id == skillId)
                        {
                            this.shortcutLabels[shortcut].append(
                                    ResourceTable.getInstance().names[ResourceTable.getInstance().indexOf(skillId)]);
                            break;
                        }

                        ++slot;
                    }

                    ++tree;
                }
            }
            ++shortcut;
        }
    }

    /**
     * Only runs while the profile has dodgeRate points. It flags cells in rows 0 and 1 that could
     * be upgraded now.
     */
    private void markUpgradeableSkills()
    {
        if (this.playerProfile.getProfile().dodgeRate > 0)
        {
            int tree = 0;
            while (tree < 2)
            {
                final ItemInfo[] cells = this.skillManager.getRow(tree);
                int slot = 0;
                while (slot < cells.length)
                {
                    ItemInfo cell;
                    // An unlearned cell (level 0) is flagged only when its subCategory is 1. A
                    // learned cell is flagged while one more level still fits under price: level 2
                    // with price 3 gives 3 <= 3 and is flagged, while level 3 with price 3 is not.
                    if ((cell = cells[slot]).level == 0)
                    {
                        if (cell.subCategory == 1)
                        {
                            this.upgradeFlags[tree][slot] = true;
                        }
                    }
                    else
                    {
                        if (cell.level + 1 <= cell.price)
                        {
                            this.upgradeFlags[tree][slot] = true;
                        }
                    }

                    ++slot;
                }
                ++tree;
            }
        }
    }

    /**
     * Routes a key by type and state. In type 0 it walks from the tab bar (101) to the tab row
     * (12), the cell cursor (13), the info box with menu (14) and the key-bind panel (15), and
     * sends the upgrade and bind packets that update later completes.
     */
    public final void onKey(final int key)
    {
        if (this.type == 1)
        {
            // Key 22 leaves the currency panel, clearing the ScreenManager stack before popping.
            if (key == 22)
            {
                ScreenManager.getInstance().clear();
                this.pop();
                return;
            }
            // Keys 21 and 5 confirm the focused button. Key 2 moves focus to the right button and
            // key 0 back to the left. Any other key does nothing.
            if (key != 21 && key != 5)
            {
                if (key == 2)
                {
                    this.focusIndex = 1;
                    return;
                }
                if (key == 0)
                {
                    this.focusIndex = 0;
                    return;
                }
            }
            else
            {
                if (this.focusIndex == 0)
                {
                    this.push(new PromoScreen());
                    return;
                }
                if (this.focusIndex == 1)
                {
                    this.push(new RechargeScreen());
                    return;
                }
            }
        }
        else
        {
            switch (this.state)
            {
            // While waiting in states 7 and 103, all keys are ignored.
            case 7:
                return;
            case 12:
            {
                // Keys 1, 5 and 21 enter the grid. The cursor goes to (0,0) and the cell with
                // rarity 0 and category 0 is selected. If none is found, selectedSkill and
                // selectedIndex keep their old values while the state is already 13.
                if (key == 1 || key == 5 || key == 21)
                {
                    this.state = 13;
                    ItemInfo[] cells;
                    if (this.isNpcMode)
                    {
                        cells = this.skillManager.getRow(this.tabIndex);
                    }
                    else
                    {
                        cells = this.skillGrid[this.tabIndex];
                    }
                    this.row = 0;
                    this.column = 0;
                    boolean found = false;
                    int index = 0;
                    while (index < cells.length)
                    {
                        if (cells[index].rarity == this.row
                                && cells[index].category == this.column)
                        {
                            this.selectedSkill = cells[index];
                            this.selectedIndex = (byte) index;
                            found = true;
                            break;
                        }

                        ++index;
                    }
                    // Only tab 2 retries, at column 1, when no cell sits at (0,0). On tabs 0 and 1
                    // a miss ends the key with the old selection.
                    if (!found && this.tabIndex == 2)
                    {
                        ++this.column;
                        index = 0;
                        while (index < cells.length)
                        {
                            if (cells[index].rarity == this.row
                                    && cells[index].category == this.column)
                            {
                                this.selectedSkill = cells[index];
                                this.selectedIndex = (byte) index;
                                return;
                            }

                            ++index;
                        }
                        return;
                    }
                }
                else
                {
                    // Keys 22 and 3 hand focus back to the tab bar.
                    if (key == 22 || key == 3)
                    {
                        this.state = 101;
                        return;
                    }
                    final KeyResult action;
                    // KeyResult param 99 moves to the next tab and 98 to the previous one. The new
                    // tab comes from ScreenPainter.getSelectedIndex, and the selection resets to the first
                    // cell.
                    if ((action = ScreenPainter.handleItemCommand(key)).param == 99)
                    {
                        // Param 99 only acts from tabs 0 and 1, and param 98 only from tabs 2 and
                        // 1, so there is no wrap past either end. The selection restarts at the
                        // new tab's first cell. selectedIndex is recomputed by findSkillIndex from
                        // column 0 with the raw key, and is chosen again when the grid is entered.
                        if (this.tabIndex == 0)
                        {
                            this.tabIndex = ScreenPainter.getSelectedIndex();
                            ItemInfo[] cells;
                            if (this.isNpcMode)
                            {
                                cells = this.skillManager
                                        .getRow(this.tabIndex);
                            }
                            else
                            {
                                cells = this.skillGrid[this.tabIndex];
                            }
                            this.selectedSkill = cells[0];
                            this.row = 0;
                            this.column = 0;
                            this.selectedIndex = (byte) this
                                    .findSkillIndex(this.column, key);
                            return;
                        }
                        if (this.tabIndex == 1)
                        {
                            this.tabIndex = ScreenPainter.getSelectedIndex();
                            ItemInfo[] cells;
                            if (this.isNpcMode)
                            {
                                cells = this.skillManager
                                        .getRow(this.tabIndex);
                            }
                            else
                            {
                                cells = this.skillGrid[this.tabIndex];
                            }
                            this.selectedSkill = cells[0];
                            this.row = 0;
                            this.column = 0;
                            this.selectedIndex = (byte) this
                                    .findSkillIndex(this.column, key);
                            return;
                        }
                    }
                    else
                    {
                        if (action.param == 98)
                        {
                            if (this.tabIndex == 2)
                            {
                                this.tabIndex = ScreenPainter.getSelectedIndex();
                                ItemInfo[] cells;
                                if (this.isNpcMode)
                                {
                                    cells = this.skillManager
                                            .getRow(this.tabIndex);
                                }
                                else
                                {
                                    cells = this.skillGrid[this.tabIndex];
                                }
                                this.selectedSkill = cells[0];
                                this.row = 0;
                                this.column = 0;
                                this.selectedIndex = (byte) this
                                        .findSkillIndex(this.column, key);
                                return;
                            }
                            if (this.tabIndex == 1)
                            {
                                this.tabIndex = ScreenPainter.getSelectedIndex();
                                ItemInfo[] cells;
                                if (this.isNpcMode)
                                {
                                    cells = this.skillManager
                                            .getRow(this.tabIndex);
                                }
                                else
                                {
                                    cells = this.skillGrid[this.tabIndex];
                                }
                                this.selectedSkill = cells[0];
                                this.row = 0;
                                this.column = 0;
                                this.selectedIndex = (byte) this
                                        .findSkillIndex(this.column, key);
                                return;
                            }
                        }
                    }
                }
                break;
            }
            // Cell cursor. Moves snap row and column to the cell that findSkillIndex picks, and
            // key 3 at the edge of a row leaves the grid.
            case 13:
            {
                // Keys 5 and 21 open the info box. The menu is built only in npc mode; in grid
                // mode the info box appears alone.
                if (key == 5 || key == 21)
                {
                    if (this.isNpcMode)
                    {
                        this.showMenu();
                    }
                    this.showSkillInfo();
                    this.state = 14;
                    return;
                }
                // Key 22 returns to the tab row and drops the selection.
                if (key == 22)
                {
                    this.state = 12;
                    this.selectedSkill = null;
                    return;
                }
                // Key 0 lowers row while it is above 0, then takes the nearest cell by category in
                // that row. The cursor then copies that cell's rarity and category, so it always
                // sits on a real cell.
                if (key == 0)
                {
                    if (this.row > 0)
                    {
                        --this.row;
                        int found;
                        if ((found = this.findSkillIndex(this.column,
                                key)) >= 0)
                        {
                            this.selectedIndex = (byte) found;
                            ItemInfo[] cells;
                            if (this.isNpcMode)
                            {
                                cells = this.skillManager
                                        .getRow(this.tabIndex);
                            }
                            else
                            {
                                cells = this.skillGrid[this.tabIndex];
                            }
                            this.row = cells[found].rarity;
                            this.column = cells[found].category;
                            this.selectedSkill = cells[found];
                            return;
                        }
                    }
                    break;
                }
                int found;
                // Key 2 raises row while it is below 2, so row stays in 0..2, matching the three
                // horizontal offsets in drawSkills.
                if (key == 2)
                {
                    if (this.row < 2)
                    {
                        ++this.row;
                        if ((found = this.findSkillIndex(this.column,
                                key)) >= 0)
                        {
                            this.selectedIndex = (byte) found;
                            ItemInfo[] cells;
                            if (this.isNpcMode)
                            {
                                cells = this.skillManager
                                        .getRow(this.tabIndex);
                            }
                            else
                            {
                                cells = this.skillGrid[this.tabIndex];
                            }
                            this.row = cells[found].rarity;
                            this.column = cells[found].category;
                            this.selectedSkill = cells[found];
                            return;
                        }
                    }
                    break;
                }
                // Key 3 looks for the nearest cell with a smaller category in the same row. If the
                // position did not change, for example at category 0 with nothing before it, focus
                // drops back to the tab row.
                if (key == 3)
                {
                    final byte previousRow = this.row;
                    final byte previousColumn = this.column;
                    if ((found = this.findSkillIndex(this.column,
                            key)) >= 0)
                    {
                        this.selectedIndex = (byte) found;
                        ItemInfo[] cells;
                        if (this.isNpcMode)
                        {
                            cells = this.skillManager
                                    .getRow(this.tabIndex);
                        }
                        else
                        {
                            cells = this.skillGrid[this.tabIndex];
                        }
                        this.row = cells[found].rarity;
                        this.column = cells[found].category;
                        this.selectedSkill = cells[found];
                    }
                    if (previousRow == this.row && previousColumn == this.column)
                    {
                        this.state = 12;
                        return;
                    }
                    break;
                }
                // Key 1 looks for the nearest cell with a greater category. Unlike key 3, finding
                // nothing keeps the cursor in place.
                if (key == 1)
                {
                    if ((found = this.findSkillIndex(this.column,
                            key)) >= 0)
                    {
                        this.selectedIndex = (byte) found;
                        ItemInfo[] cells;
                        if (this.isNpcMode)
                        {
                            cells = this.skillManager
                                    .getRow(this.tabIndex);
                        }
                        else
                        {
                            cells = this.skillGrid[this.tabIndex];
                        }
                        this.row = cells[found].rarity;
                        this.column = cells[found].category;
                        this.selectedSkill = cells[found];
                        return;
                    }
                    break;
                }
                break;
            }
            // Info box. Values 48 to 57 from TimedEventQueue.getCurrentY go to the menu; keys 21,
            // 5 and 22 close the box back to the cell cursor; keys 3 and 1 scroll the message box.
            // The menu is null in grid mode until showMenu runs, and the null check covers that.
            case 14:
            {
                final int keyChar;
                if ((keyChar = TimedEventQueue.getCurrentY()) >= 48
                        && keyChar <= 57)
                {
                    final KeyResult action;
                    if (this.menu == null || (action = this.menu.handleKey2(key)).code != 0)
                    {
                        break;
                    }

                    // Only a menu result with code 0 reaches here. Param 0 sends the upgrade
                    // request and param 1 opens the key-bind panel.
                    switch (action.param)
                    {
                    case 0:
                        if (this.state == 14)
                        {
                            // Both reply flags are cleared before sending, so update cannot act on
                            // a stale reply.
                            this.state = 3;
                            MessageRouter.getBaseHandler().hasPlayerList = false;
                            MessageRouter.getMonsterHandler().hasDetail = false;
                            // send the upgrade request for the selected skill
                            SkillState handler = MessageRouter
                                    .getMonsterHandler();
                            short id = this.selectedSkill.id;
                            // Tab 2 skills are sent with kind 1 and the other tabs with kind 0.
                            // The same value is stored in the handler's flag. The 2-byte payload
                            // holds only the skill id, under packet id 6.
                            byte kind = (byte) (this.tabIndex == 2 ? 1 : 0);
                            handler.flag = kind;
                            NetMessage packet;
                            (packet = new NetMessage()).setKind(kind);
                            packet.setId(6);
                            packet.setPayload(new byte[2]);
                            packet.writeShort(id);
                            handler.writeTo(packet);
                            return;
                        }
                        return;
                    case 1:
                        this.state = 15;
                        break;
                    default:
                        break;
                    }
                    return;
                }
                if (key != 21 && key != 5 && key != 22)
                {
                    if (key == 3 || key == 1)
                    {
                        MessageBox.getInstance().handleKey2(key);
                        return;
                    }
                    break;
                }
                this.state = 13;
                return;
            }
            // Key-bind panel. getCurrentY value 1 moves the highlight back (0 wraps to 5), value 6
            // moves it forward (5 wraps to 0), and key 22 returns to the info box.
            case 15:
            {
                int keyChar = TimedEventQueue.getCurrentY();
                if (key == 22)
                {
                    this.state = 14;
                }
                else
                {
                    if (keyChar == 1)
                    {
                        if (this.keyIndex > 0)
                        {
                            --this.keyIndex;
                        }
                        else
                        {
                            this.keyIndex = 5;
                        }
                    }
                    else
                    {
                        if (keyChar == 6)
                        {
                            if (this.keyIndex < 5)
                            {
                                ++this.keyIndex;
                            }
                            else
                            {
                                this.keyIndex = 0;
                            }
                        }
                    }
                }
                // Values 49 to 57 pick a key directly: 51 - 49 gives index 2, the third shortcut.
                // Values 55 to 57 give 6 to 8, which are out of range, so the highlighted key is
                // bound instead. confirmKeyBind only sends while the state is still 15, so a digit
                // after key 22 sends nothing.
                if (keyChar >= 49 & keyChar <= 57)
                {
                    int digitIndex;
                    if ((digitIndex = keyChar - 49) < 6)
                    {
                        this.keyIndex = (byte) digitIndex;
                    }
                    this.confirmKeyBind();
                    return;
                }
                // Keys 5 and 21 bind the skill to the highlighted shortcut.
                if (key != 5 && key != 21)
                {
                    break;
                }
                this.confirmKeyBind();
                break;
            }
            // Tab bar. Keys 1, 5 and 21 move focus to the tab row. Key 22 clears the ScreenManager
            // stack and pops.
            case 101:
            {
                if (key != 1 && key != 5 && key != 21)
                {
                    if (key == 22)
                    {
                        ScreenManager.getInstance().clear();
                        this.pop();
                        return;
                    }
                    KeyResult action;
                    // handlePageCommand results 101 and 97 also move focus to the tab row, 98
                    // opens BagScreen2 and 99 opens CardSynthesisScreen. Any other result keeps
                    // the tab bar.
                    if (((action = ScreenPainter.handlePageCommand(key)).param != 101)
                            && action.param != 97)
                    {
                        if (action.param == 98)
                        {
                            ScreenManager.getInstance().clear();
                            this.delegatePush(new BagScreen2());
                            return;
                        }
                        if (action.param == 99)
                        {
                            ScreenManager.getInstance().clear();
                            this.delegatePush(new CardSynthesisScreen());
                            return;
                        }
                        break;
                    }
                    this.state = 12;
                    return;
                }
                this.state = 12;
                return;
            }
            case 103:
                return;
            default:
                break;
            }
        }
    }

    /**
     * Builds the info text for selectedSkill in sections joined with /m: the colored name, the
     * description with fixed notes, the cooldown and current level for learned skills, and in npc
     * mode a next-level block with the required player level. MessageBox then lays it out.
     */
    private void showSkillInfo()
    {
        StringBuffer info = new StringBuffer();
        // The skill id is turned into an index into ResourceTable's parallel names and
        // descriptions arrays.
        final int descIndex = ResourceTable.getInstance().indexOf(this.selectedSkill.id);
        info.append(MarkupText.itemTextTag(
                1622538,
                ResourceTable.getInstance().names[descIndex]));
        info.append("/m");
        final String title = ResourceTable.getInstance().descriptions[descIndex];
        // Skills with stackable 0 get a fixed prefix before their description, except on tab 2.
        if (this.selectedSkill.stackable == 0 && this.tabIndex != 2)
        {
            info.append("\u88ab\u52a8\u6280\u80fd,");
        }
        info.append(title);
        // Fixed notes are appended when slot is 1 or bindType is 4.
        if (this.selectedSkill.slot == 1)
        {
            info.append("\u5fc5\u987b\u88c5\u5907\u76fe\u724c.");
        }
        if (this.selectedSkill.bindType == 4)
        {
            info.append("\u5fc5\u987b\u88c5\u5907\u53cc\u624b\u6b66\u5668.");
        }
        info.append("/m");
        // quality above 0 marks a learned skill. Only learned skills show the cooldown, the
        // current level and their title text.
        if (this.selectedSkill.quality > 0)
        {
            final int cooldown;
            // maxValue is printed as whole units of 1000 plus one digit of hundreds: 2500 gives
            // "2.5", 3000 gives "3", and 3050 also gives "3" because 50 / 100 is 0. Values below
            // 100 print no cooldown line.
            if ((cooldown = this.selectedSkill.maxValue) >= 100)
            {
                info.append("\u51b7\u5374\u65f6\u95f4:")
                        .append(cooldown / 1000);
                final int tenths;
                if ((tenths = cooldown % 1000 / 100) > 0)
                {
                    info.append(".").append(tenths);
                }
                info.append("/m");
            }
            info.append("\u5f53\u524d\u7b49\u7ea7:");
            info.append(this.selectedSkill.quality);
            info.append('\u7ea7');
            info.append("/m");
            info.append(this.selectedSkill.title);
        }
        if (this.isNpcMode)
        {
            info.append("/m");
            info.append("\u4e0b\u4e00\u7b49\u7ea7");
            info.append("/m");
            info.append(this.selectedSkill.description);
            // The requirement line is colored by comparing the world player's level with the
            // skill's cost. It uses one color when the player is below it and another when the
            // level is met.
            final int requiredLevel = this.selectedSkill.cost;
            final int playerLevel = GameWorld.getInstance().getPlayer()
                    .getProfile().level;
            final String requirement = new StringBuffer(
                    "\u9700\u8981\u4eba\u7269\u7b49\u7ea7:")
                    .append(requiredLevel)
                    .toString();
            if (playerLevel < requiredLevel)
            {
                info.append(
                        MarkupText.itemTextTag(16711680, requirement));
            }
            else
            {
                info.append(
                        MarkupText.itemTextTag(14540253, requirement));
            }
        }
        MessageBox.getInstance().layoutMessage(
                info.toString(), (byte) 0, 16777215, (byte) 1);
    }

    /**
     * Rebuilds the option menu for selectedSkill. Upgrade is enabled when the skill's subCategory
     * is 1 and the tab's point pool is above 0. Binding is enabled only for learned skills
     * (quality > 0) with nonzero stackable.
     */
    private void showMenu()
    {
        boolean hasPoints = false;
        // Tabs 0 and 1 draw on dodgeRate and tab 2 on blockRate, both read from the world player
        // rather than playerProfile.
        if (GameWorld.getInstance().getPlayer().getProfile().dodgeRate > 0)
        {
            hasPoints = true;
        }
        if (this.tabIndex == 2)
        {
            hasPoints = false;
            if (GameWorld.getInstance().getPlayer().getProfile().blockRate > 0)
            {
                hasPoints = true;
            }
        }
        final boolean canUpgrade = this.selectedSkill.subCategory == 1
                && hasPoints;
        boolean canBind = true;
        if (this.selectedSkill.quality == 0)
        {
            canBind = false;
        }
        else
        {
            if (this.selectedSkill.stackable == 0)
            {
                canBind = false;
            }
        }
        // The shared menu instance is fetched once and reused.
        if (this.menu == null)
        {
            this.menu = OptionMenu.getMenu();
        }
        // The menu sits at x = 218 + 3 * charWidth and rises two items from y 280. With lineHeight
        // 12, y = 280 - 2 * 22 = 236.
        final int menuX = 218 + 3
                * FontMetrics.charWidth;
        final int menuY = 280 - SkillScreen.MENU_LABELS.length
                * (10 + FontMetrics.lineHeight);
        this.menu.setItems(SkillScreen.MENU_LABELS, new boolean[]
                { canUpgrade, canBind }, menuX, menuY,
                false);
        // On tab 2 the item list is replaced with the single upgrade entry, so binding cannot be
        // chosen there.
        if (this.tabIndex == 2)
        {
            if (this.skillMenuItems == null)
            {
                this.skillMenuItems = new String[]
                { SkillScreen.MENU_LABELS[0] };
            }
            this.menu.setItems(this.skillMenuItems, new boolean[]
            { canUpgrade }, menuX, menuY, false);
        }
    }

    /**
     * Returns the index of the cell the cursor should move to in the current tab, or -1. Keys 0
     * and 2 search row for the nearest category. Keys 3 and 1 search row for the nearest strictly
     * smaller or greater category. Any other key gives -1.
     */
    private int findSkillIndex(final int column, final int key)
    {
        if (key == 0 || key == 2)
        {
            ItemInfo[] cells;
            if (this.isNpcMode)
            {
                cells = this.skillManager.getRow(this.tabIndex);
            }
            else
            {
                cells = this.skillGrid[this.tabIndex];
            }
            // bestDistance starts at 9, so only cells less than 9 categories away can win. Because
            // the comparison is strict, the earliest cell wins a tie.
            int best = -1;
            int bestDistance = 9;
            int index = 0;
            while (index < cells.length)
            {
                if (cells[index].rarity == this.row)
                {
                    int distance;
                    if ((distance = Math.abs(cells[index].category
                            - column)) < bestDistance)
                    {
                        best = index;
                        bestDistance = distance;
                    }
                }
                ++index;
            }
            // On tab 2, row moves one more step in the same direction and a second row is searched
            // against the distance already found, so it wins only when strictly closer. For
            // example, moving from row 0 at column 2 with key 2: row 1 has a cell at category 0
            // (distance 2), row 2 has one at category 2 (distance 0), and the row 2 cell wins. The
            // caller then resets row from the chosen cell.
            if (this.tabIndex == 2)
            {
                if (key == 0)
                {
                    --this.row;
                }
                else if (key == 2)
                {
                    ++this.row;
                }
                index = 0;
                while (index < cells.length)
                {
                    if (cells[index].rarity == this.row)
                    {
                        int distance;
                        if ((distance = Math.abs(cells[index].category
                                - column)) < bestDistance)
                        {
                            best = index;
                            bestDistance = distance;
                        }
                    }
                    ++index;
                }
            }
            return best;
        }
        // Keys 3 and 1 take the nearest cell in the same row with a smaller or greater category;
        // at column 3 with cells at 1 and 2, key 3 picks the one at 2.
        if (key == 3 || key == 1)
        {
            ItemInfo[] cells;
            if (this.isNpcMode)
            {
                cells = this.skillManager.getRow(this.tabIndex);
            }
            else
            {
                cells = this.skillGrid[this.tabIndex];
            }
            int best = -1;
            int bestDistance = 9;
            int index = 0;
            while (index < cells.length)
            {
                if (cells[index].rarity == this.row)
                {
                    int distance;
                    if (key == 3)
                    {
                        if (cells[index].category < column
                                && (distance = Math.abs(cells[index].category - column)) < bestDistance)
                        {
                            best = index;
                            bestDistance = distance;
                        }
                    }
                    else
                    {
                        if (cells[index].category > column
                                && (distance = Math.abs(cells[index].category - column)) < bestDistance)
                        {
                            best = index;
                            bestDistance = distance;
                        }
                    }
                }
                ++index;
            }
            // If tab 2 finds nothing in the current row, the search repeats over every row,
            // ignoring rarity.
            if (best == -1 && this.tabIndex == 2)
            {
                index = 0;
                while (index < cells.length)
                {
                    int distance;
                    if (key == 3)
                    {
                        if (cells[index].category < column
                                && (distance = Math.abs(cells[index].category - column)) < bestDistance)
                        {
                            best = index;
                            bestDistance = distance;
                        }
                    }
                    else
                    {
                        if (cells[index].category > column
                                && (distance = Math.abs(cells[index].category - column)) < bestDistance)
                        {
                            best = index;
                            bestDistance = distance;
                        }
                    }

                    ++index;
                }
            }
            return best;
        }
        return -1;
    }

    /**
     * Sends the bind request for the highlighted shortcut and selectedSkill, but only from state
     * 15. Switching to state 4 first makes update start polling for the reply.
     */
    private void confirmKeyBind()
    {
        if (this.state == 15)
        {
            this.state = 4;
            // bind the selected skill to the chosen shortcut key
            BasePacket connection = MessageRouter.getMonsterHandler();
            byte shortcut = this.keyIndex;
            short selectedSkillId = this.selectedSkill.id;
            NetMessage packet;
            (packet = new NetMessage()).setId(4);
            // A 3-byte payload: one byte for the shortcut index (0 to 5) followed by the short
            // skill id, under packet id 4.
            packet.setPayload(new byte[3]);
            packet.writeByte(shortcut);
            packet.writeShort(selectedSkillId);
            connection.writeTo(packet);
        }
    }

    /**
     * Dims the screen, draws a centered box with a title strip, then one line per shortcut showing
     * its number and bound skill name, or a fixed empty marker, with keyIndex highlighted.
     */
    private void drawKeyBindPanel(final Graphics graphics)
    {
        // The box is six lines tall and six characters wide plus 20 pixels of padding. On a 240 x
        // 320 screen with lineHeight and charWidth both 12, it is 92 x 92 at (74, 114).
        final int panelHeight = 6 * FontMetrics.lineHeight + 20;
        final int panelWidth = 6 * FontMetrics.charWidth + 20;
        final int panelX = (GameConfig.screenWidth - panelWidth) / 2;
        final int panelY = (GameConfig.screenHeight - panelHeight) / 2;
        ScreenPainter.fillTiledRect(graphics, 0, 0, GameConfig.screenWidth,
                GameConfig.screenHeight, 0, 191);
        // The border starts lineHeight + 7 pixels above panelY, leaving room for the title line
        // drawn below it.
        ScreenPainter.drawBorderedRect(graphics, panelX, panelY
                        - FontMetrics.lineHeight - 7, panelWidth,
                panelHeight + FontMetrics.lineHeight + 7, 0, 204);
        int lineY = panelY - (FontMetrics.lineHeight + 7);
        ScreenPainter.drawOutlinedString(
                graphics,
                "\u8bbe\u7f6e\u5feb\u6377\u952e",
                0,
                GameConfig.screenWidth / 2,
                lineY + 5,
                16776960, 0, 17);
        lineY += FontMetrics.lineHeight + 7;
        int shortcut = 0;
        while (shortcut < 6)
        {
            // The highlighted line gets a filled bar inset 5 pixels inside the box and a different
            // text color. Other lines use plain white text.
            if (shortcut == this.keyIndex)
            {
                graphics.setColor(5323308);
                graphics.fillRect(panelX + 5, lineY + 5,
                        panelWidth - 10, FontMetrics.lineHeight);
                graphics.setColor(16630627);
            }
            else
            {
                graphics.setColor(16777215);
            }
            final Cooldown boundSlot;
            if ((boundSlot = this.skillManager.getSlot(shortcut)) == null)
            {
                graphics.drawString(new StringBuffer(
                        String.valueOf(shortcut + 1))
                        .append("\u952e:<\u7a7a>").toString(),
                        panelX + 5, lineY + 5, 20);
            }
            else
            {
                final ResourceTable descStore;
                final int descIndex = (descStore = ResourceTable
                        .getInstance()).indexOf(boundSlot.owner.id);
                graphics.drawString(new StringBuffer(
                        String.valueOf(shortcut + 1))
                        .append("\u952e:")
                        .append(descStore.names[descIndex])
                        .toString(), panelX + 5,
                        lineY + 5, 20);
            }
            lineY += FontMetrics.lineHeight;

            ++shortcut;
        }
    }

    /**
     * Type 1 draws the currency panel and returns early. Type 0 always draws the tree, then adds
     * the name tooltip in state 13 and the overlays for states 14, 15, 3 and 4.
     */
    public final void render(final Graphics graphics)
    {
        if (this.type == 1)
        {
            this.shopDialog.paint(graphics);
            ScreenPainter.drawBorderedRect(graphics, 13, 42, 214, 240, 2305320,
                    255);
            Painter.drawText(
                    graphics,
                    "\u4f60\u73b0\u5728\u62e5\u6709:",
                    33,
                    55,
                    16777215);
            // gap is the extra vertical space between the panel's value lines: half a line plus 4
            // pixels.
            final int gap = FontMetrics.lineHeight / 2 + 4;
            // drawNumber's return value, minus 6, places the coin sprite right after the rank
            // digits. The combo line below uses the same layout one gap lower.
            int rankX = ScreenPainter
                    .drawNumber(graphics,
                            0, GameWorld
                                    .getInstance()
                                    .getPlayer()
                                    .getRank(), 33, 55
                                    + FontMetrics.lineHeight * 3
                                    / 2 + 1)
                    - 6;
            UiAssets.getCoinSheet().draw(
                    graphics,
                    rankX + 9,
                    55 + FontMetrics.lineHeight * 3
                            / 2 + 1 - 1,
                    4);
            int comboX = ScreenPainter
                    .drawNumber(graphics,
                            0,
                            GameWorld.getInstance()
                                    .getPlayer().getCombo(),
                            33, 55
                                    + (FontMetrics.lineHeight << 2)
                                    / 2 + 1 + gap)
                    - 6;
            UiAssets.getCoinSheet().draw(
                    graphics,
                    comboX + 9,
                    55 + (FontMetrics.lineHeight << 2)
                            / 2 + 1 + gap - 1,
                    3);
            // getMode is shown as three two-digit groups, each followed by its own coin frame. For
            // 123456, lowPart is 56, upperPart 1234, middlePart 34, and the top group is (1234 -
            // 34) / 100 = 12, so the line reads 12, 34, 56 with coin frames 0, 1 and 2.
            int money = GameWorld.getInstance()
                    .getPlayer().getMode();
            int lowPart = money % 100;
            int upperPart = (money - lowPart) / 100;
            int middlePart = upperPart % 100;
            int coinX = ScreenPainter
                    .drawNumber(
                            graphics,
                            0,
                            (upperPart - middlePart) / 100,
                            33,
                            55
                                    + FontMetrics.lineHeight
                                    * 5 / 2
                                    + 1
                                    + (gap << 1))
                    + 2;
            UiAssets.getCoinSheet().draw(
                    graphics,
                    coinX,
                    55 + FontMetrics.lineHeight * 5
                            / 2 + 1 + (gap << 1),
                    0);
            // After each group, 12 pixels are skipped for the coin sprite before the next group is
            // drawn.
            coinX += 12;
            coinX = ScreenPainter.drawNumber(
                    graphics,
                    0,
                    middlePart,
                    coinX,
                    55
                            + FontMetrics.lineHeight * 5
                            / 2 + 1 + (gap << 1)) + 2;
            UiAssets.getCoinSheet().draw(
                    graphics,
                    coinX,
                    55 + FontMetrics.lineHeight * 5
                            / 2 + 1 + (gap << 1) - 1,
                    1);
            coinX += 12;
            coinX = ScreenPainter.drawNumber(
                    graphics,
                    0,
                    lowPart,
                    coinX,
                    55
                            + FontMetrics.lineHeight * 5
                            / 2 + 1 + (gap << 1)) + 2;
            UiAssets.getCoinSheet().draw(
                    graphics,
                    coinX,
                    55 + FontMetrics.lineHeight * 5
                            / 2 + 1 + (gap << 1) - 1,
                    2);
            // Each button is 5 2/3 characters wide, and the two start 7 characters apart, so the
            // pair is centered on halfWidth. With charWidth 12 and halfWidth 120, buttonWidth is
            // 68 and buttonX is 120 - (68 + 84) / 2 = 44.
            int buttonWidth = FontMetrics.charWidth * 5
                    + (FontMetrics.charWidth << 1) / 3;
            int buttonHeight = FontMetrics.lineHeight + 4;
            int buttonX = GameConfig.halfWidth
                    - ((buttonWidth + FontMetrics.charWidth * 7) / 2);
            // The button matching focusIndex is filled with the lighter color so the selection is
            // visible.
            UiAssets.drawBox(
                    graphics,
                    buttonX,
                    55
                            + FontMetrics.lineHeight * 6
                            / 2 + 1 + gap * 3,
                    buttonWidth,
                    buttonHeight,
                    (this.focusIndex == 0) ? 7232632
                            : 3219516);
            Painter.drawText(
                    graphics,
                    "\u53bb\u5546\u57ce\u901b\u901b",
                    buttonX
                            + FontMetrics.charWidth / 3,
                    55
                            + FontMetrics.lineHeight * 6
                            / 2 + gap * 3 + 3,
                    20,
                    16777215);
            UiAssets.drawBox(
                    graphics,
                    buttonX
                            + FontMetrics.charWidth
                            * 7,
                    55
                            + FontMetrics.lineHeight * 6
                            / 2 + 1 + gap * 3,
                    buttonWidth,
                    buttonHeight,
                    (this.focusIndex == 1) ? 7232632
                            : 3219516);
            Painter.drawText(
                    graphics,
                    "\u6211\u8981\u5145\u503c",
                    buttonX
                            + FontMetrics.charWidth * 5
                            / 6 + FontMetrics.charWidth
                            * 7,
                    55
                            + FontMetrics.lineHeight * 6
                            / 2 + gap * 3 + 3,
                    20,
                    16777215);
            // A 1-pixel separator is drawn below the buttons, above the hint text.
            graphics.setColor(10066329);
            graphics.fillRect(
                    31,
                    55
                            + FontMetrics.lineHeight * 6
                            / 2 + 1 + (gap << 2)
                            + buttonHeight, 178, 1);
            HintOverlay.getInstance().paint(
                    graphics);
            // The bottom hint names the left soft key or center key for confirming and the right
            // soft key for leaving, using GameConfig's key labels.
            final StringBuffer keyHint;
            (keyHint = new StringBuffer())
                    .append(new StringBuffer(
                            String.valueOf(GameConfig.leftSoftKeyLabel))
                            .append("\u6216").toString())
                    .append(new StringBuffer(
                            String.valueOf(GameConfig.centerKeyLabel))
                            .append("\u786e\u8ba4,").toString());
            keyHint.append(new StringBuffer(
                    String.valueOf(GameConfig.rightSoftKeyLabel))
                    .append("\u9000\u51fa").toString());
            ScreenPainter.showMessage(keyHint.toString());
            ScreenPainter.drawMessage(graphics);
            return;
        }
        this.drawSkills(graphics);
        // In state 13 a tooltip with the selected cell's name is drawn 44 pixels right of the cell
        // and 22 down.
        if (this.state == 13)
        {
            ItemInfo[] cells;
            if (this.isNpcMode)
            {
                cells = this.skillManager.getRow(this.tabIndex);
            }
            else
            {
                cells = this.skillGrid[this.tabIndex];
            }
            int index = 0;
            while (index < cells.length)
            {
                if (index == this.selectedIndex)
                {
                    // Horizontal offset by rarity: 0, 1 and 2 map to 41, 105 and 169, which are 64
                    // pixels apart. This must match drawSkills.
                    int left = 36;
                    ItemInfo cell;
                    if ((cell = cells[index]).rarity == 0)
                    {
                        left += 5;
                    }
                    else
                    {
                        if (cell.rarity == 1)
                        {
                            left += 69;
                        }
                        else
                        {
                            if (cell.rarity == 2)
                            {
                                left += 133;
                            }
                        }
                    }
                    final int top = 59 + cell.category * this.cellSize;
                    int labelX = left + 44;
                    final int labelY = top + 22;
                    final int descIndex = ResourceTable.getInstance()
                            .indexOf(cells[index].id);
                    final String name = ResourceTable.getInstance().names[descIndex];
                    final int labelWidth = FontMetrics.font.stringWidth(name)
                            + (FontMetrics.charWidth << 1);
                    final int labelHeight = FontMetrics.lineHeight + 8;
                    // A label that would reach x 220 flips to the left of the cell. For rarity 2,
                    // labelX would be 213, so it moves to 166 - labelWidth.
                    if (labelX + labelWidth >= 220)
                    {
                        labelX = left - 3 - labelWidth;
                    }
                    UiAssets.drawBoxAlpha(graphics, labelX,
                            labelY, labelWidth, labelHeight, 2305320,
                            204);
                    graphics.setClip(labelX, labelY, labelWidth,
                            labelHeight);
                    graphics.setColor(16777215);
                    graphics.drawString(name,
                            labelX + FontMetrics.charWidth, labelY + 4,
                            20);
                }

                ++index;
            }
        }
        // The info box is drawn for states 14, 15, 3 and 4. The menu is drawn only in npc mode,
        // because grid mode never builds one.
        if (this.state == 14 || this.state == 15 || this.state == 3
                || this.state == 4)
        {
            MessageBox.getInstance().draw(
                    graphics);
            if (this.isNpcMode)
            {
                this.menu.draw(graphics);
            }
            if (this.state == 15)
            {
                this.drawKeyBindPanel(graphics);
                return;
            }
            // State 3 adds the wait bar while isLoading. State 4 redraws the key-bind panel, plus
            // the wait bar while the bind is pending.
            if (this.state == 3)
            {
                if (this.isLoading)
                {
                    ScreenPainter.drawWaitBarLeft(graphics);
                    return;
                }
            }
            else
            {
                if (this.state == 4)
                {
                    this.drawKeyBindPanel(graphics);
                    if (this.isLoading)
                    {
                        ScreenPainter.drawWaitBarLeft(graphics);
                    }
                }
            }
        }
    }

    /**
     * Draws the tab bar and tab labels, the frame, the lines linking each cell to the cells listed
     * in its attrIds, and every cell with its highlight, level badge and icon. It ends with the
     * point counter or the hero's name, and in npc mode the shortcut bar for tabs 0 and 1.
     */
    private void drawSkills(final Graphics graphics)
    {
        // The tab bar is drawn as focused in state 101 and the label row in state 12. Labels are
        // chosen by specialization - 1.
        ScreenPainter.drawTabBar(graphics, this.state == 101);
        ScreenPainter.drawItemRow(
                graphics,
                this.tabCellsOn[this.playerProfile
                        .getProfile().specialization - 1],
                this.tabCellsOff[this.playerProfile
                        .getProfile().specialization - 1], false,
                this.state == 12);

        ScreenPainter.drawFrame(graphics, 9, 44, 224, 235, 6311019);
        final byte tab = this.tabIndex;
        graphics.setColor(61695);
        ItemInfo[] cells;
        if (this.isNpcMode)
        {
            cells = this.skillManager.getRow(tab);
        }
        else
        {
            cells = this.skillGrid[tab];
        }
        // connection lines between each skill and its linked skills
        int cellIndex = 0;
        // Linked cells are looked up by id in the same tab. Grid mode scans skillGrid, and npc
        // mode asks SkillManager.findSkillInRow.
        while (cellIndex < cells.length)
        {
            final ItemInfo cell;
            if ((cell = cells[cellIndex]).attrIds.length > 0)
            {
                int linkIndex = 0;
                while (linkIndex < cell.attrIds.length)
                {
                    ItemInfo linked;
                    if (!this.isNpcMode)
                    {
                        final short linkedId = cell.attrIds[linkIndex];
                        linked = null;
                        int search = 0;
                        while (search < this.skillGrid[tab].length)
                        {
                            if (this.skillGrid[tab][search].id == linkedId)
                            {
                                linked = this.skillGrid[tab][search];
                                break;
                            }

                            ++search;
                        }
                    }
                    else
                    {
                        linked = SkillManager.getInstance()
                                .findSkillInRow(tab,
                                        cell.attrIds[linkIndex]);
                    }
                    final byte linkedColumn = linked.rarity;
                    final byte linkedRow = linked.category;
                    final byte cellColumn = cell.rarity;
                    final byte cellRow = cell.category;
                    final int columnDistance = Math.abs(linkedColumn
                            - cellColumn);
                    final int rowDistance = Math.abs(linkedRow
                            - cellRow);
                    // With equal rarity, a straight connector runs from the linked cell's bottom
                    // (top + 32) to this cell's top, at x = 36 + rarity * 64 + 21. For linked
                    // category 0 and cell category 2, it starts at y 91 with length 107 - 91 = 16.
                    if (columnDistance == 0)
                    {
                        final int lineX = 36 + (linkedColumn << 6) + 16 + 5;
                        final int lineY = 59 + linkedRow * 24 + 32;
                        final int targetY = 59 + cellRow * 24;
                        final int length = targetY - lineY;
                        // Connector style 0 is used when the linked skill is learned (quality > 0)
                        // and style 1 when it is not. Every connector branch below follows the
                        // same rule.
                        if (linked.quality > 0)
                        {
                            UiAssets.drawGauge(graphics, 0,
                                    lineX, lineY, length);
                        }
                        else
                        {
                            UiAssets.drawGauge(graphics, 1,
                                    lineX, lineY, length);
                        }
                    }
                    else
                    {
                        // One column apart with a row gap of 1 or 2 draws a 27-pixel curved
                        // connector. drawRoundGauge is anchored at the linked cell's left edge
                        // when the linked cell lies further right; the mirrored form is anchored
                        // at its right edge (+37) otherwise. Other gaps draw no connector.
                        if (columnDistance == 1)
                        {
                            if (rowDistance == 1)
                            {
                                if (linkedColumn > cellColumn)
                                {
                                    final int lineX = 36 + (linkedColumn << 6);
                                    final int lineY = 59 + linkedRow * 24 + 16;
                                    if (linked.quality > 0)
                                    {
                                        UiAssets.drawRoundGauge(
                                                graphics, 0,
                                                lineX, lineY, 27);
                                    }
                                    else
                                    {
                                        UiAssets.drawRoundGauge(
                                                graphics, 1,
                                                lineX, lineY, 27);
                                    }
                                }
                                else
                                {
                                    final int lineX = 36 + (linkedColumn << 6) + 32 + 5;
                                    final int lineY = 59 + linkedRow * 24 + 16;
                                    if (linked.quality > 0)
                                    {
                                        UiAssets.drawRoundGaugeMirror(
                                                graphics, 0,
                                                lineX, lineY, 27);
                                    }
                                    else
                                    {
                                        UiAssets.drawRoundGaugeMirror(
                                                graphics, 1,
                                                lineX, lineY, 27);
                                    }
                                }
                            }
                            else
                            {
                                if (rowDistance == 2)
                                {
                                    if (linkedColumn > cellColumn)
                                    {
                                        final int lineX = 36 + (linkedColumn << 6);
                                        final int lineY = 59 + linkedRow * 24 + 16;
                                        if (linked.quality > 0)
                                        {
                                            UiAssets.drawRoundGauge(
                                                    graphics, 0,
                                                    lineX, lineY, 27);
                                        }
                                        else
                                        {
                                            UiAssets.drawRoundGauge(
                                                    graphics, 1,
                                                    lineX, lineY, 27);
                                        }
                                    }
                                    else
                                    {
                                        // For a row gap of 2 drawn mirrored, the line starts at
                                        // the linked cell's bottom (+32) instead of its middle
                                        // (+16).
                                        final int lineX = 36 + (linkedColumn << 6) + 32 + 5;
                                        final int lineY = 59 + linkedRow * 24 + 32;
                                        if (linked.quality > 0)
                                        {
                                            UiAssets.drawRoundGaugeMirror(
                                                    graphics, 0,
                                                    lineX, lineY, 27);
                                        }
                                        else
                                        {
                                            UiAssets.drawRoundGaugeMirror(
                                                    graphics, 1,
                                                    lineX, lineY, 27);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    ++linkIndex;
                }
            }

            ++cellIndex;
        }
        // Each cell is a 32-pixel box at the same offsets as the tooltip: rarity picks 41, 105 or
        // 169 and category picks 59 + category * cellSize.
        cellIndex = 0;
        while (cellIndex < cells.length)
        {
            int left = 36;
            final ItemInfo cell;
            if ((cell = cells[cellIndex]).rarity == 0)
            {
                left += 5;
            }
            else
            {
                if (cell.rarity == 1)
                {
                    left += 69;
                }
                else
                {
                    if (cell.rarity == 2)
                    {
                        left += 133;
                    }
                }
            }
            final int top = 59 + cell.category * this.cellSize;
            graphics.setClip(left, top, 32, 32);
            graphics.setColor(11378054);
            graphics.fillRect(left + 1, top + 1, 30, 30);

            UiAssets.drawPanel(graphics, left, top, 32, 32);
            // In state 13 the selected cell gets three nested outlines in green and two further
            // colors, drawn inside its clip.
            if (this.state == 13
                    && cellIndex == this.selectedIndex)
            {
                graphics.setClip(left, top, 32, 32);
                graphics.setColor(65280);
                graphics.drawLine(left + 2, top + 1, left + 32 - 3, top + 1);
                graphics.drawLine(left + 2, top + 32 - 2, left + 32 - 3, top + 32 - 2);
                graphics.drawLine(left + 1, top + 2, left + 1, top + 32 - 3);
                graphics.drawLine(left + 32 - 2, top + 2, left + 32 - 2, top + 32 - 3);
                graphics.setColor(1409767);
                graphics.drawLine(left + 3, top + 2, left + 32 - 4, top + 2);
                graphics.drawLine(left + 3, top + 32 - 3, left + 32 - 4, top + 32 - 3);
                graphics.drawLine(left + 2, top + 3, left + 2, top + 32 - 3);
                graphics.drawLine(left + 32 - 3, top + 3, left + 32 - 3, top + 32 - 4);
                graphics.setColor(7916281);
                graphics.drawLine(left + 4, top + 3, left + 32 - 4, top + 3);
                graphics.drawLine(left + 4, top + 32 - 4, left + 32 - 4, top + 32 - 4);
                graphics.drawLine(left + 3, top + 3, left + 3, top + 32 - 4);
                graphics.drawLine(left + 32 - 4, top + 4, left + 32 - 4, top + 32 - 4);
            }
            if (cell.quality > 0)
            {
                // level badge at the lower right corner of the cell
                int badgeX = left + 24;
                // The badge is clipped to 20 x 20 pixels, overlapping the cell's lower right
                // corner. It uses the same green and inner colors when its cell is the selected
                // one.
                final int badgeY = top + 22;
                graphics.setClip(badgeX, badgeY, 20, 20);
                graphics.setColor(0);
                graphics.fillRect(badgeX + 3, badgeY + 3, 15, 13);
                graphics.setColor(1580056);
                graphics.drawLine(badgeX + 7, badgeY, badgeX + 16, badgeY);
                graphics.drawLine(badgeX + 17, badgeY + 1, badgeX + 17, badgeY + 1);
                graphics.drawLine(badgeX + 18, badgeY + 2, badgeX + 18, badgeY + 15);
                graphics.drawLine(badgeX + 17, badgeY + 16, badgeX + 17, badgeY + 16);
                graphics.drawLine(badgeX + 2, badgeY + 17, badgeX + 16, badgeY + 17);
                graphics.drawLine(badgeX + 1, badgeY + 16, badgeX + 1, badgeY + 16);
                graphics.drawLine(badgeX, badgeY + 10, badgeX, badgeY + 15);
                graphics.setColor(12432004);
                if (this.state == 13
                        && cellIndex == this.selectedIndex)
                {
                    graphics.setColor(65280);
                }
                graphics.drawLine(badgeX + 6, badgeY + 1, badgeX + 16, badgeY + 1);
                graphics.drawLine(badgeX + 17, badgeY + 2, badgeX + 17, badgeY + 15);
                graphics.drawLine(badgeX + 2, badgeY + 16, badgeX + 16, badgeY + 16);
                graphics.drawLine(badgeX + 1, badgeY + 8, badgeX + 1, badgeY + 15);
                if (this.state == 13
                        && cellIndex == this.selectedIndex)
                {
                    graphics.setColor(1409767);
                    graphics.drawLine(badgeX + 5, badgeY + 2, badgeX + 16, badgeY + 2);
                    graphics.drawLine(badgeX + 16, badgeY + 3, badgeX + 16, badgeY + 14);
                    graphics.drawLine(badgeX + 2, badgeY + 15, badgeX + 16, badgeY + 15);
                    graphics.drawLine(badgeX + 2, badgeY + 7, badgeX + 2, badgeY + 14);
                    graphics.setColor(7916281);
                    graphics.drawLine(badgeX + 4, badgeY + 3, badgeX + 15, badgeY + 3);
                    graphics.drawLine(badgeX + 15, badgeY + 4, badgeX + 15, badgeY + 13);
                    graphics.drawLine(badgeX + 3, badgeY + 14, badgeX + 15, badgeY + 14);
                    graphics.drawLine(badgeX + 3, badgeY + 6, badgeX + 3, badgeY + 13);
                }
                // The number is centered at badgeX + 9 by shifting left half its digit count times
                // the digit cell width. Style 3 is used when level equals quality and style 4
                // otherwise.
                final int digits = FontMetrics.digitCount(cell.quality);
                badgeX += 9;
                final int numberX = badgeX - digits * UiAssets.digitCellSize[0] / 2;
                if (cell.level == cell.quality)
                {
                    ScreenPainter.drawNumber(
                            graphics,
                            3,
                            cell.quality,
                            numberX, badgeY + 5);
                }
                else
                {
                    ScreenPainter.drawNumber(
                            graphics,
                            4,
                            cell.quality,
                            numberX, badgeY + 5);
                }
            }
            // The icon is clipped to UiAssets.defaultSize at a 4-pixel inset, so a larger image
            // cannot spill past the cell.
            graphics.setClip(left + 4,
                    top + 4,
                    UiAssets.defaultSize[0],
                    UiAssets.defaultSize[1]);
            Image icon;
            if ((icon = this.skillIcons[this.tabIndex
                    * 10 + cellIndex]) != null)
            {
                graphics.drawImage(icon, left + 4,
                        top + 4, 20);
                // A cell that is unlearned (quality 0) and not marked upgradable (subCategory 0)
                // has its icon covered by a tiled fill.
                if (cells[cellIndex].quality == 0
                        && cells[cellIndex].subCategory == 0)
                {
                    ScreenPainter.fillTiledRect(graphics, left + 4,
                            top + 4, icon.getWidth(),
                            icon.getHeight(), 2696992,
                            204);
                }
            }

            ++cellIndex;
        }
        // The counter follows ScreenPainter's selected tab, not tabIndex. A ranked player on tab 2
        // sees blockRate with one label sprite; otherwise dodgeRate is shown with another.
        if (this.isNpcMode)
        {
            if (this.playerProfile.getProfile().hasRank()
                    && ScreenPainter.getSelectedIndex() == 2)
            {
                Painter.drawImage(graphics, UiAssets.fontBagImage,
                        164, 30, 104, 88, 36, 11);
                ScreenPainter.drawNumber(
                        graphics,
                        0,
                        this.playerProfile.getProfile().blockRate,
                        203, 32);
            }
            else
            {
                Painter.drawImage(graphics, UiAssets.fontBagImage,
                        164, 30, 104, 77, 36, 11);
                ScreenPainter.drawNumber(
                        graphics,
                        0,
                        this.playerProfile.getProfile().dodgeRate,
                        203, 32);
            }
        }
        else
        {
            // In grid mode the hero's name is drawn in the color for its specialization. Glyph 18
            // is placed 1 pixel after the level number, using the end x that drawNumber returns.
            Painter.drawText(
                    graphics,
                    this.playerProfile
                            .getProfile().name,
                    207,
                    34 - FontMetrics.lineHeight / 2,
                    24,
                    Unit.tierColor(this.playerProfile
                            .getProfile().specialization));

            UiAssets.drawFontChar(graphics, 18, ScreenPainter
                            .drawNumber(
                                    graphics,
                                    0,
                                    this.playerProfile
                                            .getProfile().level,
                                    208, 31) + 1, 29);
        }
        // shortcut bar
        if (this.isNpcMode
                && (this.tabIndex == 1 || this.tabIndex == 0))
        {
            // The bar is shown only in npc mode on tabs 0 and 1. Six slots start at x 45 and are
            // 26 pixels apart, so the fourth slot is at 123. Each slot gets its background sprite
            // and panel, the stored small icon when the key is bound and an icon is set, and its
            // number 1 to 6 at the lower right.
            int shortcut = 0;
            while (shortcut < 6)
            {
                Painter.drawImage(
                        graphics,
                        UiAssets.loginImage,
                        45 + shortcut * 26
                                + 3,
                        267,
                        0, 62, 16, 16);


                UiAssets.drawPanel(graphics,
                        45 + shortcut * 26,
                        265, 20, 20);
                if (this.skillManager.getSlot(shortcut) != null)
                {
                    graphics.setClip(45 + shortcut
                            * 26 + 2, 267, 16, 16);
                    if (SkillManager.getInstance().getIcon(
                            shortcut) != null)
                    {
                        graphics.drawImage(
                                SkillManager.getInstance().getIcon(
                                        shortcut), 45
                                        + shortcut
                                        * 26 + 2,
                                267, 20);
                    }
                }
                UiAssets.drawNum(
                        graphics,
                        0,
                        shortcut + 1,
                        45 + shortcut
                                * 26 + 14,
                        278);

                ++shortcut;
            }
        }

        ScreenPainter.drawStartHint(graphics);
    }

    /**
     * Runs onEnter again, so labels, page keys, shortcut labels and upgrade flags are rebuilt,
     * keyIndex goes back to 0 and the state to 101. In type 1 the popup frame and hint are rebuilt
     * instead.
     */
    public final void onExit()
    {
        this.onEnter();
    }

    public final byte getState()
    {
        return this.state;
    }

    /**
     * Five label rows, one per specialization 1 to 5. Each rank row repeats the matching plain row
     * and adds 29 as the third tab's entry. MENU_LABELS holds the two fixed menu labels in the
     * order onKey expects: upgrade first, then bind.
     */
    static
    {
        HEADER_LABELS = new int[][]
        { new int[]
                { 13, 16 }, new int[]
        { 12, 16 }, new int[]
        { 15, 16 }, new int[]
        { 14, 16 }, new int[]
        { 28, 16 } };

        RANK_HEADER_LABELS = new int[][]
        { new int[]
                { 13, 16, 29 }, new int[]
        { 12, 16, 29 }, new int[]
        { 15, 16, 29 }, new int[]
        { 14, 16, 29 }, new int[]
        { 28, 16, 29 } };

        MENU_LABELS = new String[]
        { "\u5347\u7ea7", "\u5feb\u6377" };
    }
}

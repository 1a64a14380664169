package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Tasks over the real connection, world, NPC menus and task screens, against the stand-in
 * server's QuestService: the quest NPC offers a task, which is taken, walked to and handed in.
 */
public class QuestTest {

    @BeforeClass
    public static void connect() throws Exception {
        // Every test below logs in with its own account and role name on this one connection.
        ShopTest.connect();
    }

    /** Enters the world with a new role and walks up to the quest NPC. */
    static Hero2 enter(String account, String role) throws InterruptedException {
        LoginTest.enterGameServer(account);
        LoginTest.createRole(role, (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        // Enters on the first server the login reply listed.
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // The walk starts only once the world's reset reply has been handled.
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // the map entry's flag, which the map load takes, left by a test entering twice
        MessageRouter.getPlayerHandler().ready = false;
        // The tests fire at the quest NPC straight after this. They rely on the player stopping
        // once y is below 300.
        ShopTest.walk(world, 1, () -> player.getY() < 300);
        return player;
    }

    /** The screen the world shows on top is of the class and in the state. */
    static boolean showing(Class<?> screen, int state) {
        // Both the class and the state must match, since the same state numbers recur across
        // screens.
        Screen top = BattleState.getInstance().getCurrent();
        return screen.isInstance(top) && top.state == state;
    }

    @Test
    public void takenTaskIsWalkedToAndHandedInAndItsLetterStartsTheNext() throws InterruptedException {
        Hero2 player = enter("quest1", "Quester");
        GameStateManager world = GameStateManager.getInstance();
        ItemUpdate quests = MessageRouter.getQuestHandler();
        // fire: the menu, its talk entry: the NPC's list, the task offered
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(QuestScene.class, 101));
        assertEquals(1, quests.getItemCount());
        // The same field reads 4 for the task offered here and 1 for the task to hand in below.
        assertEquals(4, quests.getItem(0).flagD);
        // fire: its text, the goal, the rewards, take it: the task list has it, the walk is offered
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> TaskList2.getInstance().findItem(0, 1) != null);
        ShopTest.play(world, () -> quests.auxName != null && !quests.hasAux);
        ShopTest.press(world, 5, 8, 1);
        // the task's text and its walk: fire walks the player beside the merchant, whose menu opens
        ShopTest.play(world, () -> showing(AutoPathScene.class, 105));
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> BattleState.getInstance().getScene() instanceof MenuScreen);
        assertEquals("杂货商", Screen.getContext().getName());
        // its talk entry: the task to hand in; fire: its text, the rewards, hand it in
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> showing(QuestScene.class, 101));
        assertEquals(1, quests.getItemCount());
        assertEquals(1, quests.getItem(0).flagD);
        // Taken before the hand-in, so the wait below ends on exactly one new item.
        int bagSize = ItemManager.getInstance().size();
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> ItemManager.getInstance().size() == bagSize + 1);
        // the reward's letter is in the bag, the task gone from the list, the menus closed
        assertNotNull(ItemManager.getInstance().findByType((short) 21));
        assertNull(TaskList2.getInstance().findItem(0, 1));
        NpcSprite merchant = DataContext.getInstance().getRegistry().findUnit((short) 12, (short) 20);
        // play runs frames until the condition holds, so a change that comes with a later reply is
        // waited for rather than asserted at once.
        ShopTest.play(world, () -> merchant.getMode() == 3);
        assertEquals(1, world.getState());
        assertTrue(player.isActive() && player.isVisible());
        // the bag (the left soft key's second entry, its second), fire into it, right to the
        // letter, fire: its description, its options, the first (任务): the task it starts
        rootMenu(world, 3, '2');
        ShopTest.press(world, 3, '2', 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 2, 5, 3);
        ShopTest.press(world, 5, 8, 3);
        // Asserted without waiting: the option list must be up as soon as the presses are handled.
        assertTrue(showing(BagScreen.class, 111));
        ShopTest.play(world, () -> quests.entryDetail != null && !quests.hasEntries);
        assertEquals("送交书信", quests.entryDetail.header.name);
        // fire: its text, the goal, the rewards, take it: the task list has it, the quest NPC waits for it
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> quests.entryTitle != null && !quests.hasEntryText);
        // The letter's task is filed under other keys than the first one, which is now gone.
        assertNotNull(TaskList2.getInstance().findItem(1, 2));
        NpcSprite questNpc = DataContext.getInstance().getRegistry().findUnit((short) 15, (short) 17);
        ShopTest.play(world, () -> questNpc.getMode() == 1);
        ShopTest.press(world, 5, 8, 1);
        assertTrue(showing(BagScreen.class, 101));
        // Closing every menu returns the player to the world for the next step or test.
        MenuTest.close(world);
    }

    @Test
    public void taskScreensShowTheTasksToTakeAndUnderWay() throws InterruptedException {
        enter("quest2", "Detailer");
        GameStateManager world = GameStateManager.getInstance();
        ItemUpdate quests = MessageRouter.getQuestHandler();
        // the left soft key's task list, right to its second page: the tasks to take, the first
        // opened: its text
        rootMenu(world, 8, '1');
        ShopTest.play(world, () -> showing(AutoPathTaskScreen.class, 102));
        ShopTest.press(world, 2, 5, 1);
        ShopTest.play(world, () -> showing(TaskScreen.class, 102));
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> showing(TaskScreen.class, 110));
        assertEquals("拜访杂货商", quests.entryMeta.header.name);
        MenuTest.close(world);
        // Taken only now, so the page of tasks to take still listed it above and the details page
        // lists it under way below.
        takeTask(world);
        // the task details: the first page lists it under way, fire shows its goal
        rootMenu(world, 8, '3');
        ShopTest.play(world, () -> showing(TaskDetailScreen.class, 102));
        ServerMessage details = MessageRouter.getChannelHandler();
        // Only the task just taken is under way.
        assertEquals(1, details.countB);
        assertEquals("拜访杂货商", details.namesB[0]);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(TaskDetailScreen.class, 103));
        assertEquals("到村子西边找杂货商，向他问好。", details.text);
        // back to the pages, right twice: the third page, every task
        ShopTest.press(world, 22, 22, 2);
        ShopTest.press(world, 2, 5, 2);
        // Two tasks in all, the same count the notes list gives in another test.
        assertEquals(2, MessageRouter.getMountHandler().shopPrices.length);
        MenuTest.close(world);
    }

    @Test
    public void taskOfTheListWalksThePlayerToItsNpc() throws InterruptedException {
        Hero2 player = enter("quest3", "Walker");
        GameStateManager world = GameStateManager.getInstance();
        takeTask(world);
        // the left soft key's task list: the main task's text, fire and its one option walk the
        // player beside the merchant, whose menu opens
        rootMenu(world, 8, '1');
        ShopTest.play(world, () -> showing(AutoPathTaskScreen.class, 102));
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(AutoPathTaskScreen.class, 110));
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> BattleState.getInstance().getScene() instanceof MenuScreen);
        assertEquals("杂货商", Screen.getContext().getName());
        // The exact position where the walk ends beside the merchant. Moving either one changes
        // both numbers.
        assertEquals(216, player.getX());
        assertEquals(328, player.getY());
        MenuTest.close(world);
    }

    @Test
    public void notesTellTheTasks() throws InterruptedException {
        enter("quest4", "Noter");
        GameStateManager world = GameStateManager.getInstance();
        UnitCommand notes = MessageRouter.getResourceHandler();
        // the quest NPC's menu, its sixth entry: the note of the role's tasks (none yet)
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 2, '6', 1);
        ShopTest.play(world, () -> showing(TaskPromptScene.class, 103));
        // A new role has taken no task, so the note says so.
        assertEquals("你现在没有任务。", notes.noteTag);
        ShopTest.press(world, 5, 8, 1);
        // its seventh: the notes' list; fire: the first task's note
        ShopTest.press(world, 7, '7', 1);
        ShopTest.play(world, () -> showing(TaskPromptScene.class, 101));
        assertEquals(2, notes.tagHolder.itemCount);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> showing(TaskPromptScene.class, 103));
        // The note marks the task as not yet taken.
        assertEquals("到村子西边找杂货商，向他问好。（未接）", notes.tagValue);
        ShopTest.press(world, 5, 8, 1);
        // Fire on the note returns to the NPC's menu, not the world.
        assertTrue(BattleState.getInstance().getCurrent() instanceof MenuScreen);
        MenuTest.close(world);
    }

    @Test
    public void helpAndTheNpcsRequestEntriesAreAnswered() throws InterruptedException {
        Hero2 player = enter("quest5", "Helper");
        GameStateManager world = GameStateManager.getInstance();
        ServerMessage help = MessageRouter.getChannelHandler();
        // Each entry's reply lands in a different field, so each one is checked in its own field.
        UnitCommand npcs = MessageRouter.getResourceHandler();
        // the quest NPC's menu, its last entry: the NPC's help
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 9, '9', 1);
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent() instanceof MessageScreen);
        assertEquals("任务使者：我管任务的事，有不明白的尽管问我。", npcs.sourceName);
        ShopTest.press(world, 22, 22, 1);
        assertTrue(BattleState.getInstance().getCurrent() instanceof MenuScreen);
        // the second entry: a theft, once
        ShopTest.press(world, 6, '2', 1);
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent() instanceof MessageScreen);
        assertEquals("你从任务使者身上偷到了10金钱。", npcs.unitName);
        ShopTest.press(world, 22, 22, 1);
        // the third: the enrolment
        ShopTest.press(world, 3, '3', 1);
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent() instanceof MessageScreen);
        assertEquals("任务使者：报名成功。", npcs.aliasTitle);
        ShopTest.press(world, 22, 22, 1);
        // the fourth and fifth: the guild war's news, and leaving it, confirmed
        ShopTest.press(world, 8, '4', 1);
        ShopTest.play(world, () -> showing(ConfirmScreen.class, 103));
        ShopTest.press(world, 22, 22, 1);
        // The fifth entry asks first, and fire confirms the leaving.
        ShopTest.press(world, 0, '5', 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> showing(ConfirmScreen.class, 103));
        assertEquals("你没有参加公会领地战。", MessageRouter.getSignHandler().descriptor);
        ShopTest.press(world, 22, 22, 1);
        // the eighth: the gift asked, confirmed, taken
        ShopTest.press(world, 1, '8', 1);
        ShopTest.play(world, () -> showing(MenuScreen.class, 107));
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent() instanceof MessageScreen);
        assertEquals("领取成功，获得10金钱。", npcs.aliasNote);
        // The help tree starts from the world, so the NPC's menus are closed first.
        MenuTest.close(world);
        // the help tree: the right soft key's menu, 1 (the entry menu), 4; fire opens its first
        // branch, down to the branch's first text, fire
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[1], '1', 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[4], '4', 1);
        ShopTest.play(world, () -> showing(HelpScreen.class, 101));
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> showing(HelpScreen.class, 103));
        assertEquals("接受任务", help.nameA);
        MenuTest.close(world);
        // down and right to the activity NPC: its menu's fourth entry, the sign-up asked and
        // confirmed, its fifth: the count signed up
        ShopTest.walk(world, 6, () -> player.getY() > 350);
        ShopTest.walk(world, 5, () -> player.getX() > 320);
        ShopTest.press(world, 5, 8, 1);
        assertEquals("活动使者", Screen.getContext().getName());
        ClassInfo activity = MessageRouter.getSignHandler();
        ShopTest.press(world, 8, '4', 1);
        ShopTest.play(world, () -> showing(MenuScreen.class, 113));
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> showing(MenuScreen.class, 103));
        assertEquals("报名成功。", activity.recordName);
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 0, '5', 1);
        ShopTest.play(world, () -> showing(MenuScreen.class, 103));
        // The one sign-up is the one confirmed just above.
        assertEquals("活动使者的活动已报名1人。", activity.annotationName);
        MenuTest.close(world);
    }

    @Test
    public void bigMapShowsTheRegionsAndTheirDetails() throws InterruptedException {
        enter("quest6", "Mapper");
        GameStateManager world = GameStateManager.getInstance();
        CopyUpdate maps = MessageRouter.getPlayerHandler();
        // the left soft key's fifth entry: the level of the player's map, its region selected;
        // fire: its options, the second (details)
        rootMenu(world, 5, '5');
        ShopTest.play(world, () -> showing(BigMapScreen.class, 101));
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> showing(BigMapScreen.class, 105));
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> showing(BigMapScreen.class, 103));
        // Only the start is fixed; the description goes on after the NPCs' names.
        assertTrue(maps.labelText.startsWith("新手村：杂货商、任务使者"));
        // back on the map, fire and the first option (travel): the player is on that map already
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(BigMapScreen.class, 103));
        // Travel to the map the player already stands on is refused with this message.
        assertEquals("你已在这张地图上。", maps.infoText);
        MenuTest.close(world);
    }

    /**
     * The resource update at the start, with the phone's record store (which a plain test run
     * lacks) in memory: a client behind the stand-in's version fetches the intro's pictures and
     * the changed big-map description and keeps them; at the next version only the changed file
     * is fetched again, the pictures being found in the store.
     */
    @Test
    public void resourceUpdateFetchesTheFilesOnceAndKeepsThem() throws InterruptedException {
        // logged in to the zone, as before the update, which then opens the role screen
        LoginTest.enterGameServer("quest7");
        MemoryRecordStoreManager records = new MemoryRecordStoreManager();
        // Only getRecordStoreManager is answered; every other call returns null. A call whose
        // return type is primitive would throw NullPointerException on that null.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class[] {MicroEmulator.class}, (proxy, method, args) ->
                        method.getName().equals("getRecordStoreManager") ? records : null));
        try {
            // Reloads the table from the new, empty store, so the first update starts with no
            // files kept.
            ResourceCache.load((byte) 14);
            // Eleven files: the intro's pictures and the big-map description.
            assertEquals(11, update());
            assertEquals(1, PlayerData.getInstance().version);
            assertNotNull(ResourceCache.load((byte) 14, "1000.png"));
            assertTrue(ResourceCache.load((byte) 14, "map.desc").getLength() > 0);
            // The run starts from version 0 again, yet only one file is fetched. The pictures are
            // found in the store.
            assertEquals(1, update());
        } finally {
            // no store again, and no files in its table
            MIDletBridge.setMicroEmulator(null);
            ResourceCache.load((byte) 14);
        }
    }

    /** Runs the update screen from an older version (0) to the end; the number of files it fetched. */
    private static int update() throws InterruptedException {
        PlayerData.getInstance().version = 0;
        // Saved as well as set, so the stored copy also holds 0.
        PlayerData.getInstance().save();
        ResourceUpdateScreen update = new ResourceUpdateScreen();
        update.onEnter();
        // frames until the update hands over to the role screen
        BooleanSupplier done = () -> SceneManager.getInstance().getHelpScene() != null
                && SceneManager.getInstance().getHelpScene().pending == update;
        LoginTest.await(() -> {
            // No frame is run once the handover has happened. The check after the frame ends the
            // wait as soon as it does.
            if (!done.getAsBoolean()) {
                update.update();
            }
            return done.getAsBoolean();
        });
        // The bar's target is the count of files fetched, for example 11 on the first run.
        return ProgressBar.getInstance().getTarget();
    }

    /** The quest NPC's task taken through its talk entry, the walk declined, the menus closed. */
    static void takeTask(GameStateManager world) throws InterruptedException {
        ItemUpdate quests = MessageRouter.getQuestHandler();
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(QuestScene.class, 101));
        ShopTest.press(world, 5, 8, 4);
        // The walk offer has arrived; closing the menus declines it.
        ShopTest.play(world, () -> quests.auxName != null && !quests.hasAux);
        MenuTest.close(world);
    }

    /** The left soft key's menu, and its entry's number key (the key's action and code). */
    static void rootMenu(GameStateManager world, int action, char digit) throws InterruptedException {
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, action, digit, 1);
    }
}

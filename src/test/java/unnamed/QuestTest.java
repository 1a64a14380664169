package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tasks over the real connection, world, NPC menus and task screens, against the stand-in
 * server's QuestService: the quest NPC offers a task, which is taken, walked to and handed in.
 */
public class QuestTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /** Enters the world with a new role and walks up to the quest NPC. */
    static Hero2 enter(String account, String role) throws InterruptedException {
        LoginTest.enterGameServer(account);
        LoginTest.createRole(role, (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // the map entry's flag, which the map load takes, left by a test entering twice
        MessageRouter.getPlayerHandler().ready = false;
        ShopTest.walk(world, 1, () -> player.getY() < 300);
        return player;
    }

    /** The screen the world shows on top is of the class and in the state. */
    static boolean showing(Class<?> screen, int state) {
        Screen top = BattleState.getInstance().getCurrent();
        return screen.isInstance(top) && top.state == state;
    }

    @Test
    public void takenTaskIsWalkedToAndHandedInForItsReward() throws InterruptedException {
        Hero2 player = enter("quest1", "Quester");
        GameStateManager world = GameStateManager.getInstance();
        ItemUpdate quests = MessageRouter.getQuestHandler();
        // fire: the menu, its talk entry: the NPC's list, the task offered
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(QuestScene.class, 101));
        assertEquals(1, quests.getItemCount());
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
        int bagSize = ItemManager.getInstance().size();
        ShopTest.press(world, 5, 8, 3);
        ShopTest.play(world, () -> ItemManager.getInstance().size() == bagSize + 1);
        // the reward's letter is in the bag, the task gone from the list, the menus closed
        assertNotNull(ItemManager.getInstance().findByType((short) 21));
        assertNull(TaskList2.getInstance().findItem(0, 1));
        NpcSprite merchant = DataContext.getInstance().getRegistry().findUnit((short) 12, (short) 20);
        ShopTest.play(world, () -> merchant.getMode() == 3);
        assertEquals(1, world.getState());
        assertTrue(player.isActive() && player.isVisible());
    }

    @Test
    public void taskScreensShowTheTasksToTakeAndUnderWay() throws InterruptedException {
        enter("quest2", "Detailer");
        GameStateManager world = GameStateManager.getInstance();
        ItemUpdate quests = MessageRouter.getQuestHandler();
        // the left soft key's task list, right to its second page: the tasks to take, the first
        // opened: its text
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 8, '1', 1);
        ShopTest.play(world, () -> showing(AutoPathTaskScreen.class, 102));
        ShopTest.press(world, 2, 5, 1);
        ShopTest.play(world, () -> showing(TaskScreen.class, 102));
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> showing(TaskScreen.class, 110));
        assertEquals("拜访杂货商", quests.entryMeta.header.name);
        close(world);
        // the task taken at the quest NPC, the walk declined, the menus closed
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(QuestScene.class, 101));
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> quests.auxName != null && !quests.hasAux);
        close(world);
        // the task details: the first page lists it under way, fire shows its goal
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 8, '3', 1);
        ShopTest.play(world, () -> showing(TaskDetailScreen.class, 102));
        ServerMessage details = MessageRouter.getChannelHandler();
        assertEquals(1, details.countB);
        assertEquals("拜访杂货商", details.namesB[0]);
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(TaskDetailScreen.class, 103));
        assertEquals("到村子西边找杂货商，向他问好。", details.text);
        // back to the pages, right twice: the third page, every task
        ShopTest.press(world, 22, 22, 2);
        ShopTest.press(world, 2, 5, 2);
        assertEquals(2, MessageRouter.getMountHandler().shopPrices.length);
        close(world);
    }

    @Test
    public void taskOfTheListWalksThePlayerToItsNpc() throws InterruptedException {
        Hero2 player = enter("quest3", "Walker");
        GameStateManager world = GameStateManager.getInstance();
        ItemUpdate quests = MessageRouter.getQuestHandler();
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(QuestScene.class, 101));
        ShopTest.press(world, 5, 8, 4);
        ShopTest.play(world, () -> quests.auxName != null && !quests.hasAux);
        close(world);
        // the left soft key's task list: the main task's text, fire and its one option walk the
        // player beside the merchant, whose menu opens
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 8, '1', 1);
        ShopTest.play(world, () -> showing(AutoPathTaskScreen.class, 102));
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> showing(AutoPathTaskScreen.class, 110));
        ShopTest.press(world, 5, 8, 2);
        ShopTest.play(world, () -> BattleState.getInstance().getScene() instanceof MenuScreen);
        assertEquals("杂货商", Screen.getContext().getName());
        assertEquals(216, player.getX());
        assertEquals(328, player.getY());
        close(world);
    }

    /** The right soft key until the world is back. */
    static void close(GameStateManager world) throws InterruptedException {
        for (int i = 0; i < 6 && world.getState() != 1; i++) {
            ShopTest.press(world, 22, 22, 1);
        }
        assertEquals(1, world.getState());
    }
}

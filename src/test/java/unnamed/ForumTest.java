package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The forum over the real connection, world and screens, against the stand-in server: the chat
 * screen's first tab leads to it; a thread posted to the general area is on its first board, is
 * read with its replies, and its poster colours its title from the colour screen.
 */
public class ForumTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /** A message of the role as the post form (a text box the test device cannot show) sends it. */
    private static NetMessage form(int id) {
        NetMessage m = new NetMessage();
        m.setId(id);
        // Every form message starts with the role id and its server slot.
        m.writeInt(PlayerData.getInstance().getRoleId());
        m.writeByte((byte) PlayerData.getInstance().getServerSlot());
        return m;
    }

    /**
     * Enters the world as a new role, posts a thread as the post form sends it, and opens the
     * general area's first board with the keys, the new thread on top; gives the board.
     */
    private static Screen postAndOpenTheBoard(String account, String role, String title, String text)
            throws InterruptedException {
        LoginTest.enterGameServer(account);
        LoginTest.createRole(role, (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        RankInfo forum = MessageRouter.getFightHandler();
        NetMessage post = form(20);
        post.writeBytes(TimedNode.toUtf8WithLength(title));
        post.writeBytes(TimedNode.toUtf8WithLength(text));
        post.writeByte((byte) 0);
        post.writeByte((byte) 8);
        // The shared flag is cleared before sending, so the wait sees this post's reply, and
        // cleared again after it for the next one.
        forum.actionPending = false;
        forum.writeTo(post);
        LoginTest.await(() -> forum.actionPending);
        forum.actionPending = false;
        assertEquals(0, forum.levelE);
        // the right soft key, 2 the chat, left to the first tab, fire: its one entry, the forum
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, MenuTest.DIGIT_ACTIONS[2], '2', 1);
        ShopTest.press(world, 0, 2, 6);
        ShopTest.press(world, 5, 8, 2);
        // The forum screen opens two scenes past the current one.
        Screen menu = BattleState.getInstance().getScene().getNext().getNext();
        assertTrue(menu instanceof ForumScreen);
        // down to the general area, fire: its first board, the new thread on top
        ShopTest.press(world, 1, 6, 1);
        ShopTest.press(world, 5, 8, 1);
        Screen board = menu.getNext();
        ShopTest.play(world, () -> board.getState() == 102);
        return board;
    }

    @Test
    public void aPostedThreadIsListedReadRepliedToAndColoured() throws InterruptedException {
        Screen board = postAndOpenTheBoard("forum1", "ForumPo", "论坛测试", "第一个帖子");
        GameStateManager world = GameStateManager.getInstance();
        RankInfo forum = MessageRouter.getFightHandler();
        // The newest thread is listed first.
        assertEquals("论坛测试", forum.postList.items[0].title);
        int thread = forum.postList.items[0].id;
        NetMessage reply = form(22);
        reply.writeInt(thread);
        reply.writeBytes(TimedNode.toUtf8WithLength("沙发"));
        reply.writeByte((byte) 10);
        // Cleared so the wait sees this reply's answer.
        forum.flagD = false;
        forum.writeTo(reply);
        LoginTest.await(() -> forum.flagD);
        forum.flagD = false;
        // fire into the list, fire: its menu (view, reply, colour), fire: view
        ShopTest.press(world, 5, 8, 3);
        Screen posts = board.getNext();
        assertTrue(posts instanceof PostListScreen);
        ShopTest.play(world, () -> posts.getState() == 101);
        assertEquals(1, forum.infoB.replyBlock.count);
        // The reply text carries more before it, so only its end is compared.
        assertTrue(forum.infoB.replyBlock.replyTexts[0].endsWith("沙发"));
        // back, fire: the menu again, down twice to colour, fire: the colours, confirm the first
        ShopTest.press(world, 22, 22, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 1, 6, 2);
        ShopTest.press(world, 5, 8, 1);
        assertTrue(board.getNext() instanceof ColorPickerScreen);
        // Two left soft keys confirm the first colour.
        ShopTest.press(world, 21, 21, 2);
        ShopTest.play(world, () -> board.getState() == 101);
        // The colour markup wraps the title; '|' and '>' are its separators.
        assertTrue(forum.postList.items[0].title.endsWith("<COL=0xFFFF00|论坛测试>"));
        MenuTest.close(world, new int[0]);
    }

    /** A title as a player may type it, a '>' before its '|': listed and viewed under its whole text. */
    @Test
    public void aThreadTitledWithAnAngleBeforeTheBarIsListedAndViewed() throws InterruptedException {
        Screen board = postAndOpenTheBoard("forum2", "ForumAn", "1>0|2", "text");
        GameStateManager world = GameStateManager.getInstance();
        RankInfo forum = MessageRouter.getFightHandler();
        // The whole title is kept even with '>' and '|' in it, though the same characters separate
        // the colour markup.
        assertEquals("1>0|2", forum.postList.items[0].title);
        assertTrue(forum.postList.items[0].replyTemplate.contains("《1>0|2》"));
        // fire into the list, fire, fire: its view is built and names the whole title too
        ShopTest.press(world, 5, 8, 3);
        Screen posts = board.getNext();
        ShopTest.play(world, () -> posts.getState() == 101);
        // The view is built without being cut at the '>' or '|' either.
        assertTrue(forum.infoB.threadEntry.replyText.contains("《1>0|2》"));
        // back to the board, then out to the world
        ShopTest.press(world, 22, 22, 1);
        MenuTest.close(world, new int[0]);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The announcements over the real connection, world, NPC menu and screen, against the stand-in
 * server: beside the NPC with the announcement function its menu's 公告 lists the notices, and the
 * one chosen is shown.
 */
public class NoticeTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void chosenAnnouncementIsShown() throws InterruptedException {
        LoginTest.enterGameServer("notice1");
        LoginTest.createRole("NoticeA", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        // left to the merchant, then down beside the mercenary leader
        ShopTest.walk(world, 2, () -> player.getX() < 232);
        ShopTest.walk(world, 6, () -> player.getY() > 360);
        ChatExtrasTest.keys(world, "F");
        assertEquals("佣兵头领", Screen.getContext().getName());
        // its menu: the talk, 活动, 公告 (number key 3); the list of notices, down to the second, fire
        ChatExtrasTest.keys(world, "3");
        ActionPacketSender base = MessageRouter.getBaseHandler();
        // State 101 is the list of notices being up.
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 101);
        // Two notices are needed, so that down reaches a second one.
        assertEquals(2, base.itemInfo.count);
        ChatExtrasTest.keys(world, "DF");
        ShopTest.play(world, () -> BattleState.getInstance().getCurrent().getState() == 110);
        MenuTest.FlatGraphics screen = new MenuTest.FlatGraphics();
        // Rendered into a collecting graphics, so the chosen notice's text can be found in what
        // was drawn.
        world.render(screen);
        assertTrue(screen.drawn.toString().contains("黑名单列表"));
        ChatExtrasTest.close(world);
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The role's points and skills over the real connection, world and screens, against the stand-in
 * server: the points screen spends free points on an attribute and shows the refreshed profile.
 */
public class SkillTest {

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    @Test
    public void pointsSpentRaiseTheAttributeOnceTheProfileComes() throws InterruptedException {
        LoginTest.enterGameServer("skill1");
        LoginTest.createRole("SkillPt", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        Unit before = player.getProfile();
        assertEquals(10, before.critRate);
        // the left soft key's role pages, the points: fire to edit strength, right twice, the left
        // soft key to submit, fire to confirm; the stand-in's answer and profile
        MenuTest.open(world, new int[] {21, 2, 1});
        ShopTest.press(world, 5, 8, 1);
        ShopTest.press(world, 2, 5, 2);
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> player.getProfile() != before);
        assertEquals(before.strength + 2, player.getProfile().strength);
        assertEquals(8, player.getProfile().critRate);
        MenuTest.close(world, new int[] {21, 2, 1});
    }
}

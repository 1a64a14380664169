package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A fight on the map over the real connection, world and combat code, against the stand-in server:
 * the monster of the map entry is loaded from its template, and the player's attack key takes its
 * HP off until it dies and the kill's reward comes back.
 */
public class FightTest {

    /** A Graphics that draws nothing and, as the phone, refuses a null image. */
    static class NullGraphics extends TitleScreenTest.TextGraphics {
        public void drawRect(int x, int y, int w, int h) {
        }

        /**
         * Routed through drawImage, so a region of a null image fails as a whole null image would.
         */
        public void drawRegion(Image img, int sx, int sy, int w, int h, int t, int x, int y, int anchor) {
            drawImage(img, x, y, anchor);
        }

        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
        }
    }

    private static Graphics buffer;

    @BeforeClass
    public static void connect() throws Exception {
        TitleScreenTest.device();
        LoginTest.connect();
        buffer = new NullGraphics();
        // the start's staged loading, then the shared UI assets the login path loads
        // (ResourceUpdateScreen.onEnter)
        SceneManager scenes = new SceneManager();
        // At most 40 frames, so a load that never reaches state 8 cannot hang the setup.
        for (int frame = 0; frame < 40 && scenes.getState() != 8; frame++) {
            scenes.update();
        }
        // These are the assets rendering the world expects, loaded here because no login screen
        // runs.
        UiAssets.loadMapItemSelect();
        UiAssets.loadNpcSelect();
        UiAssets.loadSkillNum();
        UiAssets.loadItemNone();
        UiAssets.loadShadow();
    }

    /** Frames of the game loop in the world, as LoginTest runs them, each drawn after its update. */
    private static void play(GameStateManager world, BooleanSupplier done) throws InterruptedException {
        LoginTest.await(world, () -> {
            SlotHandler.rendering = false;
            // Each frame is drawn inside the wait, so drawing errors surface during the fight.
            world.render(buffer);
            return done.getAsBoolean();
        });
    }

    @Test
    public void playerAttacksTheMonsterUntilItDiesAndIsRewarded() throws InterruptedException {
        LoginTest.enterGameServer("fight1");
        LoginTest.createRole("Hero6", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // Sprite 1 is the map's monster; it starts at full HP.
        Teammate monster = (Teammate) GameWorld.getInstance().getSprite(1);
        assertTrue(monster.isVisible());
        assertEquals(monster.getMaxHp(), monster.getCurrentHp());
        // the monster, placed to the right of the player, comes up to the player
        play(world, () -> monster.getMovement().getState() == MovementController.FIGHT);
        ActionPacket rewards = MessageRouter.getNpcHandler();
        // Zeroed so the final wait only passes on this kill's reward.
        rewards.expValue = 0;
        int hits = 0;
        // The 50-hit cap ends the loop if the monster never dies; the assertion after it then
        // fails.
        while (monster.isVisible() && hits < 50) {
            int hp = monster.getCurrentHp();
            // the fire key pressed and released, as the canvas queues it; the attack plays out
            TimedEventQueue.enqueue(5, 8);
            TimedNode fire = TimedEventQueue.getLast();
            fire.linked = true;
            // The attack is over once the key is handled and the player's mode is back to -1.
            play(world, () -> fire.ready && player.getMode() == -1);
            hits++;
            // a hit takes HP off (a miss nothing) until the monster falls and is gone from the map
            assertTrue(!monster.isVisible() || monster.getCurrentHp() <= hp);
        }
        // More than one hit means the monster did not fall at once. Fewer than 50 means it fell.
        assertTrue(hits > 1 && hits < 50);
        // the kill is reported and its reward comes back
        play(world, () -> rewards.expValue > 0);
    }
}

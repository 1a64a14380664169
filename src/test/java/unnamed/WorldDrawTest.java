package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world's drawing over the real connection, world and handlers against the stand-in server:
 * the NPCs and another role (OtherRole) drawn together through the position reports, # beside the
 * other opening the player menu on it, and each NPC's figure drawn inside the clip it is drawn
 * with.
 */
public class WorldDrawTest {

    /** Keeps the clip set last and counts the NPCs' title plates drawn wholly outside it. */
    static class ClipGraphics extends MenuTest.FlatGraphics {
        private int clipX, clipY, clipW = 240, clipH = 320;
        int hidden;

        public void setClip(int x, int y, int w, int h) {
            clipX = x;
            clipY = y;
            clipW = w;
            clipH = h;
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            super.drawImage(img, x, y, anchor);
            NpcSprite[] npcs = DataContext.getInstance().getRegistry().getUnits();
            for (int i = 0; i < npcs.length; i++) {
                // the plates are drawn by their bottom centre (33)
                if (img == npcs[i].getSprite().getImage() && x >= 0 && x < 240 && y >= 0 && y < 320
                        && (x + img.getWidth() / 2 <= clipX || x - img.getWidth() / 2 >= clipX + clipW
                        || y <= clipY || y - img.getHeight() >= clipY + clipH)) {
                    hidden++;
                }
            }
        }
    }

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /** Frames of the world drawn into g, as ShopTest.play draws them, until done. */
    static void play(GameStateManager world, ClipGraphics g, BooleanSupplier done) throws InterruptedException {
        LoginTest.await(world, () -> {
            SlotHandler.rendering = false;
            world.render(g);
            return done.getAsBoolean();
        });
    }

    /** The entries of the world's drawn set, counted by kind (SpriteEntry's). */
    static int[] drawn(GameStateManager world) {
        int[] kinds = new int[8];
        try {
            Field list = GameStateManager.class.getDeclaredField("spriteList");
            list.setAccessible(true);
            for (SpriteEntry e = (SpriteEntry) ((NodeList) list.get(world)).getHead(); e != null;
                    e = (SpriteEntry) e.next) {
                kinds[e.kind]++;
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return kinds;
    }

    @Test
    public void npcsAndTheOtherRoleAreDrawnTogetherAndHashOpensItsMenu() throws Exception {
        LoginTest.enterGameServer("draw1");
        LoginTest.createRole("DrawA", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ClipGraphics g = new ClipGraphics();
        try (OtherRole other = new OtherRole("draw2", "DrawB")) {
            // it enters on the player's tile: the answer to a position report brings it beside
            play(world, g, () -> GameWorld.getDefaultTarget() != null);
            // through two more reports it stays drawn with all the NPCs, and highlighted
            boolean[] apart = {false};
            int npcs = DataContext.getInstance().getRegistry().size();
            CopyUpdate players = MessageRouter.getPlayerHandler();
            for (int report = 0; report < 2; report++) {
                players.resetDone = false;
                play(world, g, () -> {
                    int[] kinds = drawn(world);
                    apart[0] |= kinds[6] != 1 || kinds[7] != npcs || GameWorld.getDefaultTarget() == null;
                    return players.resetDone;
                });
            }
            assertFalse(apart[0]);
            // #: the player menu on the other
            ChatExtrasTest.keys(world, "#");
            assertTrue(BattleState.getInstance().getScene() instanceof BattleMenuScreen);
            assertEquals(other.id, BattleMenuScreen.getTeam().statD.id);
            MenuTest.close(world);
        }
    }

    /**
     * The NPCs' figures are whole images: each on the screen is drawn inside the clip, whatever
     * frame (a quest mark, a shadow, the other role's figure) was cut before it; on the first
     * entry the row above the start (up to the quest NPC and its mark) was drawn clipped away.
     */
    @Test
    public void everyNpcOnTheScreenIsDrawnInsideTheClip() throws Exception {
        LoginTest.enterGameServer("draw3");
        LoginTest.createRole("DrawC", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ClipGraphics g = new ClipGraphics();
        NpcSprite[] npcs = DataContext.getInstance().getRegistry().getUnits();
        // the figures and plates come from the stand-in
        play(world, g, () -> {
            for (NpcSprite npc : npcs) {
                if (!npc.getSprite().isReady()) {
                    return false;
                }
            }
            return true;
        });
        int[] frames = {0};
        g.hidden = 0;
        play(world, g, () -> ++frames[0] > 20);
        assertEquals(0, g.hidden);
    }
}

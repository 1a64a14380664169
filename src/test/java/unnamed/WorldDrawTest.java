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
 * other opening the player menu on it, and each NPC's figure and name drawn inside the clip it is
 * drawn with.
 */
public class WorldDrawTest {

    /** Keeps the clip set last and counts the NPCs' plates and names on the screen drawn wholly outside it. */
    static class ClipGraphics extends MenuTest.FlatGraphics {
        /**
         * The clip starts as the full 240 x 320 screen that check tests against. Until setClip is
         * called, only a box whose bottom lies on the top edge of the screen counts as hidden.
         */
        private int clipX, clipY, clipW = 240, clipH = 320;
        int hidden;

        public void setClip(int x, int y, int w, int h) {
            clipX = x;
            clipY = y;
            clipW = w;
            clipH = h;
        }

        /** Counts the box (by its bottom centre, as both are drawn) when it is on the screen and out of the clip. */
        private void check(int x, int y, int w, int h) {
            // The box hangs up from its bottom centre, spanning x - w/2 to x + w/2 and y - h to y.
            // It counts only when it lies wholly to one side of the clip, and touching an edge
            // counts as outside. Example: with the clip at x 0 to 100, a 20-wide box at x = 110
            // spans 100 to 120 and is counted.
            if (x >= 0 && x < 240 && y >= 0 && y < 320 && (x + w / 2 <= clipX || x - w / 2 >= clipX + clipW
                    || y <= clipY || y - h >= clipY + clipH)) {
                hidden++;
            }
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            super.drawImage(img, x, y, anchor);
            for (NpcSprite npc : DataContext.getInstance().getRegistry().getUnits()) {
                // Images are matched by identity, so only the NPCs' own sprite images are checked.
                if (img == npc.getSprite().getImage()) {
                    check(x, y, img.getWidth(), img.getHeight());
                }
            }
        }

        public void drawString(String s, int x, int y, int anchor) {
            super.drawString(s, x, y, anchor);
            for (NpcSprite npc : DataContext.getInstance().getRegistry().getUnits()) {
                // Names are matched by text, so any string equal to an NPC's name is checked too.
                // Its width is taken as 6 pixels a character and its height as 12.
                if (s.equals(npc.getName())) {
                    check(x, y, 6 * s.length(), 12);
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
            // The array has 8 slots, so an entry whose kind is outside 0 to 7 throws here.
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
        try (OtherRole other = new OtherRole("draw2", "DrawB")) {
            // it enters on the player's tile: the answer to a position report brings it beside
            ShopTest.play(world, () -> GameWorld.getDefaultTarget() != null);
            // through two more reports it stays drawn with all the NPCs, and highlighted
            boolean[] apart = {false};
            // The NPC count is read once and is expected to hold for every frame that follows.
            int npcs = DataContext.getInstance().getRegistry().size();
            CopyUpdate players = MessageRouter.getPlayerHandler();
            for (int report = 0; report < 2; report++) {
                // This is cleared so that each play waits for the answer to a new report rather
                // than an earlier one.
                players.resetDone = false;
                ShopTest.play(world, () -> {
                    int[] kinds = drawn(world);
                    // This is accumulated over every frame, not just the last. A single frame
                    // without exactly one kind 6 entry, with a kind 7 count different from the NPC
                    // count, or with no default target fails the test.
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
     * The NPCs' figures and names are drawn whole: each on the screen inside the clip, whatever
     * frame was cut before it (a quest mark, a shadow, the other role's figure and its key hint).
     */
    @Test
    public void npcsOnTheScreenAreDrawnInsideTheClip() throws Exception {
        LoginTest.enterGameServer("draw3");
        LoginTest.createRole("DrawC", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ClipGraphics g = new ClipGraphics();
        NpcSprite[] npcs = DataContext.getInstance().getRegistry().getUnits();
        try (OtherRole other = new OtherRole("draw4", "DrawD")) {
            // the plates from the stand-in, and the other beside the player
            play(world, g, () -> {
                for (NpcSprite npc : npcs) {
                    // Frames are drawn until every NPC's sprite is ready, so that the counted
                    // frames draw the real images.
                    if (!npc.getSprite().isReady()) {
                        return false;
                    }
                }
                return GameWorld.getDefaultTarget() != null;
            });
            int[] frames = {0};
            // Boxes counted while the sprites were loading are dropped. The check then covers 21
            // frames, since the frame counter is checked after each frame is drawn.
            g.hidden = 0;
            play(world, g, () -> ++frames[0] > 20);
            assertEquals(0, g.hidden);
        }
    }
}

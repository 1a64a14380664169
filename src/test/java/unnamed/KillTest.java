package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A kill's rewards over the real connection, world and handlers, against the stand-in server:
 * experience past the level's need raises the level and its points (the level message, then the
 * profile); a kill's drop lies on the map, and the left soft key beside it picks its item into
 * the bag.
 */
public class KillTest {

    /** A screen that keeps the clip the drawing sets and counts the pictures and texts drawn wholly outside it. */
    static class ClippedGraphics extends MenuTest.FlatGraphics {
        /**
         * Before any setClip the clip is the whole 240 by 320 screen.
         */
        private int clipX, clipY, clipWidth = 240, clipHeight = 320;
        int hidden;

        public void setClip(int x, int y, int w, int h) {
            clipX = x;
            clipY = y;
            clipWidth = w;
            clipHeight = h;
        }

        public int getClipX() {
            return clipX;
        }

        public int getClipY() {
            return clipY;
        }

        public int getClipWidth() {
            return clipWidth;
        }

        public int getClipHeight() {
            return clipHeight;
        }

        public void drawImage(Image img, int x, int y, int anchor) {
            super.drawImage(img, x, y, anchor);
            // This finds the image's left edge from its anchor. For example, 20 wide and HCENTER
            // at x = 100 gives a left edge of 90.
            int left = (anchor & HCENTER) != 0 ? x - img.getWidth() / 2 : (anchor & RIGHT) != 0 ? x - img.getWidth() : x;
            int top = (anchor & VCENTER) != 0 ? y - img.getHeight() / 2 : (anchor & BOTTOM) != 0 ? y - img.getHeight() : y;
            // An image that only touches the clip's edge counts as outside, because the tests use
            // >= and <=.
            if (left >= clipX + clipWidth || left + img.getWidth() <= clipX || top >= clipY + clipHeight
                    || top + img.getHeight() <= clipY) {
                hidden++;
            }
        }

        public void drawString(String s, int x, int y, int anchor) {
            super.drawString(s, x, y, anchor);
            // A string's width is not measured, so only the vertical overlap is checked.
            int top = (anchor & BOTTOM) != 0 ? y - getFont().getHeight() : y;
            if (top >= clipY + clipHeight || top + getFont().getHeight() <= clipY) {
                hidden++;
            }
        }
    }

    @BeforeClass
    public static void connect() throws Exception {
        ShopTest.connect();
    }

    /** The monster at this place of the map's list reported killed on the player's tile, as the fight reports it. */
    private static void kill(GameStateManager world, Hero2 player, int index) throws InterruptedException {
        Unit before = player.getProfile();
        // Pixels are turned into tiles by >> 4. For example, x = 248 is tile 15.
        MessageRouter.getNpcHandler().sendKill((short) index, (short) (player.getX() >> 4), (short) (player.getY() >> 4));
        // The wait compares objects, not fields: each profile reply brings a new Unit.
        ShopTest.play(world, () -> player.getProfile() != before);
    }

    @Test
    public void killsPastTheLevelsNeedRaiseTheLevelAndItsPoints() throws InterruptedException {
        LoginTest.enterGameServer("kill1");
        LoginTest.createRole("Leveller", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        Hero2 player = LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        Unit start = player.getProfile();
        // level 1, no experience of the 20 it needs; 10 free and 10 skill points
        assertEquals(1, start.level);
        assertEquals(0, start.hpValue);
        assertEquals(20, start.hpLimit);
        int money = player.getMoney();
        // the scarecrow's 12: still level 1, the experience and the money in the profile
        kill(world, player, 0);
        assertEquals(1, player.getProfile().level);
        assertEquals(12, player.getProfile().hpValue);
        assertEquals(money + 30, player.getMoney());
        // the wolf's 12 passes the need: the level message raises the shown profile to level 2
        // with its 5 free points and a skill point, and the profile after it brings the
        // experience past the need toward level 3's 50
        Unit levelOne = player.getProfile();
        kill(world, player, 1);
        assertEquals(2, levelOne.level);
        assertEquals(15, levelOne.critRate);
        assertEquals(11, levelOne.dodgeRate);
        Unit after = player.getProfile();
        assertEquals(2, after.level);
        assertEquals(15, after.critRate);
        assertEquals(4, after.hpValue);
        assertEquals(50, after.hpLimit);
    }

    @Test
    public void dropIsPickedUpIntoTheBag() throws InterruptedException {
        LoginTest.enterGameServer("kill2");
        LoginTest.createRole("Picker", (byte) 1, (byte) 1);
        int roleId = MessageRouter.getBaseHandler().serverInfo.ids[0];
        GameStateManager world = GameStateManager.getInstance();
        // the first two kills drop nothing; the map entered again, the third drops one of the
        // merchant's goods on the tile
        Hero2 first = LoginTest.enterWorld(roleId);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        kill(world, first, 0);
        kill(world, first, 1);
        // With no drop from the first two kills, the third kill after entering again is the one
        // that drops.
        assertNull(DataContext.getInstance().getRegistry().nearestOverlay());
        Hero2 player = LoginTest.enterWorld(roleId);
        ShopTest.play(world, () -> MessageRouter.getPlayerHandler().resetDone);
        ObjectRegistry map = DataContext.getInstance().getRegistry();
        // This draw before the drop is the baseline count of hidden figures.
        ClippedGraphics before = new ClippedGraphics();
        world.render(before);
        kill(world, player, 0);
        ShopTest.play(world, () -> map.nearestOverlay() != null);
        MapOverlay drop = map.nearestOverlay();
        assertEquals(1, drop.count);
        // the map drawn with it: no figure after it is hidden by the clip its picture left
        ClippedGraphics screen = new ClippedGraphics();
        world.render(screen);
        // Equal counts mean the drop's drawing left no clip that hides what is drawn after it.
        assertEquals(before.hidden, screen.hidden);
        short id = drop.items[0].getTypeId();
        assertNull(ItemManager.getInstance().findByType(id));
        // the left soft key beside it lists its items, fire picks the first: it is in the bag,
        // and the emptied drop is gone from the map
        ShopTest.press(world, 21, 21, 1);
        ShopTest.press(world, 5, 8, 1);
        ShopTest.play(world, () -> ItemManager.getInstance().findByType(id) != null);
        // The same drop object is emptied, and the map no longer offers it.
        assertEquals(0, drop.count);
        assertNull(map.nearestOverlay());
        // the stand-in's bag has it too: the next entry brings it
        LoginTest.enterWorld(roleId);
        assertNotNull(ItemManager.getInstance().findByType(id));
    }
}

package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The world's menus over the real connection, world and screens, against the stand-in server:
 * every screen the left soft key's menu and the right soft key's menu open runs and draws its
 * frames, takes a few keys and closes again, or, when it waits for a reply the stand-in does not
 * give, runs and draws its wait.
 */
public class MenuTest {

    /** As FightTest's, and drawing nothing of round shapes either, nor narrowing the clip: the whole screen. */
    static class FlatGraphics extends FightTest.NullGraphics {
        public void drawRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        }

        public void fillRoundRect(int x, int y, int w, int h, int arcW, int arcH) {
        }

        public void fillTriangle(int x1, int y1, int x2, int y2, int x3, int y3) {
        }

        /** The whole screen as the clip, which the markup texts save and restore. */
        public int getClipX() {
            return 0;
        }

        public int getClipY() {
            return 0;
        }

        public int getClipWidth() {
            return 240;
        }

        public int getClipHeight() {
            return 320;
        }

        /**
         * Clipping is ignored, so what the markup texts set and restore never narrows the drawing.
         */
        public void clipRect(int x, int y, int w, int h) {
        }
    }

    /** The canvas's action of each number key 0-9 (GameCanvas.keyPressed). */
    static final int[] DIGIT_ACTIONS = {10, 6, 3, 8, 0, 5, 2, 7, 1, 9};
    /**
     * One buffer serves every frame. It only collects draws, so nothing is lost between screens.
     */
    private static FlatGraphics buffer;

    @BeforeClass
    public static void connect() throws Exception {
        FightTest.connect();
        // the rest of what the login path loads: the role screen's (RoleSelectScreen.onEnter) and
        // the captions (SceneManager, AccountLoginScreen)
        UiAssets.loadZt();
        UiAssets.loadCaption();
        buffer = new FlatGraphics();
    }

    @Test
    public void everyMenuScreenRunsDrawsAndCloses() throws InterruptedException {
        LoginTest.enterGameServer("menu1");
        LoginTest.createRole("Menuer", (byte) 1, (byte) 1);
        GameStateManager world = GameStateManager.getInstance();
        LoginTest.enterWorld(MessageRouter.getBaseHandler().serverInfo.ids[0]);
        // the soft key (21 the root menu, 22 the main menu), then the number keys of the entries:
        // the tasks, the role's pages (points, bag, equipment, skills), the task details, no
        // mercenary, the big map, auto-fight; chat, the players of a relation, the team's two
        // screens, no guild, the settings
        int[][] screens = {{21, 1}, {21, 2, 1}, {21, 2, 2}, {21, 2, 3}, {21, 2, 4}, {21, 3}, {21, 4}, {21, 5}, {21, 6},
            {22, 2}, {22, 3, 1}, {22, 4, 1}, {22, 4, 2}, {22, 5}, {22, 6}};
        // Each path starts from the world. Its close must bring state 1 back before the next path
        // opens.
        for (int[] path : screens) {
            open(world, path);
            // left, fire and down as the canvas queues them
            press(world, 0, 2);
            press(world, 5, 8);
            press(world, 1, 6);
            close(world, path);
        }
        // the confirmations of the copies' reset and mode, which the right soft key declines
        open(world, new int[] {21, 2, 6, 1});
        close(world, new int[] {21, 2, 6, 1});
        open(world, new int[] {21, 2, 6, 2});
        close(world, new int[] {21, 2, 6, 2});
        // cards, the recommended players, promotions, recharge twice
        int[][] waiting = {{21, 2, 5}, {21, 2, 6, 3}, {22, 1, 1}, {22, 1, 2}, {22, 1, 3}};
        for (int[] path : waiting) {
            open(world, path);
            // These screens wait on replies that never come, so they are only run and drawn for 20
            // frames.
            play(world, 20);
            // Resetting BattleState drops the waiting screen instead of closing it with keys.
            BattleState.getInstance().reset();
        }
    }

    /** The right soft key until the world is back. */
    static void close(GameStateManager world) throws InterruptedException {
        close(world, new int[0]);
    }

    /** The right soft key until the world is back; the path names the screen that did not close. */
    static void close(GameStateManager world, int[] path) throws InterruptedException {
        // At most six back presses, so a screen that will not close fails the assertion with its
        // path instead of looping forever.
        for (int i = 0; i < 6 && world.getState() != 1; i++) {
            press(world, 22, 22);
        }
        assertEquals(Arrays.toString(path), 1, world.getState());
    }

    static void open(GameStateManager world, int[] path) throws InterruptedException {
        // The soft keys 21 and 22 are queued with the same value as action and code. The digits
        // below take their action from DIGIT_ACTIONS and their code from the character.
        press(world, path[0], path[0]);
        for (int i = 1; i < path.length; i++) {
            press(world, DIGIT_ACTIONS[path[i]], '0' + path[i]);
        }
    }

    /** The key pressed and released, as the canvas queues it, then some frames. */
    static void press(GameStateManager world, int action, int code) throws InterruptedException {
        TimedEventQueue.enqueue(action, code);
        TimedEventQueue.getLast().linked = true;
        // Every frame is drawn while waiting, until the queued key has been taken up.
        LoginTest.await(world, () -> draw(world) && TimedEventQueue.getCurrent().ready);
        play(world, 10);
    }

    /** Frames of the game loop in the world, as LoginTest runs them, each drawn after its update. */
    private static void play(GameStateManager world, int frames) throws InterruptedException {
        // The count sits in an array because the lambda can only capture effectively final locals.
        int[] count = {0};
        LoginTest.await(world, () -> draw(world) && ++count[0] >= frames);
    }

    private static boolean draw(GameStateManager world) {
        SlotHandler.rendering = false;
        world.render(buffer);
        return true;
    }
}

/*
 * Runs the game on its own thread. Each frame drains finished key events, advances the screen for
 * the current state, renders it into a fixed 240 by 320 off-screen image and has the canvas paint
 * that image. State 0 drives the scene manager and state 1 the game state manager, and the state
 * byte also picks the frame interval. The session is updated before each frame and reset after it.
 * When running is cleared the thread leaves its loop and destroys the MIDlet.
 */
package com.evrabex;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.FontMetrics;
import unnamed.GameStateManager;
import unnamed.MessageRouter;
import unnamed.GameConfig;
import unnamed.SceneManager;
import unnamed.SlotHandler;
import unnamed.TimedEventQueue;
import unnamed.TimedNode;

public final class GameLoop implements Runnable {

    private Image buffer;
    private static GameLoop instance;
    private GameCanvas canvas;
    public static boolean running = true;
    private static byte state;

    private SceneManager mainScreen;
    private GameStateManager gameScreen;

    private Thread thread;
    // Frame interval in milliseconds for each state
    private final static int sl[] = {120, 60};
    public static long elapsed;

    public static GameLoop getOrCreate(MainMidlet midlet, GameCanvas gameCanvas) {
        if (instance == null) {
            instance = new GameLoop(midlet, gameCanvas);
        }
        return instance;
    }

    private GameLoop(MainMidlet midlet, GameCanvas canvas) {
        buffer = Image.createImage(240, 320);
        this.canvas = canvas;
        // The state must be set before initState, which builds the screen object for that state;
        // here state 0 creates the scene manager.
        resetState((byte)0);
        initState();
        running = true;
        thread = new Thread(this);
        // The thread starts inside the constructor, so frames begin as soon as MainMidlet creates
        // the loop.
        thread.start();
    }

    /**
     * The argument is ignored; the state is always set to 0.
     */
    public static void resetState(byte p) {
        state = 0;
    }

    public static void enterState(byte type, byte mode) {
        // Both arguments are ignored. The state becomes 1, so initState fetches the game state
        // manager and the switch below sends it to its state 0.
        state = 1;
        instance.initState();
        switch (state) {
            case 0 -> SceneManager.getInstance().setState((byte) 0);
            case 1 -> instance.gameScreen.transitionTo((byte) 0);
        }
    }

    private void initState() {
        switch (state) {
            case 0 -> {
                if (mainScreen == null) mainScreen = new SceneManager();
            }
            case 1 -> {
                gameScreen = GameStateManager.getInstance();
            }
        }
    }

    public final void run() {
        long l = 0;
        while (running) {
            // Because l starts at 0, the first pass always runs a frame. Example: in state 1 with
            // the last frame at 1000 ms, a check at 1061 ms gives elapsed 61, which is above 60,
            // so a frame starts; otherwise the thread only yields.
            elapsed = System.currentTimeMillis() - l;
            if (elapsed > sl[state]) {
                l = System.currentTimeMillis();
                TimedEventQueue.removeFinished();
                TimedNode node = TimedEventQueue.getCurrent();
                try {
                    MessageRouter.updateSession();
                    switch (state) {
                        case 0 -> {
                            if (mainScreen != null) {
                                // A key node is handed to the scene only once and then expired at
                                // once, so this state reacts on press without waiting for the
                                // release.
                                if (!node.ready) {
                                    mainScreen.onKey(node.x);
                                    node.ready = true;
                                }
                                node.expired = true;
                                mainScreen.update();
                                mainScreen.checkConnection();
                            }
                        }
                        case 1 -> {
                            if (gameScreen != null) {
                                if (!node.ready) {
                                    gameScreen.handleKeyEvent(node);
                                }
                                // A move happens only after keyReleased has linked the node, and
                                // expiring the node keeps one key press from moving the player
                                // twice.
                                if (node.ready && !node.expired) {
                                    if (node.linked) {
                                        gameScreen.tickPlayerMove(node.x);
                                        node.expired = true;
                                    }
                                }
                                gameScreen.update();
                                gameScreen.checkConnection();
                            }
                        }
                    }
                    Graphics g;
                    (g = buffer.getGraphics()).setFont(FontMetrics.font);
                    SlotHandler.rendering = false;
                    switch (state) {
                        case 0 -> {
                            if (mainScreen != null) {
                                mainScreen.render(g);
                            }
                        }
                        case 1 -> {
                            if (gameScreen != null) {
                                gameScreen.render(g);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                canvas.repaint();
                // serviceRepaints blocks until paint has copied the buffer, so the next frame
                // cannot start drawing into it during a paint.
                canvas.serviceRepaints();
                MessageRouter.resetSession();
            } else {
                Thread.yield();
            }
        }

        if (!running) {
            try {
                MainMidlet.getInstance().destroyApp(true);
            } catch (Exception e) {
            }
        }
    }

    public final void drawBuffer(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Anchor 20 is TOP | LEFT, and the clip limits the fixed-size buffer to the real screen
        // size.
        g.drawImage(buffer, 0, 0, 20);
    }
}

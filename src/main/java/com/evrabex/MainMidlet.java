/*
 * MIDlet entry point. It builds the shared game canvas in full-screen mode, stores the canvas size
 * in the game config and starts the game loop thread, all from the constructor. It also tracks
 * which displayable is current so that startApp can show it again, and offers static helpers for
 * switching screens and showing alerts.
 */
package com.evrabex;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import unnamed.MessageRouter;
import unnamed.PlayerData;
import unnamed.GameConfig;

public class MainMidlet extends MIDlet {

    private GameCanvas gameCanvas;
    private GameLoop gameLoop;
    private static Display display;
    private static Displayable currentScreen;
    private static MainMidlet instance;
    public static String[] strings;

    public MainMidlet() {
        instance = this;
        display = Display.getDisplay(this);
        gameCanvas = GameCanvas.getInstance();
        // Full-screen mode is set before width and height are read, so the stored size covers the
        // whole display.
        gameCanvas.setFullScreenMode(true);
        GameConfig.setScreenSize(
                (short) gameCanvas.getWidth(),
                (short) gameCanvas.getHeight());
        currentScreen = gameCanvas;
        MainMidlet midlet = this;
        gameLoop = GameLoop.getOrCreate(midlet, midlet.gameCanvas);
    }

    public static String getString() {
        // The net mode selects the server address in strings; strings must be filled first or this
        // throws.
        int lang = PlayerData.getInstance().getNetMode();
        return strings[lang];
    }

    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
        MessageRouter.closeSession();
    }

    protected void pauseApp() {
    }

    protected void startApp() {
        setScreen(currentScreen);
    }

    public static void setScreen(Displayable screen) {
        display.setCurrent(screen);
        currentScreen = screen;
    }

    public static void showAlert(Alert alert, Displayable screen) {
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert, screen);
        // The alert stays until it is dismissed. currentScreen records the screen behind it, so a
        // restart through startApp shows that screen rather than the alert.
        currentScreen = screen;
    }

    public static MainMidlet getInstance() {
        return instance;
    }

    public final GameLoop getGameLoop() {
        return gameLoop;
    }

}

/*
 * Full-screen MIDP canvas that reads startup settings once when it is built. It paints the game
 * loop's off-screen buffer with the log drawn over it, and turns raw key presses into small action
 * codes for the timed event queue. A key press enqueues a node, and the matching release marks the
 * newest node linked, which the game loop checks before applying a move. One lazily created
 * instance is shared through getInstance.
 */
package com.evrabex;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import unnamed.FontMetrics;
import unnamed.Log;
import unnamed.ResourceLoader;
import unnamed.GameConfig;
import unnamed.TimedEventQueue;

public final class GameCanvas extends Canvas {

    private static GameCanvas instance;

    /**
     * Created on first call and reused afterwards; the settings read happens inside that first
     * call.
     */
    public static GameCanvas getInstance() {
        if (instance == null) {
            instance = new GameCanvas();
        }
        return instance;
    }

    private GameCanvas() {
        // Startup settings are read from /gs.ini; on any failure the key falls back to 0
        try {
            InputStream istr = ResourceLoader.getInstance().openResource("/gs.ini");
            DataInputStream dis = new DataInputStream(istr);
            // The file layout is fixed: a short key, three single bytes, then a modified UTF-8
            // string, read in exactly this order.
            short gskey = dis.readShort();
            byte sitem = dis.readByte();
            byte isdebug = dis.readByte();
            byte sitem1 = dis.readByte();
            String key1 = dis.readUTF();
            // Values are stored only after every read has succeeded, so a short or missing file
            // leaves all these fields untouched. Only a failure in close comes after them, and
            // then the key is still reset to 0 while the other fields keep the new values.
            GameConfig.isDebug = isdebug == 1;
            GameConfig.currentKey = gskey;
            GameConfig.sItem = sitem;
            GameConfig.smkey = sitem1;
            GameConfig.startOutKey = key1;
            dis.close();
        } catch (Exception e) {
            GameConfig.currentKey = 0;
        }
        // Runs whether or not the file was read, so the key names are always built.
        GameConfig.applyKeyRules();
    }

    protected final void paint(Graphics g) {
        g.setFont(FontMetrics.font);
        MainMidlet.getInstance().getGameLoop().drawBuffer(g);
        // The log is drawn last so it lies over the game frame.
        Log.paint(g);
    }

    final public void keyPressed(int i) {
        // Soft keys and listed key codes keep their own code, others go through the game action
        int code;
        switch (i) {
            case -22:
            case -7:
            case 22:
                code = 22;
                break;
            case -21:
            case -6:
            case 21:
                code = 21;
                break;
            case 1:
            case 2:
            case 5:
            case 6:
            case 35:
            case 42:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
                code = i;
                break;
            default:
                code = getGameAction(i);
                break;
        }
        // Codes 48 to 57 are the digit keys, 42 is star and 35 is pound; 1, 2, 5, 6 and 8 match
        // the Canvas game actions UP, LEFT, RIGHT, DOWN and FIRE. For example, the 4 key (52) and
        // LEFT (2) both give action 0, while a soft key turned into 21 or 22 falls to the default
        // and keeps that value.
        byte byte0 = (byte) code;
        byte action;
        switch (byte0) {
            case 2:
            case 52:
                action = 0;
                break;
            case 6:
            case 56:
                action = 1;
                break;
            case 1:
            case 50:
                action = 3;
                break;
            case 5:
            case 54:
                action = 2;
                break;
            case 8:
            case 53:
                action = 5;
                break;
            case 48:
                action = 10;
                break;
            case 49:
                action = 6;
                break;
            case 51:
                action = 8;
                break;
            case 55:
                action = 7;
                break;
            case 57:
                action = 9;
                break;
            case 42:
                action = 11;
                break;
            case 35:
                action = 12;
                break;
            default:
                action = byte0;
                break;
        }
        TimedEventQueue.enqueue(action, byte0);
    }

    final protected void keyReleased(int i) {
        // Only the newest queued node is touched, so a release pairs with the last press that was
        // enqueued.
        TimedEventQueue.getLast().linked = true;
    }

    final protected void pointerPressed(int i, int j) {
        super.pointerPressed(i, j);
    }

}

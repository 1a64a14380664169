/*
 * Loads UI images from bundled resources, caches most of them in static fields, and draws single
 * cells of them onto a MIDP Graphics. Each cell is drawn by clipping to its screen rectangle and
 * then drawing the whole sheet shifted, so only the wanted part shows. loadImage builds a
 * "/folder/name" path. It decodes a plain ".png" directly, or, when GameConfig.enabled is set,
 * reads a ".pngx" body through readResource and wraps it in a fixed header and trailer before
 * decoding. Most draw methods expect their load method to have run first; a few load on demand.
 * Number renderers break a value into a shared digit buffer, least significant digit first, and
 * draw digits from it.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Every member is static, so all callers share one set of cached images, layout tables and scratch
 * digit buffers; none of it is synchronized.
 */
public final class UiAssets {

    /**
     * Replaced on every loadRecharge call, because that loader has no null guard.
     */
    public static Image rechargeImage;
    /**
     * Width 13 and height 14 of one cell in the zt image; drawZt multiplies regionTable columns by
     * these values.
     */
    public static byte[] cellSize = {
        13, 14
    };
    /**
     * Each row is {column, row, width in cells} inside the zt image; for example row 3 {2, 3, 7}
     * becomes source x 26, y 42, width 91 and height 14 in drawZt.
     */
    private static byte[][] regionTable = {
        {
            0, 0, 2
        }, {
            2, 0, 2
        }, {
            4, 0, 2
        }, {
            2, 3, 7
        }, {
            0, 1, 2
        }, {
            2, 1, 2
        }, {
            4, 1, 2
        }, {
            6, 1, 3
        }, {
            6, 0, 3
        }, {
            0, 2, 2
        }, {
            2, 2, 2
        }, {
            4, 2, 2
        }, {
            0, 3, 1
        }, {
            1, 3, 1
        }, {
            6, 2, 3
        }, {
            0, 4, 2
        }, {
            2, 4, 2
        }, {
            9, 0, 2
        }
    };
    /**
     * Width 7 and height 10 of one cell in the sz image; drawSz steps across columns by the width.
     */
    private static byte[] signSize = {
        7, 10
    };
    /**
     * Animation state that resetAnim sets; the shown code only writes these four fields in
     * resetAnim.
     */
    public static byte animPhase;
    public static byte animCount;
    public static byte animMode = 1;
    public static byte animFlag;

    /**
     * Reloads the image on every call and replaces the cached reference, unlike the guarded
     * loaders below.
     */
    public static void loadRecharge() {
        rechargeImage = loadImage("ui", "recharge");
    }

    /**
     * Only the second argument is stored (as animCount, truncated to a byte); phase and flag
     * return to 0 and mode to 1.
     */
    public static void resetAnim(int i, int j, int k, int l) {
        animPhase = 0;
        animCount = (byte)j;
        animMode = 1;
        animFlag = 0;
    }

    // PNG signature and IHDR chunk start, prepended to ".pngx" resources
    private static final byte[] pngHeader = new byte[] {
        -119, 80, 78, 71, 13, 10, 26, 10,
        0, 0, 0, 13, 73, 72, 68, 82
    };
    // IEND chunk, appended to ".pngx" resources
    private static final byte[] pngTrailer = new byte[] {
        0, 0, 0, 0, 73, 69, 78, 68,
        -82, 66, 96, -126
    };

    /**
     * Returns null when the name is null, when the resource cannot be opened, or when a plain
     * ".png" load throws IOException; callers that draw the result must cope with a null image.
     */
    public static Image loadImage(String s, String s1) {
        Image image = null;
        StringBuffer path;
        (path = new StringBuffer()).append('/');
        if (s != null) {
            path.append(s);
            path.append('/');
        }
        // A null folder just omits the folder segment, but a null name ends the call before any
        // resource is opened.
        if (s1 == null) {
            return null;
        }
        path.append(s1);
        // GameConfig.enabled picks the file format: unset loads "name.png" as is, set loads
        // "name.pngx" and rebuilds a full PNG byte stream in memory.
        if (!GameConfig.enabled) {
            path.append(".png");
            try {
                image = Image.createImage(path.toString());
            } catch(IOException e) {}
        } else {
            // A ".pngx" resource holds only the middle of a PNG stream; the fixed pngHeader bytes
            // go before it and the pngTrailer bytes after it.
            path.append(".pngx");
            byte data[];
            if ((data = readResource(path.toString())) != null) {
                // The buffer is body plus 16 header bytes plus 12 trailer bytes; a 100-byte body
                // gives 128 bytes, with the body at 16..115 and the trailer at 116..127.
                byte pngBytes[] = new byte[data.length + pngHeader.length + pngTrailer.length];
                System.arraycopy(pngHeader, 0, pngBytes, 0, pngHeader.length);
                System.arraycopy(data, 0, pngBytes, pngHeader.length, data.length);
                // The trailer is copied at offset length minus 12, so it always ends exactly at
                // the last byte whatever the body size.
                System.arraycopy(pngTrailer, 0, pngBytes, pngBytes.length - pngTrailer.length, pngTrailer.length);
                image = Image.createImage(pngBytes, 0, pngBytes.length);
            }
        }
        return image;
    }

    /**
     * Reads a whole resource into an exact-size array, or returns null when ResourceLoader gives
     * no stream. Bytes are read one at a time into a buffer that grows in 1024-byte steps. An
     * empty resource yields a zero-length array, not null.
     */
    private static byte[] readResource(String s) {
        byte data[] = null;
        try {
            InputStream stream;
            if ((stream = ResourceLoader.getInstance().openResource(s)) != null) {
                int i = 0;
                // Starting capacity; k is also the current buffer length, checked after each byte.
                int k = 1024;
                data = new byte[k];
                int j;
                while((j = stream.read()) != -1) {
                    data[i] = (byte)j;
                    // When the buffer fills, a new one 1024 bytes larger takes over; after 1024
                    // bytes k becomes 2048 and the 1024 bytes read so far are copied across.
                    if (++i >= k) {
                        byte grown[] = new byte[k += 1024];
                        System.arraycopy(data, 0, grown, 0, i);
                        data = null;
                        data = grown;
                    }
                }
                // Trims to the exact count, so a 1500-byte resource leaves a 2048-byte buffer and
                // returns a 1500-byte array; loadImage relies on this length when placing the
                // trailer.
                byte trimmed[] = new byte[i];
                System.arraycopy(data, 0, trimmed, 0, i);
                data = null;
                data = trimmed;
            }
            // The stream is closed only on the normal path; the catch below prints the stack trace
            // and returns whatever data holds at that point.
            if (stream != null) {
                stream.close();
            }
        } catch(Exception e) {
            Exception caught = e;
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Shorthand for loadImage with the "ui" folder; nothing is cached here, so each call loads
     * again.
     */
    public static Image loadUiImage(String s) {
        return loadImage("ui", s);
    }

    public static Image welcomeImage;

    /**
     * Guarded loader: a cached image is reused, and a failed load leaves the field null so the
     * next call tries again. The other guarded loaders below follow the same rule.
     */
    public static void loadWelcome() {
        if (welcomeImage == null) {
            welcomeImage = loadImage("ui", "welcome");
        }
    }

    public static Image mainMenuImage;

    public static void loadMainMenu() {
        if (mainMenuImage == null) {
            mainMenuImage = loadImage("ui", "mainmenu");
        }
    }

    public static Image wingImage;

    public static void loadWing() {
        if (wingImage == null) {
            wingImage = loadImage("ui", "wing");
        }
    }

    /**
     * Loads an image named by a number in the given folder, e.g. ("x", 3) loads "/x/3" with the
     * current extension.
     */
    public static Image loadIndexedImage(String s, int i) {
        return loadImage(s, String.valueOf(i));
    }

    private static Image newboxImage;
    public static ActionSprite newboxSprite;

    /**
     * The guard tests the image, not the sprite, so when the image fails to load every call builds
     * a new ActionSprite from the "ui_action" data.
     */
    public static void loadNewBox() {
        if (newboxImage == null) {
            newboxImage = loadImage("ui", "newbox");
            (newboxSprite = new ActionSprite("ui_action", "newbox")).image = newboxImage;
        }
    }

    /**
     * Ensures the newbox assets exist, then draws frame 66 at fixed x 32 with width 176. Frame
     * column 3 is used as the height and j as the y position.
     */
    public static void drawNewBox(Graphics g, int i, int j, int k) {
        loadNewBox();
        newboxSprite.draw(g, 32, j, 176, newboxSprite.frames[66][3], 66);
    }

    /**
     * Draws a nine-part frame without calling loadNewBox, so loadNewBox or drawNewBox must have
     * run first. Four corners come from frames 65, 68, 69 and 71, each with its own final argument
     * (20, 24, 36, 40). Edges are stretched from frames 66, 67, 70 and the sprite's last frame,
     * with frame columns 2 and 3 used as width and height.
     */
    public static void drawPanel(Graphics g, int i, int j, int k, int l) {
        newboxSprite.draw(g, i, j, k, l, 65, 20);
        newboxSprite.draw(g, i, j, k, l, 68, 24);
        newboxSprite.draw(g, i, j, k, l, 69, 36);
        newboxSprite.draw(g, i, j, k, l, 71, 40);
        // The top and bottom edges start after the left corner and span the width minus two
        // corners; with k = 100 and a corner width of 6 they start at i + 6 and are 88 wide.
        int i1 = i + newboxSprite.frames[65][2];
        int j1 = k - (newboxSprite.frames[65][2] << 1);
        int k1 = j + newboxSprite.frames[65][3];
        // Side-edge height is the box height minus twice frame 70's height and 3 more pixels, so
        // the sides fit between the top and bottom pieces.
        int l1 = l - 2 * newboxSprite.frames[70][3] - 3;
        // Top edge at y j and bottom edge placed so its bottom meets j + l, using frame 67's own
        // height.
        newboxSprite.draw(g, i1, j, j1, newboxSprite.frames[66][3], 66);
        newboxSprite.draw(g, i1, j + l - newboxSprite.frames[67][3], j1, newboxSprite.frames[66][3], 67);
        // The left edge starts at x i and the right edge ends at i + k; both use frame 70's width,
        // although the right edge draws the last frame of the sprite.
        newboxSprite.draw(g, i, k1, newboxSprite.frames[70][2], l1, 70);
        newboxSprite.draw(g, i + k - newboxSprite.frames[70][2], k1, newboxSprite.frames[70][2], l1, newboxSprite.frames.length - 1);

    }

    /**
     * Same as drawBoxAlpha with alpha 255.
     */
    public static void drawBox(Graphics g, int i, int j, int k, int l, int i1) {
        drawBoxAlpha(g, i, j, k, l, i1, 255);
    }

    /**
     * Draws the frame first and the fill afterwards, so the fill paints over the frame's inner
     * area inset by 2 pixels. A 100 by 50 box at (10, 10) is filled over 96 by 46 at (12, 12).
     */
    public static void drawBoxAlpha(Graphics g, int i, int j, int k, int l, int i1, int j1) {
        drawPanel(g, i, j, k, l);
        Painter.resetClip(g);
        // Painter.resetClip runs just before, so the fill is bounded by that clip and not by any
        // clip left from the panel draws.
        ScreenPainter.fillTiledRect(g, i + 2, j + 2, k - 4, l - 4, i1, j1);
    }

    public static Image hpmpImage;

    public static void loadHpMp() {
        if (hpmpImage == null) {
            hpmpImage = loadImage("ui", "hpmp");
        }
    }

    /**
     * Puts the HP piece at the lower left and the MP piece 3 pixels from the right edge, both just
     * above the bottom, using the newbox sprite rather than hpmpImage.
     */
    public static void drawStatusBars(Graphics g) {
        drawHpBar(g, 2, GameConfig.screenHeight - 3);
        drawMpBar(g, GameConfig.screenWidth - 3, GameConfig.screenHeight - 3);
    }

    public static void drawStatusBarLeft(Graphics g) {
        drawHpBar(g, 2, GameConfig.screenHeight - 3);
    }

    /**
     * Draws newbox frame 27 one pixel above y with final argument 36; drawMpBar uses frame 34 with
     * 40 at y itself.
     */
    public static void drawHpBar(Graphics g, int i, int j) {
        newboxSprite.draw(g, i, j - 1, 27, 36);
    }

    public static void drawMpBar(Graphics g, int i, int j) {
        newboxSprite.draw(g, i, j, 34, 40);
    }

    public static Image loginImage;

    /**
     * Draws a 19 by 12 piece taken from (28, 10) of the login image; loadLogin must have run
     * first.
     */
    public static void drawLoginBadge(Graphics g, int i, int j) {
        Painter.drawImage(g, loginImage, i, j, 28, 10, 19, 12, 40);
    }

    public static void loadLogin() {
        loginImage = loadImage("ui", "login");
    }

    /**
     * Draws an 11 by 8 piece taken from (18, 67) of the same login image.
     */
    public static void drawLoginBadgeSmall(Graphics g, int i, int j) {
        Painter.drawImage(g, loginImage, i, j, 18, 67, 11, 8);
    }

    /**
     * Glyph widths in pixels, selected by the third column of fontBagTable.
     */
    private static byte fontBagOffsets[] = {
        12, 23, 35, 47
    };

    /**
     * Each row is {x, y, width index} in the fontbag image, with a fixed height of 11; row 13 {70,
     * 44, 2} is a 35 by 11 cell at (70, 44).
     */
    private static int fontBagTable[][] = {
        {
            0, 0, 1
        }, {
            46, 0, 1
        }, {
            92, 0, 1
        }, {
            0, 11, 1
        }, {
            46, 11, 1
        }, {
            92, 11, 1
        }, {
            0, 22, 1
        }, {
            46, 22, 1
        }, {
            92, 22, 1
        }, {
            0, 33, 1
        }, {
            46, 33, 1
        }, {
            92, 33, 0
        }, {
            0, 44, 2
        }, {
            70, 44, 2
        }, {
            0, 55, 2
        }, {
            70, 55, 2
        }, {
            0, 66, 2
        }, {
            70, 66, 2
        }, {
            0, 77, 3
        }, {
            0, 88, 3
        }, {
            0, 99, 2
        }, {
            35, 99, 2
        }, {
            0, 110, 1
        }, {
            23, 110, 1
        }, {
            70, 99, 3
        }, {
            46, 110, 3
        }, {
            93, 110, 1
        }, {
            93, 99, 2
        }, {
            0, 121, 2
        }, {
            72, 121, 1
        }
    };
    public static Image fontBagImage;

    public static void loadFontBag() {
        if (fontBagImage == null) {
            fontBagImage = loadImage("ui", "fontbag");
        }
    }

    /**
     * Loads the fontbag image on demand, then draws row i at (j, k) with height 11 and final
     * argument 17.
     */
    public static void drawFontBagChar(Graphics g, int i, int j, int k, int l) {
        loadFontBag();
        Painter.drawImage(g, fontBagImage, j, k, fontBagTable[i][0], fontBagTable[i][1], fontBagOffsets[fontBagTable[i][2]], 11, 17);
    }

    /**
     * Builds one SpriteFrame per requested table row, all sharing fontBagImage as it is at call
     * time, so loadFontBag should run first. The second argument picks the cell.
     */
    public static SpriteFrame[] buildFontBagItems(int indices[], int i) {
        SpriteFrame frames[] = new SpriteFrame[indices.length];
        for(int j = 0; j < indices.length; j++) {
            int k = indices[j];
            int l = i;
            int i1 = k;
            SpriteFrame frame;
            (frame = new SpriteFrame()).image = fontBagImage;
            // With 0 the frame uses the table cell itself; any other value uses the cell of the
            // same width directly to its right. For row 0 (width 23) that is (0, 0, 23, 11) or
            // (23, 0, 23, 11).
            if (l == 0) {
                frame.region = new Rect(fontBagTable[i1][0], fontBagTable[i1][1], fontBagOffsets[fontBagTable[i1][2]], 11);
            } else {
                frame.region = new Rect(fontBagTable[i1][0] + fontBagOffsets[fontBagTable[i1][2]], fontBagTable[i1][1], fontBagOffsets[fontBagTable[i1][2]], 11);
            }
            frames[j] = frame;
        }

        return frames;
    }

    /**
     * Draws one of four arrow cells from the login image; directions 0 and 1 get a 10 by 6 clip
     * and 2 and 3 a 6 by 10 clip.
     */
    public static void drawDirectionArrow(Graphics g, int i, int j, int k) {
        if (i < 2) {
            g.setClip(j, k, 10, 6);
        } else {
            g.setClip(j, k, 6, 10);
        }
        // For any direction outside 0..3 these stay 0, so the image is drawn from the screen
        // origin through the clip set above.
        int l = 0;
        int i1 = 0;
        switch(i) {
        case 0:
            l = j - 27;
            i1 = k - 23;
            break;

        case 1:
            l = j - 37;
            i1 = k - 23;
            break;

        case 2:
            l = j - 13;
            i1 = k - 22;
            break;

        case 3:
            l = j - 20;
            i1 = k - 22;
            break;
        }
        // Anchor 20 is Graphics.TOP | LEFT; each case shifts the image so its arrow cell lands at
        // (j, k). The clip is then reset to the full screen.
        g.drawImage(loginImage, l, i1, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Draws a vertical gauge of total height l, horizontally centred on j and starting at y k: a 6
     * by 3 top cap, repeated 2-pixel middle slices, then a 12 by 8 bottom cap. Variant 0 reads the
     * login image 32 rows higher than the other variant's 47. The clip is left on the bottom cap.
     */
    public static void drawGauge(Graphics g, int i, int j, int k, int l) {
        int i1 = l;
        int j1 = j - 3;
        g.setClip(j1, k, 6, 3);
        if (i == 0) {
            g.drawImage(loginImage, j1 - 18, k - 32, 20);
        } else {
            g.drawImage(loginImage, j1 - 18, k - 47, 20);
        }
        // The 11 pixels held by the caps are removed first; for l = 21 five slices fill y k+3 to
        // k+13, and the bottom cap at k+13 ends exactly at k+21.
        i1 -= 11;
        int k1 = k + 3;
        // With l of 11 or less no slices are drawn; an odd remainder, such as l = 20, makes the
        // last slice overlap the bottom cap by one pixel.
        for(int step = 0; step < i1; step += 2) {
            g.setClip(j1, k1, 6, 2);
            if (i == 0) {
                g.drawImage(loginImage, j1 - 18, k1 - 32 - 4, 20);
            } else {
                g.drawImage(loginImage, j1 - 18, k1 - 47 - 4, 20);
            }
            k1 += 2;
        }

        // The bottom cap's clip depends on l, while its image offset follows k1, so both track the
        // same position only when the slices came out even.
        g.setClip(j1 - 3, k + l - 8, 12, 8);
        if (i == 0) {
            g.drawImage(loginImage, j1 - 3 - 15, k1 - 32 - 4 - 3, 20);
        } else {
            g.drawImage(loginImage, j1 - 3 - 15, k1 - 47 - 4 - 3, 20);
        }
    }

    /**
     * Draws a diagonal gauge running down and to the left from (j, k): a 5 by 5 start piece, six 7
     * by 6 segments each 3 pixels further left and down, then a 10 by 9 end piece. The variant
     * picks the source rows as in drawGauge, and the last argument is not read.
     */
    public static void drawRoundGauge(Graphics g, int i, int j, int k, int l) {
        int i1 = j - 2;
        int j1 = k - 2;
        g.setClip(i1, j1, 5, 5);
        if (i == 0) {
            g.drawImage(loginImage, i1 - 7, j1 - 30, 20);
        } else {
            g.drawImage(loginImage, i1 - 7, j1 - 45, 20);
        }
        // The first segment starts 3 pixels left of and 2 below the start piece.
        i1 -= 3;
        j1 += 2;
        // The condition lets step take 0, 3, 6, 9, 12 and 15, six passes, so the end piece lands
        // 18 pixels further left and down, at about (j - 23, k + 18).
        for(int step = 0; step - 3 < 15; step += 3) {
            g.setClip(i1, j1, 7, 6);
            if (i == 0) {
                g.drawImage(loginImage, i1 - 0, j1 - 30, 20);
            } else {
                g.drawImage(loginImage, i1 - 0, j1 - 45, 20);
            }
            i1 -= 3;
            j1 += 3;
        }

        g.setClip(i1 - 1, j1 - 2, 10, 9);
        if (i == 0) {
            g.drawImage(loginImage, i1 - 1 - 0, j1 - 2 - 30 - 6, 20);
        } else {
            g.drawImage(loginImage, i1 - 1 - 0, j1 - 2 - 45 - 6, 20);
        }
    }

    /**
     * Mirror image of drawRoundGauge: the same kind of diagonal runs down and to the right,
     * reading source cells 27 to 35 pixels further right in the login image.
     */
    public static void drawRoundGaugeMirror(Graphics g, int i, int j, int k, int l) {
        int i1 = j + 2;
        int j1 = k - 2;
        g.setClip(i1, j1, 5, 5);
        if (i == 0) {
            g.drawImage(loginImage, i1 - 27, j1 - 32, 20);
        } else {
            g.drawImage(loginImage, i1 - 27, j1 - 47, 20);
        }
        // The segments start one pixel right of the start piece's left edge and move 3 right and 3
        // down for each of the six passes.
        i1++;
        j1 += 2;
        for(int step = 0; step - 3 < 15; step += 3) {
            g.setClip(i1, j1, 7, 6);
            if (i == 0) {
                g.drawImage(loginImage, i1 - 34, j1 - 31, 20);
            } else {
                g.drawImage(loginImage, i1 - 34, j1 - 46, 20);
            }
            i1 += 3;
            j1 += 3;
        }

        // After the loop i1 is j + 21 and j1 is k + 18; the end piece is clipped 3 pixels up and
        // left of that point.
        g.setClip(i1 - 3, j1 - 3, 10, 9);
        if (i == 0) {
            g.drawImage(loginImage, i1 - 3 - 35, j1 - 3 - 37, 20);
        } else {
            g.drawImage(loginImage, i1 - 3 - 35, j1 - 3 - 52, 20);
        }
    }

    /**
     * Width and height of one cell in the fonts image.
     */
    private static final byte fontCellSize[] = {
        12, 12
    };
    /**
     * Glyph indices listed here have their width of 2 cells raised to 3 in drawFontChar and are
     * drawn in two separate pieces.
     */
    private static final byte wideGlyphCodes[] = {
        8, 11, 12, 13, 14, 15, 17
    };
    /**
     * Each row is {column, row, width in cells} in the fonts image; row 19 {5, 1, 6} spans six
     * 12-pixel cells, 72 pixels, starting at (60, 12).
     */
    private static byte fontRegions[][] = {
        {
            0, 0, 2
        }, {
            2, 0, 2
        }, {
            4, 0, 2
        }, {
            6, 0, 2
        }, {
            8, 0, 2
        }, {
            10, 0, 2
        }, {
            0, 1, 2
        }, {
            2, 1, 2
        }, {
            1, 2, 2
        }, {
            3, 2, 3
        }, {
            6, 2, 3
        }, {
            0, 3, 2
        }, {
            2, 3, 2
        }, {
            4, 3, 2
        }, {
            6, 3, 2
        }, {
            8, 3, 2
        }, {
            9, 2, 3
        }, {
            10, 3, 2
        }, {
            4, 1, 1
        }, {
            5, 1, 6
        }, {
            6, 4, 2
        }, {
            8, 4, 2
        }
    };
    private static Image fontsImage;

    public static void loadFonts() {
        if (fontsImage == null) {
            fontsImage = loadImage("ui", "fonts");
        }
    }

    /**
     * Draws glyph i at (j, k) from the fonts image, which loadFonts must have loaded. The glyph's
     * cell width comes from fontRegions and wideGlyphCodes, and the clip is reset to the full
     * screen at the end.
     */
    public static void drawFontChar(Graphics g, int i, int j, int k) {
        int l = fontRegions[i][2];
        boolean flag = false;
        // Only 2-cell glyphs are checked against the list; a match makes the width 3 and sets the
        // flag.
        if (l == 2) {
            for(int i1 = 0; i1 < wideGlyphCodes.length; i1++) {
                if (i != wideGlyphCodes[i1]) {
                    continue;
                }
                l++;
                flag = true;
                break;
            }

        }
        // In the flagged case this clip is replaced at once by the two single-cell clips below.
        g.setClip(j, k, l * fontCellSize[0], fontCellSize[1]);
        // A flagged glyph is drawn as two cells with a blank cell between them. Its first source
        // cell goes to x j, and its second source cell goes to x j + 24. For glyph 8 {1, 2, 2}
        // source columns 1 and 2 of row 2 appear at j and j + 24.
        if (flag) {
            g.setClip(j, k, fontCellSize[0], fontCellSize[1]);
            g.drawImage(fontsImage, j - (fontRegions[i][0] + 0) * fontCellSize[0], k - (fontRegions[i][1] + 0) * fontCellSize[1], 20);
            // Drawing the image offset by one extra cell makes the pixel at j + 24 come from
            // source column col + 1, not from col + 2.
            g.setClip(j + 2 * fontCellSize[0], k, fontCellSize[0], fontCellSize[1]);
            g.drawImage(fontsImage, (j + fontCellSize[0])-(fontRegions[i][0] + 0) * fontCellSize[0], k - (fontRegions[i][1] + 0) * fontCellSize[1], 20);
        } else {
            g.drawImage(fontsImage, j - (fontRegions[i][0] + 0) * fontCellSize[0], k - (fontRegions[i][1] + 0) * fontCellSize[1], 20);
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Copies a fixed 71 by 11 strip starting at source y 74 of the fonts image to (i, j); only the
     * first two position arguments are read.
     */
    public static void drawFontStrip(Graphics g, int i, int j, int k, int l, int i1, int j1) {
        g.setClip(i, j, 71, 11);
        g.drawImage(fontsImage, i, j - 74, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    /**
     * Six images named "shuzi-0" to "shuzi-5", filled together by loadDigits and indexed by the
     * digit draw methods.
     */
    private static Image digitImages[];
    public static byte digitCellSize[] = {
        6, 9
    };
    public static final int defaultSize[] = {
        30, 30
    };

    /**
     * Loads all six only while the array is null; once created it is never rebuilt, so a slot
     * whose load failed stays null.
     */
    public static void loadDigits() {
        if (digitImages == null) {
            digitImages = new Image[6];
            for(int i = 0; i < 6; i++) {
                digitImages[i] = loadImage("ui", "shuzi-" + i);
            }

            return;
        }
    }

    /**
     * Image i, digit column j: the source x is 39 plus 6 per digit, so j = 3 reads from x 57. The
     * clip is left set to the cell.
     */
    public static void drawDigitFixed(Graphics g, int i, int j, int k, int l) {
        g.setClip(k, l, digitCellSize[0], digitCellSize[1]);
        g.drawImage(digitImages[i], k - 39 - digitCellSize[0] * j, l, 20);
    }

    /**
     * A negative image index is raised to 0. The method draws the cell at source x 33 and returns
     * j + 6, so calls can be chained left to right.
     */
    public static int drawDigitAt(Graphics g, int i, int j, int k) {
        if (i < 0) {
            i = 0;
        }
        g.setClip(j, k, digitCellSize[0], digitCellSize[1]);
        g.drawImage(digitImages[i], j - 33, k, 20);
        int l;
        return j + (l = digitCellSize[0]);
    }

    /**
     * Clips only 4 pixels wide from source x 29, yet still advances 6 pixels, leaving a 2-pixel
     * gap after it.
     */
    public static int drawDigitHalf(Graphics g, int i, int j, int k) {
        g.setClip(j, k, 4, digitCellSize[1]);
        g.drawImage(digitImages[i], j - 29, k, 20);
        int l;
        return j + (l = digitCellSize[0]);
    }

    /**
     * Clips 2 pixels from source x 106 and advances a full 6-pixel cell.
     */
    public static int drawDigitThin(Graphics g, int i, int j, int k) {
        g.setClip(j, k, 2, digitCellSize[1]);
        g.drawImage(digitImages[i], j - 106, k, 20);
        int l;
        return j + (l = digitCellSize[0]);
    }

    /**
     * Full 6 by 9 cell from source x 100 of image i, advancing 6 pixels.
     */
    public static int drawDigitShifted(Graphics g, int i, int j, int k) {
        g.setClip(j, k, digitCellSize[0], digitCellSize[1]);
        g.drawImage(digitImages[i], j - 100, k, 20);
        int l;
        return j + (l = digitCellSize[0]);
    }

    /**
     * Always uses image 0: draws a 7 by 9 cell from source x 8, resets the clip, and returns x + 8
     * for the next item.
     */
    public static int drawDigitSmall(Graphics g, int i, int j) {
        g.setClip(i, j, 7, 9);
        g.drawImage(digitImages[0], i - 8, j, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        i += 8;
        return i;
    }

    /**
     * Draws a 13 by 9 piece from source x 16 of image 0, then resets the clip; no position is
     * returned.
     */
    public static void drawDigitLarge(Graphics g, int i, int j) {
        g.setClip(i, j, 13, 9);
        g.drawImage(digitImages[0], i - 16, j, 20);
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    public static Image wenhaoImage;

    public static void loadWenhao() {
        if (wenhaoImage == null) {
            wenhaoImage = loadImage("ui", "wenhao");
        }
    }

    /**
     * Anchor 3 is Graphics.HCENTER | VCENTER, so the image is centred on the fixed point (183,
     * 105) whatever the arguments.
     */
    public static void drawWenhao(Graphics g, int i, int j) {
        g.drawImage(wenhaoImage, 183, 105, 3);
    }

    public static void loadSkillIcon() {
        loadImage("ui", "skillIconB");
    }

    private static Image ztImage;

    public static void loadZt() {
        if (ztImage == null) {
            ztImage = loadImage("ui", "zt");
        }
    }

    /**
     * Draws regionTable row i at (j, k) with anchor l; the zt image must already be loaded, and
     * the cell height is always one row of 14 pixels.
     */
    public static void drawZt(Graphics g, int i, int j, int k, int l) {
        Painter.drawImage(g, ztImage, j, k, regionTable[i][0] * cellSize[0], regionTable[i][1] * cellSize[1], regionTable[i][2] * cellSize[0], cellSize[1], l);
    }

    private static Image szImage;

    /**
     * Reloads on every call, like loadRecharge.
     */
    public static void loadSz() {
        szImage = loadImage("ui", "sz");
    }

    /**
     * Draws column i of the sz strip at fixed x 101 and y k; for i = 2 the image is shifted 14
     * pixels so its third 7 by 10 cell shows.
     */
    public static void drawSz(Graphics g, int i, int j, int k) {
        g.setClip(101, k, signSize[0], signSize[1]);
        g.drawImage(szImage, 101 - i * signSize[0], k, 20);
    }

    /**
     * Draws text with a one-pixel outline. Eight copies in colour l are drawn at every
     * neighbouring offset, then the text in colour k on top. The clip is first reset to the full
     * screen so a clip left by an earlier cell draw cannot cut the text.
     */
    public static void drawOutlinedText(Graphics g, String s, int i, int j, int k, int l, int i1) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.setColor(l);
        g.drawString(s, i - 1, j, 20);
        g.drawString(s, i + 1, j, 20);
        g.drawString(s, i - 1, j - 1, 20);
        g.drawString(s, i - 1, j + 1, 20);
        g.drawString(s, i + 1, j - 1, 20);
        g.drawString(s, i + 1, j + 1, 20);
        g.drawString(s, i, j - 1, 20);
        g.drawString(s, i, j + 1, 20);
        // The fill colour goes last so it covers the centre of the outline copies.
        g.setColor(k);
        g.drawString(s, i, j, 20);
    }

    public static Image numImage;

    public static void loadNum() {
        numImage = loadImage("ui", "num");
    }

    /**
     * Draws cell (column i, row j) of a 6 by 9 grid in the num image at (k, l); for (3, 1) the
     * source is (18, 9).
     */
    public static void drawNum(Graphics g, int i, int j, int k, int l) {
        g.setClip(k, l, 6, 9);
        g.drawImage(numImage, k - i * 6, l - j * 9, 20);
    }

    public static Image zi1Image;

    public static void loadZi1() {
        if (zi1Image == null) {
            zi1Image = loadImage("ui", "zi1");
        }
    }

    private static Image chestImage;

    public static void loadChest() {
        if (chestImage == null) {
            chestImage = loadImage("ui", "chest");
        }
    }

    private static SpriteSheet2 coinSheet;

    /**
     * Builds the jinbi sheet once; each frame row reads as x, y, width and height, e.g. frame 2 is
     * the 10 by 11 cell at (22, 0).
     */
    public static void loadCoinSheet() {
        if (coinSheet == null) {
            Image image = loadImage("ui", "jinbi");
            coinSheet = new SpriteSheet2();
            short frames[][] = {
                {
                    0, 0, 10, 11
                }, {
                    11, 0, 10, 11
                }, {
                    22, 0, 10, 11
                }, {
                    46, 0, 12, 11
                }, {
                    33, 0, 13, 11
                }, {
                    58, 0, 11, 12
                }, {
                    69, 0, 13, 12
                }, {
                    82, 0, 12, 12
                }, {
                    94, 0, 12, 12
                }, {
                    106, 0, 12, 12
                }
            };
            coinSheet.image = image;
            coinSheet.frames = frames;
        }
    }

    private static SpriteSheet2 forumSheet;

    /**
     * Builds the three 16 by 16 forum frames side by side along the top of the forum image.
     */
    public static void loadForumSheet() {
        if (forumSheet == null) {
            Image image = loadImage("ui", "forum");
            forumSheet = new SpriteSheet2();
            short frames[][] = {
                {
                    0, 0, 16, 16
                }, {
                    16, 0, 16, 16
                }, {
                    32, 0, 16, 16
                }
            };
            forumSheet.image = image;
            forumSheet.frames = frames;
        }
    }

    /**
     * Loads on first use; getExpandSheet and most other getters below only return the field, so
     * they give null until their loader runs.
     */
    public static SpriteSheet2 getCoinSheet() {
        if (coinSheet == null) {
            loadCoinSheet();
        }
        return coinSheet;
    }

    public static SpriteSheet2 getForumSheet() {
        if (forumSheet == null) {
            loadForumSheet();
        }
        return forumSheet;
    }

    private static SpriteSheet2 expandSheet;

    public static void loadExpandSheet() {
        if (expandSheet == null) {
            // The image is attached before the frames are set, but both are in place before the
            // method returns.
            Image image = loadImage("ui", "expand");
            (expandSheet = new SpriteSheet2()).image = image;
            short frames[][] = {
                {
                    0, 0, 10, 10
                }, {
                    10, 0, 10, 10
                }
            };
            expandSheet.frames = frames;
        }
    }

    public static SpriteSheet2 getExpandSheet() {
        return expandSheet;
    }

    private static SpriteSheet2 itemsBoxSheet;
    /**
     * Counts drawItemsBox calls modulo 4 and drives its pulsing outline.
     */
    private static int frameCounter;

    public static void loadItemsBox() {
        if (itemsBoxSheet == null) {
            Image image = loadImage("ui", "itemsbox");
            itemsBoxSheet = new SpriteSheet2();
            short frames[][] = {
                {
                    0, 0, 26, 26
                }, {
                    26, 0, 26, 26
                }, {
                    52, 0, 26, 26
                }, {
                    78, 0, 26, 26
                }, {
                    106, 1, 26, 26
                }, {
                    0, 28, 34, 36
                }, {
                    34, 28, 34, 36
                }, {
                    68, 28, 34, 36
                }, {
                    103, 27, 26, 26
                }, {
                    0, 64, 7, 7
                }, {
                    21, 64, 7, 7
                }, {
                    0, 85, 7, 7
                }, {
                    21, 85, 7, 7
                }, {
                    61, 64, 26, 26
                }
            };
            itemsBoxSheet.frames = frames;
            itemsBoxSheet.image = image;
        }
    }

    public static SpriteSheet2 getItemsBox() {
        return itemsBoxSheet;
    }

    /**
     * Draws four corner frames, 9 to 12 of the itemsbox sheet, around the rectangle. The outline
     * grows by one pixel on every side for two calls out of four, so repeated calls make it pulse.
     */
    public static void drawItemsBox(Graphics g, int i, int j, int k, int l) {
        // The counter is advanced first; it reads 1, 2, 3, 0, 1, ... so the grown outline appears
        // on the 1st, 4th, 5th, 8th calls.
        if ((frameCounter = (frameCounter + 1) % 4) / 2 == 0) {
            i--;
            j--;
            k+=(2);
            l+=(2);
        }
        itemsBoxSheet.draw(g, i, j, k, l, 9, 20);
        itemsBoxSheet.draw(g, i, j, k, l, 10, 24);
        itemsBoxSheet.draw(g, i, j, k, l, 11, 36);
        itemsBoxSheet.draw(g, i, j, k, l, 12, 40);
    }

    public static Image itemNoneImage;

    public static void loadItemNone() {
        if (itemNoneImage == null) {
            itemNoneImage = loadImage("ui", "itemnone");
        }
    }

    private static SpriteSheet2 inputTipSheet;

    /**
     * The guard tests the sheet, so if the inputTip image fails to load the sheet stays with a
     * null image and is not loaded again; the exit, heroflag, shadow and linecaption loaders share
     * this rule.
     */
    public static void loadInputTip() {
        if (inputTipSheet == null) {
            inputTipSheet = new SpriteSheet2();
            short frames[][] = {
                {
                    0, 0, 83, 11
                }, {
                    0, 12, 83, 11
                }
            };
            inputTipSheet.frames = frames;
            inputTipSheet.image = loadImage("ui", "inputTip");
        }
    }

    public static SpriteSheet2 getInputTip() {
        return inputTipSheet;
    }

    public static SpriteSheet2 exitSheet;

    /**
     * Frame 3 repeats frame 1's rectangle, so stepping frames 0 to 3 in order shows 0, 1, 2, 1.
     */
    public static void loadExit() {
        if (exitSheet == null) {
            exitSheet = new SpriteSheet2();
            short frames[][] = {
                {
                    0, 0, 11, 5
                }, {
                    11, 0, 14, 5
                }, {
                    25, 0, 16, 5
                }, {
                    11, 0, 14, 5
                }
            };
            exitSheet.frames = frames;
            exitSheet.image = loadImage("ui", "exit");
        }
    }

    public static SpriteSheet2 heroFlagSheet;

    public static void loadHeroFlag() {
        if (heroFlagSheet == null) {
            heroFlagSheet = new SpriteSheet2();
            short frames[][] = {
                {
                    0, 0, 8, 12
                }, {
                    8, 0, 6, 12
                }, {
                    14, 0, 8, 12
                }, {
                    22, 0, 10, 12
                }
            };
            heroFlagSheet.frames = frames;
            heroFlagSheet.image = loadImage("ui", "heroflag");
        }
    }

    private static SpriteSheet2 lineCaptionSheet;

    /**
     * Fills 48 frame rectangles for the linecaption image, first by formula and then one by one.
     */
    public static void loadLineCaption() {
        if (lineCaptionSheet == null) {
            lineCaptionSheet = new SpriteSheet2();
            short frames[][] = new short[48][4];
            // The first 14 frames form a 7 by 2 grid of 25 by 13 cells; frame 9 is at x 50, y 13.
            for(int i = 0; i < 14; i++) {
                frames[i][0] = (short)((i % 7) * 25);
                frames[i][1] = (short)((i / 7) * 13);
                frames[i][2] = 25;
                frames[i][3] = 13;
            }

            frames[14][0] = 0;
            frames[14][1] = 26;
            frames[14][2] = 37;
            frames[14][3] = 13;
            frames[15][0] = 37;
            frames[15][1] = 26;
            frames[15][2] = 61;
            frames[15][3] = 13;
            frames[16][0] = 98;
            frames[16][1] = 26;
            frames[16][2] = 25;
            frames[16][3] = 13;
            frames[17][0] = 123;
            frames[17][1] = 26;
            frames[17][2] = 50;
            frames[17][3] = 13;
            frames[18][0] = 0;
            frames[18][1] = 39;
            frames[18][2] = 48;
            frames[18][3] = 13;
            frames[19][0] = 48;
            frames[19][1] = 39;
            frames[19][2] = 24;
            frames[19][3] = 13;
            frames[20][0] = 73;
            frames[20][1] = 39;
            frames[20][2] = 24;
            frames[20][3] = 13;
            frames[21][0] = 98;
            frames[21][1] = 39;
            frames[21][2] = 25;
            frames[21][3] = 13;
            frames[22][0] = 123;
            frames[22][1] = 39;
            frames[22][2] = 24;
            frames[22][3] = 13;
            frames[23][0] = 148;
            frames[23][1] = 39;
            frames[23][2] = 25;
            frames[23][3] = 13;
            frames[24][0] = 0;
            frames[24][1] = 52;
            frames[24][2] = 25;
            frames[24][3] = 13;
            frames[25][0] = 25;
            frames[25][1] = 52;
            frames[25][2] = 24;
            frames[25][3] = 13;
            frames[26][0] = 49;
            frames[26][1] = 52;
            frames[26][2] = 49;
            frames[26][3] = 13;
            frames[27][0] = 98;
            frames[27][1] = 52;
            frames[27][2] = 25;
            frames[27][3] = 13;
            frames[28][0] = 123;
            frames[28][1] = 52;
            frames[28][2] = 25;
            frames[28][3] = 13;
            frames[29][0] = 0;
            frames[29][1] = 65;
            frames[29][2] = 49;
            frames[29][3] = 13;
            frames[30][0] = 49;
            frames[30][1] = 65;
            frames[30][2] = 36;
            frames[30][3] = 13;
            frames[31][0] = 86;
            frames[31][1] = 65;
            frames[31][2] = 35;
            frames[31][3] = 13;
            frames[32][0] = 122;
            frames[32][1] = 65;
            frames[32][2] = 23;
            frames[32][3] = 13;
            frames[33][0] = 147;
            frames[33][1] = 26;
            frames[33][2] = 25;
            frames[33][3] = 13;
            frames[34][0] = 146;
            frames[34][1] = 65;
            frames[34][2] = 25;
            frames[34][3] = 13;
            frames[35][0] = 148;
            frames[35][1] = 52;
            frames[35][2] = 25;
            frames[35][3] = 13;
            frames[36][0] = 0;
            frames[36][1] = 78;
            frames[36][2] = 25;
            frames[36][3] = 13;
            frames[37][0] = 26;
            frames[37][1] = 78;
            frames[37][2] = 37;
            frames[37][3] = 13;
            frames[38][0] = 64;
            frames[38][1] = 78;
            frames[38][2] = 49;
            frames[38][3] = 13;
            frames[39][0] = 114;
            frames[39][1] = 78;
            frames[39][2] = 49;
            frames[39][3] = 13;
            frames[40][0] = 25;
            frames[40][1] = 91;
            frames[40][2] = 25;
            frames[40][3] = 13;
            frames[41][0] = 0;
            frames[41][1] = 91;
            frames[41][2] = 25;
            frames[41][3] = 13;
            // Frame 42 reuses frame 11's origin (100, 13) and is almost twice its width, 2 * 25 -
            // 1 = 49 pixels.
            frames[42][0] = frames[11][0];
            frames[42][1] = frames[11][1];
            frames[42][2] = (short)((frames[11][2] << 1) - 1);
            frames[42][3] = frames[11][3];
            frames[43][0] = 49;
            frames[43][1] = 91;
            frames[43][2] = 35;
            frames[43][3] = 13;
            frames[44][0] = 85;
            frames[44][1] = 91;
            frames[44][2] = 45;
            frames[44][3] = 13;
            frames[45][0] = 130;
            frames[45][1] = 91;
            frames[45][2] = 25;
            frames[45][3] = 13;
            frames[46][0] = 0;
            frames[46][1] = 104;
            frames[46][2] = 35;
            frames[46][3] = 13;
            frames[47][0] = 35;
            frames[47][1] = 104;
            frames[47][2] = 25;
            frames[47][3] = 13;
            lineCaptionSheet.frames = frames;
            lineCaptionSheet.image = loadImage("ui", "linecaption");
        }
    }

    private static SpriteSheet2 captionSheet;

    /**
     * No guard: each call builds a new sheet and loads the caption image again.
     */
    public static void loadCaption() {
        (captionSheet = new SpriteSheet2()).frames = new short[][] {
            {
                0, 0, 89, 13
            }, {
                0, 13, 89, 13
            }, {
                0, 27, 65, 17
            }, {
                0, 44, 37, 13
            }, {
                0, 57, 48, 11
            }, {
                59, 57, 11, 11
            }, {
                48, 57, 11, 11
            }, {
                0, 68, 50, 13
            }, {
                0, 82, 68, 13
            }, {
                0, 95, 49, 13
            }, {
                0, 108, 49, 13
            }, {
                0, 121, 49, 13
            }, {
                0, 134, 49, 13
            }, {
                0, 147, 49, 13
            }, {
                0, 160, 37, 13
            }, {
                53, 109, 49, 13
            }, {
                52, 122, 49, 13
            }, {
                71, 28, 47, 11
            }, {
                71, 40, 47, 11
            }, {
                120, 40, 45, 11
            }, {
                71, 52, 47, 11
            }, {
                118, 53, 47, 11
            }, {
                71, 65, 94, 11
            }, {
                75, 80, 50, 11
            }, {
                56, 96, 33, 11
            }, {
                89, 96, 32, 11
            }, {
                121, 96, 34, 11
            }, {
                52, 134, 79, 13
            }, {
                51, 160, 49, 13
            }, {
                51, 148, 84, 12
            }, {
                103, 160, 49, 13
            }, {
                91, 0, 49, 13
            }, {
                0, 173, 49, 13
            }, {
                0, 186, 72, 13
            }, {
                51, 173, 49, 13
            }, {
                101, 173, 49, 13
            }, {
                73, 186, 49, 13
            }, {
                0, 199, 73, 13
            }, {
                102, 109, 49, 13
            }, {
                73, 199, 49, 13
            }, {
                118, 28, 24, 11
            }, {
                142, 28, 24, 11
            }, {
                38, 44, 25, 13
            }, {
                0, 0, 92, 13
            }, {
                0, 211, 107, 13
            }, {
                92, 223, 49, 13
            }, {
                101, 121, 49, 12
            }, {
                0, 236, 63, 11
            }, {
                63, 236, 63, 12
            }, {
                126, 236, 8, 13
            }, {
                134, 236, 8, 12
            }, {
                142, 236, 10, 13
            }, {
                0, 247, 49, 13
            }, {
                0, 260, 49, 13
            }, {
                49, 260, 48, 13
            }, {
                97, 260, 49, 13
            }, {
                0, 273, 73, 13
            }, {
                50, 68, 10, 13
            }, {
                61, 68, 11, 13
            }, {
                49, 247, 49, 13
            }, {
                74, 274, 24, 13
            }, {
                122, 186, 26, 13
            }, {
                74, 24, 90, 21
            }
        };
        captionSheet.image = loadImage("ui", "caption");
    }

    public static SpriteSheet2 getCaption() {
        return captionSheet;
    }

    /**
     * These tables map menu codes to regionTable rows; A and B take codes starting at 1, while C
     * is indexed from 0.
     */
    private static final byte menuIndexA[] = {
        2, 10
    };
    private static final byte menuIndexB[] = {
        7, 6, 8, 11, 17
    };
    private static final byte menuIndexC[] = {
        12, 13
    };

    /**
     * Code 1 draws row 2 and code 2 draws row 10, always with anchor 20; other codes fall outside
     * the table.
     */
    public static void drawMenuIcon1(Graphics g, int i, int j, int k, int l) {
        drawZt(g, menuIndexA[i - 1], j, k, 20);
    }

    public static void drawMenuIcon2(Graphics g, int i, int j, int k, int l) {
        drawZt(g, menuIndexB[i - 1], j, k, l);
    }

    /**
     * Codes start at 1 and lay out three 50-pixel tiles per row from y 67 of the zt image; code 5
     * gives index 4, source (50, 81).
     */
    public static void drawSelectTile(Graphics g, int i, int j, int k, int l) {
        i--;
        Painter.drawImage(g, ztImage, j, k, i % 3 * 50, 67 + (i / 3) * cellSize[1], 50, cellSize[1], 20);
    }

    /**
     * Always drawn at x 100 and y k, with the row taken from menuIndexC[i].
     */
    public static void drawMenuIcon3(Graphics g, int i, int j, int k, int l) {
        drawZt(g, menuIndexC[i], 100, k, 20);
    }

    /**
     * Draws two zt pieces 140 pixels apart, then two numbers through ScreenPainter ending at i +
     * 185, 3 pixels lower.
     */
    public static void drawHeaderBar(Graphics g, int i, int j, int k, int l) {
        Painter.drawImage(g, ztImage, i, j, 0, 55, 65, 13, 20);
        Painter.drawImage(g, ztImage, i + 140, j, 65, 55, 55, 13, 20);
        ScreenPainter.drawNumberPairRtl(g, 2, k, l, i + 185, j + 3);
    }

    private static Image mapItemSelectImage;

    public static void loadMapItemSelect() {
        if (mapItemSelectImage == null) {
            mapItemSelectImage = loadImage("ui", "mapitemselect");
        }
    }

    public static Image getMapItemSelect() {
        return mapItemSelectImage;
    }

    public static Image npcSelectImage;
    private static ActionSprite selectSprite;

    /**
     * The select sprite gets no image of its own; drawSelect passes the image to use on each call.
     */
    public static void loadNpcSelect() {
        if (npcSelectImage == null) {
            npcSelectImage = loadImage("ui", "npcselect");
            selectSprite = new ActionSprite("ui_action", "select");
        }
    }

    /**
     * Draws action 0 of the select sprite with the caller's image; loadNpcSelect must have created
     * the sprite first.
     */
    public static void drawSelect(Graphics g, Image image, int i, int j, int k) {
        ActionSprite.drawAction(g, selectSprite, image, 0, i, j, k);
    }

    public static Image skillNumImage;

    public static void loadSkillNum() {
        if (skillNumImage == null) {
            skillNumImage = loadImage("ui", "skillnum");
        }
    }

    public static Image damageNumImage;

    public static void loadDamageNum() {
        if (damageNumImage == null) {
            damageNumImage = loadImage("ui", "damageNum");
        }
    }

    /**
     * Draws one digit j of the damageNum image at (k, l) and returns the x for the next digit. The
     * large set has 17 by 24 cells after a 20-pixel plus sign; the small set has 11 by 14 cells
     * starting at (11, 48), with i choosing its row.
     */
    private static int drawDamageDigit(Graphics g, byte style, boolean flag, int i, int j, int k, int l) {
        // Large digits: style 1 reads the first row and styles 0 and 3 the row 24 pixels lower;
        // any other style draws nothing but still advances.
        if (flag) {
            g.setClip(k, l, damageDigitSizes[0][0], damageDigitSizes[0][1]);
            int i1 = k - j * damageDigitSizes[0][0] - damagePlusSize[0];
            if (style == 1) {
                g.drawImage(damageNumImage, i1, l, 20);
            } else if (style == 0 || style == 3) {
                g.drawImage(damageNumImage, i1, l - damageDigitSizes[0][1], 20);
            }
            return k + damageDigitSizes[0][0];
        }
        // Small digit 4 in row 1 at (k, l) reads source (55, 62): 11 + 4 * 11 across and 48 + 14
        // down.
        g.setClip(k, l, damageDigitSizes[1][0], damageDigitSizes[1][1]);
        int j1 = k - damageOffset[0] - j * damageDigitSizes[1][0];
        int k1 = l - damageOffset[1];
        // Row 2 becomes row 3 for style 1, so the small set has four rows in use.
        if (i == 2) {
            if (style == 1) {
                k1 -= 3 * damageDigitSizes[1][1];
            } else {
                k1 -= 2 * damageDigitSizes[1][1];
            }
        } else if (i == 1) {
            k1 -= damageDigitSizes[1][1];
        }
        g.drawImage(damageNumImage, j1, k1, 20);
        return k + damageDigitSizes[1][0];
    }
    /**
     * Cell sizes: first the large set {17, 24}, then the small set {11, 14}.
     */
    private static byte damageDigitSizes[][] = {
        {
            17, 24
        }, {
            11, 14
        }
    };
    /**
     * Width and height of the large plus sign at the start of the damageNum image.
     */
    private static byte damagePlusSize[] = {
        20, 24
    };
    /**
     * Origin of the small digit set within the damageNum image.
     */
    private static byte damageOffset[] = {
        11, 48
    };
    /**
     * Only entry [1][0], column 121, is read here, as the x of the positive sign cell in the small
     * set.
     */
    private static byte damageOffsets[][] = {
        {
            0, 48
        }, {
            121, 48
        }
    };
    /**
     * Size of the crit mark; critOffset is where it sits in the damageNum image.
     */
    private static byte critSize[] = {
        34, 17
    };
    private static byte critOffset[] = {
        122, 70
    };
    private static byte missSize[] = {
        35, 17
    };
    private static byte missOffset[] = {
        121, 87
    };
    /**
     * Scratch digits shared by drawDamageNumber and drawScore; ten places cover the largest int.
     */
    private static int digitBuffer[] = new int[10];

    /**
     * Draws a damage value with its digits ending to the right of x k. flag picks the large set
     * and i the small-set variant. Digits are taken least significant first, so 305 is stored as
     * 5, 0, 3 and drawn as 3, 0, 5; 0 still yields one digit.
     */
    public static void drawDamageNumber(Graphics g, byte style, int i, int j, boolean flag, int k, int l) {
        if (damageNumImage == null) {
            loadDamageNum();
        }
        int i1 = 0;
        // Sign is handled separately below, so only the magnitude is split into digits.
        int j1 = Math.abs(j);
        while (true) {
            digitBuffer[i1] = j1 % 10;
            i1++;
            if (j1 < 10) {
                break;
            }
            j1 /= 10;
        }
        // Large set: a plus sign is drawn only for positive values, and the digits start after it,
        // or in its place when the value is zero or negative.
        if (flag) {
            j1 = k - damageDigitSizes[0][0];
            // The first digit x starts one large cell to the left of k, so the sign cell sits just
            // before the digits.
            if (j > 0) {
                g.setClip(j1, l, damagePlusSize[0], damagePlusSize[1]);
                if (style == 1) {
                    g.drawImage(damageNumImage, j1, l, 20);
                } else if (style == 0 || style == 3) {
                    g.drawImage(damageNumImage, j1, l - damageDigitSizes[0][1], 20);
                }
                j1 += damagePlusSize[0];
            }
            // Walking the buffer from the top index draws the most significant digit first.
            for(int k1 = i1 - 1; k1 >= 0; k1--) {
                j1 = drawDamageDigit(g, style, true, 0, digitBuffer[k1], j1, l);
            }

        } else {
            // Small set: the sign cell sits one small cell left of k and the digits start at k
            // itself.
            j1 = k - damageDigitSizes[1][0];
            // Variant 0 draws a sign cell from the digit column, 14 pixels below the origin row
            // for negative values, and further rows for others, and uses matching digit rows.
            if (i == 0) {
                if (j < 0) {
                    g.setClip(j1, l, damageDigitSizes[1][0], damageDigitSizes[1][1]);
                    // Negative values take the sign from source (0, 62) and digits from row 1.
                    int l1 = l - damageOffset[1] - damageDigitSizes[1][1];
                    g.drawImage(damageNumImage, j1, l1, 20);
                    for(int j2 = i1 - 1; j2 >= 0; j2--) {
                        k = drawDamageDigit(g, style, false, 1, digitBuffer[j2], k, l);
                    }

                } else {
                    g.setClip(j1, l, damageDigitSizes[1][0], damageDigitSizes[1][1]);
                    int i2;
                    // Non-negative values take the sign from (0, 76) for style 0 and (0, 90)
                    // otherwise, with digits from row 2, matching the row choice in
                    // drawDamageDigit.
                    if (style == 0) {
                        i2 = l - damageOffset[1] - 2 * damageDigitSizes[1][1];
                    } else {
                        i2 = l - damageOffset[1] - 3 * damageDigitSizes[1][1];
                    }
                    g.drawImage(damageNumImage, j1, i2, 20);
                    for(int k2 = i1 - 1; k2 >= 0; k2--) {
                        k = drawDamageDigit(g, style, false, 2, digitBuffer[k2], k, l);
                    }

                }
            } else {
                // Other variants read the first small row: the sign at (0, 48) when negative, or
                // the cell 121 pixels further right otherwise, with digits from row 0.
                int k1 = l - damageOffset[1];
                if (j < 0) {
                    g.setClip(j1, l, damageDigitSizes[1][0], damageDigitSizes[1][1]);
                    g.drawImage(damageNumImage, j1, k1, 20);
                } else {
                    g.setClip(j1, l, damageDigitSizes[1][0], damageDigitSizes[1][1]);
                    g.drawImage(damageNumImage, j1 - damageOffsets[1][0], k1, 20);
                }
                for(int l1 = i1 - 1; l1 >= 0; l1--) {
                    k = drawDamageDigit(g, style, false, 0, digitBuffer[l1], k, l);
                }

            }
        }
    }

    /**
     * Centres the crit mark on x i with its top at y j; style 1 reads the copy 34 pixels to the
     * right. For i = 100 the clip starts at 83 and the image is drawn at -39, showing source x
     * 122.
     */
    public static void drawCritMark(Graphics g, byte style, int i, int j) {
        if (damageNumImage == null) {
            loadDamageNum();
        }
        int i1 = i - critSize[0] / 2;
        g.setClip(i1, j, critSize[0], critSize[1]);
        // Shifting by the offset makes the clip show the source rectangle at (122, 70), or (156,
        // 70) for style 1.
        i1 = i1 - critOffset[0];
        if (style == 1) {
            i1 -= critSize[0];
        }
        j = j - critOffset[1];
        g.drawImage(damageNumImage, i1, j, 20);
    }

    /**
     * Same method as drawCritMark, using the miss cell at (121, 87), or (156, 87) for style 1.
     */
    public static void drawMissMark(Graphics g, byte style, int i, int j) {
        if (damageNumImage == null) {
            loadDamageNum();
        }
        int i1 = i - missSize[0] / 2;
        g.setClip(i1, j, missSize[0], missSize[1]);
        i1 = i1 - missOffset[0];
        if (style == 1) {
            i1 -= missSize[0];
        }
        j = j - missOffset[1];
        g.drawImage(damageNumImage, i1, j, 20);
    }

    private static SpriteSheet2 equipShadowSheet;

    /**
     * Frames 8 and 9 share the same rectangle, so either index draws the same shadow.
     */
    public static void loadEquipShadow() {
        if (equipShadowSheet == null) {
            Image image = loadImage("ui", "equipshadow");
            equipShadowSheet = new SpriteSheet2();
            short frames[][] = {
                {
                    0, 0, 17, 17
                }, {
                    0, 17, 21, 20
                }, {
                    0, 37, 23, 22
                }, {
                    0, 59, 22, 16
                }, {
                    0, 75, 22, 22
                }, {
                    0, 97, 19, 19
                }, {
                    23, 0, 14, 15
                }, {
                    26, 19, 15, 17
                }, {
                    23, 37, 19, 19
                }, {
                    23, 37, 19, 19
                }, {
                    25, 78, 16, 19
                }, {
                    22, 97, 22, 22
                }
            };
            equipShadowSheet.frames = frames;
            equipShadowSheet.image = image;
        }
    }

    public static SpriteSheet2 getEquipShadow() {
        return equipShadowSheet;
    }

    public static Image smallMapImage;

    public static void loadSmallMap() {
        if (smallMapImage == null) {
            smallMapImage = loadImage("ui", "smallmap");
        }
    }

    public static Image roundPromptImage;
    private static SpriteSheet2 shadowSheet;

    /**
     * Loads on every call and rebuilds roundPromptSheet with a single 16 by 20 frame at (33, 0) of
     * the same image.
     */
    public static void loadRoundPrompt() {
        roundPromptImage = loadImage("ui", "roundPrompt");
        roundPromptSheet = new SpriteSheet2();
        short frames[][] = {
            {
                33, 0, 16, 20
            }
        };
        roundPromptSheet.frames = frames;
        roundPromptSheet.image = roundPromptImage;
    }

    /**
     * Draws the 19 by 16 cell at the image origin 20 pixels left of i, then a second copy through
     * Painter with final argument 2 at k + 3.
     */
    public static void drawRoundPrompt(Graphics g, int i, int j, int k) {
        drawRoundPromptFrame(g, i - 20, j, 0, 0, 19, 16);
        Painter.drawImageTransformed(g, roundPromptImage, k + 3, j, 19, 16, 0, 0, 2);
    }

    /**
     * Clips to i1 by j1 at (i, j) and shifts the image so source point (k, l) lands there; the
     * clip is left in place.
     */
    public static void drawRoundPromptFrame(Graphics g, int i, int j, int k, int l, int i1, int j1) {
        g.setClip(i, j, i1, j1);
        g.drawImage(roundPromptImage, i - k, j - l, 20);
    }

    public static void loadShadow() {
        if (shadowSheet == null) {
            shadowSheet = new SpriteSheet2();
            short frames[][] = {
                {
                    0, 46, 76, 25
                }, {
                    0, 21, 53, 20
                }, {
                    0, 0, 40, 16
                }, {
                    48, 0, 33, 16
                }
            };
            shadowSheet.frames = frames;
            shadowSheet.image = loadImage("ui", "shadow");
        }
    }

    public static SpriteSheet2 getShadowSheet() {
        return shadowSheet;
    }

    public static Image pickBoxImage;

    public static void loadPickBox() {
        if (pickBoxImage == null) {
            pickBoxImage = loadImage("ui", "pickbox");
        }
    }

    public static SpriteSheet2 roundPromptSheet;
    private static Image roundOverImage;

    /**
     * Loads on first use, then clips to the image's size and draws it horizontally centred at y
     * 38; anchor 17 is Graphics.HCENTER | TOP.
     */
    public static void drawRoundOver(Graphics g, int i) {
        if (roundOverImage == null) {
            roundOverImage = loadImage("ui", "roundOver");
        }
        g.setClip((GameConfig.screenWidth - roundOverImage.getWidth()) / 2, 38, roundOverImage.getWidth(), roundOverImage.getHeight());
        g.drawImage(roundOverImage, GameConfig.screenWidth / 2, 38, 17);
    }

    private static Image rewardNumImage;
    private static byte rewardCellSize[] = {
        7, 10
    };
    private static int rewardOffset[] = {
        7, 0
    };

    /**
     * Steps left one 7-pixel cell before drawing and returns the new left edge, so numbers are
     * written from right to left. Digit 3 in row 1 reads source (28, 10).
     */
    private static int drawRewardDigitRight(Graphics g, int i, int j, int k, int l) {
        k -= rewardCellSize[0];
        g.setClip(k, l, rewardCellSize[0], rewardCellSize[1]);
        g.drawImage(rewardNumImage, k - rewardOffset[0] - j * rewardCellSize[0], l - i * rewardCellSize[1], 20);
        return k;
    }

    /**
     * Draws a 37 by 13 cell from source x 77, row i, to the left of x j and returns its left edge.
     */
    private static int drawRewardSign(Graphics g, int i, int j, int k) {
        j -= 37;
        g.setClip(j, k, 37, 13);
        g.drawImage(rewardNumImage, j - 77, k - i * 13, 20);
        return j;
    }

    /**
     * Draws column 0 of row i in the cell to the left of x j and returns its left edge.
     */
    private static int drawRewardDigitLeft(Graphics g, int i, int j, int k) {
        j -= rewardCellSize[0];
        g.setClip(j, k, rewardCellSize[0], rewardCellSize[1]);
        g.drawImage(rewardNumImage, j, k - i * rewardCellSize[1], 20);
        return j;
    }
    /**
     * Digit scratch buffer shared by drawRewardNumber and drawRewardCount.
     */
    private static int rewardDigits[] = new int[10];

    /**
     * Writes value j right-aligned to x k, moving left, and returns the final left edge. Style i
     * picks the digit row and whether a coin icon or a sign cell is added. With j = 250, i = 5 and
     * k = 200, a coin frame is drawn at 187, then 0 at 180, 5 at 173 and 2 at 166, and 166 is
     * returned.
     */
    public static int drawRewardNumber(Graphics g, int i, int j, int k, int l) {
        if (rewardNumImage == null) {
            rewardNumImage = loadImage("ui", "rewardNum");
        }
        int i1 = 0;
        // Only the magnitude is drawn; the sign of j is not shown.
        int j1 = Math.abs(j);
        while (true) {
            rewardDigits[i1] = j1 % 10;
            i1++;
            if (j1 < 10) {
                break;
            }
            j1 /= 10;
        }
        int k1 = i;
        // Styles 4 to 7 leave 13 pixels for a coin frame on the right and use digit row 0 or 2;
        // style 4 draws its coin at fixed x 189 while the digits still move from k.
        if (i == 4) {
            k1 = i - 4;
            k -= 13;
            getCoinSheet().draw(g, 189, l, 6);
        }
        if (i == 5) {
            k1 = i - 3;
            k -= 13;
            getCoinSheet().draw(g, k, l, 6);
        }
        if (i == 6) {
            k1 = i - 6;
            k -= 13;
            getCoinSheet().draw(g, k, l, 9);
        }
        if (i == 7) {
            k1 = i - 5;
            k -= 13;
            getCoinSheet().draw(g, k, l, 9);
        }
        // Style 3 leaves 12 pixels for coin frame 5 and keeps row 3 for its digits.
        if (i == 3) {
            k -= 12;
            getCoinSheet().draw(g, k, l, 5);
        }
        // Digits are taken least significant first, which suits the right-to-left drawing.
        for(j1 = 0; j1 < i1; j1++) {
            k = drawRewardDigitRight(g, k1, rewardDigits[j1], k, l);
        }

        // Styles 0 and 2 end with a 2-pixel gap, a sign cell, and a leading column-0 cell on the
        // left.
        if (i == 0) {
            k -= 2;
            k = drawRewardDigitLeft(g, 0, drawRewardSign(g, 0, k, l - 2), l);
        } else if (i == 2) {
            k -= 2;
            k = drawRewardDigitLeft(g, 2, drawRewardSign(g, 1, k, l - 2), l);
        }
        return k;
    }

    /**
     * Writes count i in row 1, right-aligned to x j, and returns the left edge. A count of 0 draws
     * zeroCount zeros instead of one; with zeroCount 0 nothing is drawn and j is returned
     * unchanged.
     */
    public static int drawRewardCount(Graphics g, int i, int j, int k, byte zeroCount) {
        if (rewardNumImage == null) {
            rewardNumImage = loadImage("ui", "rewardNum");
        }
        int l = 0;
        int i1 = Math.abs(i);
        while (true) {
            rewardDigits[l] = i1 % 10;
            l++;
            if (i1 < 10) {
                break;
            }
            i1 /= 10;
        }
        // Values other than zero use their real digits, least significant first, as in
        // drawRewardNumber.
        if (i == 0) {
            for(int j1 = 0; j1 < zeroCount; j1++) {
                j = drawRewardDigitRight(g, 1, 0, j, k);
            }

        } else {
            for(i1 = 0; i1 < l; i1++) {
                j = drawRewardDigitRight(g, 1, rewardDigits[i1], j, k);
            }

        }
        return j;
    }

    public static SpriteSheet2 getLineCaption() {
        return lineCaptionSheet;
    }

    private static Image rageHitImages[];

    /**
     * No guard: all three rageHit images are loaded again on each call.
     */
    public static void loadRageHit() {
        rageHitImages = new Image[3];
        for(int i = 0; i < 3; i++) {
            rageHitImages[i] = loadImage("ui", "rageHit" + i);
        }

    }

    /**
     * Draws image i centred on (j, k), since anchor 3 is Graphics.HCENTER | VCENTER, after
     * resetting the clip to the full screen.
     */
    public static void drawRageHit(Graphics g, int i, int j, int k) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(rageHitImages[i], j, k, 3);
    }

    public static ActionSprite tombstoneSprite;

    /**
     * Guarded on the sprite; the image is attached in the same statement that creates it.
     */
    public static void loadTombstone() {
        if (tombstoneSprite == null) {
            (tombstoneSprite = new ActionSprite("ui_action", "tombstone")).image = loadImage("ui", "tombstone");
        }
    }

    private static Image pickupTipImage;

    public static void loadPickupTip() {
        if (pickupTipImage == null) {
            pickupTipImage = loadImage("ui", "pickuptip");
        }
    }

    public static Image getPickupTip() {
        return pickupTipImage;
    }

    private static ActionSprite moneybagSprite;

    public static void loadMoneybag() {
        if (moneybagSprite == null) {
            (moneybagSprite = new ActionSprite("ui_action", "moneybag")).image = loadImage("ui", "moneybag");
        }
    }

    public static ActionSprite getMoneybag() {
        return moneybagSprite;
    }

    private static Image helpFontImage;
    // cell width and height per font group; a width of -1 means the full image width
    private static byte helpFontSizes[][] = {
        {
            12, 11
        }, {
            18, 11
        }, {
            -1, 11
        }, {
            102, 11
        }, {
            18, 11
        }
    };
    /**
     * Each entry is {x, row, width in cells, size group}; entry 7 {3, 1, 4, 0} is a 48 by 11 cell
     * at (36, 11).
     */
    private static byte helpFontEntries[][] = {
        {
            0, 0, 2, 0
        }, {
            2, 0, 2, 0
        }, {
            4, 0, 2, 0
        }, {
            6, 0, 2, 0
        }, {
            8, 0, 2, 0
        }, {
            10, 0, 3, 0
        }, {
            0, 1, 3, 0
        }, {
            3, 1, 4, 0
        }, {
            7, 1, 3, 0
        }, {
            10, 1, 2, 0
        }, {
            0, 2, 6, 0
        }, {
            6, 2, 6, 0
        }, {
            0, 3, 6, 0
        }, {
            6, 3, 6, 0
        }, {
            0, 4, 1, 2
        }, {
            0, 5, 1, 2
        }, {
            0, 6, 5, 0
        }, {
            5, 6, 6, 0
        }, {
            0, 7, 5, 0
        }, {
            60, 7, 1, 3
        }, {
            0, 8, 1, 1
        }, {
            1, 8, 1, 1
        }, {
            2, 8, 1, 1
        }, {
            3, 8, 1, 1
        }, {
            4, 8, 1, 1
        }, {
            5, 8, 1, 1
        }, {
            109, 8, 1, 4
        }, {
            0, 9, 3, 0
        }, {
            3, 9, 3, 0
        }, {
            6, 9, 3, 0
        }
    };

    public static void loadHelpFont() {
        if (helpFontImage == null) {
            helpFontImage = loadImage("ui", "helpFont");
        }
    }

    /**
     * Drops the reference so the next loadHelpFont call reads the image again.
     */
    public static void unloadHelpFont() {
        helpFontImage = null;
    }

    /**
     * Draws help entry i at (j, k): entry columns are scaled by its size group's cell size, and
     * the clip is left on the cell. helpFontImage must be loaded.
     */
    public static void drawHelpText(Graphics g, int i, int j, int k) {
        byte entry[] = helpFontEntries[i];
        int l;
        // Group 2 has width -1 and takes the full image width; its x column is 0, so entry 14 {0,
        // 4, 1, 2} starts at (0, 44).
        if (helpFontSizes[entry[3]][0] == -1) {
            l = helpFontImage.getWidth();
        } else {
            l = entry[2] * helpFontSizes[entry[3]][0];
        }
        // Entries 4 and 8 are clipped one pixel narrower than their cell count gives.
        if (i == 4 || i == 8) {
            l--;
        }
        g.setClip(j, k, l, helpFontSizes[entry[3]][1]);
        int i1;
        // x values above 50 are pixel offsets rather than cell indices
        if (entry[0] > 50) {
            i1 = entry[0];
        } else {
            i1 = entry[0] * helpFontSizes[entry[3]][0];
        }
        int j1 = entry[1] * helpFontSizes[entry[3]][1];
        g.drawImage(helpFontImage, j - i1, k - j1, 20);
    }

    /**
     * Draws a 5 by 5 marker from source x 154 of the help font image. Kinds 0 to 3 move it up to 3
     * pixels left and up from (j, k); other kinds use (j, k) as given.
     */
    public static void drawHelpMarker(Graphics g, int i, int j, int k) {
        int l = j;
        int i1 = k;
        switch(i) {
        case 0:
            l -= 2;
            i1 -= 3;
            break;

        case 1:
            l -= 2;
            break;

        case 2:
            l -= 3;
            i1 -= 2;
            break;

        case 3:
            l -= 2;
            break;
        }
        g.setClip(l, i1, 5, 5);
        g.drawImage(helpFontImage, l - 154, i1, 20);
    }

    private static Image coverImage;

    public static void loadCover() {
        if (coverImage == null) {
            coverImage = loadImage("image", "cover");
        }
    }

    public static void unloadCover() {
        coverImage = null;
    }

    private static Image gameLogoImage;

    public static void loadGameLogo() {
        if (gameLogoImage == null) {
            gameLogoImage = loadImage("image", "gameLogo");
        }
    }

    public static void unloadGameLogo() {
        gameLogoImage = null;
    }

    /**
     * Draws the logo at the top left and the cover directly below it, loading either on demand.
     * When flag is set it then tiles alpha over the whole screen; loadAlpha must have run for
     * that.
     */
    public static void drawSplash(Graphics g, boolean flag) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        if (gameLogoImage == null) {
            loadGameLogo();
        }
        g.drawImage(gameLogoImage, 0, 0, 20);
        if (coverImage == null) {
            loadCover();
        }
        // The cover's y is the logo's height, so the two images stack without overlap.
        g.drawImage(coverImage, 0, gameLogoImage.getHeight(), 20);
        if (flag) {
            fillAlphaTiles(g, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }

    public static Image headPortrait;

    public static void loadHeadPortrait() {
        headPortrait = loadImage("heropng/head", "h");
    }

    private static Image blImage;

    public static void loadBl() {
        if (blImage == null) {
            blImage = loadImage("ui", "bl");
        }
    }

    private static Image lmImage;

    public static void loadLm() {
        if (lmImage == null) {
            lmImage = loadImage("ui", "lm");
        }
    }

    private static Image zlImage;

    public static void loadZl() {
        if (zlImage == null) {
            zlImage = loadImage("ui", "zl");
        }
    }

    /**
     * Kind 1 selects lm, 2 selects bl and any other value zl, then draws its top-left 21 by 20
     * piece at fixed x 13 and y j.
     */
    public static void drawBadge(Graphics g, int i, int j, byte kind) {
        Image image;
        if (kind == 1) {
            image = lmImage;
        } else if (kind == 2) {
            image = blImage;
        } else {
            image = zlImage;
        }
        Painter.drawImage(g, image, 13, j, 0, 0, 21, 20);
    }

    private static Image zyImage;

    /**
     * Loads ZY on demand. Kind 2 draws the 11-pixel cell at source x 32, moved 2 pixels right;
     * other kinds take a 15 by 15 cell at 16 pixels per kind, so kind 1 starts at x 16.
     */
    public static void drawZY(Graphics g, int i, int j, byte kind) {
        if (zyImage == null) {
            zyImage = loadImage("ui", "ZY");
        }
        if (kind == 2) {
            Painter.drawImage(g, zyImage, i + 2, j, 32, 0, 11, 15);
        } else {
            Painter.drawImage(g, zyImage, i, j, 0 + (kind << 4), 0, 15, 15);
        }
    }

    public static Image getZY() {
        if (zyImage == null) {
            zyImage = loadImage("ui", "ZY");
        }
        return zyImage;
    }

    private static Image alphaImage;

    public static void loadAlpha() {
        if (alphaImage == null) {
            alphaImage = loadImage("ui", "alpha");
        }
    }

    /**
     * Covers the rectangle with copies of the alpha image every 16 pixels across and 32 down,
     * relying on the clip to trim the last row and column.
     */
    public static void fillAlphaTiles(Graphics g, int i, int j, int k, int l) {
        g.setClip(i, j, k, l);
        // A 176 by 208 area needs 11 columns and 7 rows, the last row starting at 192.
        for(int i1 = 0; i1 < k; i1 += 16) {
            for(int j1 = 0; j1 < l; j1 += 32) {
                g.drawImage(alphaImage, i + i1, j + j1, 20);
            }

        }
    }

    private static Image jyUiImage;

    public static void loadJyUi() {
        if (jyUiImage == null) {
            jyUiImage = loadImage("ui", "jyUI");
        }
    }

    /**
     * Anchor 17 is Graphics.HCENTER | TOP, so the image is centred horizontally with its top 34
     * pixels above the bottom edge.
     */
    public static void drawJyUi(Graphics g) {
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        g.drawImage(jyUiImage, GameConfig.screenWidth / 2, GameConfig.screenHeight - 34, 17);
    }

    public static ActionSprite yasuiSprite;

    public static void loadYasui() {
        if (yasuiSprite == null) {
            (yasuiSprite = new ActionSprite("ui_action", "yasui")).image = loadImage("ui", "yasui");
        }
    }

    private static Image pingfenImage;

    /**
     * Draws nothing unless grade is positive. Digits are drawn right to left, ending at x 182,
     * from the pingfen row for grade, followed by a 44 by 11 label at (140, 127).
     */
    public static void drawScore(Graphics g, short score, byte grade, int i, int j) {
        if (grade > 0) {
            int k;
            if (pingfenImage == null) {
                pingfenImage = loadImage("ui", "pingfen");
            }
            // Uses the shared digitBuffer; score 120 stores 0, 2, 1 and draws them at x 175, 168
            // and 161.
            k = 0;
            while (true){
                digitBuffer[k++] = score % 10;
                if (score < 10) {
                    break;
                }
                score /= 10;
            }
            for(int l = 0; l < k; l++) {
                g.setClip(182 - (l + 1) * 7, 116, 7, 11);
                // Digits 1 to 9 map to columns 0 to 8 and 0 maps to column 9, so each source x is
                // the column times 7.
                g.drawImage(pingfenImage, 182 - (l + 1) * 7 - (digitBuffer[l] != 0 ? digitBuffer[l] - 1 : 9) * 7, 116 - grade * 11, 20);
            }

            g.setClip(140, 127, 44, 11);
            g.drawImage(pingfenImage, 140, 127, 20);
        }
    }

    public static Image adminImage;

    public static void loadAdmin() {
        if (adminImage == null) {
            adminImage = loadImage("ui", "admin");
        }
    }

    public static Image gmImage;

    public static void loadGm() {
        if (gmImage == null) {
            gmImage = loadImage("ui", "gm");
        }
    }

    private static Image requestImage;

    /**
     * Kinds 0 and 1 draw 20 by 18 regions side by side from the request image; kind 2 draws the
     * login badge 28 right and 10 down; other kinds draw nothing.
     */
    public static void drawRequestIcon(Graphics g, int i, int j, byte kind) {
        if (requestImage == null) {
            requestImage = loadImage("ui", "request");
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch(kind) {
        case 0:
            g.drawRegion(requestImage, 0, 0, 20, 18, 0, i, j, 20);
            break;

        case 1:
            g.drawRegion(requestImage, 21, 0, 20, 18, 0, i, j, 20);
            break;

        case 2:
            drawLoginBadge(g, i + 28, j + 10);
            break;
        }
    }

    private static Image assignTextImage;

    /**
     * Kinds 0 to 7 pick regions from three 13-pixel rows of the assigntext image, drawn
     * untransformed with their top-left at (i, j); other kinds draw nothing.
     */
    public static void drawAssignText(Graphics g, int i, int j, byte kind) {
        if (assignTextImage == null) {
            assignTextImage = loadImage("ui", "assigntext");
        }
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        switch(kind) {
        case 0:
            g.drawRegion(assignTextImage, 0, 0, 42, 13, 0, i, j, 20);
            break;

        case 1:
            g.drawRegion(assignTextImage, 43, 0, 43, 13, 0, i, j, 20);
            break;

        case 2:
            g.drawRegion(assignTextImage, 87, 0, 43, 13, 0, i, j, 20);
            break;

        case 3:
            g.drawRegion(assignTextImage, 0, 13, 73, 13, 0, i, j, 20);
            break;

        case 4:
            g.drawRegion(assignTextImage, 74, 13, 42, 13, 0, i, j, 20);
            break;

        case 5:
            g.drawRegion(assignTextImage, 117, 13, 43, 13, 0, i, j, 20);
            break;

        case 6:
            g.drawRegion(assignTextImage, 0, 26, 84, 13, 0, i, j, 20);
            break;

        case 7:
            g.drawRegion(assignTextImage, 85, 26, 43, 13, 0, i, j, 20);
            break;
        }
    }

}

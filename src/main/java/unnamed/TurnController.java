package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The team-turn panel of BattleCanvas (state 10), open while the battle handler holds the item
 * list of message 0x33: it lists the units of that turn, each label "tierColor|name", a given
 * number of rows at a time, with up and down to scroll. Confirming or leaving drops the list, and
 * the battle goes back to waiting for the server (state 2).
 */
public final class TurnController {
    private byte rows;
    private Item2[] items;
    private String[] names;
    private int[] colors;
    private int top;
    private int blink;

    public TurnController(byte rows, Item2[] items, String[] labels) {
        this.rows = rows;
        this.items = items;
        int count = labels == null ? 0 : labels.length;
        this.names = new String[count];
        this.colors = new int[count];
        for (int i = 0; i < count; ++i) {
            int bar = labels[i].indexOf('|');
            // Each label needs a '|' with a decimal colour before it: "65535|Name" gives colour
            // 65535 and name "Name". Without the bar, substring throws.
            this.colors[i] = Integer.parseInt(labels[i].substring(0, bar));
            this.names[i] = labels[i].substring(bar + 1);
        }
    }

    public final void update() {
        // blink runs 0 to 15, so the arrows show on 8 of every 16 calls.
        this.blink = (this.blink + 1) % 16;
    }

    public final void handleKey(int keyCode) {
        if (keyCode == 21 || keyCode == 5 || keyCode == 22) {
            RoomState handler = MessageRouter.getAchievementHandler();
            // The list is dropped only if the handler still holds this one, so a newer list is not
            // lost.
            if (handler.items == this.items) {
                handler.items = null;
            }
            BattleCanvas.getInstance().changeState((byte) 2);
        } else if (keyCode == 3 && this.top > 0) {
            --this.top;
        } else if (keyCode == 1 && this.top + this.rows < this.names.length) {
            ++this.top;
        }
    }

    public final void render(Graphics g) {
        int line = FontMetrics.lineHeight + 2;
        // Fewer labels than rows shrink the box to fit.
        int shown = this.names.length < this.rows ? this.names.length : this.rows;
        int w = 140;
        int h = shown * line + 12;
        int x = (GameConfig.screenWidth - w) / 2;
        int y = (GameConfig.screenHeight - h) / 2;
        UiAssets.drawBox(g, x, y, w, h, 2696228);
        Painter.resetClip(g);
        for (int i = 0; i < shown; ++i) {
            g.setColor(this.colors[this.top + i]);
            g.drawString(this.names[this.top + i], x + w / 2, y + 6 + i * line, Graphics.TOP | Graphics.HCENTER);
        }
        // Scroll arrows blink while more rows lie above or below.
        if (this.blink < 8) {
            g.setColor(0xffffff);
            if (this.top > 0) {
                g.fillTriangle(x + w / 2 - 4, y + 4, x + w / 2 + 4, y + 4, x + w / 2, y);
            }
            if (this.top + this.rows < this.names.length) {
                g.fillTriangle(x + w / 2 - 4, y + h - 4, x + w / 2 + 4, y + h - 4, x + w / 2, y + h);
            }
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map pickup panel of GameStateManager (interaction mode 4). For a dropped bag (kind 1) it
 * lists the bag's items and picks the chosen one; for a map item (kind 0) or marker (kind 2) it
 * asks for the object at its tile at once. The request goes to the 0x73 handler as (tile x,
 * tile y, item indices); its 0x05 reply lists what was taken.
 */
public final class PickupPanel {
    private GameStateManager owner;
    private byte kind;
    private MapOverlay bag;
    private MapItem item;
    private MapMarker marker;
    private int cursor;
    private boolean waiting;

    public PickupPanel(GameStateManager owner) {
        this.owner = owner;
    }

    public final void setTarget(MapOverlay bag) {
        this.bag = bag;
        this.cursor = 0;
        this.waiting = false;
    }

    public final void setTarget(MapItem item) {
        this.item = item;
        this.waiting = false;
    }

    public final void setTarget(MapMarker marker) {
        this.marker = marker;
        this.waiting = false;
    }

    /** 0 map item, 1 dropped bag, 2 marker; an item or marker is asked for right away. */
    public final void setKind(byte kind) {
        this.kind = kind;
        // A bag (kind 1) sends nothing here and waits for a key; kinds 0 and 2 need setTarget
        // called first, or the target is null.
        if (kind == 0) {
            this.request(this.item.x, this.item.y, new byte[0]);
        } else if (kind == 2) {
            this.request(this.marker.getX(), this.marker.getY(), new byte[0]);
        }
    }

    private void request(short tileX, short tileY, byte[] indices) {
        ActionPacket handler = MessageRouter.getNpcHandler();
        // Cleared before sending, so update() never takes an earlier reply for this one.
        handler.hasEntries = false;
        handler.sendPayload(tileX, tileY, (byte) indices.length, indices);
        this.waiting = true;
    }

    /** Takes the reply: picked items leave the bag; the panel closes, and an emptied bag leaves the map, when nothing is left. */
    public final void update() {
        ActionPacket handler = MessageRouter.getNpcHandler();
        if (!this.waiting || !handler.hasEntries) {
            return;
        }
        handler.hasEntries = false;
        this.waiting = false;
        // Only a reply of entry kind 0 takes items out of the bag.
        if (this.kind == 1 && handler.entryKind == 0) {
            for (int i = 0; i < handler.entryCount; ++i) {
                this.bag.removeById(handler.entryItems[i].getTypeId());
            }
            // Keeps the cursor on a row; it reaches -1 only when the bag empties, and the panel
            // closes then.
            if (this.cursor >= this.bag.count) {
                this.cursor = this.bag.count - 1;
            }
            if (this.bag.count <= 0) {
                DataContext.getInstance().getRegistry().remove(this.bag);
            }
        }
        // An item or marker closes after any reply; a bag stays open while it holds items.
        if (this.kind != 1 || this.bag.count <= 0) {
            this.owner.resetInteraction((byte) 0);
        }
    }

    public final void handleKey(int keyCode) {
        // Key 22 closes at any time, even while a reply is awaited.
        if (keyCode == 22) {
            this.owner.resetInteraction((byte) 0);
        } else if (this.kind == 1 && !this.waiting && this.bag.count > 0) {
            if (keyCode == 3) {
                // Up from the first row wraps to the last; down from the last wraps to the first.
                this.cursor = this.cursor > 0 ? this.cursor - 1 : this.bag.count - 1;
            } else if (keyCode == 1) {
                this.cursor = this.cursor < this.bag.count - 1 ? this.cursor + 1 : 0;
            } else if (keyCode == 21 || keyCode == 5) {
                // One item per request: only the cursor's index is sent.
                this.request(this.bag.originX, this.bag.originY, new byte[]{(byte) this.cursor});
            }
        }
    }

    public final void render(Graphics g) {
        if (this.kind == 1) {
            int line = FontMetrics.lineHeight + 4;
            int w = 150;
            // With 3 items and a line of 16, the box is 58 high.
            int h = this.bag.count * line + 10;
            int x = (GameConfig.screenWidth - w) / 2;
            int y = (GameConfig.screenHeight - h) / 2;
            UiAssets.drawBox(g, x, y, w, h, 2696228);
            // The box may leave its clip set; the rows need the whole screen.
            Painter.resetClip(g);
            for (int i = 0; i < this.bag.count; ++i) {
                int rowY = y + 5 + i * line;
                if (i == this.cursor) {
                    g.setColor(6311019);
                    g.fillRect(x + 3, rowY - 1, w - 6, line);
                }
                g.setColor(0xffffff);
                g.drawString(this.bag.items[i].getName(), x + 8, rowY + 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (this.waiting) {
            ScreenPainter.drawWaitBarCenter(g);
        }
    }
}

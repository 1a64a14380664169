package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One participant of a turn-based battle: its place on the battle grid (slot row and column, home
 * and current position), its HP and MP and the two turn bars, and the entries it still has to
 * play out this turn. Codes below 50 are one side, 50 and up the other.
 */
public final class BattleUnit2 {
    /** Frames each queued entry takes to play out. */
    static final int ENTRY_FRAMES = 8;
    /** Pixels a moving unit covers per frame. */
    static final int STEP = 8;

    public byte code;
    /** 0 player, 3 mercenary, others monsters. */
    public byte type;
    public byte kind;
    /** 0 in the fight, 1 cannot act, 2 out of the battle. */
    public byte state;
    /** 1 down, 64 held for one more pass. */
    public byte status;
    public byte[] slot = new byte[2];
    public int posX, posY, homeX, homeY, targetX, targetY, overlayX, overlayY;
    public int hp, mp, maxHp, maxMp;
    public int valueA, curB, maxA, maxB, barA, barB;
    public boolean selected, shown, flagged, moved;
    /** Bit 32 is set while the unit is busy playing out entries. */
    public int flags;
    public ByteList equipped = new ByteList();
    public Vector extras = new Vector();
    public int ownerId;
    public Unit profile;
    public Object slotHandler;
    public EffectPlayer overlay;
    private int entryTimer;

    /**
     * Plays out one queued entry every ENTRY_FRAMES frames, moves a moving unit toward its target,
     * and plays its overlay animation.
     */
    public final void tick() {
        // While entries wait, bit 32 marks the unit busy. One entry is dropped every 8 frames, so
        // 3 entries take 24 frames.
        if (this.equipped.size() > 0) {
            this.flags |= 32;
            if (++this.entryTimer >= ENTRY_FRAMES) {
                this.entryTimer = 0;
                this.equipped.removeAt(0);
            }
        } else {
            // With the queue empty, the busy bit and the timer are cleared. Status 64 drops to 0
            // on the first tick with nothing queued.
            this.flags &= ~32;
            this.entryTimer = 0;
            if (this.status == 64) {
                this.status = 0;
            }
        }
        if (this.moved) {
            // Each axis moves on its own by up to 8 pixels, so the unit can move diagonally.
            this.posX = approach(this.posX, this.targetX);
            this.posY = approach(this.posY, this.targetY);
        }
        if (this.overlay != null && this.overlay.isReady()) {
            this.overlay.advance();
        }
    }

    private static int approach(int from, int to) {
        if (from < to) {
            // Clamped to the target so it never overshoots: from 0 toward 20 the steps give 8, 16,
            // 20.
            return from + STEP < to ? from + STEP : to;
        }
        return from - STEP > to ? from - STEP : to;
    }

    /** Recomputes both 18-pixel turn bars from the current values. */
    public final void refresh() {
        // For example, 50 of 200 gives a 4-pixel bar. A zero maximum gives an empty bar.
        this.barA = this.maxA > 0 ? this.valueA * 18 / this.maxA : 0;
        // Only kinds 0 and 3 have a second bar; for others barB keeps its old value.
        if ((this.kind == 0 || this.kind == 3) && this.maxB > 0) {
            this.barB = this.curB * 18 / this.maxB;
        }
    }

    public final void draw(Graphics g) {
        Painter.resetClip(g);
        // A downed unit shows the last frame of tombstone action 0, once that sheet has loaded.
        if (this.status == 1 && UiAssets.tombstoneSprite != null && UiAssets.tombstoneSprite.actions.length > 0) {
            ActionSprite.drawFrame(g, UiAssets.tombstoneSprite, 0, UiAssets.tombstoneSprite.actions[0].length - 1, this.posX, this.posY);
        } else if (this.slotHandler instanceof SlotHandler) {
            ((SlotHandler) this.slotHandler).draw(g, this.posX, this.posY);
        } else if (this.profile != null) {
            Unit.drawIcon(g, this.profile.camp, this.profile.gender, this.profile.appearance, this.posX - 13, this.posY - 26);
        }
        // Resets the clip so that clipping done while drawing the figure cannot cut the bars.
        Painter.resetClip(g);
        // The bars sit 40 pixels above the position. Each is 18 by 2 inside a 20 by 4 black frame,
        // and the second bar is 4 pixels lower.
        int barX = this.posX - 9;
        int barY = this.posY - 40;
        g.setColor(0);
        g.fillRect(barX - 1, barY - 1, 20, 4);
        g.setColor(0xff3300);
        g.fillRect(barX, barY, this.barA, 2);
        if (this.kind == 0 || this.kind == 3) {
            g.setColor(0);
            g.fillRect(barX - 1, barY + 3, 20, 4);
            g.setColor(0x3399ff);
            g.fillRect(barX, barY + 4, this.barB, 2);
        }
        if (this.selected) {
            g.setColor(0xffff00);
            // A downward triangle drawn above the bars marks the selected unit.
            g.fillTriangle(this.posX - 5, barY - 10, this.posX + 5, barY - 10, this.posX, barY - 4);
        }
        if (this.shown && this.profile != null) {
            g.setColor(Unit.tierColor(this.profile.tier));
            // The name is drawn just above the bars, coloured by tier.
            g.drawString(this.profile.name, this.posX, barY - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
}

package unnamed;

import com.evrabex.GameLoop;

/**
 * A timed stat buff or debuff held in a combatant's StatusOverlay; the stat-side counterpart of
 * StatusEffect. A periodic buff hits its owner for its value once a second while it lasts.
 */
public final class StatBuff {
    public short id;
    public int value;
    public int remaining;
    public boolean periodic;
    public byte mode;
    public int linkedEffectId;
    public byte level;
    private GameScene owner;
    private GameScene source;
    private int tickTimer;

    private StatBuff() {
    }

    /**
     * Applies buff id to self for duration milliseconds; value is the buff's amount, base the
     * caster's stat it was taken from. A buff of the same id is replaced, so its time restarts.
     */
    public static void apply(GameScene self, GameScene target, short id, int duration, int value, int base, boolean periodic, byte mode, int linkedEffectId, byte level) {
        StatBuff buff = new StatBuff();
        buff.owner = self;
        // Null when the owner applied the buff alone; its hits then carry no source type.
        buff.source = target;
        buff.id = id;
        buff.remaining = duration;
        buff.value = value;
        buff.periodic = periodic;
        buff.mode = mode;
        buff.linkedEffectId = linkedEffectId;
        buff.level = level;
        // addBuff removes a buff of the same id first, so the new one starts with its full
        // duration.
        self.getEffects().addBuff(buff);
    }

    public static void apply(GameScene self, short id, int duration, int value, int base, boolean periodic, byte mode, int linkedEffectId, byte level) {
        apply(self, null, id, duration, value, base, periodic, mode, linkedEffectId, level);
    }

    /**
     * Counts the buff down by the frame time; a periodic buff deals its value to the owner each
     * full second. Returns true once the buff has run out.
     */
    public final boolean tick() {
        int step = (int) GameLoop.elapsed;
        if (this.periodic) {
            this.tickTimer += step;
            // Loops so a long frame still deals every hit due: a timer at 0 with 2500 ms elapsed
            // gives two hits and keeps 500.
            while (this.tickTimer >= 1000 && this.remaining > 0) {
                this.tickTimer -= 1000;
                AnimationEffect hit = new AnimationEffect(this.owner, (byte) 0, false, this.value);
                hit.setTargetType(this.owner.getType());
                if (this.source != null) {
                    hit.setSourceType(this.source.getType());
                }
                this.owner.getEffects().applyDamage(hit);
            }
        }
        // Counted down after the hits, so the tick that ends the buff still deals the hits due in
        // it.
        this.remaining -= step;
        return this.remaining <= 0;
    }
}

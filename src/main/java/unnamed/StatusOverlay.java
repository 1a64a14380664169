package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A combatant's buffs and popups: the timed stat buffs (StatBuff), the status icons and
 * animations (StatusEffect) and the hit and reward numbers (AnimationEffect) shown above it.
 * Buffs and statuses that were given a link id end together through that id; a buff's level is 0
 * for a buff and nonzero for a debuff.
 */
public final class StatusOverlay {
    private GameScene owner;
    private Vector popups = new Vector();
    private Vector buffs = new Vector();
    private Vector statuses = new Vector();
    private byte stack;

    public StatusOverlay(GameScene owner) {
        this.owner = owner;
    }

    /** Drops every status icon and the hit stack. */
    public final void reset() {
        this.statuses.removeAllElements();
        this.stack = 0;
    }

    public final void clearPopups() {
        this.popups.removeAllElements();
    }

    public final void clearBuffs() {
        this.buffs.removeAllElements();
    }

    /**
     * Dispels the friendly buffs (level 0) whose mode is at most the given strength, with their
     * status icons.
     */
    public final void clearBuffs(byte strength) {
        this.dispel(strength, false);
    }

    /** Dispels the debuffs (level not 0) whose mode is at most the given strength. */
    public final void clearDebuffs(byte strength) {
        this.dispel(strength, true);
    }

    private void dispel(byte strength, boolean hostile) {
        // Walks backwards so a removal does not shift an unchecked element into a slot already
        // passed.
        for (int i = this.buffs.size() - 1; i >= 0; --i) {
            StatBuff buff = (StatBuff) this.buffs.elementAt(i);
            // Buffs tell friend from foe by level, statuses by extraFlag; one whose mode or layer
            // is above the strength survives.
            if ((buff.level != 0) == hostile && buff.mode <= strength) {
                this.buffs.removeElementAt(i);
            }
        }
        for (int i = this.statuses.size() - 1; i >= 0; --i) {
            StatusEffect status = (StatusEffect) this.statuses.elementAt(i);
            if ((status.extraFlag != 0) == hostile && status.layer <= strength) {
                this.statuses.removeElementAt(i);
            }
        }
    }

    /** Advances the popups and drops the ones that have run their time. */
    public final void updatePopups() {
        // Also walks backwards for safe removal; update returns true once a popup has run its
        // time.
        for (int i = this.popups.size() - 1; i >= 0; --i) {
            if (((AnimationEffect) this.popups.elementAt(i)).update()) {
                this.popups.removeElementAt(i);
            }
        }
    }

    /** Counts every buff and status down by the frame time and removes the expired ones. */
    public final void updateBuffs() {
        for (int i = this.buffs.size() - 1; i >= 0; --i) {
            // A periodic buff may add popups to this overlay while it ticks.
            if (((StatBuff) this.buffs.elementAt(i)).tick()) {
                this.buffs.removeElementAt(i);
            }
        }
        for (int i = this.statuses.size() - 1; i >= 0; --i) {
            if (((StatusEffect) this.statuses.elementAt(i)).tick()) {
                this.statuses.removeElementAt(i);
            }
        }
    }

    public final int getPopupCount() {
        return this.popups.size();
    }

    public final int getBuffCount() {
        return this.statuses.size();
    }

    /** Draws the popups stacked upward from x, y, newest on top. */
    public final void drawPopups(Graphics g, int x, int y) {
        // Each later popup sits 12 pixels higher, so the first one added stays lowest.
        for (int i = 0; i < this.popups.size(); ++i) {
            ((AnimationEffect) this.popups.elementAt(i)).draw(g, x, y - i * 12);
        }
    }

    public final void drawBuffEffects(Graphics g, int x, int y) {
        for (int i = 0; i < this.statuses.size(); ++i) {
            ((StatusEffect) this.statuses.elementAt(i)).renderEffect(g, x, y);
        }
    }

    /** Draws the status icons in a row from x, framed green for buffs and red for debuffs. */
    public final void drawBuffIcons(Graphics g, int x, int y) {
        for (int i = 0; i < this.statuses.size(); ++i) {
            StatusEffect status = (StatusEffect) this.statuses.elementAt(i);
            // Icons are 12 pixels apart, so the third starts at x + 24.
            status.drawIcon(g, x + i * 12, y, status.extraFlag == 0 ? 0x00ff00 : 0xff0000);
        }
    }

    public final StatBuff getBuff(int id) {
        for (int i = 0; i < this.buffs.size(); ++i) {
            StatBuff buff = (StatBuff) this.buffs.elementAt(i);
            // The first match is returned, and addBuff keeps at most one buff per id.
            if (buff.id == id) {
                return buff;
            }
        }
        return null;
    }

    /** True while a buff linked to the given id is running. */
    public final boolean hasEffect(int linkedId) {
        for (int i = 0; i < this.buffs.size(); ++i) {
            if (((StatBuff) this.buffs.elementAt(i)).linkedEffectId == linkedId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Ends the state whose buffs are linked to the given id: its buffs are removed. The status
     * icon of that state is ended by setLevel.
     */
    public final void removeEffect(short linkedId) {
        for (int i = this.buffs.size() - 1; i >= 0; --i) {
            // Every linked buff is removed, not only the first; the statuses are left to setLevel.
            if (((StatBuff) this.buffs.elementAt(i)).linkedEffectId == linkedId) {
                this.buffs.removeElementAt(i);
            }
        }
    }

    /** Ends the status icon and animation of the given template. */
    public final void setLevel(byte template) {
        for (int i = this.statuses.size() - 1; i >= 0; --i) {
            if (((StatusEffect) this.statuses.elementAt(i)).templateId == template) {
                this.statuses.removeElementAt(i);
            }
        }
    }

    /** Applies the hit, heal or reward to the owner and shows it. */
    public final void applyDamage(AnimationEffect effect) {
        // The owner is changed before the effect is queued, so its popup shows a value already
        // applied.
        effect.apply();
        this.popups.addElement(effect);
    }

    final void addBuff(StatBuff buff) {
        StatBuff old = this.getBuff(buff.id);
        if (old != null) {
            // The new buff is appended, so replacing one also moves it behind the others.
            this.buffs.removeElement(old);
        }
        this.buffs.addElement(buff);
    }

    /**
     * Adds a status; one already running with the same template only has its time renewed, and
     * false is returned so no second start animation is shown.
     */
    public final boolean add(StatusEffect status) {
        for (int i = 0; i < this.statuses.size(); ++i) {
            StatusEffect running = (StatusEffect) this.statuses.elementAt(i);
            if (running.templateId == status.templateId) {
                // Only the time is taken from the new status; everything else on the running one
                // stays.
                running.cooldown = status.cooldown;
                return false;
            }
        }
        this.statuses.addElement(status);
        return true;
    }

    public final void addStack(byte count) {
        this.stack += count;
    }

    public final void setStack(byte count) {
        this.stack = count;
    }

    /** A landed hit spends one stacked charge. */
    public final void endTurn() {
        // Never drops below 0, so a hit with no charges left changes nothing.
        if (this.stack > 0) {
            --this.stack;
        }
    }
}

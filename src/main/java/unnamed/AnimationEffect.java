package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * One hit, heal or reward on a combatant: applied to the owner when it is queued on the owner's
 * StatusOverlay, then shown there as a number or status icon that rises and fades out.
 * Kind 0 is HP, 1 MP, 2 exp or money, 3 and up the status animation of template kind - 3.
 */
public final class AnimationEffect {
    /** Frames a popup stays on screen. */
    static final int LIFETIME = 16;

    private GameScene owner;
    private byte kind;
    private boolean critical;
    private int amount;
    /** 0 landed, 1 missed, 2 blocked. */
    public byte outcome;
    private byte targetType;
    private byte sourceType;
    private int age;

    public AnimationEffect(GameScene target) {
        this.owner = target;
    }

    public AnimationEffect(GameScene target, byte kind, boolean critical, int amount) {
        this.owner = target;
        this.kind = kind;
        this.critical = critical;
        this.amount = amount;
    }

    public final void setKind(byte kind) {
        this.kind = kind;
    }

    public final void setAmount(int amount) {
        this.amount = amount;
    }

    public final void addDamage(int amount) {
        this.amount += amount;
    }

    public final int getDamage() {
        return this.amount;
    }

    public final void setCritical(boolean critical) {
        this.critical = critical;
    }

    public final void setTargetType(byte type) {
        this.targetType = type;
    }

    public final void setSourceType(byte type) {
        this.sourceType = type;
    }

    /**
     * Takes a landed HP or MP amount off the owner, floored at 0, and keeps the owner's stat table
     * in step. Misses, rewards and status animations change nothing.
     */
    final void apply() {
        // Only landed effects change the owner; misses and blocks are shown but take nothing.
        if (this.outcome != 0 || this.owner == null) {
            return;
        }
        if (this.kind == 0) {
            int hp = this.owner.getCurrentHp() - this.amount;
            // Floored at 0 so the owner's HP never goes negative.
            if (hp < 0) {
                hp = 0;
            }
            this.owner.setCurrentHp(hp);
            // The stat table is updated too, when there is one, so both report the same HP.
            if (this.owner.getStats() != null) {
                this.owner.getStats().setHp(hp);
            }
        } else if (this.kind == 1) {
            int mp = this.owner.getCurrentMp() - this.amount;
            if (mp < 0) {
                mp = 0;
            }
            this.owner.setCurrentMp(mp);
            if (this.owner.getStats() != null) {
                this.owner.getStats().setMp(mp);
            }
        }
    }

    /**
     * Advances the popup one frame; returns true once it has run its time.
     */
    final boolean update() {
        // Returns true on the 16th call.
        return ++this.age >= LIFETIME;
    }

    /**
     * Draws the popup centred on x, rising 2 pixels a frame from y.
     */
    final void draw(Graphics g, int x, int y) {
        // Resets the clip so an earlier clip cannot cut the popup.
        Painter.resetClip(g);
        // After 10 frames the popup is 20 pixels above y.
        int top = y - this.age * 2;
        if (this.kind >= 3) {
            int template = this.kind - 3;
            // Template 0 draws nothing. Template t uses icons[t - 1], so kind 5 shows icons[1].
            if (ImageTable.icons != null && template > 0 && template <= ImageTable.icons.length && ImageTable.icons[template - 1] != null) {
                g.drawImage(ImageTable.icons[template - 1], x, top, Graphics.BOTTOM | Graphics.HCENTER);
            }
            return;
        }
        String text;
        int color;
        // Miss and block text replace the amount for any kind below 3.
        if (this.outcome == 1) {
            text = "闪避";
            color = 0xffffff;
        } else if (this.outcome == 2) {
            text = "格挡";
            color = 0xffffff;
        } else if (this.kind == 2) {
            text = "+" + this.amount;
            color = 0xffff00;
        } else {
            text = "-" + this.amount;
            // MP is drawn in blue, and a critical HP hit is drawn in a different colour from a
            // normal one.
            color = this.kind == 1 ? 0x3399ff : (this.critical ? 0xffcc00 : 0xff3300);
        }
        // Critical popups are drawn large and bold.
        g.setFont(Font.getFont(Font.FACE_SYSTEM, this.critical ? Font.STYLE_BOLD : Font.STYLE_PLAIN, this.critical ? Font.SIZE_LARGE : Font.SIZE_SMALL));
        // A black copy one pixel down and right is drawn first as a shadow under the coloured
        // text.
        g.setColor(0);
        g.drawString(text, x + 1, top + 1, Graphics.BOTTOM | Graphics.HCENTER);
        g.setColor(color);
        g.drawString(text, x, top, Graphics.BOTTOM | Graphics.HCENTER);
    }
}

package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A looping effect animation (a status effect over a combatant, a hit effect over a battle unit)
 * played from an animation track and its image: it runs only while enabled and is ready once
 * both resources have loaded.
 */
public final class EffectPlayer {
    private CharacterPreview figure;
    private ProgressTrack anim;
    private TextLabel image;
    private boolean enabled;

    private EffectPlayer() {
    }

    public static EffectPlayer create(ProgressTrack anim, TextLabel image) {
        EffectPlayer player = new EffectPlayer();
        player.anim = anim;
        player.image = image;
        // The preview plays the same track and image that isReady checks.
        player.figure = new CharacterPreview(anim, image);
        return player;
    }

    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public final boolean isReady() {
        // A disabled player is never ready, whatever its resources.
        return this.enabled && this.anim.isReady() && this.image.isReady();
    }

    /** Steps the animation one frame while it plays. */
    public final void advance() {
        if (this.enabled) {
            this.figure.nextFrame();
        }
    }

    public final void draw(Graphics g, int x, int y) {
        // This draws even when the player is disabled; the frame then stays where advance left it.
        this.figure.draw(g, x, y);
    }
}

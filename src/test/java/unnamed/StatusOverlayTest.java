/*
 * Exercises a scene's buff and damage handling with GameLoop.elapsed set by hand, so each
 * updateBuffs call advances a known number of milliseconds and HP and buff values can be checked
 * step by step.
 */
package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

import com.evrabex.GameLoop;

public class StatusOverlayTest {

    @BeforeClass
    public static void fixedFonts() {
        TestDevice.install();
    }

    /**
     * A GameScene whose hooks do nothing, given a StatusOverlay and its starting HP, so only the
     * effects code acts on it.
     */
    private static GameScene fighter(int hp) {
        GameScene scene = new GameScene() {
            public void handleAction(int code) {
            }

            public void update() {
            }

            public void draw(Graphics g) {
            }

            public void drawShadow(Graphics g) {
            }

            public void drawOverlay(Graphics g) {
            }

            public void release() {
            }
        };
        scene.overlay = new StatusOverlay(scene);
        scene.setCurrentHp(hp);
        return scene;
    }

    @Test
    public void buffExpiresWhenItsTimeRunsOut() {
        GameScene scene = fighter(100);
        StatBuff.apply(scene, (short) 518, 1000, 30, 0, false, (byte) 0, 0, (byte) 0);
        // After 600 ms of the 1000 the buff still holds 30; the second update brings the total to
        // 1200 and removes it.
        GameLoop.elapsed = 600;
        scene.getEffects().updateBuffs();
        assertEquals(30, scene.getEffects().getBuff(518).value);
        scene.getEffects().updateBuffs();
        assertNull(scene.getEffects().getBuff(518));
    }

    @Test
    public void periodicBuffHitsOncePerSecondAndLinkedStateEnds() {
        GameScene scene = fighter(100);
        // poison: 7 a second for 3 s, linked to state 2308
        StatBuff.apply(scene, null, (short) 524, 3000, 7, 0, true, (byte) 0, 2308, (byte) 1);
        GameLoop.elapsed = 500;
        scene.getEffects().updateBuffs();
        assertEquals(100, scene.getCurrentHp());
        // 500 ms then 1000 ms more makes 1500 ms, one full second, so one tick of 7 takes HP from
        // 100 to 93.
        GameLoop.elapsed = 1000;
        scene.getEffects().updateBuffs();
        assertEquals(93, scene.getCurrentHp());
        assertTrue(scene.getEffects().hasEffect(2308));
        scene.getEffects().removeEffect((short) 2308);
        assertFalse(scene.getEffects().hasEffect(2308));
        // With the linked state removed, a further update takes no more HP.
        scene.getEffects().updateBuffs();
        assertEquals(93, scene.getCurrentHp());
    }

    @Test
    public void landedHitTakesHpMissTakesNothing() {
        GameScene scene = fighter(50);
        AnimationEffect miss = new AnimationEffect(scene, (byte) 0, false, 20);
        miss.outcome = 1;
        scene.getEffects().applyDamage(miss);
        assertEquals(50, scene.getCurrentHp());
        // The 80-point hit against 50 HP leaves 0, and the miss and the hit together leave 2
        // popups.
        scene.getEffects().applyDamage(new AnimationEffect(scene, (byte) 0, true, 80));
        assertEquals(0, scene.getCurrentHp());
        assertEquals(2, scene.getEffects().getPopupCount());
    }
}

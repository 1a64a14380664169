package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class CombatFormulaTest {

    @BeforeClass
    public static void fixedFonts() {
        TestDevice.install();
    }

    @Test
    public void hitNeverLandsWithoutAttackOrLevels() {
        // rollChance is random, so it is tried 200 times; a chance that could come up true would
        // likely show.
        for (int i = 0; i < 200; ++i) {
            // no attack rating against any evasion
            assertFalse(CombatFormula.rollChance(0, 40, 10, 10));
            // both sums zero: refused rather than divided by zero
            assertFalse(CombatFormula.rollChance(0, 0, 10, 10));
            assertFalse(CombatFormula.rollChance(50, 50, 0, 0));
        }
    }

    @Test
    public void damageIsScaledByPercentages() {
        // 200 with 10% skill and 5% equipment bonus
        assertEquals(230, CombatFormula.increaseByPercent(200, 10, 5));
        // 25% resistance
        assertEquals(150, CombatFormula.reduceByPercent(200, 25));
        // only the added part of a 25% boost
        assertEquals(20, CombatFormula.percentDelta(80, 25));
        assertEquals(20, CombatFormula.scaleValue(5, 400));
    }
}

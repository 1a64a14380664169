/*
 * Checks money text: 12345 = 1 × 10000 + 23 × 100 + 45 gives gold, silver and copper, a zero
 * silver is left out, and formatCoin with currency 0 matches formatMoney.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class MoneyRendererTest {

    @Test
    public void coinsAreWrittenAsGoldSilverCopper() {
        assertEquals("1\u91d123\u94f645\u94dc", MoneyRenderer.formatMoney(12345));
        assertEquals("1\u91d15\u94dc", MoneyRenderer.formatMoney(10005));
        assertEquals("0\u94dc", MoneyRenderer.formatMoney(0));
    }

    @Test
    public void otherCurrenciesCarryTheirName() {
        assertEquals("7\u91d1\u5238", MoneyRenderer.formatCoin(1, 7));
        assertEquals(MoneyRenderer.formatMoney(250), MoneyRenderer.formatCoin(0, 250));
    }
}

/*
 * Checks that a unit given status 64 and two queued entries (5 and 9) plays them one per
 * ENTRY_FRAMES ticks, keeping flag 32 and the status until both are done.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class BattleUnit2Test {

    @Test
    public void queuedEntriesPlayOutBeforeTheHoldIsReleased() {
        BattleUnit2 unit = new BattleUnit2();
        unit.status = 64;
        unit.equipped.add(Byte.valueOf((byte) 5));
        unit.equipped.add(Byte.valueOf((byte) 9));
        for (int i = 0; i < BattleUnit2.ENTRY_FRAMES; ++i) {
            unit.tick();
        }
        // the first entry is done, the second is next and the unit still holds the turn
        assertEquals(1, unit.equipped.size());
        assertEquals(9, ((Byte) unit.equipped.get(0)).byteValue());
        assertTrue((unit.flags & 32) != 0);
        assertEquals(64, unit.status);
        // This loop gives ENTRY_FRAMES + 1 ticks, one more than the first loop, before expecting
        // the queue, flag 32 and the status all cleared.
        for (int i = 0; i <= BattleUnit2.ENTRY_FRAMES; ++i) {
            unit.tick();
        }
        assertEquals(0, unit.equipped.size());
        assertEquals(0, unit.flags & 32);
        assertEquals(0, unit.status);
    }
}

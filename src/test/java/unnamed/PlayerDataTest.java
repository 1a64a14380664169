/*
 * Saves the PlayerData singleton's settings to the record store, overwrites them in memory, then
 * checks that load brings the saved values back. The class setup gives the emulator an in-memory
 * record store manager, so save and load work without a running MIDlet or persistent storage.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;

public class PlayerDataTest {

    @BeforeClass
    public static void recordStoreInMemory() {
        // Outside a running MIDlet the emulator's RMS needs an emulator with a store manager.
        new Common(null).setRecordStoreManager(new MemoryRecordStoreManager());
    }

    @Test
    public void savedSettingsAreReadBack() {
        PlayerData data = PlayerData.getInstance();
        data.setAccount("abc123");
        data.setPassword("pw");
        data.setServerSlot(7);
        data.setRoleId(4001);
        data.setNetMode((byte) 1);
        data.setHp((byte) 60);
        data.setPointsB(90);
        data.setFlags((byte) 0x0c);
        // version is a public field, yet it is saved and restored along with the setter-backed
        // values.
        data.version = 12;
        data.save();

        // The values change after save, so the asserts after load can only pass if load overwrote
        // them from the store.
        data.setAccount("other");
        data.setServerSlot(8);
        data.setRoleId(5);
        data.setHp((byte) 10);
        data.version = 0;
        // getSavedAccount still returns the stored account, not the in-memory "other".
        assertEquals("abc123", data.getSavedAccount());
        data.load();

        assertEquals("abc123", data.getAccount());
        assertEquals("pw", data.getPassword());
        assertEquals(7, data.getServerSlot());
        assertEquals(4001, data.getRoleId());
        assertEquals(1, data.getNetMode());
        assertEquals(60, data.getHp());
        assertEquals(90, data.getPointsB());
        assertEquals(0x0c, data.getFlags());
        assertEquals(12, data.version);
        assertTrue(data.isMatched());
        data.selectRole(8);
        assertFalse(data.isBound());
    }
}

/*
 * Checks GameConfig's server list and the half sizes and clip rectangle that setting the screen
 * size derives.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ConfigTest {

    @Test
    public void serverListHasOneLocalAddressPerNetMode() {
        String[] servers = GameConfig.loadIpConfig();
        assertEquals(2, servers.length);
        assertEquals("127.0.0.1:9000", servers[0]);
        assertEquals("127.0.0.1:9000", servers[1]);
    }

    @Test
    public void screenSizeSetsHalvesAndClip() {
        GameConfig.setScreenSize((short) 176, (short) 208);
        assertEquals(88, GameConfig.halfWidth);
        assertEquals(104, GameConfig.halfHeight);
        // At 176 by 208, a box at 170,200 overlaps the screen; one starting at x 176 lies past its
        // right edge.
        assertTrue(GameConfig.clipRect.intersects(170, 200, 26, 27));
        assertFalse(GameConfig.clipRect.intersects(176, 0, 26, 27));
        GameConfig.setScreenSize((short) 240, (short) 320);
    }
}

/*
 * Tests Channel with the fixed fonts of the test device: a full channel removes the row at its
 * offset rather than the oldest, and key 3 moves the selection from index 0 to 1 and no further.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.BeforeClass;
import org.junit.Test;

public class ChannelTest {

    @BeforeClass
    public static void fixedFonts() {
        TestDevice.install();
    }

    private static ChatItem row(String text) {
        return new ChatItem((byte) 1, -1, "", text, "", 200, 0xffffff);
    }

    @Test
    public void fullChannelDropsTheRowAtTheOffset() {
        Channel channel = new Channel((byte) 3, 10);
        ChatItem pinned = row("pinned");
        ChatItem second = row("b");
        channel.add(pinned);
        channel.add(second);
        channel.add(row("c"));
        // The channel holds three rows, so with offset 1 the fourth add removes "b" at index 1,
        // leaving "pinned" at 0 and "d" at 2.
        channel.setOffset(1);
        ChatItem newest = row("d");
        channel.add(newest);
        assertEquals(3, channel.size());
        assertSame(pinned, channel.getItem(0));
        assertSame(newest, channel.getItem(2));
    }

    @Test
    public void upFromTheNewestRowIsTheEnd() {
        Channel channel = new Channel((byte) 30, 10);
        channel.add(row("a"));
        channel.add(row("b"));
        channel.setSelectedIndex((byte) 0);
        channel.handleKey(3);
        assertEquals(1, channel.getSelectedIndex());
        assertEquals(true, channel.isAtEnd());
        // With only two rows, a second key 3 leaves the selection on the last one.
        channel.handleKey(3);
        assertEquals(1, channel.getSelectedIndex());
    }
}

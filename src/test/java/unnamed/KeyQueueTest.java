/*
 * Exercises the static key queue the game loop reads: enqueue adds a press as the newest node,
 * linked back to the press before it. Its flags carry a press from released to handled.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class KeyQueueTest {

    @Test
    public void newestPressIsCurrentAndReleaseMarksIt() {
        TimedEventQueue.enqueue(0, 52);
        TimedEventQueue.enqueue(5, 53);
        TimedNode current = TimedEventQueue.getCurrent();
        assertEquals(5, current.x);
        assertEquals(53, TimedEventQueue.getCurrentY());
        // a double press reads the press before
        assertEquals(52, current.previous.y);
        assertFalse(current.linked);
        // getLast and getCurrent give the same node here, so marking the last press released shows
        // through current.
        TimedEventQueue.getLast().linked = true;
        assertTrue(current.linked);
    }

    @Test
    public void finishedKeyIsSwallowedAndOlderPressesDropped() {
        TimedEventQueue.enqueue(6, 49);
        TimedEventQueue.enqueue(8, 51);
        TimedEventQueue.enqueue(9, 57);
        TimedEventQueue.finishLast();
        TimedNode current = TimedEventQueue.getCurrent();
        assertTrue(current.ready && current.expired);
        // Only the press just before the current one stays; older presses, including any an
        // earlier test left in the static queue, are dropped.
        TimedEventQueue.removeFinished();
        assertEquals(51, current.previous.y);
        assertNull(current.previous.previous);
    }
}

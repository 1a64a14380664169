/*
 * Tests the shared ChatQueue with Job tasks that log their name on every update: jobs run by
 * order, then by arrival, finished jobs leave the queue, and removeCategory drops only one
 * category. Each test clears the singleton first, so jobs left by another test cannot run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ChatQueueTest {

    /** Logs its name on each step and is done after the given number of steps. */
    private static final class Job implements Task {
        private final StringBuffer log;
        private final String name;
        private final byte order;
        private final byte category;
        /**
         * isDone is true once this reaches zero or below, so a job built with 0 steps counts as
         * done before any update.
         */
        private int stepsLeft;

        Job(StringBuffer log, String name, int order, int category, int steps) {
            this.log = log;
            this.name = name;
            this.order = (byte) order;
            this.category = (byte) category;
            this.stepsLeft = steps;
        }

        public void update() {
            log.append(name);
            stepsLeft--;
        }

        public boolean isDone() {
            return stepsLeft <= 0;
        }

        public byte getCategory() {
            return category;
        }

        public byte getOrder() {
            return order;
        }
    }

    @Test
    public void runsByOrderThenArrivalAndDropsFinishedJobs() {
        ChatQueue queue = ChatQueue.getInstance();
        queue.clear();
        StringBuffer log = new StringBuffer();
        queue.enqueue(new Job(log, "a", 1, 1, 1));
        queue.enqueue(new Job(log, "b", 0, 1, 2));
        queue.enqueue(new Job(log, "c", 1, 1, 2));
        queue.enqueue(new Job(log, "d", 0, 1, 1));
        // Update one steps every job, order 0 first: "bdac"; a and d are then done and dropped.
        // Update two steps b and c: "bc"; both finish. Update three finds an empty queue and adds
        // nothing.
        queue.update();
        queue.update();
        queue.update();
        assertEquals("bdacbc", log.toString());
    }

    @Test
    public void removeCategoryDropsOnlyThatCategory() {
        ChatQueue queue = ChatQueue.getInstance();
        queue.clear();
        StringBuffer log = new StringBuffer();
        queue.enqueue(new Job(log, "x", 0, 0, 5));
        queue.enqueue(new Job(log, "y", 0, 1, 5));
        queue.removeCategory((byte) 0);
        queue.update();
        assertEquals("y", log.toString());
    }
}

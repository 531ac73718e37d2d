/*
 * Checks that SimpleQueue hands out elements oldest first and that getAll drains it.
 */
package org.fe57.atomtag.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import org.junit.Test;

/** The service's operation queue: head first, and a completion that finds it empty gets null. */
public class SimpleQueueTest {
    @Test
    public void headFirstNullWhenEmptyAndGetAllEmptiesIt() {
        SimpleQueue<String> queue = new SimpleQueue<String>();
        assertNull(queue.get());
        queue.put("config");
        queue.put("threshold1");
        queue.put("threshold2");
        // peek returns the head without removing it, so the following get still yields "config".
        assertEquals("config", queue.peek());
        assertEquals("config", queue.get());
        // After one get, getAll holds only the two later puts, still in insertion order.
        assertEquals(Arrays.asList("threshold1", "threshold2"), queue.getAll());
        assertTrue(queue.isEmpty());
        assertNull(queue.peek());
    }
}

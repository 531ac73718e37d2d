package org.fe57.atomtag.util;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * FIFO queue shared by the GATT callbacks and the UI thread, so every method is synchronized.
 * The head is the operation in flight.
 */
public class SimpleQueue<T> {
    private final LinkedList<T> items = new LinkedList<T>();

    public synchronized void put(T item) {
        items.addLast(item);
    }

    /**
     * Removes and returns the head; null when empty, since a completion can arrive before its
     * operation was queued.
     */
    public synchronized T get() {
        return items.pollFirst();
    }

    public synchronized T peek() {
        return items.peekFirst();
    }

    public synchronized boolean isEmpty() {
        return items.isEmpty();
    }

    public synchronized int size() {
        return items.size();
    }

    /**
     * Empties the queue and returns what it held, head first.
     */
    public synchronized List<T> getAll() {
        List<T> all = new ArrayList<T>(items);
        items.clear();
        return all;
    }
}

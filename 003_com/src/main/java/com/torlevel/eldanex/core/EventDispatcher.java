/*
 * Low-priority thread that hands event values to the listeners registered under their key.
 * dispatch runs listeners on the caller's thread. postEvent and postDelayed put entries in a
 * DelayQueue, and run drains it, dispatching each entry on this thread once its delay has passed.
 */
package com.torlevel.eldanex.core;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class EventDispatcher extends Thread {
    private AtomicBoolean running;

    private DelayQueue queue;

    public final long timeoutMillis;

    private final Map listeners;

    public EventDispatcher() {
        super();
        this.running = new AtomicBoolean(true);
        this.queue = new DelayQueue();
        this.timeoutMillis = 5000L;
        this.listeners = new HashMap();
        this.setPriority(MIN_PRIORITY);
    }

    /**
     * Each key's listeners sit in a HashSet made on first use, so a listener added twice is kept
     * once.
     */
    public void addListener(Object key, PairHandler listener) {
        Set ts;
        if ((ts = (Set)this.listeners.get(key)) == null) {
            ts = new HashSet();
            this.listeners.put(key, ts);
        }

        ts.add(listener);
    }

    public void removeListener(Object key, PairHandler listener) {
        try {
            ((Set)this.listeners.get(key)).remove(listener);
        } catch (Exception suppress) {}
    }

    public void postEvent(Object key, Object value) {
        // Only keys that have a listener set, even an emptied one, are queued.
        if (this.listeners.containsKey(key)) {
            try {
                // Replaces a pending event with the same key
                DelayedEvent event = new DelayedEvent(this, key, value);
                // Entries match by key and class, so a pending entry for the same key is dropped
                // and the 5 s wait restarts. Posts at 0 s and 3 s give one delivery near 8 s,
                // carrying the later value.
                this.queue.remove(event);
                this.queue.add(event);
            } catch (Throwable suppress) {
            }
        }

    }

    public void postDelayed(Object key, Object value, long delay) {
        try {
            DedupEvent event = new DedupEvent(this, key, value, 0L);
            // contains matches on key and value, so an identical pair that is already waiting is
            // queued only once; no listener check is made here.
            if (!this.queue.contains(event)) {
                this.queue.add(event);
            }
        } catch (Throwable suppress) {
        }

    }

    public void dispatch(Object key, Object value) {
        DelayedEvent event = new DelayedEvent(this, key, value);
        Set subscribers;
        if ((subscribers = (Set)this.listeners.get(event.key)) != null) {
            Iterator it = subscribers.iterator();

            while(it.hasNext()) {
                PairHandler listener = (PairHandler)it.next();

                try {
                    listener.handle(event.key, event.value);
                } catch (Exception e) {
                    // Listener failed to handle event — other listeners should still get it
                }
            }
        }

    }

    public final void run() {
        while (running.get()) {
            try {
                // take blocks until the earliest entry is due; an interrupt stops the loop for
                // good.
                DelayedEvent event = (DelayedEvent)queue.take();
                this.dispatch(event.key, event.value);
            } catch (InterruptedException e) {
                running.set(false);
                break;
            } catch (Throwable suppress) {
                // Don't crash the dispatch loop
            }
        }
    }
}

/*
 * Queue entry pairing an event key with its value, due 5000 ms after it is built. Hash and
 * equality use only the key, so a DelayQueue treats pending entries with the same key and class as
 * one.
 */
package com.torlevel.eldanex.core;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

class DelayedEvent implements Delayed {
    Object key;
    Object value;
    long expiryMillis;

    public DelayedEvent(EventDispatcher dispatcher, Object key, Object value) {
        this.key = key;
        this.value = value;
        this.expiryMillis = System.currentTimeMillis() + 5000L;
    }

    public int hashCode() {
        return this.key.hashCode();
    }

    /**
     * Keys compare by reference, and a DedupEvent never equals a plain DelayedEvent because the
     * classes differ.
     */
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        } else if (this.getClass() != obj.getClass()) {
            return false;
        } else {
            DelayedEvent e;
            return (e = (DelayedEvent)obj).key == this.key;
        }
    }

    public long getDelay(TimeUnit timeUnit) {
        return timeUnit.convert(this.expiryMillis - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    public String toString() {
        return this.value.toString();
    }

    /**
     * Assumes the other entry is a DelayedEvent; the earlier expiry sorts first.
     */
    public int compareTo(Delayed delayed) {
        if (this.expiryMillis < ((DelayedEvent)delayed).expiryMillis) {
            return -1;
        } else {
            return this.expiryMillis > ((DelayedEvent)delayed).expiryMillis ? 1 : 0;
        }
    }
}

package com.torlevel.eldanex.core;

/**
 * Event with its own delay instead of the fixed 5 s. Hash follows the value; equal events share the key and an equal value.
 */
final class DedupEvent extends DelayedEvent {
    public DedupEvent(EventDispatcher dispatcher, Object key, Object value, long delay) {
        super(dispatcher, key, value);
        this.expiryMillis = System.currentTimeMillis() + delay;
    }

    public final int hashCode() {
        return this.value.hashCode();
    }

    public final boolean equals(Object obj) {
        return obj instanceof DedupEvent && this.key == ((DedupEvent) obj).key && this.value.equals(((DedupEvent) obj).value);
    }
}

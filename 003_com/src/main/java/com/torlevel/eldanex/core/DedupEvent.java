package com.torlevel.eldanex.core;

/**
 * Event with its own delay instead of the fixed 5 s. Hash and equality follow the value.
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
        return this.value.equals(obj);
    }
}

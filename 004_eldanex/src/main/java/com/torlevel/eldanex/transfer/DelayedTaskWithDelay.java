/*
 * Queue entry whose due time is the caller's delay instead of five seconds, written over the base
 * due time after the super constructor runs; it equals only other instances of this class with an
 * equal payload.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

final class DelayedTaskWithDelay extends DelayedTask {

	public DelayedTaskWithDelay(final TaskScheduler scheduler, EventType target, final EventListener listener, 
			Object payload,final long customDelayMs) {
		super(scheduler,target,listener,payload);
		this.expiresAt = System.currentTimeMillis() + customDelayMs;
	}
	
	@Override
	public final int hashCode() {
		return payload.hashCode();
	}

	
	@Override
	public final boolean equals(final Object that) {
		return that instanceof DelayedTaskWithDelay && payload.equals(((DelayedTaskWithDelay) that).payload);
	}
}

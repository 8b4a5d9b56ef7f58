/*
 * Queue entry for a DelayQueue that comes due five seconds after it is built, is ordered by that
 * due time, and carries the listener, event type and payload to deliver. Two entries are equal
 * when their targets are the same object, so a scheduler can find and replace a pending entry for
 * one event type.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

class DelayedTask implements Delayed {
	long expiresAt;
	EventListener listener;
	EventType target;
	Object payload;

	public DelayedTask(final TaskScheduler scheduler, EventType target, 
			final EventListener listener, Object payload) {
		this.target = target;
		this.payload = payload;
		this.listener = listener;
		this.expiresAt = System.currentTimeMillis() + 5000L;
	}
	
	@Override
	public int hashCode() {
		return this.target.hashCode();
	}

	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DelayedTask other = (DelayedTask) obj;
		if(other.target==this.target)
			return true;
		else
			return false;
	}


	@Override
	public long getDelay(TimeUnit unit) {
		// The value stays positive while the due time lies ahead and becomes zero or negative once
		// it has passed, and the queue releases the entry only then; due at 10000 ms with now at
		// 8500 ms gives 1500 ms.
		return unit.convert(this.expiresAt - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
	}
	
	@Override
	public String toString() {
		return this.payload.toString();
	}
	
	@Override
	public int compareTo(Delayed other) {
		DelayedTask that = (DelayedTask) other;
		
		int result;
		if (this.expiresAt < that.expiresAt) {
			result = -1;
		} else if (this.expiresAt > that.expiresAt) {
			result = 1;
		} else {
			result = 0;
		}

		return result;
	}
}

/*
 * Bounded FIFO whose enqueue never blocks: when the queue is full, the oldest item is dropped to
 * make room.
 */
package com.torlevel.eldanex.core;

import java.util.concurrent.LinkedBlockingQueue;

final class MessageQueue
{
	private String name;
	
	LinkedBlockingQueue queue;
	
	MessageQueue(Connection2 conn, String name, int capacity) {
		this.name = name;
		
		queue = new LinkedBlockingQueue(capacity);
	}
	
	public final void enqueue(Object item) {
		// An unnamed queue silently drops every item.
		if (name == null) {
            return;
        }
		try {
			queue.add(item);
			return;
		}
		catch (IllegalStateException e) {
		    
		}
		
		// queue is full: drop the oldest item
		try {
			// If removing the head or re-adding throws, the whole queue is cleared and the new
			// item is lost.
			queue.remove();
			queue.add(item);
		}
		catch (Exception e1) {
			queue.clear();
		}
	}
}

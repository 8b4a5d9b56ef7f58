/*
 * Low-priority thread that runs listener callbacks once their DelayedTask comes due, one at a time
 * and in due order. A Throwable from a callback is printed and the loop goes on, while an
 * interrupt, such as the one shutdown sends, ends it.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskScheduler extends Thread {
	private AtomicBoolean running = new AtomicBoolean(true);
	private DelayQueue queue = new DelayQueue();
	public final long delayMillis;
	
	public TaskScheduler(){
		this.delayMillis = 5*1000;
		setPriority(Thread.MIN_PRIORITY);
	}
	
	public final void submit(EventType target, EventListener listener, Object payload) {
		DelayedTask task = new DelayedTask(this,target,listener,payload);
		// Removing an equal entry first means repeated submits for the same event type keep only
		// the newest payload, and each one pushes the five-second due time back.
		this.queue.remove(task);
		this.queue.add(task);
	}


	public final void submitDelayed(EventType target, EventListener listener, Object payload, long delayMs) {
		DelayedTaskWithDelay task = new DelayedTaskWithDelay(this,target,listener,payload,delayMs);
		this.queue.add(task);
	}

	public final void run() {
		while (this.running.get()) {
			try{
				DelayedTask value;
				value = (DelayedTask) queue.take();
				value.listener.onEvent(value.target,value.payload);
			} catch (InterruptedException ie) {
				running.set(false);
				return;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	public final synchronized void shutdown() {
		try{
			this.running.set(false);
			queue.clear();
			interrupt();
		}catch (Exception e){
		}
	}
}

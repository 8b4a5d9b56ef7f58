package com.jallevel.common.util;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A thread that takes and discards expired elements of its delay queue until shut down. It runs
 * no tasks, and nothing outside this class can add to the queue.
 */
public final class DelayedTaskRunner extends Thread {

  private final AtomicBoolean running = new AtomicBoolean(true);

  private final DelayQueue queue = new DelayQueue();

  private long delayMillis = 10000L;

  public DelayedTaskRunner(long delayInMillis) {
    // Minimum priority lets the draining loop yield to other threads.
    setPriority(Thread.MIN_PRIORITY);
  }

  @Override
  public final void run() {
    // Takes and discards expired elements until stopped. An interrupt ends the loop, and other
    // errors are ignored.
    while (running.get()) {
      try {
        queue.take();
      } catch (InterruptedException e) {
        running.set(false);
        return;
      } catch (Throwable th) {
      }
    }
  }

  /**
   * Shuts down the scheduler and flushes all tasks.
   */
  public final synchronized void shutdown() {
    try {
      running.set(false);
      queue.clear();
      // interrupt() wakes a thread blocked in take(). Clearing the flag alone would leave it
      // waiting.
      interrupt();
    } catch (Exception e) {
    }
  }
}

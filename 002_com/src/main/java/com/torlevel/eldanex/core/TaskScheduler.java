package com.torlevel.eldanex.core;

import java.util.concurrent.DelayQueue;
import java.util.concurrent.atomic.AtomicBoolean;

public final class TaskScheduler extends Thread
{
    public final long delay = 5000L;
    private AtomicBoolean running = new AtomicBoolean(true);
    private DelayQueue<DelayedTask> queue = new DelayQueue<DelayedTask>();
    
    public TaskScheduler()
    {
        this.setPriority(MIN_PRIORITY);
    }
    
    public final void schedule(EventType name, Callback listener, Object payload)
    {
        DelayedTask dt = new DelayedTask(this, name, listener, payload);

        this.queue.remove(dt);
        this.queue.add(dt);
    }
    
    public final void scheduleDelayed(EventType name, Callback listener, Object payload, long timeout)
    {
        DelayedTask dt = new TimedTask(this, name, listener, payload, timeout);
        this.queue.add(dt);
    }
    
    @Override
    public final void run()
    {
        while (this.running.get())
        {
            try
            {
                DelayedTask dt = this.queue.take();
                dt.listener.accept(dt.type, dt.payload);
            }
            catch (InterruptedException iex)
            {
                this.running.set(false);
            }
            catch (Throwable tex)
            {
                //do nothing
            }
        }
    }
}

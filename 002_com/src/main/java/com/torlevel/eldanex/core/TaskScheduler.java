package com.torlevel.eldanex.core;

import java.util.Calendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.DelayQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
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
                tex.printStackTrace();
            }
        }
    }

    // Named repeating and one-off jobs (the 4.x core's timers: refresh, relogin, rules, reports).
    private static TaskScheduler instance;
    private ScheduledExecutorService executor;
    private final Map<String, ScheduledFuture> jobs = new ConcurrentHashMap<String, ScheduledFuture>();

    public static synchronized TaskScheduler getInstance()
    {
        if (instance == null || instance.executor.isShutdown())
        {
            if (instance == null)
            {
                instance = new TaskScheduler();
            }
            instance.executor = Executors.newScheduledThreadPool(2);
        }
        return instance;
    }

    public final void scheduleAt(String name, Runnable task, Calendar start, long period, TimeUnit unit)
    {
        cancelTask(name);
        long wait = Math.max(0L, start.getTimeInMillis() - System.currentTimeMillis());
        jobs.put(name, executor.scheduleAtFixedRate(task, wait, unit.toMillis(period), TimeUnit.MILLISECONDS));
    }

    public final void schedule(String name, Runnable task, Calendar start, long period, TimeUnit unit)
    {
        scheduleAt(name, task, start, period, unit);
    }

    public final void scheduleDelayed(String name, Runnable task, long delay, TimeUnit unit)
    {
        cancelTask(name);
        jobs.put(name, executor.schedule(task, delay, unit));
    }

    public final void cancelTask(String name)
    {
        ScheduledFuture job = jobs.remove(name);
        if (job != null)
        {
            job.cancel(false);
        }
    }

    public final void shutdown()
    {
        jobs.clear();
        executor.shutdownNow();
    }
}

package com.torlevel.eldanex.core;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

class DelayedTask implements Delayed
{
    EventType        type;
    Callback    listener;
    Object          payload;
    long            dueTime;

    public DelayedTask(TaskScheduler                      ts,
                       EventType        name,
                       Callback listener,
                       final Object                      payload)
    {
        this.type = name;
        this.payload = payload;
        this.listener = listener;
        this.dueTime = System.currentTimeMillis() + 5000L;
    }

    @Override
    public int hashCode()
    {
        return this.type.hashCode();
    }

    @Override
    public boolean equals(
        Object obj)
    {
        if (obj == null)
        {
            return false;
        }

        if (this.getClass() != obj.getClass())
        {
            return false;
        }

        DelayedTask tmp = DelayedTask.class.cast(obj);

        if (tmp.type == type)
        {
            return true;
        }

        return false;
    }

    @Override
    public long getDelay(
        TimeUnit tu)
    {
        return tu.convert(this.dueTime - System.currentTimeMillis(), TimeUnit.MILLISECONDS);
    }

    @Override
    public String toString()
    {
        return this.payload.toString();
    }

    @Override
    public int compareTo(
        Delayed item)
    {
        if (this.dueTime < DelayedTask.class.cast(item).dueTime)
        {
            return -1;
        }
        else if (this.dueTime > DelayedTask.class.cast(item).dueTime)
        {
            return +1;
        }
        
        return 0;
    }
}

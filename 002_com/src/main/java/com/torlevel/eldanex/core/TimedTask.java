package com.torlevel.eldanex.core;

final class TimedTask extends DelayedTask
{
    public TimedTask(
        TaskScheduler                      ts,
        EventType         name,
        Callback    listener,
        final Object                      payload,
        long                              delay)
    {
        super(ts, name, listener, payload);
        this.dueTime = System.currentTimeMillis() + delay;
    }

    @Override
    public final int hashCode()
    {
        return this.payload.hashCode();
    }

    @Override
    public final boolean equals(
        Object obj)
    {
        if (!(obj instanceof TimedTask))
        {
            return false;
        }
        return this.payload.equals(((TimedTask) obj).payload);
    }

}

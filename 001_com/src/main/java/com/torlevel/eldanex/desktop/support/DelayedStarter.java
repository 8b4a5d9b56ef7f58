/*
 * Holds one shared starter that schedules a single port probe 40 seconds after scheduleStart is
 * called, and offers a guarded stop. The scheduled flag is set here and cleared by PortProbeTask
 * when the probe ends, so a call made while a probe is pending does nothing. stop uses the running
 * flag so that a nested call returns at once while the service host is stopped and caches are
 * flushed.
 */
package com.torlevel.eldanex.desktop.support;

import com.torlevel.eldanex.desktop.core.MainWindow;

import com.torlevel.eldanex.transfer.EldanexService;
import com.jallevel.common.service.host.ServiceHost;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class DelayedStarter {
    private static DelayedStarter instance=new DelayedStarter();
    private AtomicBoolean running=new AtomicBoolean(false);
    AtomicBoolean scheduled=new AtomicBoolean(false);
    public static DelayedStarter getInstance() {
        return DelayedStarter.instance;
    }
    public final void scheduleStart(MainWindow listener) {
        if (!scheduled.get()) {
        	scheduled.set(true);
            final Timer t=new Timer();
            final PortProbeTask probe=new PortProbeTask(this,listener);
            t.schedule(new TimerTask() {
                public void run() {
                    try {
                        probe.run();
                    } finally {
                        // Cancelling the timer after its single run lets the timer's background
                        // thread end instead of waiting for more tasks.
                        t.cancel();
                    }
                }
            }, 40*1000l);//start after 40 sec if not already scheduled
        }
    }
    public final synchronized void stop() {
        if (running.get()) {
            return;
        }
        running.set(true);
        try {
        	// Errors from stopping the host are swallowed so that the cache flush below still
        	// runs.
        	ServiceHost.getInstance().stop();
        }catch(Exception ce) {
        	
        }
        EldanexService.getInstance().flushCaches();
        running.set(false);
    }

}

/*
 * Process-wide singleton for start-up and shutdown. ensureSingleInstance throws if something
 * already answers on the client's internal address and port within 2000 ms; otherwise it lets the
 * client detect its peer type. schedulePortScan starts a delayed PortScanTask unless one is
 * pending, and shutdown stops the service host and closes the port mapping.
 */
package com.torlevel.eldanex.desktop.support;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.service.host.ServiceHost;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class SingleInstance
{
  private static SingleInstance instance = new SingleInstance();
  private AtomicBoolean running = new AtomicBoolean(false);
  private AtomicBoolean starting = new AtomicBoolean(false);
  AtomicBoolean pending = new AtomicBoolean(false);

  public static SingleInstance getInstance()
  {
    return instance;
  }

  public final synchronized void ensureSingleInstance()
    throws Exception
  {
    if (EldanexClient.pingRemote(EldanexClient.getInstance().getInternalIp(), EldanexClient.getInstance().getPort(), 2000))
    {
      this.starting.set(false);

      throw new Exception("Eldanex already running");
    }

    EldanexClient.getInstance().detectPeerType();
  }

  public final void schedulePortScan(DesktopHost host)
  {
    // pending stays true until PortScanTask clears it, so calls made while a scan waits or runs do
    // nothing.
    if (!this.pending.get())
    {
      this.pending.set(true);
      final Timer portscanTimer = new Timer();
      final PortScanTask scan = new PortScanTask(this, host);
      // Runs once, 40000 ms (40 s) after scheduling; the timer's thread ends after that run.
      portscanTimer.schedule(new TimerTask()
      {
        public void run()
        {
          try
          {
            scan.run();
          }
          finally
          {
            portscanTimer.cancel();
          }
        }
      }, 40000L);
    }
  }

  public final synchronized void shutdown()
  {
    // Since the method is synchronized, this only turns away a nested call from the same thread
    // during shutdown.
    if (this.running.get()) {
      return;
    }

    this.running.set(true);
    try
    {
      ServiceHost.getInstance().stop();
    }
    catch (Exception e)
    {
    }

    EldanexClient.getInstance();
    EldanexClient.closePortMapping();

    this.running.set(false);
  }
}

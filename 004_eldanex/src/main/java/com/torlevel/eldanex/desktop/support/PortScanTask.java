/*
 * Timer task that tries to map a router port for the client, then checks the port. If both
 * succeed, it stores the port, sets peer type 2 and refreshes the host. On both the normal and the
 * error path it clears the owner's pending flag, so another scan can be scheduled.
 */
package com.torlevel.eldanex.desktop.support;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.peer.portmap.PortMapper;
import com.jallevel.common.util.AppConfig;

import java.util.TimerTask;

final class PortScanTask extends TimerTask
{
  private DesktopHost host;
  private SingleInstance owner;

  PortScanTask(SingleInstance owner, DesktopHost host)
  {
    this.owner = owner;
    this.host = host;
  }

  @Override
  public final void run()
  {
    try
    {
      new PortMapper();
      AppConfig.getInstance("config/eldanex.properties", SingleInstance.class).getProperty("nw.port");
      int port = EldanexClient.getInstance().getPort();
      boolean result = false;
      // try up to ten ports, 100 apart
      for (int ix = 0; ix < 10; ix++)
      {
        try
        {
          result = PortMapper.mapPort(port);
        }
        catch (Exception e)
        {
        }
        if (result)
        {
          break;
        }
        // Starting from 5000 it tries 5000, 5100 … 5900; if all fail, port ends at 6000, and that
        // is the port checked below.
        port += 100;
      }

      boolean active = EldanexClient.getInstance().checkPort(port);
      if ((result) && (active))
      {
        EldanexClient.getInstance().setPort(port);
        EldanexClient.getInstance().setPeerType((byte)2);
        this.host.refresh();
      }
    }
    catch (Throwable t)
    {
      this.owner.pending.set(false);
      return;
    }

    this.owner.pending.set(false);
  }
}

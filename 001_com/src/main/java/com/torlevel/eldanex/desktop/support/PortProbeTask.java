/*
 * Tries to map the service's HTTP port through PortMapper, moving the port up by 100 after each
 * failure for at most ten tries, then checks that the port can be reached. Only when the mapping
 * and the reachability check both succeed does it store the port, set peer type 2 and ask the
 * window to refresh. The owner's scheduled flag is cleared on every exit path, so DelayedStarter
 * can schedule another probe later.
 */
package com.torlevel.eldanex.desktop.support;

import com.torlevel.eldanex.desktop.core.MainWindow;

import com.torlevel.eldanex.transfer.EldanexService;
import com.jallevel.common.peer.portmap.PortMapper;
import com.jallevel.common.util.AppConfig;

import java.util.TimerTask;

final class PortProbeTask extends TimerTask {
	private MainWindow listener;
	private DelayedStarter owner;
	PortProbeTask(DelayedStarter owner,MainWindow listener){
		this.owner=owner;
		this.listener=listener;
	}
	@Override
	public final void run() {
		try {
      	   AppConfig p = AppConfig.getInstance("config/eldanex.properties",DelayedStarter.class);
      	   String portStr=p.getProperty("nw.port");
      	   int port = EldanexService.getInstance().getHttpPort();
      	   boolean upnpPort = false;
      	   // Example: starting at 8080 the tries are 8080, 8180 and so on up to 8980; if all ten
      	   // fail, port ends at 9080 and upnpPort stays false.
      	   for(int i = 0; i < 10; ++i) {
                  try {
                      upnpPort = PortMapper.mapPort(port);
                  } catch (Exception mapError) {
                  }
                  if (upnpPort) {
                      break;
                  }
                  port += 100;
              }
              boolean reachable = EldanexService.getInstance().isPortReachable(port);
              // A mapped port that cannot be reached from outside is not adopted, and the service
              // keeps its old port.
              if (upnpPort && reachable) {
                  EldanexService.getInstance().setHttpPort(port);
                  EldanexService.getInstance().setPeerType((byte)2);
                  listener.updateAll();
              }
    	   
         } catch (Throwable probeError) {
        	 // The flag is also cleared after a failure, so a failed probe does not block later
        	 // scheduling.
        	 owner.scheduled.set(false);
        	 return;
         }
      	 owner.scheduled.set(false);
         return;
}
}

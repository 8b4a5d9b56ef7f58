/*
 * Background thread that asks PortMapper to map an external port. When both the mapping and the
 * external check succeed, it saves the port, sets connection type 2, closes HTTP clients, stops
 * services and reconnects, reporting ONLINE, or OFFLINE if the restart throws. Any exception ends
 * the thread silently.
 */
package com.torlevel.eldanex.core;

final class PortMapThread extends Thread
{
	private SessionManager sessionManager;
	
	PortMapThread(SessionManager sessionManager) {
		super();
		this.sessionManager = sessionManager;
	}
	
	@Override
	public final void run() {
		int logLevel = LogLevel.level;
		try {
			int externalPort = SessionManager.getOrChooseFreePort();

			boolean aOk = false;
			PortMapper portMapper = new PortMapper();
			
			// try up to 10 ports, 100 apart
			final int MAX_RETRIES = 10;
			// Starting from port 40000, the attempts are 40000, 40100, and so on up to 40900; a
			// thrown exception counts as a failed attempt.
			for (int i = 0; i < MAX_RETRIES; i++) {
				try {
					aOk = portMapper.mapPort(externalPort);
				}
				catch (Exception e) {
					
				}
				
				if (aOk) {
					break;
				}
				else {
					externalPort += 100;
				}
			}

			// checkExternalPort runs only after a successful mapping; if it fails, nothing is
			// saved or restarted.
			if (aOk && sessionManager.checkExternalPort(externalPort)) {
				SessionManager.savePort(externalPort);
				
				sessionManager.setConnectionType((byte) 2);
				
				HttpClient.closeAll();

				SessionManager.stopServices();

				try {
					sessionManager.connect();
					sessionManager.reconnect();
				}
				catch (Exception e) {
					// the services are stopped, so a failed restart leaves the client offline
					Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
					throw e;
				}
				
				// mapped and port is ok
				Events.fireOrQueue(EventType.CONNECTIONSTATUSCHANGED, "ONLINE");
			}
		}
		catch (Exception e) {
			
		}
	}
}

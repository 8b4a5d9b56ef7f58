package com.torlevel.eldanex.core;

/**
 * Pushes updates, then refreshes devices; a failure in the first still lets the second run.
 */
final class PushUpdatesTask implements Runnable
{
	private SessionManager sessionManager;
	
	PushUpdatesTask(SessionManager sessionManager) {
		super();
		
		this.sessionManager = sessionManager;
	}
	
	@Override
	public final void run() {
		try {
			UpdatePusher.pushAll();
		}
		catch (Exception e) {
		}
		
		try {
			sessionManager.refreshDevices();
		}
		catch (Exception e) {
			
		}
	}
}

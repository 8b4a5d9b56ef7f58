package com.torlevel.eldanex.core;

/**
 * Reconnects, reloads sync rules, then completes recovery; each step runs even if an earlier one
 * throws.
 */
final class ReloginTask implements Runnable
{
	private SessionManager sessionManager;
	
	ReloginTask(SessionManager sessionManager) {
		super();
		
		this.sessionManager = sessionManager;
	}
	
	@Override
	public final void run() {
		try {
			SessionManager.getInstance().reconnect();
		}
		catch (Exception e) {

		}
		
		try {
			SyncRules.getInstance().reload();
		}
		catch (Exception e1) {

		}
		
		try {
			sessionManager.completeRecovery();
		}
		catch (Exception e) {
	
		}
	}
}

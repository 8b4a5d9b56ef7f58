package com.torlevel.eldanex.core;

/**
 * Refreshes contacts, then syncs conversations; each step runs even if the other fails.
 */
final class RefreshTask implements Runnable
{
	RefreshTask(SessionManager sessionManager) {
		
	}
	
	@Override
	public final void run() {
		try {
			ContactManager.getInstance().refreshAll();
		}
		catch (Exception e1) {

		}
		
		try {
			ConversationManager.getInstance().runSync();
		}
		catch (Exception e1) {
			
		}
	}
}

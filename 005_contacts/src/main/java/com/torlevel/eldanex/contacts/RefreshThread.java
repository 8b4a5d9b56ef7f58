/*
 * Runs the manager's refreshAll on a separate thread, which startRefreshThread starts at minimum
 * priority.
 */
package com.torlevel.eldanex.contacts;

final class RefreshThread extends Thread {
	private ContactManager manager;
	
    RefreshThread(ContactManager manager) {
    	super();
    	
    	this.manager = manager;
    }
    
    /**
     * Refreshes all contacts.
     */
	@Override
	public final void run() {
		// Errors from the refresh end the thread silently.
		try {		
			manager.refreshAll();
		}
		catch (Throwable ex) {
		}
	}
}

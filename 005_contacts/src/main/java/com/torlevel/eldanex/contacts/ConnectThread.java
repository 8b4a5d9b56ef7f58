package com.torlevel.eldanex.contacts;

/**
 * Signals a connection change for a contact's device.
 */
final class ConnectThread extends Thread {
	private String             userName;
	private String             deviceId;
	private ContactManager     manager;
	
    ConnectThread(ContactManager    manager, 
    		                String            name, 
    		                String            deviceId) {
    	super();
    	
    	this.manager  = manager;
    	this.userName    = name;
    	this.deviceId = deviceId;
    }
    
    /**
     * For the local user, requests removal of the device; otherwise
     * notifies the contact.
     */
	@Override
	public final void run() {
		StringBuilder          payload  = null;
		
		try {
			// For the local user this asks for removal of the device; for anyone else notifyStatus
			// runs with check false, which may resync contacts from the reply.
			if (userName.equalsIgnoreCase(Log.getInstance().getUserName())) {
				payload = new StringBuilder();
		
				payload.append(Log.element(Keys.NAME, Log.getInstance().getUserName()));
				payload.append(Log.element(Keys.DEVICE_ID, deviceId));
			
				Log.getInstance().request("rdvc", payload.toString());
			}
			else {
				manager.notifyStatus(userName, false);
			}
		}
		catch (Exception ex) {
			// Exceptions are not passed up from here.
		}
	}
}

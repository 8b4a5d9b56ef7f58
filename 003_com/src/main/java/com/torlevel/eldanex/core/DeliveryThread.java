package com.torlevel.eldanex.core;

/**
 * After a contact device is removed: for one of this user's own devices the server is asked to
 * remove the device, for anyone else the contact is sent this device's status.
 */
final class DeliveryThread extends Thread {
	private ContactManager manager;
	private String userId;
	private String deviceId;

	DeliveryThread(ContactManager manager, String userId, String deviceId) {
		super();
		this.manager = manager;
		this.userId = userId;
		this.deviceId = deviceId;
	}

	@Override
	public final void run() {
		try {
			if (userId.equalsIgnoreCase(SessionManager.getInstance().getUserId())) {
				StringBuilder payload = new StringBuilder();
				payload.append(SessionManager.xmlElement(ProtocolKeys.userId, userId));
				payload.append(SessionManager.xmlElement(ProtocolKeys.deviceId, deviceId));
				SessionManager.getInstance().postRequest("rdvc", payload.toString());
			}
			else {
				manager.sendStatus(userId, deviceId);
			}
		}
		catch (Exception ex) {
		}
	}
}

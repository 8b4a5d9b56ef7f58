package com.torlevel.eldanex.core;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Marks the contact devices that were not seen within the seen window as offline, then lets the
 * next background sync start.
 */
final class SendThread extends Thread {
	private ContactManager manager;
	private List entries;

	SendThread(ContactManager manager, List entries) {
		super();
		this.manager = manager;
		this.entries = entries;
	}

	@Override
	public final void run() {
		try {
			for (Iterator it = entries.iterator(); it.hasNext();) {
				try {
					Map attrs = (Map) it.next();
					manager.clearEnabled((String) attrs.get(ProtocolKeys.userId), (String) attrs.get(ProtocolKeys.deviceId), true);
				}
				catch (Exception ex) {
				}
			}
		}
		finally {
			manager.running.set(false);
		}
	}
}

/*
 * On a background thread, loads pending contacts, fires LICENSEREFRESHED, checks license usage
 * with 80, then posts a tracking event, in that order.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

final class LicenseRefreshThread extends Thread {
	private EldanexService owner;

	LicenseRefreshThread(EldanexService owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		
		owner.loadPendingContacts();
		owner.notifyEventHandler(EventType.LICENSEREFRESHED, "");
		owner.checkLicenseUsage(80);
		owner.postTrackingEvent();
	}
}

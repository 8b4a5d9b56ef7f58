/*
 * Posted to the event thread by HomePanel.afterLoad; it shows messages and stores the compose
 * panel in home.tour.
 */
package com.torlevel.eldanex.dashboard;

final class DeferredInitializer implements Runnable {

	DeferredInitializer(HomePanel h) {
		this.home = h;
	}

	@Override
	public final void run() {
		home.navigator.showMessages(0);
		// Create compose panel
		home.tour = home.navigator.messagesPanel.addMessage(false);
	}
	
	private HomePanel home;
}

/*
 * Callback handed to QuickSetup; when it fires, it shows the compose panel's help tips, or does
 * nothing if DeferredInitializer has not set tour yet.
 */
package com.torlevel.eldanex.dashboard;

import com.torlevel.eldanex.core.PairHandler;

final class QuickTourListener implements PairHandler {

	QuickTourListener(QuickTourStarter q) {
		this.starter = q;
	}

	@Override
	public final void handle(Object o1, Object o2) {
		if (starter.home.tour != null) {
			starter.home.tour.showHelpTips();
		}
	}

	private QuickTourStarter starter;

}

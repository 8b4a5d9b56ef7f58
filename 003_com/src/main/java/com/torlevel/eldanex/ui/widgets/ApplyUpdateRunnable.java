package com.torlevel.eldanex.ui.widgets;

import com.jallevel.common.util.ItemInfo;

final class ApplyUpdateRunnable implements Runnable {

	private ItemInfo payload;
	private MainPanel self;

	/**
	 * Captures both values so showTrayMessage receives them when run.
	 */
	ApplyUpdateRunnable(MainPanel panel, ItemInfo inf) {
		self = panel;
		payload = inf;
	}

	@Override
	public final void run() {
		self.showTrayMessage(payload);
	}
}

/*
 * Resets the owner's startedAt timestamp on mouse movement, but only after more than ten seconds
 * have passed since the stored value.
 */
package com.torlevel.eldanex.ui.widgets;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Date;

final class ActivityTrackingMouseListener extends MouseMotionAdapter {

	private MainPanel owner;

	ActivityTrackingMouseListener(MainPanel panel) {
		owner = panel;
	}

	@Override
	public final void mouseMoved(MouseEvent event) {
		long d = new Date().getTime() - owner.startedAt.getTime();
		// 1000 * 10 is ten seconds in milliseconds, so a move 9,999 ms after startedAt leaves it
		// unchanged.
		if (d > 1000 * 10) {
			try {
				owner.startedAt = new Date();
			} catch (Exception e) {}
		}
	}
}

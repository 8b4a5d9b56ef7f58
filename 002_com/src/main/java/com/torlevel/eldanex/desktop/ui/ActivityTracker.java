/*
 * Mouse-motion listener that sets host.createdAt to the current time when the mouse moves, but
 * only once more than 10,000 ms have passed since the stored time.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.Date;

final class ActivityTracker extends MouseMotionAdapter {
	private MainPanel host;

	ActivityTracker(MainPanel host)
	{
		this.host = host;
	}

	@Override
	public final void mouseMoved(MouseEvent event)
	{
		// Refresh the timestamp at most every 10 seconds
		if (new Date().getTime() - host.createdAt.getTime() > 10000L) {
			try {
				host.createdAt = new Date();
			}
			catch (Exception ex) {

			}
		}
	}
}

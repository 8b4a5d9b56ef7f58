/*
 * Action listener that calls host.shutdown() only when host.confirmLogout() returns true; a false
 * answer leaves the panel as it was.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ConditionalCloseListener implements ActionListener {
	private MainPanel host;

	ConditionalCloseListener(MainPanel host)
	{
		this.host = host;
	}

	@Override
	public final void actionPerformed(ActionEvent event)
	{
		if(host.confirmLogout()) {
			host.shutdown();
		}
	}
}

package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays the action event to the settings panel.
 */
final class ZActionRelayA implements ActionListener{

	/**
	 * Constructor.
	 * 
	 * @param container the panel that handles the action
	 */
	ZActionRelayA(WebDropSettingsPanel container) {
		// Every action goes to WebDropSettingsPanel.copyLink unchanged; a null panel here makes each event
		// throw NullPointerException.
		this.container=container;
	}//end ZActionRelayA.

	@Override
	public final void actionPerformed(ActionEvent e) {
        WebDropSettingsPanel.copyLink(container, e);
	}

	private WebDropSettingsPanel container;

}

package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays the action event to the settings panel.
 */
final class ZActionRelayC implements ActionListener{

	/**
	 * Constructor.
	 * 
	 * @param container the panel that handles the action
	 */
	ZActionRelayC(WebDropSettingsPanel container) {
		// Every action goes to WebDropSettingsPanel.applySettings unchanged; a null panel here makes each event
		// throw NullPointerException.
		this.container=container;
	}//end ZActionRelayC.

	@Override
	public final void actionPerformed(ActionEvent e) {
        WebDropSettingsPanel.applySettings(container, e);
	}

	private WebDropSettingsPanel container;

}

package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Relays the action event to the settings panel.
 */
final class ZActionRelayB implements ActionListener{

	/**
	 * Constructor.
	 * 
	 * @param container the panel that handles the action
	 */
	ZActionRelayB(WebDropSettingsPanel container) {
		// Every action goes to WebDropSettingsPanel.copyEmbed unchanged; a null panel here makes each event
		// throw NullPointerException.
		this.container=container;
	}//end ZActionRelayB.

	@Override
	public final void actionPerformed(ActionEvent e) {
        WebDropSettingsPanel.copyEmbed(container, e);
	}

	private WebDropSettingsPanel container;

}

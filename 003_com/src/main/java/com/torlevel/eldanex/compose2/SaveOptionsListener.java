/*
 * Writes every value collected from the options form as a property of the message's space, one
 * setProperty call per key, then confirms with a "Saved" dialog.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JOptionPane;

final class SaveOptionsListener implements ActionListener {
	private com.torlevel.eldanex.compose2.SentMessagePanel panel;

	private com.torlevel.eldanex.model.FileSelection message;

	SaveOptionsListener(com.torlevel.eldanex.compose2.SentMessagePanel panel,
			com.torlevel.eldanex.model.FileSelection message) {
		super();
		this.panel = panel;
		this.message = message;
	}

	public final void actionPerformed(ActionEvent event) {
		Map<String, String> updates = (Map<String, String>) panel.optionsPanel.collectValues();
		Iterator<String> props = updates.keySet().iterator();
		String key;
		// Each entry is stored under the message's space id; with an empty map nothing is stored,
		// yet "Saved" is still shown.
		while (props.hasNext()) {
			key = props.next();
			com.torlevel.eldanex.core.SessionManager.getInstance().setProperty(message.getSpaceId(), key,
					updates.get(key));
		}
		JOptionPane.showMessageDialog(panel, "Saved");
	}
}

/*
 * Handles the Restart button: checks the typed port, shows an error dialog if isPortReachable
 * reports it, and otherwise passes it to setPort and refreshes the main window; bad input is
 * reported by overwriting the port field text.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class RestartListener implements ActionListener {
	private NetworkSettingsPanel panel;

	RestartListener(NetworkSettingsPanel panel) {
		this.panel = panel;
	}

	public final void actionPerformed(ActionEvent e) {
		String port = this.panel.portField.getText();
		// Text shorter than two characters, such as "5", is refused without parsing or the wait
		// cursor; "ab" passes here and fails in parseInt.
		if ((port != null) && (port.length() >= 2)) {
			this.panel.controller.showWaitCursor();
			try {
				int pn = Integer.parseInt(port);
				if (com.torlevel.eldanex.core.ClientManager.getInstance().isPortReachable(
						pn)) {
					JOptionPane
							.showMessageDialog(
									this.panel,
									"Eldanex is already running on this port. Pick another port.",
									"Eldanex already running!", 0);
				} else {
					com.torlevel.eldanex.core.ClientManager.getInstance().setPort(pn);
					this.panel.controller.updateAll();
				}
			} catch (Exception e1) {
				this.panel.portField.setText("Invalid port. Enter a number");
			} finally {
				this.panel.controller.hideWaitCursor();
			}
		} else {
			this.panel.portField.setText("Invalid port. Enter a number");
		}
	}
}

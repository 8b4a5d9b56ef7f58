/*
 * Deletes the account named when the panel was built, not the current text of the name field, then
 * tells the panel's PairHandler to refresh. host.refresh runs before the attempt and host.reset
 * runs in finally, so reset follows both a successful delete and the error dialog.
 */
package com.torlevel.eldanex.account;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.EventType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final
class DeleteButtonListener implements ActionListener {
	private EmailAccountPanel panel;

	DeleteButtonListener(EmailAccountPanel panel) {
		this.panel = panel;
	}

	@Override
	public final
	void actionPerformed(ActionEvent evt) {
		panel.host.refresh();

		try {
			AccountManager accMan = AccountManager.getInstance();
			accMan.deleteAccount(panel.accountName);

			if(panel.listener != null) {
				panel.listener.handle(EventType.REFRESH, panel.accountName);
			}
		}
		catch(Exception e) {
			JOptionPane.showMessageDialog(null, "Could not delete account: " + e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		finally {
			panel.host.reset();
		}
	}
}

package com.torlevel.eldanex.account;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Refreshes the wizard buttons when the account name field loses focus
 * and keeps the focus there while the name is empty.
 */
final class NameFocusListener extends FocusAdapter {

	/** The panel. */
	private AccountPanel panel;

	/**
	 * Instantiates a new name focus listener.
	 *
	 * @param panel the panel
	 */
	NameFocusListener(AccountPanel panel) {
		super();
		this.panel = panel;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.FocusAdapter#focusLost(java.awt.event.FocusEvent)
	 */
	public final void focusLost(FocusEvent e) {
		// Refresh first so Next reflects the name just typed.
		this.panel.refreshButtons();

		try {
			if (this.panel.accountNameField.getText() == null || this.panel.accountNameField.getText().isEmpty()) {
				// An empty name pulls focus back, so the user cannot leave the field until it has
				// text.
				this.panel.accountNameField.grabFocus();
			}
		} catch (Exception ex) {
		}
	}
}

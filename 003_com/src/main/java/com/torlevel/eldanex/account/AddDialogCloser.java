package com.torlevel.eldanex.account;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

/**
 * When add account wizard is complete
 * this is received to sync and reload.
 */
final class AddDialogCloser implements PairHandler {

	/** The panel. */
	private AccountsPanel panel;
	
	/** The dialog. */
	private ConfirmDialog dialog;
	
	/**
	 * Instantiates a new adds the dialog closer.
	 *
	 * @param panel the panel
	 * @param dialog the dialog
	 */
	AddDialogCloser(AccountsPanel panel, ConfirmDialog dialog) {
		this.panel = panel;
		this.dialog = dialog;
	}
	
	/* (non-Javadoc)
	 * @see com.torlevel.eldanex.core.PairHandler#onEvent(java.lang.Object, java.lang.Object)
	 */
	@Override
	public final void handle(Object arg1, Object arg2) {
		// Reload first so the new account is listed, then close the dialog and start a send and
		// receive run that includes it.
		this.panel.reloadAccounts();
		this.dialog.setVisible(false);
		this.dialog.dispose();
		this.panel.sendReceive();
	}
}

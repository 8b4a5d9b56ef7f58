package com.torlevel.eldanex.account;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.tour.TourNavigator;
import com.torlevel.eldanex.tour.TourViewPanel;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;

/**
 * Opens the add email service wizard in a dialog when the add button is clicked.
 */
final class AddListener implements ActionListener {

	/** The panel. */
	private AccountsPanel panel;

	/**
	 * Instantiates a new adds the listener.
	 *
	 * @param panel the panel
	 */
	AddListener(AccountsPanel panel) {
		this.panel = panel;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent arg0) {
		final ConfirmDialog confirm = new ConfirmDialog(this.panel.app.getFrame(), "Add Email Service", false);
		// The closer is the wizard's completion handler: it reloads the list, closes this dialog
		// and starts send and receive.
		final TourViewPanel newAccountPanel = new TourViewPanel(this.panel.app, new AddDialogCloser(this.panel, confirm));
		final AccountPanel firstPanel = new AccountPanel(this.panel.app);
		final TourNavigator newAccount = new TourNavigator(newAccountPanel);
		// The wizard starts at AccountPanel.
		newAccount.reset(firstPanel);
		confirm.removeButtonBar();
		confirm.setContent(newAccountPanel);
		// The dialog is 20 pixels narrower than the frame and as tall, e.g. a 1000-wide frame
		// gives a 980-wide dialog.
		confirm.setSize(this.panel.app.getFrame().getWidth() - 20, this.panel.app.getFrame().getHeight());
		confirm.setLocation(Layouts.centerOverWindow(confirm, this.panel.app.getFrame()));
		confirm.setVisible(true);	
	}
}

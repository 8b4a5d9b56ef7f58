/*
 * A toolbar with Add and Send & Receive buttons sits above a scrolling list holding one
 * EmailAccountPanel per saved account name. reloadAccounts rebuilds that list from AccountManager
 * and passes this panel as each row's handler. handle calls it again on REFRESH events.
 * sendReceive starts a RefreshThread that checks all accounts. The shared busy flag and the
 * disabled button keep it to one run at a time until EnableTask clears them on the event thread.
 */
package com.torlevel.eldanex.account;

import java.awt.BorderLayout;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

/**
 * The Class AccountsPanel.
 */
public final class AccountsPanel extends JPanel implements PairHandler {

	/** The app. */
	MainView app;
	
	/**
	 * This flag is set by sendReceive and cleared by EnableTask when the RefreshThread finishes.
	 */
	AtomicBoolean busy = new AtomicBoolean(false);

	/** The account list. */
	private VerticalListScrollPane accountList;

	/** The send receive button. */
	JButton sendReceiveButton;

	/** The add button. */
	private JButton addButton;

	/** The tool bar. */
	private JToolBar toolBar;

	/**
	 * Instantiates a new accounts panel.
	 *
	 * @param mainView the main view
	 */
	public AccountsPanel(MainView mainView) {
		super();
		
		this.app = mainView;

		this.toolBar = new JToolBar();
		this.addButton = new JButton();
		this.sendReceiveButton = new JButton();
		this.accountList = new VerticalListScrollPane();

		setBackground(new java.awt.Color(255, 255, 255));
		setLayout(new BorderLayout());

		this.toolBar.setBackground(new java.awt.Color(255, 255, 255));
		this.toolBar.setFloatable(false);
		this.toolBar.setRollover(true);

		addButton.setBackground(new java.awt.Color(255, 255, 255));
		addButton.setIcon(new ImageIcon(getClass().getResource("/icons/add-20.png")));
		addButton.setText("Add");
		addButton.setFocusable(false);
		addButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		addButton.addActionListener(new AddListener(this));
		this.toolBar.add(addButton);

		sendReceiveButton.setBackground(new java.awt.Color(255, 255, 255));
		sendReceiveButton.setIcon(new ImageIcon(getClass().getResource("/icons/sendreceive-20.png")));
		sendReceiveButton.setText("Send & Receive");
		sendReceiveButton.setToolTipText("");
		sendReceiveButton.setFocusable(false);
		sendReceiveButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		sendReceiveButton.addActionListener(new SendReceiveListener(this));
		this.toolBar.add(sendReceiveButton);

		this.add(toolBar, BorderLayout.PAGE_START);
		this.add(this.accountList, BorderLayout.CENTER);

		// The list is filled once at construction. It is filled again on REFRESH events and after
		// the add wizard closes.
		this.reloadAccounts();
	}

	/**
	 * Reload accounts.
	 */
	public final void reloadAccounts() {
		// The list is cleared first so that repeated reloads do not show accounts twice.
		this.accountList.removeAllItems();

		try {
			final List<String> accountNames = AccountManager.getInstance().getAccountNames();

			for (final String name: accountNames) {
				// An account whose settings fail to load is skipped silently, and the remaining
				// accounts are still listed.
				try {
					this.accountList.addItem(new EmailAccountPanel(this.app, name, 
							AccountManager.getInstance().getSmtpSettings(name),
							AccountManager.getInstance().getPop3Settings(name), this, false));
				} catch (Exception ex) {
				}
			}
		} catch (Exception ex) {
			// Only a failure to read the account names reaches the user. Failures for single
			// accounts are swallowed above.
			JOptionPane.showMessageDialog(AccountsPanel.this, "Failed to load accounts." + " Error:" + ex.getMessage(), "Invalid Accounts", JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Send receive.
	 */
	final void sendReceive() {
		// The method returns early while a run is in progress, so repeated clicks start no second
		// RefreshThread.
		if (this.busy.get()) {
			return;
		}

		// The app, the button and the flag are all marked busy before the thread starts, because
		// the thread only undoes them through EnableTask.
		this.app.setBusy(true);
		this.sendReceiveButton.setEnabled(false);
		this.busy.set(true);
		
		// Launch connections and check for messages.
		RefreshThread refresher = new RefreshThread(this);
		refresher.start();
	}

	/**
	 * On event.
	 *
	 * @param arg0 the arg0
	 * @param arg1 the arg1
	 */
	public final void handle(Object arg0, Object arg1) {
		// Event types other than REFRESH are ignored. A non-EventType first argument would fail
		// this cast.
		EventType type = (EventType) arg0;

		if (type == EventType.REFRESH) {
			reloadAccounts();	
		}
	}
}

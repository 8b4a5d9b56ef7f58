/*
 * Shows every contact from ContactManager as a ContactPanel row in a vertical scroll list, below a
 * row of Refresh, Import Contacts and Add Contact buttons. The constructor registers a
 * ContactStatusListener with Events, so status changes call refresh. refresh runs reloadContacts
 * on the event dispatch thread, either directly or queued through ContactsRefreshRunnable.
 * refreshTimer and refreshDelay are shared with RefreshButtonListener and RefreshEnableListener: a
 * click disables the button, and the one-shot timer enables it again once the delay has passed.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.TabHeaderPanel;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

/**
 * Panel listing the contacts.
 */
@SuppressWarnings("serial")
public final class ContactsPanel extends javax.swing.JPanel implements PairHandler {
	MainView mainWindow;
	private VerticalListScrollPane contactList;
	private javax.swing.JButton addButton;
	private javax.swing.JButton importButton;
	private javax.swing.JPanel buttonPanel;
	JButton refreshButton;
	Timer refreshTimer;
	/**
	 * The value is 5 * 60 * 1000 = 300000 ms, five minutes, and RefreshButtonListener uses it as
	 * the timer's initial delay before each start.
	 */
	int refreshDelay = 5 * 60 * 1000;
	private PairHandler statusListener;


	/**
	 * Creates new panel
	 * @param mainFrame
	 */
	public ContactsPanel(MainView mainFrame) {
		this.statusListener = new ContactStatusListener(this);
		this.mainWindow = mainFrame;
		this.contactList = new VerticalListScrollPane();
		initializeComponent();
		// The zero delay given here is never what fires, because RefreshButtonListener sets the
		// initial delay to refreshDelay before each start.
		this.refreshTimer = new Timer(0, new RefreshEnableListener(this));
		this.refreshTimer.setCoalesce(true);
		// Non-repeating, so each Refresh click re-enables the button exactly once.
		this.refreshTimer.setRepeats(false);
		this.refreshTimer.stop();
		this.add(this.contactList, BorderLayout.CENTER);
		// Stays registered until handle receives TabHeaderPanel.closedIconName.
		Events.addListener(EventType.CONTACTSTATUSCHANGED, this.statusListener);
		// Loads the list at construction, synchronously when the panel is built on the event
		// dispatch thread.
		this.refresh();
	}


	private void initializeComponent() {
		this.buttonPanel = new javax.swing.JPanel();
		this.refreshButton = new javax.swing.JButton();
		this.importButton = new javax.swing.JButton();
		this.addButton = new javax.swing.JButton();
		this.setBackground(new Color(255, 255, 255));
		this.setLayout(new java.awt.BorderLayout());
		this.buttonPanel.setBackground(new java.awt.Color(255, 255, 255));
		this.buttonPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		this.refreshButton.setText("Refresh");
		this.refreshButton.setToolTipText("");
		this.refreshButton.setFocusable(false);
		this.refreshButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		this.refreshButton.addActionListener(new RefreshButtonListener(this));
		this.buttonPanel.add(this.refreshButton);
		this.importButton.setText("Import Contacts");
		this.importButton.setFocusable(false);
		this.importButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		this.importButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
		this.importButton.addActionListener(new OpenContactsDialogListener(this));
		this.buttonPanel.add(this.importButton);
		this.addButton.setText("Add Contact");
		this.addButton.addActionListener(new AddContactListener(this));
		this.buttonPanel.add(this.addButton);
		this.add(this.buttonPanel, BorderLayout.NORTH);
	}


	/**
	 * TabHeaderPanel.closedIconName (case-insensitive) unregisters the status listener and REMOVED reloads the list.
	 * Other events are ignored. arg0 must not be null.
	 */
	@Override
	public final void handle(Object arg0, Object arg1) {
		if (arg0.toString().equalsIgnoreCase(TabHeaderPanel.closedIconName)) {
			// After this, status changes no longer refresh this panel. The panel itself is left in
			// place.
			Events.removeListener(EventType.CONTACTSTATUSCHANGED, this.statusListener);
		} else {
			if (arg0.toString().equalsIgnoreCase(EventType.REMOVED.name())) {
				this.refresh();
			}
		}
	}


	/**
	 * Reloads the contact list on the event dispatch thread.
	 */
	public final void refresh() {
		// Swing components must be changed on the event dispatch thread, and the status listener
		// may call refresh from another thread.
		boolean isDispatchThread = SwingUtilities.isEventDispatchThread();
		if (isDispatchThread) {
			this.reloadContacts();
		} else {
			SwingUtilities.invokeLater(new ContactsRefreshRunnable(this));
		}
	}


	final void reloadContacts() {
		// The list is rebuilt from scratch each time, so every reload reflects only the current
		// result of getAllContacts. An empty result leaves the list empty.
		this.contactList.removeAllItems();
		List<Map> list;
		for (Map space : list = ContactManager.getInstance().getAllContacts()) {
			try {
				// A contact whose row fails to build is skipped silently, and the remaining
				// contacts still load.
				this.contactList.addItem(new ContactPanel(this.mainWindow, space, this));
			} catch (Throwable e) {
			}
		}
	}
}

/*
 * Contacts screen: a toolbar holding a filter bar sits above a split pane, with the contact list
 * on the left and the selected contact's conversation on the right. The loader, the event handler
 * and the listeners read and write the package-private fields as shared state, and the busy flag
 * keeps reloads, syncs and view switches from overlapping. Construction builds the widgets, wires
 * the filter bar's buttons, starts the first load and subscribes to contact status changes.
 * perform removes that subscription and calls perform on the open conversation view.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.compose.ConversationPanel;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.Timer;

public final class ContactsPanel3 extends JPanel implements Action2 {
	MainView context;
	// timer to enable refresh button
	Timer reloadTimer;
	/**
	 * 2 × 60 × 1000 = 120000 ms, two minutes. After each sync it becomes the timer's initial
	 * delay, and the refresh listener ignores clicks while the timer runs, so syncs start at most
	 * once per two minutes.
	 */
	int reloadDelayMs = 2 * 60 * 1000;
	/**
	 * Set by the loader's done the first time it finishes; only that first completion removes the
	 * loading label and opens a conversation view.
	 */
	boolean initialLoadDone = false;
	// contact filters
	String filterKeyword = "";
	/**
	 * Starts true, so the first load lists only connected contacts until the filter bar sends a
	 * change.
	 */
	boolean filterOnlineOnly = true;
	/**
	 * A single instance is shared with the filter bar and every ContactPanel, and it is registered
	 * for status changes, so perform can remove that same instance.
	 */
	PairHandler eventListener = new ContactsEventHandler(this);
	// busy
	AtomicBoolean busy = new AtomicBoolean(false);
	// loading
	JLabel loadingLabel = new JLabel(FileIcons.loaderIcon);
	// last select contact
	String lastSelectedEmail;
	ContactPanel selectedItem = null;
	Map selectedContact = null;
	ConversationPanel detailPanel;
	VerticalListScrollPane contactList;
	ContactFilterBar actionBar;

	/**
	 * Creates new form ContactsPanel3
	 */
	public ContactsPanel3(MainView context) {
		this.context = context;
		// Must run first, because it creates contactList and splitPane, which reloadContacts and
		// the layout calls below use.
		initComponents();
		// configure action bar
		actionBar = new ContactFilterBar(eventListener);
		actionBar.setRollover(true);
		toolBar.add(actionBar);
		// add reload timer
		reloadTimer = new Timer(0, new ReenableButtonListener(this));
		reloadTimer.setCoalesce(true);
		reloadTimer.setRepeats(false);
		reloadTimer.stop();
		// set action listeners
		actionBar.refreshButton.addActionListener(new RefreshContactsListener(
				this));
		actionBar.importButton.addActionListener(new ImportContactsListener2(
				this));
		actionBar.newContactButton.addActionListener(new AddEmailListener(this));
		// load contacts
		reloadContacts();
		// register listener
		Events.addListener(EventType.CONTACTSTATUSCHANGED, eventListener);
		// configure split pane
		Layouts.configureSplitPane(context.getFrame(), splitPane);
		// set split pane divider
		Layouts.setLeftPaneSize(context.getFrame(), splitPane);
	}

	@Override
	public final void perform() {
		// unregister
		Events.removeListener(EventType.CONTACTSTATUSCHANGED, eventListener);
		if (detailPanel != null)
			detailPanel.perform();
	}

	public final void reloadContacts() {
		// Returns at once while a load, sync or view switch holds the flag, so a filter value set
		// meanwhile takes effect only at the next reload.
		if (busy.get())
			return;
		busy.set(true);
		// Cleared so the loader's items replace the old list rather than extend it.
		contactList.removeAllItems();
		// repaint
		contactList.repaint();
		// show loading label
		contactList.add(loadingLabel);
		// get last select contact
		lastSelectedEmail = Preferences.get(
				SettingKey.CONTACTS_LASTSELECTED.name(), "");
		// run in another thread
		ContactsLoader loader = new ContactsLoader(this);
		// busy stays set until the loader's done clears it.
		loader.execute();
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {
		toolBar = new JToolBar();
		splitPane = new JSplitPane();
		contactList = new VerticalListScrollPane();
		rightPanel = new JPanel();

		setBackground(new Color(255, 255, 255));
		setMinimumSize(new Dimension(360, 360));
		setPreferredSize(new Dimension(360, 360));
		setLayout(new BorderLayout(0, 5));

		toolBar.setBackground(new Color(255, 255, 255));
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		add(toolBar, BorderLayout.NORTH);

		splitPane.setBackground(new Color(255, 255, 255));
		splitPane.setBorder(null);
		splitPane.setLeftComponent(contactList);

		rightPanel.setBackground(new Color(255, 255, 255));
		rightPanel
				.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
		splitPane.setRightComponent(rightPanel);

		add(splitPane, BorderLayout.CENTER);
	}

	private JPanel rightPanel;
	private JToolBar toolBar;

	/**
	 * Package-private so the loader and the event handler can swap its right component.
	 */
	JSplitPane splitPane;
}

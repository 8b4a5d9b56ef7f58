package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.ui.CheckableTable;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Contacts grid panel; built with a MainWindow, the contacts tab whose toolbar switches the
 * centre area between the linked contacts list and the group list.
 */
public final class ContactsPanel extends JPanel {
	VerticalListScrollPane linkedContacts;
	VerticalListScrollPane groupContacts;
	JComponent currentView;
	private JToolBar toolBar;
	private ButtonGroup viewGroup;
	private JRadioButton contactsButton;
	JRadioButton groupsButton;
	private JToolBar.Separator toolBarSeparator;
	JButton refreshButton;
	private JButton addGroupButton;
	private JButton importButton;
	JPanel centerPanel;
	Timer refreshTimer;
	int refreshDelay;
	MainWindow app;

	public ContactsPanel(MainWindow app) {
		super();
		// After each use, Refresh stays disabled for 300000 ms, which is five minutes.
		this.refreshDelay = 300000;
		// Linked contacts are the first view shown, matching the preselected Contacts button.
		this.currentView = this.linkedContacts = new VerticalListScrollPane();
		this.groupContacts = new VerticalListScrollPane();
		this.app = app;
		this.viewGroup = new ButtonGroup();
		this.toolBar = new JToolBar();
		this.contactsButton = new JRadioButton();
		this.groupsButton = new JRadioButton();
		this.toolBarSeparator = new JToolBar.Separator();
		this.refreshButton = new JButton();
		this.addGroupButton = new JButton();
		this.importButton = new JButton();
		this.centerPanel = new JPanel();
		this.setLayout(new BorderLayout());
		this.toolBar.setFloatable(false);
		this.toolBar.setRollover(true);
		this.viewGroup.add(this.contactsButton);
		this.contactsButton.setSelected(true);
		this.contactsButton.setText("Contacts");
		this.contactsButton.setFocusable(false);
		this.contactsButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		this.contactsButton.addActionListener(new ShowContactsListener(this));
		this.toolBar.add(this.contactsButton);
		this.viewGroup.add(this.groupsButton);
		this.groupsButton.setText("Groups");
		this.groupsButton.setFocusable(false);
		this.groupsButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		this.groupsButton.addActionListener(new ShowGroupsListener(this));
		this.toolBar.add(this.groupsButton);
		this.toolBar.add(this.toolBarSeparator);
		this.refreshButton.setText("Refresh");
		this.refreshButton.setToolTipText("");
		this.refreshButton.setFocusable(false);
		this.refreshButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		this.refreshButton.addActionListener(new RefreshListener(this));
		this.toolBar.add(this.refreshButton);
		this.addGroupButton.setText("Add Group");
		this.addGroupButton.setFocusable(false);
		this.addGroupButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.addGroupButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.addGroupButton.addActionListener(new AddGroupListener(this));
		this.toolBar.add(this.addGroupButton);
		this.importButton.setText("Import Contacts");
		this.importButton.setFocusable(false);
		this.importButton.setHorizontalTextPosition(SwingConstants.CENTER);
		this.importButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		this.importButton.addActionListener(new ImportContactsListener(this));
		this.toolBar.add(this.importButton);
		this.add(this.toolBar, "First");
		this.centerPanel.setLayout(new BorderLayout());
		this.add(this.centerPanel, "Center");
		// One-shot timer that re-enables Refresh. Its delay is set when Refresh is clicked, so it
		// stays stopped here.
		this.refreshTimer = new Timer(0, new RefreshEnableListener(this));
		this.refreshTimer.setCoalesce(true);
		this.refreshTimer.setRepeats(false);
		this.refreshTimer.stop();
		this.centerPanel.add(this.currentView, "Center");
		this.centerPanel.revalidate();
		this.centerPanel.repaint();
	}

	public ContactsPanel(DesktopHost client) {
		super();
		buttonBar = new JPanel();
		okButton = new JButton();

		this.setLayout(new BorderLayout());

		okButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.PLAIN, 18));
		okButton.setText("OK");
		okButton.addActionListener(new OkListener(this));

		buttonBar.add(okButton);

		add(buttonBar, BorderLayout.SOUTH);

		addressBook = new CheckableTable(model);
		addressBook.setPreferredSize(new Dimension(200, 200));
		addressBook.setMinimumSize(new Dimension(200, 200));
		addressBook.addItems(client.getContacts());
		addressBook.setBorder(javax.swing.BorderFactory
				.createTitledBorder("Select from Address Book"));
		add(addressBook, BorderLayout.CENTER);
		addressBook.table.getColumnModel().getColumn(0).setMaxWidth(50);
		addressBook.table.getColumnModel().getColumn(0).sizeWidthToFit();

	}

	private ContactTableModel model = new ContactTableModel();

	public Collection selectedContacts() {
		return addressBook.getSelectedItems();
	}

	public ContactTableModel getModel() {
		return model;
	}

	/**
	 * Reloads on the event dispatch thread, queueing the work there when called from any other
	 * thread.
	 */
	public final void refresh() {
		if (SwingUtilities.isEventDispatchThread()) {
			this.reloadLinkedContacts();
		} else {
			SwingUtilities.invokeLater(new LoadContactsRunnable(this));
		}

	}

	/**
	 * Rebuilds the linked device list, then the group list. A contact whose panel fails to build
	 * is logged and skipped.
	 */
	final void reloadLinkedContacts() {
		this.linkedContacts.removeAllItems();
		List contacts = ClientManager.getInstance().getContacts();
		Iterator it = contacts.iterator();

		while (it.hasNext()) {
			Map contact = (Map)it.next();

			try {
				this.linkedContacts.addItem(new DevicePanel(this.app, contact));
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		// Lays out the new device panels before the scroll pane recomputes its preferred height.
		this.validate();
		this.reloadGroupContacts();
		this.linkedContacts.requestRelayout();
		this.repaint();
	}

	/**
	 * Rebuilds the group list from the spaces fetched with type 2. Failures, per group or overall,
	 * are swallowed and keep whatever was already added.
	 */
	final void reloadGroupContacts() {
		try {
			this.groupContacts.removeAllItems();
			List groups = ClientManager.getInstance().listByType( (byte) 2 );
			Iterator it = groups.iterator();

			while (it.hasNext()) {
				Map group = (Map)it.next();

				try {
					GroupPanel groupPanel = new GroupPanel(this.app, group);
					this.groupContacts.addItem(groupPanel);
				} catch (Exception e) {
				}
			}

			this.groupContacts.requestRelayout();
			this.repaint();
		} catch (Exception e) {
		}
	}

	private CheckableTable addressBook;
	private JPanel buttonBar;
	public JButton okButton;
}

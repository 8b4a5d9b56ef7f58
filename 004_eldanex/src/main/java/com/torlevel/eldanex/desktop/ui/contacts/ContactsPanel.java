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
		ContactsPanel panel = this;
		this.app = app;
		this.viewGroup = new ButtonGroup();
		panel.toolBar = new JToolBar();
		panel.contactsButton = new JRadioButton();
		panel.groupsButton = new JRadioButton();
		panel.toolBarSeparator = new JToolBar.Separator();
		panel.refreshButton = new JButton();
		panel.addGroupButton = new JButton();
		panel.importButton = new JButton();
		panel.centerPanel = new JPanel();
		this.setLayout(new BorderLayout());
		panel.toolBar.setFloatable(false);
		panel.toolBar.setRollover(true);
		panel.viewGroup.add(panel.contactsButton);
		panel.contactsButton.setSelected(true);
		panel.contactsButton.setText("Contacts");
		panel.contactsButton.setFocusable(false);
		panel.contactsButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		panel.contactsButton.addActionListener(new ShowContactsListener(panel));
		panel.toolBar.add(panel.contactsButton);
		panel.viewGroup.add(panel.groupsButton);
		panel.groupsButton.setText("Groups");
		panel.groupsButton.setFocusable(false);
		panel.groupsButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		panel.groupsButton.addActionListener(new ShowGroupsListener(panel));
		panel.toolBar.add(panel.groupsButton);
		panel.toolBar.add(panel.toolBarSeparator);
		panel.refreshButton.setText("Refresh");
		panel.refreshButton.setToolTipText("");
		panel.refreshButton.setFocusable(false);
		panel.refreshButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		panel.refreshButton.addActionListener(new RefreshListener(panel));
		panel.toolBar.add(panel.refreshButton);
		panel.addGroupButton.setText("Add Group");
		panel.addGroupButton.setFocusable(false);
		panel.addGroupButton.setHorizontalTextPosition(SwingConstants.CENTER);
		panel.addGroupButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		panel.addGroupButton.addActionListener(new AddGroupListener(panel));
		panel.toolBar.add(panel.addGroupButton);
		panel.importButton.setText("Import Contacts");
		panel.importButton.setFocusable(false);
		panel.importButton.setHorizontalTextPosition(SwingConstants.CENTER);
		panel.importButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		panel.importButton.addActionListener(new ImportContactsListener(panel));
		panel.toolBar.add(panel.importButton);
		this.add(panel.toolBar, "First");
		panel.centerPanel.setLayout(new BorderLayout());
		this.add(panel.centerPanel, "Center");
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
		addressBook.addItems(client.getTabs());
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

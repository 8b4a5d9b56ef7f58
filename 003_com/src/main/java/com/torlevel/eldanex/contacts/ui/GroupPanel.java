/*
 * Shows one group as a titled panel: a member list built from SessionManager records for the group
 * id, plus a toolbar with Message, Add Member and Delete buttons. refresh uses the refreshing flag
 * so that only one load is pending at a time. It runs loadMembers on the event dispatch thread or
 * queues it through GroupRefreshRunnable, and loadMembers clears the flag in its finally block.
 * Each record is replaced by its ContactManager contact map when one exists, then passed to
 * sortContacts and wrapped in a GroupMemberRow that gets the panel's listener. hoverEntered and
 * hoverExited show and hide the toolbar. Data transferred onto the panel goes to
 * GroupTransferListener.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;
import com.torlevel.eldanex.transfer.ClipboardTransfer;

/**
 * This panel shows the members of a group, with a toolbar to message the group,
 * add members to it or delete it.
 */
@SuppressWarnings("serial")
public final class GroupPanel extends javax.swing.JPanel implements HoverAware {
	MainView mainWindow;
	private VerticalListScrollPane memberList;
	private JButton addButton;
	private JButton deleteButton;
	private JToolBar toolbar;
	private JButton messageButton;
	PairHandler listener;
	/**
	 * The group map: groupId keys the member records and deletion, and subject gives the border
	 * title.
	 */
	Map group;
	/**
	 * True from a refresh call until loadMembers finishes. refresh calls made in between return
	 * without queuing another load.
	 */
	private AtomicBoolean refreshing = new AtomicBoolean(false);


	/**
	 * Create new panel.
	 */
	public GroupPanel() {
		initComponents();
		toolbar.setVisible(true);
		// This constructor gives an empty group, and sets no hover listener, no transfer handler
		// and no initial load.
		group = new HashMap();
	}


	/**
	 * Creates new panel
	 * @param mainWindow
	 * @param group
	 */
	public GroupPanel(MainView mainWindow, Map group) {
		this.mainWindow = mainWindow;
		this.group = group;
		initComponents();
		toolbar.setVisible(true);
		// The subject value must be a String, otherwise the cast fails and the panel is not built.
		setBorder(new TitledBorder((String) group.get(ProtocolKeys.subject)));
		// Registers the shared HoverTracker as a mouse listener on the panel; this class
		// implements HoverAware to show and hide its toolbar.
		addMouseListener(HoverTracker.getInstance());
		setTransferHandler(new ClipboardTransfer(new GroupTransferListener(this)));
		// Loads members at construction. Every field it reads is already set at this point.
		refresh();
	}


	public final void refresh() {
		if (this.refreshing.get()) {
			return;
		}
		this.refreshing.set(true);
		if (SwingUtilities.isEventDispatchThread()) {
			loadMembers();
		} else {
			SwingUtilities.invokeLater(new GroupRefreshRunnable(this));
		}
	}


	final void loadMembers() {
		try {
			// Clears the list first, so a reload never duplicates rows.
			this.memberList.removeAllItems();
			List records = SessionManager.getInstance().listRecords((String) group.get(ProtocolKeys.groupId));
			List contacts = new LinkedList();
			for (Object field : records) {
				try {
					Map contact;
					// An empty map from getContactMap means no stored contact for that owner id
					// and device key, so the raw record is shown instead. For example, a member
					// not in the contact store still gets a row built from the record itself.
					if ((contact = ContactManager.getInstance().getContactMap((String) ((Map) field).get(ProtocolKeys.ownerId), (String) ((Map) field).get(ProtocolKeys.deviceKey))).isEmpty()) {
						contacts.add(field);
					} else {
						contacts.add(contact);
					}
				} catch (Exception e2) {
				}
			}
			ContactManager.getInstance();
			ContactManager.sortContacts(contacts);
			for (Object field : contacts) {
				try {
					GroupMemberRow row = new GroupMemberRow(mainWindow, group, (Map) field);
					if (listener != null) {
						// Only rows built while listener is set get it. Rows built before
						// setListener keep none until the next refresh.
						row.setListener(listener);
					}
					this.memberList.addItem(row);
				} catch (Exception exception) {
				}
			}
			this.repaint();
		} catch (Exception exception) {
			/*records could not be loaded*/
		} finally {
			// The flag is cleared even after a failure, otherwise every later refresh would return
			// early.
			this.refreshing.set(false);
		}
	}


	@Override
	public final void hoverExited() {
		this.toolbar.setVisible(false);
	}


	@Override
	public final void hoverEntered() {
		this.toolbar.setVisible(true);
	}


	/**
	 * The button is taken off the toolbar for good, since nothing in this class adds it back.
	 */
	public final void removeMessageButton() {
		this.toolbar.remove(this.messageButton);
	}


	public final void removeDeleteButton() {
		this.toolbar.remove(this.deleteButton);
	}


	/**
	 * Set event listener.
	 * @param listener
	 */
	public final void setListener(final PairHandler listener) {
		// Rows already in the list are unaffected; only rows built by later loads get the new
		// listener.
		this.listener = listener;
	}


	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings({ "unchecked" })
	private void initComponents() {

		this.memberList = new VerticalListScrollPane();
		this.toolbar = new JToolBar();
		this.messageButton = new JButton();
		this.addButton = new JButton();
		this.deleteButton = new JButton();

		this.setBackground(new java.awt.Color(255, 255, 255));
		this.setBorder(BorderFactory.createTitledBorder(""));
		this.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// Weights of 1.0 give the member list all extra space, so the toolbar keeps its preferred
		// size.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		this.add(this.memberList, gridBagConstraints);

		this.toolbar.setBackground(new java.awt.Color(255, 255, 255));
		this.toolbar.setFloatable(false);
		this.toolbar.setDoubleBuffered(true);
		this.messageButton.setBackground(new java.awt.Color(255, 255, 255));
		this.messageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/message-20.png"))); // NOI18N
		this.messageButton.setToolTipText("Send message to group.");
		this.messageButton.setDoubleBuffered(true);
		this.messageButton.addActionListener(new GroupMessageListener(this));

		this.toolbar.add(this.messageButton);

		this.addButton.setBackground(new java.awt.Color(255, 255, 255));
		this.addButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/add-20.png"))); // NOI18N
		this.addButton.setToolTipText("Add member.");
		this.addButton.setDoubleBuffered(true);
		this.addButton.addActionListener(new AddMemberListener(this));

		this.toolbar.add(this.addButton);

		this.deleteButton.setBackground(new java.awt.Color(255, 255, 255));
		this.deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/delete-20.png"))); // NOI18N
		this.deleteButton.setToolTipText("Delete.");
		this.deleteButton.setDoubleBuffered(true);
		this.deleteButton.addActionListener(new DeleteGroupListener(this));

		this.toolbar.add(this.deleteButton);

		gridBagConstraints = new GridBagConstraints();
		// Column 1, row 0 places the toolbar to the right of the member list, pinned to the
		// top-right corner.
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		this.add(this.toolbar, gridBagConstraints);
	}


	/**
	 * Shows each record of the group in the main window.
	 * @param evt
	 */
	void messageButtonActionPerformed(java.awt.event.ActionEvent evt) {
		List messages;
		// Each record is passed to showResults with null as the second argument, and an empty
		// record list shows nothing.
		for (Object msg : messages = SessionManager.getInstance().listRecords((String) group.get(ProtocolKeys.groupId))) {
			mainWindow.showResults((Map) msg, null);
		}
	}


	/**
	 * Adds new member to the group through contacts panel.
	 * @param evt
	 */
	void addButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Shared by ContactsPanel2, which fills it with the chosen contacts, and
		// AddSelectedListener, which reads it on OK.
		HashSet contacts = new HashSet();
		ContactsPanel2 contactsPanel = new ContactsPanel2(mainWindow);
		contactsPanel.setContacts(contacts);
		contactsPanel.setPreferredSize(new Dimension(400, 300));
		// The third argument, false, makes the dialog non-modal, so setVisible returns at once and
		// the OK listener, not this method, finishes the add.
		ConfirmDialog dialog = new ConfirmDialog(mainWindow.getFrame(), "Contacts", false);
		dialog.setContent(contactsPanel);
		dialog.setOkListener(new AddSelectedListener(this, contacts, dialog));
		// The dialog is sized to match the main frame and then centred over it.
		dialog.setSize(mainWindow.getFrame().getWidth(), mainWindow.getFrame().getHeight());
		dialog.setLocation(Layouts.centerOverWindow(dialog, mainWindow.getFrame()));
		dialog.setVisible(true);
		dialog.setModal(true);
	}


	/**
	 * Deletes group information, resources.
	 * @param evt
	 */
	void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		int result;
		if ((result = JOptionPane.showConfirmDialog(mainWindow.getFrame(), "Any pending files for this group will not be transferred.\nAre you sure you want to delete this group?", "Remove Group", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE)) == JOptionPane.YES_OPTION) {
			mainWindow.refresh();
			try {
				// The panel leaves its parent only if deleteMessageSpace returns normally.
				// mainWindow.refresh and reset bracket this step.
				SessionManager.getInstance().deleteMessageSpace((String) group.get(ProtocolKeys.groupId));
				(this.getParent()).remove(this);
			} catch (Exception e) {
				// The panel stays in place when deletion fails, since removal comes only after
				// deleteMessageSpace returns.
				JOptionPane.showMessageDialog(mainWindow.getFrame(), "The group could not be deleted.", "Remove Group", JOptionPane.ERROR_MESSAGE);
			}
			mainWindow.reset();
		}
	}

}

package com.torlevel.eldanex.ui.privatecloud;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;
import com.jallevel.common.util.RegexUtils;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * Panel to manage private cloud members
 */
@SuppressWarnings("serial")
public final class MembersPanel extends javax.swing.JPanel 
	implements PairHandler {

	/** Client handler*/
	MainView client;
	
	/** List of contacts*/
	private VerticalListScrollPane memberList = new VerticalListScrollPane();
	
	/** Search pattern*/
	private String searchText = "";
	
	/** Contact status listener*/
	private PairHandler statusListener = new ContactStatusListener(this);
	
	/**
	 * Builds the toolbar and the member list
	 */
	public MembersPanel() {
		// Widgets are built here without a client. The client constructor sets it afterwards and
		// registers for events.
		toolbar = new javax.swing.JPanel();
		jSearchField = new javax.swing.JTextField();
		jShowOnlineCheckBox = new javax.swing.JCheckBox();
		jRefreshButton = new javax.swing.JButton();
		addButton = new javax.swing.JButton();
		addNewButton = new javax.swing.JButton();
		generateFilesButton = new javax.swing.JButton();
		
		this.setBackground(new java.awt.Color(255,255,255));
		this.setLayout(new java.awt.BorderLayout());
		
		toolbar.setBackground(new java.awt.Color(255,255,255));
		toolbar.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));
		
		jSearchField.setColumns(10);
		jSearchField.setToolTipText("Type search keyword and press enter.");
		jSearchField.setMaximumSize(new java.awt.Dimension(150, 20));
		jSearchField.addKeyListener(new SearchKeyListener(this));
		toolbar.add(jSearchField);
		
		jShowOnlineCheckBox.setBackground(new java.awt.Color(255,255,255));
		// Online-only filtering is on by default, so offline members are hidden at first.
		jShowOnlineCheckBox.setSelected(true);
		jShowOnlineCheckBox.setText("Show Online");
		jShowOnlineCheckBox.setToolTipText("Check to show online contacts only");
		jShowOnlineCheckBox.setFocusable(false);
		jShowOnlineCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		jShowOnlineCheckBox.addActionListener(new ShowOnlineListener(this));
		toolbar.add(jShowOnlineCheckBox);
		
		jRefreshButton.setText("Refresh");
		jRefreshButton.setToolTipText("");
		jRefreshButton.setFocusable(false);
		jRefreshButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
		jRefreshButton.addActionListener(new RefreshListener(this));
		toolbar.add(jRefreshButton);
		
		addButton.setText("Add Existing Member");
		addButton.addActionListener(new AddExistingMemberListener(this));
		toolbar.add(addButton);
		
		addNewButton.setText("Add New Members");
		addNewButton.addActionListener(new AddNewMembersListener(this));
		toolbar.add(addNewButton);
		
		generateFilesButton.setText("Generate Access Files");
		generateFilesButton.addActionListener(new GenerateAccessFilesListener(this));
		toolbar.add(generateFilesButton);
		
		this.add(toolbar, java.awt.BorderLayout.NORTH);
		this.add(memberList, java.awt.BorderLayout.CENTER);
	}

	/**
	 * Constructor for displaying members panel.
	 * @param client
	 */
	public MembersPanel(MainView client) {
		this();
		
		this.client = client;
		
		//register event listeners
		Events.addListener(
				EventType.CONTACTSTATUSCHANGED, 
				statusListener);
		
		//load contacts
		refresh();
	}
	
	/**
	 * Apply filter
	 */
	final void applyFilter() {
		//save filter text
		this.searchText = jSearchField.getText();
		
		//apply filter
		reloadMembers();
	}
	
	/**
	 * Refresh contact list
	 */
	public final void refresh() {
		// Status events can arrive off the event dispatch thread. Only the EDT rebuilds the list,
		// and other threads queue a RefreshTask.
		if (SwingUtilities.isEventDispatchThread()) {
			reloadMembers();
		}
		else {
			SwingUtilities.invokeLater(
					new RefreshTask(this));
		}
	}
	
	/**
	 * Re-load data from local storage
	 */
	final void reloadMembers() {
		//reset display
		memberList.removeAllItems();
		memberList.repaint();
		
		//refresh group list
		List<Map> members = PrivateCloud.getClients();
		// Each entry is handled on its own, so one failing entry is skipped without dropping the
		// rest.
		for (Map item : members) {
			try {
				//check contact exists
				Map contactInfo = ContactManager
					.getInstance()
					.getContactMap(
							(String)item.get(ProtocolKeys.userId), 
							(String)item.get(ProtocolKeys.DOMAIN));
				
				// The stored contact map is preferred when it exists. Otherwise the raw client
				// entry from PrivateCloud is filtered and shown instead.
				if (item != null && !contactInfo.isEmpty()) {
					//apply filter
					if (matchesFilter(contactInfo)) {
						//add contact to list
						memberList.addItem(
								new RemoveMemberPanel(client,contactInfo,this));
					}
				}
				else if (matchesFilter(item)) {
					//add contact to list
					memberList.addItem(new RemoveMemberPanel(client,item,this));
				}
			}
			catch (Throwable ex) {/* */}
		}
	}
	
	/**
	 * Check if contact item matches filter
	 * @param contact
	 * @return true when the contact passes the search and online filters
	 */
	private boolean matchesFilter(Map contact) {
		//reset filter flag
		boolean val = true;
		
		//apply search text filter
		try {
			// All values are joined with "|" in map iteration order. For example, "alice" and
			// "example" give "alice|example".
			StringBuilder sb = new StringBuilder();
			Iterator it = contact.values().iterator();
			while (it.hasNext()) {
				sb.append((String)it.next());
				if (it.hasNext()) {
					//add separator
					sb.append("|");
				}			
			}

			// An empty or null search text skips this filter. Only the joined contact text is
			// lowercased; the search text is passed as typed.
			if (this.searchText != null && 
					!this.searchText.isEmpty() &&
					!RegexUtils.matches(sb.toString().toLowerCase(), this.searchText)) {
				//mismatch found.reset flag
				val = false;
				
			}
		}
		catch (Exception ex) {/* */}
		
		//apply on-off filter
		if (jShowOnlineCheckBox.isSelected()) {
			//get connection status from contact manager
			if (!ContactManager.getInstance().isConnected(
					(String)contact.get(ProtocolKeys.userId), 
					(String)contact.get(ProtocolKeys.DOMAIN))) {
				val = false;
			}
		}
		
		return val;
	}

	/**
	 * Event handler
	 * @param key
	 * @param payload
	 */
	@Override
	public final void handle(Object key, Object payload) {
		// The key must be a String. Only "REMOVED", matched ignoring case, triggers a reload.
		String keyStr = (String)key;
		if (keyStr.equalsIgnoreCase("REMOVED")) {
			reloadMembers();
		}
	}
	
    // Variables declaration
    private javax.swing.JPanel toolbar;
    javax.swing.JTextField jSearchField;
    private javax.swing.JCheckBox jShowOnlineCheckBox;
    private javax.swing.JButton jRefreshButton;
    private javax.swing.JButton addButton;
    private javax.swing.JButton addNewButton;
    private javax.swing.JButton generateFilesButton;
    // End of variables declaration

}

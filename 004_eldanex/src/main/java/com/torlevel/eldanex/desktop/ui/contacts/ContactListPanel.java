/*
 * Lists contacts under a Refresh toolbar button. refresh rebuilds the list from EldanexClient
 * contacts, one ContactPanel each. RefreshListener reconnects and disables the button, and
 * EnableButtonListener, fired by the one-shot refreshTimer, enables it again after refreshDelay.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;
import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.BorderLayout;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public final class ContactListPanel extends JPanel {
	private VerticalListScrollPane contactList;
	private JToolBar toolBar;
	JButton refreshButton;
	final DesktopHost client;
	/**
	 * 300000 ms is five minutes, which RefreshListener uses as the timer's initial delay.
	 */
	int refreshDelay = 300000;
	Timer refreshTimer;

	public ContactListPanel(DesktopHost client) {
		this.client = client;
		toolBar = new JToolBar();
		refreshButton = new JButton();
		contactList = new VerticalListScrollPane();
		this.setLayout(new BorderLayout());

		toolBar.setFloatable(false);
		toolBar.setRollover(true);

		refreshButton.setText("Refresh");
		refreshButton.setFocusable(false);
		refreshButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		refreshButton.addActionListener(new RefreshListener(this));

		toolBar.add(refreshButton);

		add(toolBar, BorderLayout.PAGE_START);
		add(contactList, BorderLayout.CENTER);

		// The 0 delay is a placeholder: RefreshListener sets the initial delay before each start,
		// and since the timer doesn't repeat, it fires once.
		refreshTimer = new javax.swing.Timer(0, new EnableButtonListener(this));
		refreshTimer.setCoalesce(true);
		refreshTimer.setRepeats(false);
		refreshTimer.stop();
	}

	public void refresh() {
		try {		
			List<Map<String,Object>> contacts = EldanexClient.getInstance().getContacts();
			// Cleared before loading; an exception partway through leaves the entries added so far
			// and prints the stack trace.
			contactList.removeAllItems();
			for (Map contact : contacts) {	
				boolean isUp=false;
				try {
					// ISONLINE "true" in any case means online; a missing value parses as false,
					// and a non-String value throws ClassCastException, which is caught and leaves
					// false.
					isUp = Boolean.parseBoolean((String)contact.get("ISONLINE"));
				} catch (Exception e) {
					
				}
				
				// USERID is passed both as the peer id and as the subtitle.
				contactList.addItem(new ContactPanel(client, EldanexClient.getInstance().getFullName((String)contact.get("USERID")), (String)contact.get("USERID"), isUp));							
				
			}
			contactList.requestRelayout();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}

}

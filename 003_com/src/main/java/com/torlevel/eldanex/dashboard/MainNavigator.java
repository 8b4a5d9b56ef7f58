/*
 * Opens dashboard tabs in a ClosableTabbedPane when handle receives the name of a
 * NavigationTarget. The Home, Messages, Conversations, Web Drop and Streams panels are built once
 * and kept in fields, so later requests reuse them; the contacts, rules, reports, transfers and
 * private cloud panels are built anew on each request. LINK_NEW, MESSAGE_NEW, CONV_NEW,
 * STREAM_NEW, WEB_DROP_NEW and DEVICE first show the panel that owns the action, then start a task
 * thread that sleeps one second and queues a Runnable on the event thread. That Runnable reads the
 * panel field back through this navigator, so the field has to be set before the task starts.
 */
package com.torlevel.eldanex.dashboard;

import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;
import com.torlevel.eldanex.compose.ConversationsPanel;
import com.torlevel.eldanex.compose2.MailboxPanel;
import com.torlevel.eldanex.contacts.ui.ContactsPanel3;
import com.torlevel.eldanex.ui.history.ReportsPanel;
import com.torlevel.eldanex.ui.privatecloud.PrivateCloudPanel;
import com.torlevel.eldanex.b.d.rules.RuleListPanel;
import com.torlevel.eldanex.stream.ui.StreamsPanel;
import com.torlevel.eldanex.ui.widgets.transfer.TransferPanel;
import com.torlevel.eldanex.webdrop.ui.WebDropPanel;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;

import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class MainNavigator implements PairHandler {
	private ClosableTabbedPane tabHost;
	private DashboardPanel homePanel;
	/**
	 * Package-private so the task threads can call refresh and reset on it themselves.
	 */
	MainView context;
	/**
	 * Read by the Link, Message and Device runnables, so it must stay non-null once a Messages tab
	 * has been shown.
	 */
	MailboxPanel messagesPanel;
	ConversationsPanel conversationsPanel;
	/**
	 * Stays null until the first Web Drop request; WebDropRunnable reads it later.
	 */
	WebDropPanel webDropPanel = null;
	StreamsPanel streamsPanel = null;
	public MainNavigator(ClosableTabbedPane tabHost, MainView context) {
		this.tabHost = tabHost;
		this.context = context;
	}

	/**
	 * The folder index goes straight to setSelectedFolder; handle passes 0 for MESSAGE_SHOW and 1
	 * for MESSAGE_SHOW_OUTBOX.
	 */
	public final void showMessages(int folder) {
		// Any exception, including one thrown while building the panel, is dropped silently, and
		// messagesPanel may then stay null.
		try {
			if (messagesPanel == null) {
				messagesPanel = new MailboxPanel(context);
			}
			this.tabHost.addTab("Messages", new ImageIcon(getClass().getResource("/icons/message-24.png")), messagesPanel, true, true, messagesPanel);
			messagesPanel.setSelectedFolder(folder);
		} catch (Exception e) {
		}
	}

	public final void showHome() {
		try {
			if (homePanel == null) {
				homePanel = new DashboardPanel(this);
			}
			this.tabHost.addTab("Home", new ImageIcon(getClass().getResource("/icons/home-24.png")), homePanel, true, false, null);
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike the other cached panels, a Conversations panel that already exists receives a
	 * SPACECHANGED event before its tab is added again, while a newly built one does not.
	 */
	private void showConversations() {
		try {
			if (conversationsPanel == null) {
				conversationsPanel = new ConversationsPanel(this.context);
			} else {
				Events.fire(EventType.SPACECHANGED, conversationsPanel);
			}
			this.tabHost.addTab("Conversations", new ImageIcon(getClass().getResource("/icons/conv-24.png")), conversationsPanel, true, true, conversationsPanel);
		} catch (Exception e) {
		}
	}

	private void showWebDrop() {
		try {
			if (webDropPanel == null) {
				webDropPanel = new WebDropPanel(this.context);
			}
			this.tabHost.addTab("Web Drop", new ImageIcon(getClass().getResource("/icons/webdrop-24.png")), webDropPanel, true, true, webDropPanel);
		} catch (Exception e) {
		}
	}

	private void showStreams() {
		try {
			if (streamsPanel == null) {
				streamsPanel = new StreamsPanel(this.context);
			}
			this.tabHost.addTab("Streams", new ImageIcon(getClass().getResource("/icons/stream-24.png")), streamsPanel, true, true, streamsPanel);
		} catch (Exception e) {
		}
	}

	@Override
	public final void handle(Object obj, Object data) {
		this.context.refresh();
		try {
			// If obj is not a String, the cast throws ClassCastException; an unknown name makes
			// valueOf throw IllegalArgumentException. The outer catch swallows both.
			switch (NavigationTarget.valueOf((String) obj)) {
				case CONTACT_SPLIT_MANAGE:
					try {
						ContactsPanel3 contactsPanel = new ContactsPanel3(this.context);
						this.tabHost.addTab("Contacts", new ImageIcon(getClass().getResource("/icons/contacts-24.png")), contactsPanel, true, true, contactsPanel);
					} catch (Exception e) {
					}
					return;
				case AUTOMATION_MANAGE:
					try {
						RuleListPanel rulesPanel = new RuleListPanel(this.context);
						this.tabHost.addTab("Backup/Sync", new ImageIcon(getClass().getResource("/icons/sync-24.png")), rulesPanel, true, true, rulesPanel);
					} catch (Exception e) {
					}
					return;
				case REPORT:
					try {
						ReportsPanel historyPanel = new ReportsPanel("", this.context);
						this.tabHost.addTab("Reports", new ImageIcon(getClass().getResource("/icons/reports-24.png")), historyPanel, true, true, null);
					} catch (Exception e) {
					}
					return;
				case TRANSFERS:
					try {
						TransferPanel transferPanel = new TransferPanel(this.context);
						this.tabHost.addTab("Transfers", new ImageIcon(getClass().getResource("/icons/sendreceive-24.png")), transferPanel, true, true, transferPanel);
					} catch (Exception e) {
					}
					return;
				case WEB_DROP_MANAGE:
					showWebDrop();
					return;
				case STREAM_MANAGE:
					showStreams();
					return;
				case PRIVATE_CLOUD_MANAGE:
					try {
						PrivateCloudPanel privateCloudPanel = new PrivateCloudPanel(this.context);
						this.tabHost.addTab("Private Cloud", new ImageIcon(getClass().getResource("/icons/privatecloud-24.png")), privateCloudPanel, true, true, null);
					} catch (Exception e) {
						// Private Cloud is the only target that tells the user when its panel
						// fails to open; the others fail silently.
						JOptionPane.showMessageDialog(this.context.getFrame(), "Could not open Private Cloud settings.");
					}
					return;
				case HOME_SHOW:
					showHome();
					return;
				case MESSAGE_SHOW:
					showMessages(0);
					// If showMessages could not build the panel, messagesPanel is still null here,
					// and the exception this throws goes to the outer catch.
					messagesPanel.showTooltips();
					return;
				case MESSAGE_SHOW_OUTBOX:
					showMessages(1);
					messagesPanel.showTooltips();
					return;
				case CONV_MANAGE:
					showConversations();
					return;
				case CHAT:
					// data must be a Map, and it is passed to showDetails together with an empty
					// string.
					this.context.showDetails((Map) data, "");
					return;
				case LINK_NEW:
					// Showing the Messages tab first makes sure messagesPanel exists before
					// LinkRunnable reads it, about one second later, on the event thread.
					showMessages(0);
					this.context.refresh();
					new LinkTask(this).start();
					return;
				case MESSAGE_NEW:
					showMessages(0);
					this.context.refresh();
					new MessageTask(this).start();
					return;
				case CONV_NEW:
					showConversations();
					this.context.refresh();
					new ConversationTask(this).start();
					return;
				case STREAM_NEW:
					showStreams();
					this.context.refresh();
					new StreamTask(this).start();
					return;
				case WEB_DROP_NEW:
					showWebDrop();
					this.context.refresh();
					new WebDropTask(this).start();
					return;
				case DEVICE:
					// The map goes unchanged through DeviceTask to composeTo.
					Map parms = (Map) data;
					showMessages(0);
					this.context.refresh();
					new DeviceTask(this, parms).start();
					return;
				case RECEIVE_CODE:
					String code;
					// A null result means the dialog was cancelled, and an empty code is
					// ignored.
					if ((code = JOptionPane.showInputDialog(this.context.getFrame(), "", "Enter Receive Code", JOptionPane.PLAIN_MESSAGE)) != null) {
						if (!code.isEmpty()) {
							// A false result from fetchSpaceInfo brings up an error dialog; a true
							// result shows nothing here.
							if (!SessionManager.getInstance().fetchSpaceInfo(code)) {
								JOptionPane.showMessageDialog(this.context.getFrame(), "Invalid code", "Invalid code", JOptionPane.ERROR_MESSAGE);
							} 
						}
					}
					return;
			}
		} catch (Exception e) {
		} finally {
			this.context.reset();
		}
	}

}

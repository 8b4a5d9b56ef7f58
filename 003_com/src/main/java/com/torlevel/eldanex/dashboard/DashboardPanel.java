/*
 * Scrollable dashboard made of four titled SectionPanels: Recent, Create New, Online Contacts and
 * My Devices. The constructor fills them with buttons that depend on AccountManager feature flags.
 * It then registers one StatusEventListener and fills every count and the contact list once. Later
 * events call the same update methods. Inbox and outbox counts run in SwingWorkers. Conversations
 * are counted on the calling thread and then posted. Transfers and contact rebuilds are posted to
 * the event thread. Three AtomicBoolean flags stop a second refresh from starting while one is
 * pending; the worker or runnable that finishes the job clears its flag.
 */
package com.torlevel.eldanex.dashboard;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.FeatureGroup;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.model.ButtonFactory;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.Component;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

public final class DashboardPanel extends VerticalListScrollPane {

	/**
	 * Constructor
	 */
	public DashboardPanel() {

	}

	/**
	 * The controller must be set before any button is built, because each createButton call
	 * receives it. Sections are added in the order they appear on screen.
	 */
	public DashboardPanel(MainNavigator caller) {
		this();
		this.controller = caller;
		// If building a section throws, the sections after it are not added, but listeners are
		// still registered and the initial updates still run.
		try {
			SectionPanel recent = new SectionPanel();
			recent.setBorderTitle("Recent");
			addItem(recent);
			// Recent Items
			List<Component> llComponents = new LinkedList<Component>();
			// Inbox and Transfers are always added. Outbox and Conversations depend on their
			// feature flags. The "0 today" and "0 now" labels are placeholders that the count
			// updaters overwrite, finding each button by its navigation target name.
			llComponents.add(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Inbox<br>0 today"),
					"/icons/inbin-32.png", NavigationTarget.MESSAGE_SHOW.name(), this.controller));

			if (AccountManager.hasApplicationFlagNow(FeatureGroup.FileSharing.name())) {
				llComponents.add(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Outbox<br>0 today"),
						"/icons/outbin-32.png", NavigationTarget.MESSAGE_SHOW_OUTBOX.name(), this.controller));
			}
			if (AccountManager.hasApplicationFlagNow(FeatureGroup.Conversations.name())) {
				llComponents.add(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Conversations<br>0 today"),
						"/icons/conv-32.png", NavigationTarget.CONV_MANAGE.name(), this.controller));
			}
			llComponents.add(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Transfers<br>0 now<br>&nbsp;"),
					"/icons/sendreceive-32.png", NavigationTarget.TRANSFERS.name(), this.controller));

			for (Component c : llComponents) {
				recent.add(c);
			}
			// Create New section

			newItemsPanel.setBorderTitle("Create New");
			addItem(newItemsPanel);
			llComponents = new LinkedList<Component>();

			if (AccountManager.hasApplicationFlagNow(FeatureGroup.FileSharing.name())) {
				// Link is left out while a private cloud sync is in progress, but Message is added
				// whenever file sharing is enabled.
				if (!PrivateCloud.isSyncInProgress())
					llComponents.add(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Link"),
							"/icons/webpickupadd-32.png", NavigationTarget.LINK_NEW.name(), this.controller));
				llComponents.add(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Message"),
						"/icons/messageadd-32.png", NavigationTarget.MESSAGE_NEW.name(), this.controller));

			}
			if (AccountManager.hasApplicationFlagNow(FeatureGroup.Conversations.name())) {
				llComponents.add(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Conversation"), "/icons/convadd-32.png",
						NavigationTarget.CONV_NEW.name(), this.controller));
			}
			if (AccountManager.hasApplicationFlagNow(FeatureGroup.Streaming.name())) {
				llComponents.add(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Stream"), "/icons/streamadd-32.png",
						NavigationTarget.STREAM_NEW.name(), this.controller));
			}
			if (!PrivateCloud.isSyncInProgress() && AccountManager.hasApplicationFlagNow(FeatureGroup.FileUpload.name())) {
				llComponents.add(ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered("Web Drop"),
						"/icons/webdropadd-32.png", NavigationTarget.WEB_DROP_NEW.name(), this.controller));

			}
			for (Component c : llComponents) {
				newItemsPanel.add(c);
			}
			// Contacts online
			contactsPanel.setBorderTitle("Online Contacts");
			addItem(contactsPanel);
			// My devices
			devicesPanel.setBorderTitle("My Devices");
			addItem(devicesPanel);
		} catch (Exception exc) {
		}
		// Add event handlers
		Events.addListener(EventType.SPACECHANGED, eventListener);
		Events.addListener(EventType.CONTACTSTATUSCHANGED, eventListener);
		Events.addListener(EventType.XFERSTARTED, eventListener);
		Events.addListener(EventType.XFERENDED, eventListener);
		// Action
		updateInbox();
		updateOutbox();
		updateConversations();
		updateTransfers();
		relayout();
	}

	/**
	 * While a rebuild is pending, further calls return at once, so a burst of contact status
	 * events yields one rebuild. The flag stays set until ContactListUpdater's finally block
	 * clears it.
	 */
	final void relayout() {
		if (refreshing.get()) {
			return;
		}
		refreshing.set(true);
		// Contacts are fetched on the calling thread, and only the widget rebuild runs on the
		// event thread.
		List<Map<String, String>> llContacts = ContactManager.getInstance().getAllContacts();
		SwingUtilities.invokeLater(new ContactListUpdater(this, llContacts));
	}

	/**
	 * Unlike the other updates there is no flag here, so each call posts its own updater.
	 */
	final void updateTransfers() {
		SwingUtilities.invokeLater(new TransfersLabelUpdater(this));
	}

	final void updateInbox() {
		if (inboxLoading.get()) {
			return;
		}
		// perform heavy stuff on different thread
		inboxLoading.set(true);
		try {
			long st = System.currentTimeMillis();
			InboxCountWorker worker = new InboxCountWorker(this);
			worker.execute();
		} catch (Exception exc) {
		}
	}

	final void updateOutbox() {
		// throttle
		if (outboxLoading.get()) {
			return;
		}
		// Cleared by OutboxCountWorker.done once the background count has finished.
		outboxLoading.set(true);
		try {
			long st = System.currentTimeMillis();
			OutboxCountWorker worker = new OutboxCountWorker(this);
			worker.execute();
		} catch (Exception exc) {
		}
	}

	/**
	 * No flag guards this method, and the load and counting run on whichever thread calls it,
	 * including the one that delivers SPACECHANGED events.
	 */
	final void updateConversations() {
		long st = System.currentTimeMillis();
		try {
			HashSet<Byte> spaceTypes = new HashSet<Byte>();
			spaceTypes.add((byte) 8);
			List<FileSelection> llItems = ContactLoader.loadTodayItems(spaceTypes, 1);
			// Count today conversations
			AtomicInteger ai = new AtomicInteger(0);
			for (FileSelection fs : llItems) {
				ai.addAndGet(SessionManager.getInstance().countMatches(fs.getSpaceId()));
				ai.incrementAndGet();
			}

			SwingUtilities.invokeLater(new ConversationsCountUpdater(this, ai, st));

		} catch (Exception exc) {
		}
	}

	/*
	 * ATTRIBUTES
	 */
	MainNavigator controller;
	/**
	 * Package-visible so that ContactListUpdater can clear and refill these two sections.
	 */
	SectionPanel devicesPanel = new SectionPanel();
	SectionPanel contactsPanel = new SectionPanel();
	private SectionPanel newItemsPanel = new SectionPanel();
	/**
	 * Created with this panel as its target and registered in the constructor.
	 */
	private PairHandler eventListener = new StatusEventListener(this);
	/**
	 * True from relayout until ContactListUpdater finishes, including when it fails.
	 */
	AtomicBoolean refreshing = new AtomicBoolean(false);
	/**
	 * True while an inbox or outbox worker is pending, so further SPACECHANGED events for that
	 * space are dropped.
	 */
	final AtomicBoolean inboxLoading = new AtomicBoolean(false);
	final AtomicBoolean outboxLoading = new AtomicBoolean(false);

}

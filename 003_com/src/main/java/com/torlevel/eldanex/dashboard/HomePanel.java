/*
 * Main application panel holding the navigation toolbar. The constructor only sets a white
 * background and a GroupLayout. afterLoad creates the MainNavigator, fills the toolbar with
 * buttons chosen by feature flags and shows the home view. It then queues QuickTourStarter, unless
 * the "quick-tour" preference is set, and DeferredInitializer on the event thread. Because
 * invokeLater runs tasks in the order they are queued, the tour dialog is built before
 * DeferredInitializer assigns tour. For that reason QuickTourListener checks tour for null.
 */
package com.torlevel.eldanex.dashboard;

import com.eldanex.desktop.ui.Eldanex;
import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.FeatureGroup;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.model.ButtonFactory;
import com.torlevel.eldanex.ui.widgets.MainPanel;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;
import com.torlevel.eldanex.compose2.ComposePanel2;

import java.awt.BorderLayout;
import java.util.HashSet;

import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

public final class HomePanel extends MainPanel {

	/**
	 * Constructor.
	 * 
	 */
	public HomePanel(Eldanex p) {
		super(p);

		this.setBackground(new java.awt.Color(255, 255, 255));

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// Each axis has an empty gap, minimum 0, preferred 400 wide by 300 high, with no real
		// upper bound, so the panel can stretch.
		layout.setHorizontalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 400, Short.MAX_VALUE));
		layout.setVerticalGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING).addGap(0, 300, Short.MAX_VALUE));
	}

	@Override
	protected final void afterLoad() {
		// The navigator is created first because every toolbar button receives it as its handler.
		navigator = new MainNavigator(this.tabs, this);
		// North panel
		// Toolbar
		toolBar2.setBackground(new java.awt.Color(255, 255, 255));
		// The toolbar cannot be dragged out, highlights buttons on rollover and paints no border.
		toolBar2.setFloatable(false);
		toolBar2.setRollover(true);
		toolBar2.setBorderPainted(false);
		// Home is the only toolbar button added without a feature check.
		toolBar2.add(ButtonFactory.createToolButton("", "/icons/home-32.png", NavigationTarget.HOME_SHOW.name(), "Home. ", false, navigator));
		if (AccountManager.hasApplicationFlagNow(FeatureGroup.FileSharing.name())) {
			toolBar2.add(ButtonFactory.createToolButton("", "/icons/message-32.png", NavigationTarget.MESSAGE_SHOW.name(), "Messages. ", false,
					navigator));
		}
		if (AccountManager.hasApplicationFlagNow(FeatureGroup.Conversations.name())) {
			toolBar2.add(ButtonFactory.createToolButton("Conversations", "/icons/conv-32.png", NavigationTarget.CONV_MANAGE.name(), "Conversations. ",
					false, navigator));
		}
		if (AccountManager.hasApplicationFlagNow(FeatureGroup.Contacts.name())) {
			toolBar2.add(ButtonFactory.createToolButton("Contacts", "/icons/contacts-32.png", NavigationTarget.CONTACT_SPLIT_MANAGE.name(),
					"Contacts. ", false, navigator));
		}
		if (AccountManager.hasApplicationFlagNow(FeatureGroup.Sync.name())) {
			// The sync button shows a larger "!" when countAll for type 4 is above zero, otherwise
			// no text. The count is taken once here and is not refreshed later.
			HashSet<Byte> syncTypes = new HashSet<Byte>();
			syncTypes.add((byte) 4);
			toolBar2.add(ButtonFactory.createToolButton(
					SessionManager.getInstance().countAll(syncTypes) > 0 ? "<font size=+1>!</font>" : "",
					"/icons/sync-32.png", NavigationTarget.AUTOMATION_MANAGE.name(), "Sync", false, navigator));
		}
		if (AccountManager.hasApplicationFlagNow(FeatureGroup.Streaming.name())) {
			toolBar2.add(ButtonFactory.createToolButton("Stream", "/icons/stream-32.png", NavigationTarget.STREAM_MANAGE.name(), "Media Stream", false,
					navigator));
		}
		// Web Drop is hidden while a private cloud sync runs, the same rule DashboardPanel applies
		// to its Create New buttons.
		if (!PrivateCloud.isSyncInProgress() && AccountManager.hasApplicationFlagNow(FeatureGroup.FileUpload.name())) {
			toolBar2.add(ButtonFactory.createToolButton("Web Drop", "/icons/webdrop-32.png", NavigationTarget.WEB_DROP_MANAGE.name(), "Web Drop", false, navigator));
		}

		// Private Cloud needs its feature flag and also requires LicenseManager.isApple to return
		// false.
		if (AccountManager.hasApplicationFlagNow(FeatureGroup.PrivateCloud.name()) && !LicenseManager.isApple()) {
			toolBar2.add(ButtonFactory.createToolButton("Private Cloud", "/icons/privatecloud-32.png", NavigationTarget.PRIVATE_CLOUD_MANAGE.name(),
					"Private Cloud", false, navigator));
		}
		if (AccountManager.hasApplicationFlagNow(FeatureGroup.Reports.name())) {
			toolBar2.add(ButtonFactory.createToolButton("Reports", "/icons/reports-32.png", NavigationTarget.REPORT.name(), "View reports. ", false,
					navigator));
		}
		if (AccountManager.hasApplicationFlagNow(FeatureGroup.Transfers.name())) {
			toolBar2.add(ButtonFactory.createToolButton("Transfers", "/icons/sendreceive-32.png", NavigationTarget.TRANSFERS.name(), "Transfers. ", false,
					navigator));
		}

		northPanel.add(toolBar2, BorderLayout.WEST);

		navigator.showHome();
		// Load stuff now
		boolean quickTour = Preferences.getBoolean("quick-tour", false);
		if (!quickTour) {
			SwingUtilities.invokeLater(new QuickTourStarter(this));
		}
		// Queued after QuickTourStarter, so it runs after the QuickSetup has been constructed.
		SwingUtilities.invokeLater(new DeferredInitializer(this));
	}

	/*
	 * ATTRIBUTES
	 */
	/**
	 * Navigation controller
	 */
	MainNavigator navigator;
	private JToolBar toolBar2 = new JToolBar();
	/**
	 * Null until DeferredInitializer runs; QuickTourListener reads it.
	 */
	ComposePanel2 tour;

}

/*
 * Shows one sent item: subject, date and status at the top, tabs for recipients, body, files,
 * options and comments in the middle, and an action toolbar below. The constructor stores the
 * message and main view, builds the layout, then fills in date, body, file count, link button
 * state, comments and recipients. The item's type decides which toolbar buttons, tabs and option
 * fields remain. The listener classes in this package read the package-visible callback, message,
 * resendButton and optionsPanel fields, so those must stay set for the panel's lifetime.
 */
package com.torlevel.eldanex.compose2;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.FileSharingFeature;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.chat.history.HistoryEntryPanel;
import com.jallevel.common.util.DateUtil;

import java.awt.GridBagConstraints;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;

public class SentMessagePanel extends JPanel {

	/**
	 * Main view that opens tabs and wraps work in refresh and reset; the listeners reach it
	 * through this field.
	 */
	MainView callback;

	/**
	 * The sent item shown; it must be set before initComponents, which reads it for the files tab,
	 * subject and type.
	 */
	FileSelection message;

	/**
	 * Tooltip text used when the message is expired; it is shown on both the icon label and the
	 * whole panel.
	 */
	private String pendingWarning = "<html>It has been more than 24 hours and some recipients have not downloaded files.<br>"
			+ "Either your Eldanex was off or they did not get the email notification.<br>"
			+ "You may need to notify them by alternate means.<br>"
			+ "Check OUT Bin for pending messages.</html>";

	private String allSentText = "All files sent";

	private String pendingText = "Downloads pending";

	/**
	 * Suffixes joined to the file count for the tooltip, so 1 gives "1 file." and 3 gives "3
	 * files.".
	 */
	private String singleFileSuffix = " file.";

	private String multipleFilesSuffix = " files.";

	private JTextPane messageBody;

	private JLabel statusLabel;

	private JLabel fileCountLabel;

	private JButton forwardButton;

	private JLabel iconLabel;

	private JPanel detailsPanel;

	private JPanel subjectPanel;

	private JPanel actionsPanel;

	private JScrollPane messageScroll;

	private JScrollPane recipientsScroll;

	private JToolBar actionToolBar;

	private TransferDetailPanel filesPanel;

	private JButton copyEmbedButton;

	private JButton copyLinkButton;

	private JPanel recipientsPanel;

	private JButton replyButton;

	/**
	 * Package-visible so ResendListener can disable it after one attempt; loadRecipients removes
	 * it from the toolbar when no recipient is overdue.
	 */
	JButton resendButton;

	/**
	 * Holds the option fields added for each type; SaveOptionsListener reads its collected values
	 * for stream items.
	 */
	FormPanel optionsPanel;

	private JLabel subjectLabel;

	/**
	 * Starts with Recipients, Message, Files and Options in that order; type 6 handling removes
	 * tabs by index, so this order matters.
	 */
	private ClosableTabbedPane tabs;

	private JLabel dateLabel;

	public SentMessagePanel(FileSelection message, MainView callback) {
		super();
		new HashSet<String>();

		// Both fields are assigned before initComponents because it builds the files panel from
		// them and reads the message's subject and type.
		this.callback = callback;
		this.message = message;

		initComponents();
		// The date label shows the message timestamp, read as milliseconds, formatted by DateUtil.
		dateLabel.setText(DateUtil.formatDate(new Date(message.getTimestamp())));

		messageBody.setText(message.getBody());
		try {
			// Moves the view to the start of the body so a long message opens at its top; a
			// failure here is ignored.
			messageBody.setCaretPosition(0);
		} catch (Exception e) {
		}
		;

		// With files, the label shows the bare count and the tooltip shows the count with its
		// suffix; with none, the Files tab is dropped.
		if (message.getFileCount() > 0) {
			fileCountLabel.setText(message.getFileCount() + "");
			fileCountLabel.setToolTipText(message.getFileCount()
					+ (message.getFileCount() > 1 ? multipleFilesSuffix : singleFileSuffix));
		} else {
			tabs.remove(this.filesPanel);
		}

		// Type 0 always disables both web pickup buttons. Other types enable them unless
		// WEB_PICKUP is present and not "true" (case ignored): absent gives enabled, while "false"
		// or "no" gives disabled.
		if (message.getType() == 0) {
			copyLinkButton.setEnabled(false);
			copyEmbedButton.setEnabled(false);
		} else {
			Map<String, String> props = message.getProperties();

			boolean webPickupEnabled = true;
			if (props.containsKey(ProtocolKeys.WEB_PICKUP)) {
				try {
					webPickupEnabled = Boolean.parseBoolean(props.get(ProtocolKeys.WEB_PICKUP));
				} catch (Exception err) {
				}
			}
			copyEmbedButton.setEnabled(webPickupEnabled);
			copyLinkButton.setEnabled(webPickupEnabled);
		}

		// A Comments tab is added last, only when the lookup returns at least one entry.
		List comments = AccountManager.findItems(message.getSpaceId(), true);
		if (!comments.isEmpty()) {
			HistoryEntryPanel comPanel = new HistoryEntryPanel(comments);
			tabs.addTab("Comments", comPanel);
		}

		// Runs last, so the resend button is removed only after the toolbar is fully built.
		loadRecipients();
	}

	/**
	 * Rebuilds the recipient list, one label per recipient map, formatted from its address and
	 * name.
	 */
	private void loadRecipients() {
		recipientsPanel.removeAll();
		boolean showResend = false;

		JLabel entry;

		for (Object element : message.getRecipients()) {
			Map<String, String> rec = (Map<String, String>) element;

			entry = new JLabel(ContactManager.getInstance().formatEntry(rec.get(ProtocolKeys.RECIPIENT_ADDRESS),
					rec.get(ProtocolKeys.RECIPIENT_NAME)));

			// A recipient with a stored property for this space, address and name gets the
			// completed icon. Otherwise, only if the whole message is expired, it gets the warning
			// icon and keeps the resend button; a pending recipient of a message that has not
			// expired gets no icon.
			if (SessionManager.getInstance().hasProperty(message.getSpaceId(), rec.get(ProtocolKeys.RECIPIENT_ADDRESS),
					rec.get(ProtocolKeys.RECIPIENT_NAME))) {
				entry.setIcon(FileIcons.completedIcon);
			} else {
				if (message.isExpired()) {
					entry.setIcon(FileIcons.warningIcon);
					showResend = true;
				}
			}
			recipientsPanel.add(entry);
		}
		// Example: three recipients, one without the property, message expired: showResend is true
		// and the button remains. If the message is not expired, the button is removed even though
		// a download is pending.
		if (!showResend) {
			actionToolBar.remove(resendButton);
		}

	}

	/**
	 * Creates every widget first, then lays them out with GridBagLayout in one column of three
	 * rows: the subject box, a details box that takes all extra space, and the actions box. After
	 * the common layout, the message type adds an icon in the subject box and adjusts the options,
	 * toolbar and tabs.
	 */
	private void initComponents() {
		java.awt.GridBagConstraints gridBagConstraints;

		subjectPanel = new javax.swing.JPanel();
		iconLabel = new javax.swing.JLabel();
		subjectLabel = new javax.swing.JLabel();
		statusLabel = new javax.swing.JLabel();
		dateLabel = new javax.swing.JLabel();
		fileCountLabel = new javax.swing.JLabel();
		detailsPanel = new javax.swing.JPanel();
		tabs = new ClosableTabbedPane();
		recipientsScroll = new javax.swing.JScrollPane();
		recipientsPanel = new javax.swing.JPanel();
		messageScroll = new javax.swing.JScrollPane();
		messageBody = new javax.swing.JTextPane();
		filesPanel = new TransferDetailPanel(message, callback);
		optionsPanel = new FormPanel();
		actionsPanel = new javax.swing.JPanel();
		actionToolBar = new javax.swing.JToolBar();
		copyLinkButton = new javax.swing.JButton();
		copyEmbedButton = new javax.swing.JButton();
		replyButton = new javax.swing.JButton();
		forwardButton = new javax.swing.JButton();
		resendButton = new javax.swing.JButton();

		setBackground(new java.awt.Color(255, 255, 255));
		setPreferredSize(new java.awt.Dimension(625, 459));
		setLayout(new java.awt.GridBagLayout());

		subjectPanel.setBackground(new java.awt.Color(255, 255, 255));
		subjectPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Subject"));
		subjectPanel.setMinimumSize(new java.awt.Dimension(341, 62)); // NOI18N
		subjectPanel.setPreferredSize(new java.awt.Dimension(341, 62));
		subjectPanel.setLayout(new java.awt.GridBagLayout());

		iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		iconLabel.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/Portrait.png"))); // NOI18N
		// The portrait icon sits in column 0 spanning both rows; type-specific icons are later
		// placed at column 0, row 0 as well.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		subjectPanel.add(iconLabel, gridBagConstraints);

		subjectLabel.setFont(subjectLabel.getFont().deriveFont(subjectLabel.getFont().getSize() + 3f));
		subjectLabel.setText("Subject Text");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		// RELATIVE makes the subject the next-to-last cell in its row, leaving the date in column
		// 2 as the last.
		gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		subjectPanel.add(subjectLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		// The status label sits under the subject with 31 pixels of extra width padding.
		gridBagConstraints.ipadx = 31;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		subjectPanel.add(statusLabel, gridBagConstraints);

		dateLabel.setText("28th of March 2013, 6:12 pm.");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		subjectPanel.add(dateLabel, gridBagConstraints);

		fileCountLabel.setText("0");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 3);
		subjectPanel.add(fileCountLabel, gridBagConstraints);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		add(subjectPanel, gridBagConstraints);

		detailsPanel.setBackground(new java.awt.Color(255, 255, 255));
		detailsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Details"));
		detailsPanel.setLayout(new java.awt.BorderLayout());

		recipientsScroll.setBackground(new java.awt.Color(255, 255, 255));
		recipientsScroll.setBorder(null);
		recipientsScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

		recipientsPanel.setBackground(new java.awt.Color(255, 255, 255));
		recipientsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 1));
		recipientsPanel.setLayout(new javax.swing.BoxLayout(recipientsPanel, javax.swing.BoxLayout.Y_AXIS));
		recipientsScroll.setViewportView(recipientsPanel);

		tabs.addTab("Recipients", recipientsScroll);

		messageScroll.setBorder(null);

		messageBody.setBorder(null);
		messageBody.setContentType("text/html"); // NOI18N
		messageBody.setEditable(false);
		messageScroll.setViewportView(messageBody);

		tabs.addTab("Message", messageScroll);
		tabs.addTab("Files", filesPanel);
		tabs.addTab("Options", optionsPanel);

		detailsPanel.add(tabs, java.awt.BorderLayout.CENTER);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(detailsPanel, gridBagConstraints);

		actionsPanel.setBackground(new java.awt.Color(255, 255, 255));
		actionsPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Actions"));
		actionsPanel.setLayout(new java.awt.BorderLayout());

		actionToolBar.setBackground(new java.awt.Color(255, 255, 255));
		actionToolBar.setFloatable(false);
		actionToolBar.setRollover(true);

		copyLinkButton.setBackground(new java.awt.Color(255, 255, 255));
		copyLinkButton.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/weblink20.png"))); // NOI18N
		copyLinkButton.setText("Copy Link");
		// Both link buttons start disabled with a tooltip about web pickup; the constructor
		// enables them later according to type and the WEB_PICKUP property, and the tooltip text
		// stays as set.
		copyLinkButton.setToolTipText(
				"<html>Web Pickup not available for this message.<br>Web Pickup should be enabled before the message is sent and contain no more than 20 files.</html>");
		copyLinkButton.setEnabled(false);
		copyLinkButton.setPreferredSize(new java.awt.Dimension(121, 23));
		copyLinkButton.addActionListener(new CopyLinkListener(this));
		actionToolBar.add(copyLinkButton);

		copyEmbedButton.setBackground(new java.awt.Color(255, 255, 255));
		copyEmbedButton.setIcon(
				new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/webembed20.png"))); // NOI18N
		copyEmbedButton.setText("Copy Embed Code");
		copyEmbedButton.setToolTipText(
				"<html>Web Pickup not available for this message.<br>Web Pickup should be enabled before the message is sent and contain no more than 20 files.</html>");
		copyEmbedButton.setEnabled(false);
		copyEmbedButton.addActionListener(new CopyEmbedListener(this));
		actionToolBar.add(copyEmbedButton);

		replyButton.setBackground(new java.awt.Color(255, 255, 255));
		replyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/reply20.png"))); // NOI18N
		replyButton.setText("Reply");
		replyButton.setToolTipText("Reply to this message.");
		replyButton.setFocusable(false);
		replyButton.addActionListener(new ReplyListener2(this));
		actionToolBar.add(replyButton);

		forwardButton.setBackground(new java.awt.Color(255, 255, 255));
		forwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/forward20.png"))); // NOI18N
		forwardButton.setText("Forward");
		forwardButton.setToolTipText("Forward all files.");
		forwardButton.setFocusable(false);
		forwardButton.addActionListener(new ForwardListener2(this));
		actionToolBar.add(forwardButton);

		resendButton.setBackground(new java.awt.Color(255, 255, 255));
		resendButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/new20.png"))); // NOI18N
		resendButton.setText("Resend");
		resendButton.setToolTipText("Resend reminder to pending recipients.");
		resendButton.setFocusable(false);
		resendButton.addActionListener(new ResendListener(this));
		actionToolBar.add(resendButton);

		actionsPanel.add(actionToolBar, java.awt.BorderLayout.CENTER);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		add(actionsPanel, gridBagConstraints);

		// With this client property true, the HTML body uses the pane's own font and foreground
		// colour instead of the HTML defaults.
		messageBody.putClientProperty("JEditorPane.honorDisplayProperties", true);
		// The subject is set from the message here; type 6 overwrites it below with the referenced
		// item's name.
		this.subjectLabel.setText(message.getSubject());

		// Type 1 messages get the message icon, an options form with web pickup, skinny mode and
		// password fields, and a status derived from expiry and storage.
		if (message.getType() == 1) {
			JLabel msgIcon = new JLabel();
			msgIcon.setIcon(FileIcons.messageIcon);
			java.awt.GridBagConstraints msgGridBagConstraints = new java.awt.GridBagConstraints();
			msgGridBagConstraints.gridy = 0;
			msgGridBagConstraints.gridx = 0;
			msgGridBagConstraints.anchor = GridBagConstraints.CENTER;
			subjectPanel.add(msgIcon, msgGridBagConstraints);

			// Defaults to off when the property is missing, unlike the constructor, which treats a
			// missing WEB_PICKUP as enabled for the buttons.
			boolean webPickupEnabled = false;
			try {
				webPickupEnabled = Boolean.parseBoolean((String) message.getProperties().get(ProtocolKeys.WEB_PICKUP));
			} catch (Exception err) {
			}
			optionsPanel.addCheckBox("Enable Web Pickup(allows receive without an account)", ProtocolKeys.WEB_PICKUP,
					webPickupEnabled,
					"<html>No registration or installation.<br>Available for 100 files or less. <br><b>Not recommended for files larger than 2GB.</b> </html>",
					false);

			boolean skinnyModeEnabled = false;
			try {
				skinnyModeEnabled = Boolean
						.parseBoolean((String) message.getProperties().get(ProtocolKeys.SKINNY_MODE));
			} catch (Exception err) {
			}
			optionsPanel.addCheckBox("Skinny Mode", ProtocolKeys.SKINNY_MODE, skinnyModeEnabled,
					"Shows Web Pickup in skinny mode.", false);

			String password = "";
			try {
				password = (String) message.getProperties().get(ProtocolKeys.PASSWORD);
			} catch (Exception err) {
			}
			// Without the licensed password feature, the field starts empty and its tooltip says
			// the license does not allow it; otherwise it shows the stored password.
			if (!AccountManager.hasFeatureEnabledNow(FileSharingFeature.FileSharing_WebPickup_Password.name())) {
				optionsPanel.addTextField("Password", ProtocolKeys.PASSWORD, "",
						"<html>Set password to access this share.<br><b>" + "License does not allow this feature.</b></html>",
						false);
			} else {
				optionsPanel.addTextField("Password", ProtocolKeys.PASSWORD, password,
						"Set password to access this share.", false);
			}

			// Expiry takes priority and gives the warning icon and pending text. A message that is
			// not expired and is stored gives the completed icon and "All files sent"; one that is
			// not stored clears the portrait icon and shows pending.
			if (message.isExpired()) {
				iconLabel.setIcon(FileIcons.warningIcon);
				iconLabel.setToolTipText(pendingWarning);
				this.setToolTipText(pendingWarning);
				statusLabel.setText(pendingText);
			} else {
				if (message.isStored()) {
					iconLabel.setIcon(FileIcons.completedIcon);
					statusLabel.setText(allSentText);
				} else {
					iconLabel.setIcon(null);
					statusLabel.setText(pendingText);
				}
			}
		} else if (message.getType() == 5) {
			// Type 5 items drop reply and forward, get their options from ShareOptionsBuilder, and
			// add a Save button that writes them back through SaveOptionsListener.
			JLabel msgIcon = new JLabel();
			msgIcon.setIcon(FileIcons.streamIcon);
			java.awt.GridBagConstraints msgGridBagConstraints = new java.awt.GridBagConstraints();
			msgGridBagConstraints.gridy = 0;
			msgGridBagConstraints.gridx = 0;
			msgGridBagConstraints.anchor = GridBagConstraints.CENTER;
			subjectPanel.add(msgIcon, msgGridBagConstraints);

			actionToolBar.remove(replyButton);
			actionToolBar.remove(forwardButton);

			new com.torlevel.eldanex.stream.ui.ShareOptionsBuilder();
			com.torlevel.eldanex.stream.ui.ShareOptionsBuilder.addOptions(optionsPanel,
					message.getProperties(), true);
			JButton saveButton = new JButton("Save");
			optionsPanel.addItem(saveButton);
			saveButton.addActionListener(new SaveOptionsListener(this, message));
		} else if (message.getType() == 4) {
			// Type 4 items keep no action buttons and offer only the two-way sync checkbox, read
			// from SYNCTWOWAY, which is false when absent.
			JLabel msgIcon = new JLabel();
			msgIcon.setIcon(FileIcons.syncIcon);
			java.awt.GridBagConstraints msgGridBagConstraints = new java.awt.GridBagConstraints();
			msgGridBagConstraints.gridy = 0;
			msgGridBagConstraints.gridx = 0;
			msgGridBagConstraints.anchor = GridBagConstraints.CENTER;
			subjectPanel.add(msgIcon, msgGridBagConstraints);

			actionToolBar.remove(replyButton);
			actionToolBar.remove(forwardButton);
			actionToolBar.remove(copyLinkButton);
			actionToolBar.remove(copyEmbedButton);
			actionToolBar.remove(resendButton);

			boolean twoWaySync = false;
			try {
				twoWaySync = Boolean.parseBoolean((String) message.getProperties().get("SYNCTWOWAY"));
			} catch (Exception err) {
			}
			;
			optionsPanel.addCheckBox("Keep folder in sync", "SYNCTWOWAY", twoWaySync, "", false);
		} else if (message.getType() == 6) {
			// a comment: show the name of the item it refers to and keep only the message tab
			try {
				// The parent item's summary supplies the name; if the lookup or cast fails, the
				// subject stays as set above.
				Map<String, Object> props = SessionManager.getInstance().getSummary(message.getParentId());
				this.subjectLabel.setText("Comment for '" + (String) props.get(ProtocolKeys.ITEM_NAME) + "'");
			} catch (Exception err) {
			}

			actionToolBar.remove(replyButton);
			actionToolBar.remove(forwardButton);
			actionToolBar.remove(copyLinkButton);
			actionToolBar.remove(copyEmbedButton);
			actionToolBar.remove(resendButton);

			// Tabs start as Recipients, Message, Files, Options: removing index 0 drops
			// Recipients, then removing index 1 twice drops Files and Options, leaving only
			// Message.
			tabs.removeTabAt(0);
			tabs.removeTabAt(1);
			tabs.removeTabAt(1);
		}
	}

}

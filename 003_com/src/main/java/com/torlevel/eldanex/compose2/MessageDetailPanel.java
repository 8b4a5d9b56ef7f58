/*
 * Shows one message. A header holds the portrait, subject, sender, date and file count, tabs hold
 * the HTML body and the files, and a toolbar holds the actions. initComponents builds every widget
 * with placeholder text, and the two-argument constructor then fills them from the FileSelection.
 * Each toolbar button has a small listener class that calls one of the package-private
 * *ButtonActionPerformed methods here. Reply and forward build a new FileSelection and open it in
 * a compose tab on the MainView. The copy actions put a link or embed code on the system
 * clipboard.
 */
package com.torlevel.eldanex.compose2;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.widgets.Marker;
import com.jallevel.common.util.DateUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.util.Date;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class MessageDetailPanel extends JPanel implements Marker {

	/**
	 * The message shown here. The reply, forward and copy actions read it, and initComponents
	 * passes it to the Files tab.
	 */
	FileSelection message;

	private JLabel portraitLabel;

	private JTextPane bodyPane;

	private JLabel senderLabel;

	private JButton copyEmbedButton;

	private JLabel countLabel;

	private JButton replyButton;

	private JButton forwardButton;

	private JPanel subjectPanel;

	private JPanel detailsPanel;

	private JPanel actionsPanel;

	private JScrollPane bodyScroll;

	private JToolBar toolBar;

	private TransferDetailPanel filesPanel;

	private JButton copyLinkButton;

	private JLabel subjectLabel;

	private ClosableTabbedPane tabs;

	private JLabel dateLabel;

	/*
	 * View in which reply and forward tabs are opened.
	 */
	MainView account;

	/**
	 * Builds the layout with no message or view, so the header keeps its placeholder text and both
	 * tabs stay.
	 */
	public MessageDetailPanel() {
		initComponents();
		// Makes the HTML pane use the component's own font and colour rather than the HTML
		// defaults.
		bodyPane.putClientProperty("JEditorPane.honorDisplayProperties",
				true);
	}

	public MessageDetailPanel(final FileSelection message,
			final MainView account) {
		// Both fields are set before initComponents because it passes them to the
		// TransferDetailPanel of the Files tab. If they were set afterwards, that panel would get
		// nulls.
		this.account = account;
		this.message = message;
		initComponents();
		bodyPane.putClientProperty("JEditorPane.honorDisplayProperties",
				true);
		subjectLabel.setText(message.getSubject());
		dateLabel.setText(DateUtil.formatDate(new Date(message
				.getTimestamp())));
		countLabel.setText(String.valueOf(message.getFileCount()));
		// Gives "From <display name>. " with the trailing space. For example, a display name X
		// gives "From X. ".
		final StringBuilder builder = new StringBuilder();
		builder.append("From ").append(
				ContactManager.getInstance().getDisplayName(message
				.getSender())).append(". ");
		senderLabel.setText(builder.toString());
		// Replaces the default portrait icon set in initComponents with the sender's avatar.
		portraitLabel.setIcon(FileIcons.loadAvatar(message
				.getSender(), false));
		bodyPane.setText(message.getBody());
		try {
			// Moves the caret to the start so a long body is shown from its top, not from wherever
			// setText left it.
			bodyPane.setCaretPosition(0);
		} catch (Exception ex) {
			// If caret position cannot be set to zero, we do not care.
		}
		bodyPane.addHyperlinkListener(new HyperlinkHandler());
		// Hide the Files tab when the message has no files.
		if (message.getFileCount() == 0) {
			tabs.remove(filesPanel);
		}
	}

	/**
	 * Creates every widget first, then lays them out in a BorderLayout with 5-pixel gaps: the
	 * header goes NORTH, the tabs CENTER and the toolbar SOUTH.
	 */
	@SuppressWarnings("unchecked") private void initComponents() {
		subjectPanel = new JPanel();
		portraitLabel = new JLabel();
		subjectLabel = new JLabel();
		senderLabel = new JLabel();
		dateLabel = new JLabel();
		countLabel = new JLabel();
		detailsPanel = new JPanel();
		tabs = new ClosableTabbedPane();
		bodyScroll = new JScrollPane();
		bodyPane = new JTextPane();
		// message and account hold whatever the constructor set before this call, or null when the
		// no-argument constructor runs.
		filesPanel = new TransferDetailPanel(message, account);
		actionsPanel = new JPanel();
		toolBar = new JToolBar();
		replyButton = new JButton();
		forwardButton = new JButton();
		copyLinkButton = new JButton();
		copyEmbedButton = new JButton();
		setBackground(new Color(255, 255, 255));
		setLayout(new BorderLayout(5, 5));
		subjectPanel.setBackground(new Color(255, 255, 255));
		subjectPanel.setBorder(BorderFactory.createTitledBorder(
				"Subject"));
		subjectPanel.setLayout(new GridBagLayout());
		portraitLabel.setHorizontalAlignment(SwingConstants.CENTER);
		portraitLabel.setIcon(new ImageIcon(getClass()
				.getResource("/icons/eldanex/Portrait.png")));
		// The portrait takes column 0 and spans both header rows.
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		subjectPanel.add(portraitLabel, gridBagConstraints);
		subjectLabel.setFont(subjectLabel.getFont().deriveFont(
				subjectLabel.getFont().getSize() + 3f));
		subjectLabel.setText("Subject Text");
		// The subject takes row 0 of column 1. weightx 1 gives it the spare width, which pushes
		// column 2 to the right edge.
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		subjectPanel.add(subjectLabel, gridBagConstraints);
		// This text and the subject, date and count texts are placeholders that the two-argument
		// constructor overwrites.
		senderLabel.setText("From SamplePC.");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.ipadx = 31;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		subjectPanel.add(senderLabel, gridBagConstraints);
		dateLabel.setText("28th of March 2013, 6:12 pm.");
		gridBagConstraints = new GridBagConstraints();
		// The date goes in column 2, row 0. The count goes below it in row 1, anchored north-east.
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 0);
		subjectPanel.add(dateLabel, gridBagConstraints);
		countLabel.setText("0");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new Insets(0, 5, 0, 3);
		subjectPanel.add(countLabel, gridBagConstraints);
		add(subjectPanel, BorderLayout.NORTH);
		detailsPanel.setBackground(new Color(255, 255, 255));
		detailsPanel.setBorder(BorderFactory.createTitledBorder(
				"Details"));
		detailsPanel.setLayout(new BorderLayout());
		bodyScroll.setBorder(null);
		bodyPane.setEditable(false);
		bodyPane.setBorder(null);
		bodyPane.setContentType("text/html");
		bodyScroll.setViewportView(bodyPane);
		// Both tabs are always added here. The constructor later removes the Files tab by
		// component when the message has no files.
		tabs.addTab("Message", bodyScroll);
		tabs.addTab("Files", filesPanel);
		detailsPanel.add(tabs, BorderLayout.CENTER);
		add(detailsPanel, BorderLayout.CENTER);
		actionsPanel.setBackground(new Color(255, 255, 255));
		actionsPanel.setBorder(BorderFactory.createTitledBorder(
				"Actions"));
		actionsPanel.setPreferredSize(new Dimension(146, 59));
		actionsPanel.setLayout(new BorderLayout());
		toolBar.setBackground(new Color(255, 255, 255));
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		replyButton.setBackground(new Color(255, 255, 255));
		replyButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/reply20.png")));
		replyButton.setText("Reply");
		replyButton.setFocusable(false);
		// Each button gets its own listener object holding this panel, and that listener only
		// calls the matching package-private method.
		replyButton.addActionListener(new ReplyActionListener(this));
		toolBar.add(replyButton);
		forwardButton.setBackground(new Color(255, 255, 255));
		forwardButton.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/forward20.png")));
		forwardButton.setText("Forward");
		forwardButton.setFocusable(false);
		forwardButton.addActionListener(
				new ForwardActionListener(this));
		toolBar.add(forwardButton);
		copyLinkButton.setBackground(new Color(255, 255, 255));
		copyLinkButton.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/weblink20.png")));
		copyLinkButton.setText("Copy Link");
		copyLinkButton.setToolTipText("<html>Web Pickup not available"
				+ " for this message.<br>Web Pickup should be enabled before "
				+ "the message is sent and contain no more than 20 files."
				+ "</html>");
		copyLinkButton.setFocusable(false);
		copyLinkButton.setPreferredSize(new Dimension(121, 23));
		copyLinkButton.addActionListener(new CopyLinkActionListener(this));
		toolBar.add(copyLinkButton);
		copyEmbedButton.setBackground(new Color(255, 255, 255));
		copyEmbedButton.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/webembed20.png")));
		copyEmbedButton.setText("Copy Embed Code");
		copyEmbedButton.setToolTipText("Copy embed code to system " +
				"clipboard.");
		copyEmbedButton.setFocusable(false);
		copyEmbedButton.addActionListener(new CopyEmbedCodeActionListener(this));
		toolBar.add(copyEmbedButton);
		actionsPanel.add(toolBar, BorderLayout.SOUTH);
		add(actionsPanel, BorderLayout.SOUTH);
	}

	/**
	 * Opens a reply draft in a new tab. The draft gets a random UUID as its id, the current user's
	 * id, the subject prefixed with "Re:" and no space, the original body, byte 1, and the current
	 * time for both timestamp arguments. The original's files are not copied. For example, the
	 * subject "Report" gives a tab and draft titled "Re:Report".
	 */
	void replyButtonActionPerformed(final ActionEvent evt) {
		FileSelection fileSelection = new FileSelection(UUID
				.randomUUID().toString(),
				SessionManager.getInstance().getUserId(),
				"Re:" + message.getSubject(),
				message.getBody(), (byte) 1,
				new Date().getTime(), new Date().getTime());
		account.addTab(fileSelection
				.getSubject(), new ImageIcon(getClass()
						.getResource("/icons/eldanex/reply20.png")),
				new MessageComposePanel2(account,
						fileSelection), true, true);
	}

	/**
	 * Works like a reply but prefixes the subject with "Fw:". It also copies the original's items
	 * and file count, so the draft carries the same files.
	 */
	void forwardButtonActionPerformed(final ActionEvent evt) {
		FileSelection fileSelection = new FileSelection(UUID
				.randomUUID().toString(),
				SessionManager.getInstance().getUserId(),
				"Fw:" + message.getSubject(),
				message.getBody(), (byte) 1, new
				Date().getTime(), new Date().getTime());
		fileSelection.setItems(message.getItems());
		fileSelection.setFileCount(message.getFileCount());
		account.addTab(fileSelection
				.getSubject(), new ImageIcon(getClass()
						.getResource(
								"/icons/eldanex/forward20.png")),
				new MessageComposePanel2(account,
						fileSelection), true, true);
	}

	/**
	 * Looks up the receive link by the message's space id and puts it on the system clipboard as
	 * plain text.
	 */
	void copyLinkButtonActionPerformed(final ActionEvent evt) {
		try {
			// If looking up the link throws, the clipboard is left untouched and an error
			// message is shown.
			String weblink = AccountManager
					.getReceiveLink(message.getSpaceId());
			Toolkit.getDefaultToolkit().getSystemClipboard()
					.setContents(new StringSelection(weblink), null);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this,
					"The web link could not be copied.", "Copy Link",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Follows the same flow as copying the link, but builds the web pickup embed code for the
	 * space id and reports failure in its own dialog.
	 */
	void copyEmbedButtonActionPerformed(final ActionEvent evt) {
		try {
			String embedCode = AccountManager
					.buildWebPickupEmbed(message.getSpaceId());
			Toolkit.getDefaultToolkit().getSystemClipboard()
					.setContents(new StringSelection(embedCode), null);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this,
					"The embed code could not be copied.", "Copy Embed Code",
					JOptionPane.ERROR_MESSAGE);
		}
	}
}

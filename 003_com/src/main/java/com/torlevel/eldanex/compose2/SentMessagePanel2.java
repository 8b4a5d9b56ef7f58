/*
 * Shows one sent item as a Swing panel with a header (icon, subject, date, file count), tabs for
 * recipients, message body, files, options and optional comments, and a toolbar of copy, forward
 * and resend buttons. The constructor builds the full layout first, then removes tabs and buttons
 * and fills in values according to the item's type, properties and file count. The package-private
 * fields message, forwarder, busyGuard and resendButton are read by the button listeners when
 * clicked. populateRecipients fills the recipients tab and marks each entry as downloaded or, for
 * an expired item, as pending.
 */
package com.torlevel.eldanex.compose2;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.FileSharingFeature;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.torlevel.eldanex.chat.history.HistoryEntryPanel;
import com.torlevel.eldanex.stream.ui.ShareOptionsBuilder;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.UUID;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class SentMessagePanel2 extends JPanel {

    /**
     * Receives the item when Forward is pressed; ForwardListener3 reads this field.
     */
    PanelHost forwarder;
    /**
     * The sent item on display; every label, tab and listener reads from it.
     */
    com.torlevel.eldanex.model.FileSelection message;
    /**
     * Tooltip used for both the warning label and the whole panel when the item is expired.
     */
    private String staleWarningText = "<html>It has been more than 24 hours and some recipients have not downloaded files.<br>Either your Eldanex was off or they did not get the email notification.<br>You may need to notify them by alternate means.<br>Check OUT Bin for pending messages.</html>";
    private javax.swing.JLabel dateLabel;
    private javax.swing.JLabel fileCountLabel;
    private javax.swing.JButton forwardButton;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JPanel toolbarPanel;
    private javax.swing.JScrollPane messageScroll;
    private javax.swing.JTextPane messageBody;
    private javax.swing.JScrollPane recipientsScroll;
    private javax.swing.JToolBar toolBar;
    private TransferDetailPanel filesPanel;
    private javax.swing.JButton copyEmbedButton;
    private javax.swing.JButton copyLinkButton;
    private javax.swing.JPanel recipientsPanel;
    /**
     * Package-private so ResendListener2 can disable it after a resend attempt.
     */
    javax.swing.JButton resendButton;
    private FormPanel optionsPanel;
    private javax.swing.JLabel senderLabel;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JPanel tabPanel;
    public com.torlevel.eldanex.ui.widgets.ClosableTabbedPane tabs;
    private javax.swing.JLabel warningLabel;
    /**
     * Passed to the files panel and bracketed by refresh and reset around a resend in
     * ResendListener2.
     */
    com.torlevel.eldanex.data.MainView busyGuard;
    /**
     * Suffixes for the file-count tooltip: a count of 1 gives "1 file.", a count of 3 gives "3
     * files.".
     */
    private String singularSuffix = " file.";
    private String pluralSuffix = " files.";

    /**
     * Creates new form SentMessagePanel2
     */
    public SentMessagePanel2(final com.torlevel.eldanex.model.FileSelection sent, PanelHost forwarder, com.torlevel.eldanex.data.MainView busy) {
        // allocated but never used
        new HashSet<>();
        // The message field must be set before the files panel is built below, since that
        // constructor reads the field rather than the parameter.
        this.busyGuard = busy;
        this.message = sent;
        this.forwarder = forwarder;
        headerPanel = new javax.swing.JPanel();
        warningLabel = new javax.swing.JLabel();
        iconLabel = new javax.swing.JLabel();
        subjectLabel = new javax.swing.JLabel();
        senderLabel = new javax.swing.JLabel();
        dateLabel = new javax.swing.JLabel();
        fileCountLabel = new javax.swing.JLabel();
        tabPanel = new javax.swing.JPanel();
        tabs = new com.torlevel.eldanex.ui.widgets.ClosableTabbedPane();
        recipientsScroll = new javax.swing.JScrollPane();
        recipientsPanel = new javax.swing.JPanel();
        messageScroll = new javax.swing.JScrollPane();
        messageBody = new javax.swing.JTextPane();
        // Page size for the files tab comes from preferences, defaulting to 50 when no value is
        // stored.
        int PAGED_DISPLAY_COUNT = Preferences.getInt(SettingKey.MESSAGEFILES_PAGEDDISPLAYCOUNT.name(), 50);
        filesPanel = new TransferDetailPanel(message, PAGED_DISPLAY_COUNT, forwarder, busy);
        optionsPanel = new FormPanel();
        toolbarPanel = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        copyLinkButton = new javax.swing.JButton();
        copyEmbedButton = new javax.swing.JButton();
        forwardButton = new javax.swing.JButton();
        resendButton = new javax.swing.JButton();

        // The panel stacks three rows in one GridBag column: header, tab area, toolbar.
        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 0, 5));
        setPreferredSize(new java.awt.Dimension(625, 459));
        setLayout(new java.awt.GridBagLayout());

        headerPanel.setBackground(new java.awt.Color(255, 255, 255));
        headerPanel.setLayout(new java.awt.GridBagLayout());

        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        headerPanel.add(warningLabel, gridBagConstraints4);

        // In the header grid the icon spans both rows of column 0, subject and sender fill column
        // 1, and date and file count sit in column 2.
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/contacts-32.png"))); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.gridheight = 2;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 5);
        headerPanel.add(iconLabel, gridBagConstraints2);

        // Subject font is 3 points larger than the label's default, so a 12-point font becomes 15.
        subjectLabel.setFont(subjectLabel.getFont().deriveFont(subjectLabel.getFont().getSize() + 3f));
        subjectLabel.setText("Subject Text"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        headerPanel.add(subjectLabel, gridBagConstraints1);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints3.weightx = 1.0;
        headerPanel.add(senderLabel, gridBagConstraints3);

        // Placeholder text, always replaced by the formatted timestamp further down.
        dateLabel.setText("28th of March 2013, 6:12 pm."); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 2;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new java.awt.Insets(0, 5, 0, 0);
        headerPanel.add(dateLabel, gridBagConstraints5);

        // Stays "0" only when the item has no files; otherwise the count replaces it below.
        fileCountLabel.setText("0"); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.NORTHEAST;
        headerPanel.add(fileCountLabel, gridBagConstraints6);

        // The header sits in row 1; the tab area and toolbar leave gridy relative, so each lands
        // below the previous one in column 0.
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(headerPanel, gridBagConstraints);

        tabPanel.setBackground(new java.awt.Color(255, 255, 255));
        tabPanel.setLayout(new java.awt.BorderLayout());

        // Recipient labels stack vertically via the BoxLayout below and never scroll sideways.
        recipientsScroll.setBackground(new java.awt.Color(255, 255, 255));
        recipientsScroll.setBorder(null);
        recipientsScroll.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        recipientsPanel.setBackground(new java.awt.Color(255, 255, 255));
        recipientsPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 1));
        recipientsPanel.setLayout(new javax.swing.BoxLayout(recipientsPanel, javax.swing.BoxLayout.Y_AXIS));
        recipientsScroll.setViewportView(recipientsPanel);

        // Recipients, Files and Options may each be removed later, and a Comments tab may be
        // appended; Message always stays.
        tabs.addTab("Recipients", recipientsScroll);

        messageScroll.setBorder(null);

        messageBody.setEditable(false);
        messageBody.setBorder(null);
        messageBody.setContentType("text/html"); // NOI18N
        messageScroll.setViewportView(messageBody);

        tabs.addTab("Message", messageScroll);
        tabs.addTab("Files", filesPanel);
        tabs.addTab("Options", optionsPanel);

        tabPanel.add(tabs, java.awt.BorderLayout.CENTER);

        // Weights of 1.0 in both directions give the tab area all spare space.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(tabPanel, gridBagConstraints);

        toolbarPanel.setBackground(new java.awt.Color(255, 255, 255));
        toolbarPanel.setLayout(new java.awt.BorderLayout());

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        copyLinkButton.setBackground(new java.awt.Color(255, 255, 255));
        copyLinkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/link-20.png"))); // NOI18N
        copyLinkButton.setText("Copy Link");
        // Both copy buttons start disabled with this tooltip; the type and property check near the
        // end decides whether they are enabled.
        copyLinkButton.setToolTipText("<html>Web Pickup not available for this message.<br>Web Pickup should be enabled before the message is sent and contain no more than 20 files.</html>");
        copyLinkButton.setEnabled(false);
        copyLinkButton.setPreferredSize(new java.awt.Dimension(121, 23));
        copyLinkButton.addActionListener(new CopyLinkListener2(this));
        toolBar.add(copyLinkButton);

        copyEmbedButton.setBackground(new java.awt.Color(255, 255, 255));
        copyEmbedButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/code-20.png"))); // NOI18N
        copyEmbedButton.setText("Copy Embed Code");
        copyEmbedButton.setToolTipText("<html>Web Pickup not available for this message.<br>Web Pickup should be enabled before the message is sent and contain no more than 20 files.</html>");
        copyEmbedButton.setEnabled(false);
        copyEmbedButton.addActionListener(new CopyEmbedListener2(this));
        toolBar.add(copyEmbedButton);

        forwardButton.setBackground(new java.awt.Color(255, 255, 255));
        forwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/forward-20.png"))); // NOI18N
        forwardButton.setText("Forward");
        forwardButton.setToolTipText("Forward all files.");
        forwardButton.setFocusable(false);
        forwardButton.addActionListener(new ForwardListener3(this));
        toolBar.add(forwardButton);

        resendButton.setBackground(new java.awt.Color(255, 255, 255));
        resendButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/message-20.png"))); // NOI18N
        resendButton.setText("Resend");
        resendButton.setToolTipText("Resend reminder to pending recipients.");
        resendButton.setFocusable(false);
        resendButton.addActionListener(new ResendListener2(this));
        toolBar.add(resendButton);

        toolbarPanel.add(toolBar, java.awt.BorderLayout.CENTER);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(toolbarPanel, gridBagConstraints);

        // Makes the HTML pane use the component's own font and colours where the HTML sets none.
        messageBody.putClientProperty("JEditorPane.honorDisplayProperties", true);

        // Any non-null value under this key hides the Options tab; the options panel is still
        // filled below for types 1 and 5 but not displayed.
        if ((sent).getProperties().get("OPT_EMAIL_ACCOUNT") != null) {
            tabs.remove(optionsPanel);
        }

        // Replaces the contacts icon loaded above; type 5 replaces it again with the stream icon.
        iconLabel.setIcon(com.torlevel.eldanex.data.FileIcons.messageIcon);
        subjectLabel.setText(sent.getSubject());

        // Type 1: Recipients tab and Resend depend on session records, the options panel gets web
        // pickup, skinny mode and password fields, and the header warning shows expiry or
        // completion.
        if (sent.getType() == 1) {
            // An empty record list for this space removes both the Recipients tab and the Resend
            // button.
            if (SessionManager.getInstance().listRecords(sent.getSpaceId()).isEmpty()) {
                tabs.remove(recipientsScroll);
                toolBar.remove(resendButton);
            }
            boolean enableWebPickup = false;
            // A missing value gives parseBoolean(null), which is false; a non-String value throws
            // ClassCastException, caught here, leaving false.
            try {
                enableWebPickup = Boolean.parseBoolean((String) sent.getProperties().get(ProtocolKeys.WEB_PICKUP_ENABLED));
            } catch (Exception ex) {
            }

            optionsPanel.addCheckBox("Enable Web Pickup(allows receive without an account)", ProtocolKeys.WEB_PICKUP_ENABLED, enableWebPickup, "<html>No registration or installation.<br>Available for 100 files or less. <br><b>Not recommended for files larger than 2GB.</b> </html>", false);

            boolean enableSkinnyMode = false;
            try {
                enableSkinnyMode = Boolean.parseBoolean((String) sent.getProperties().get(ProtocolKeys.SKINNY_MODE));
            } catch (Exception ex) {
            }

            optionsPanel.addCheckBox("Skinny Mode", ProtocolKeys.SKINNY_MODE, enableSkinnyMode, "Shows Web Pickup in skinny mode.", false);
            // Starts empty; a null lookup result sets it to null, while a non-String value throws
            // and leaves it empty.
            String _sPassword = "";
            try {
                _sPassword = (String) sent.getProperties().get(ProtocolKeys.SHARE_PASSWORD);
            } catch (Exception ex) {
            }
            // Without the password feature the field is still shown, but always blank, with a
            // tooltip saying the license does not allow it.
            if (AccountManager.hasFeatureEnabledNow(FileSharingFeature.FileSharing_WebPickup_Password.name())) {
                optionsPanel.addTextField("Password", ProtocolKeys.SHARE_PASSWORD, _sPassword, "Set password to access this share.", false);
            } else {
                optionsPanel.addTextField("Password", ProtocolKeys.SHARE_PASSWORD, "", "<html>Set password to access this share.<br><b>License does not allow this feature.</b></html>", false);
            }
            // Expiry is checked first, so an item that is both expired and stored shows the
            // warning, not the completed icon.
            if (sent.isExpired()) {
                warningLabel.setIcon(com.torlevel.eldanex.data.FileIcons.warningIcon);
                warningLabel.setToolTipText(staleWarningText);
                setToolTipText(staleWarningText);
            } else if (sent.isStored()) {
                warningLabel.setIcon(com.torlevel.eldanex.data.FileIcons.completedIcon);
            }
        } else if (sent.getType() == 5) {
            toolBar.remove(forwardButton);
            iconLabel.setIcon(com.torlevel.eldanex.data.FileIcons.streamIcon);
            ShareOptionsBuilder optionsBuilder = new ShareOptionsBuilder();
            optionsBuilder.addOptions(optionsPanel, sent.getProperties(), false);
        }

        // The timestamp is read as milliseconds since the epoch, as java.util.Date expects.
        dateLabel.setText(com.jallevel.common.util.DateUtil.formatDate(new Date(sent.getTimestamp())));

        // Rendering falls back in three steps: filterHtml with the second flag true, then with it
        // false, then plain stripHtml. Throwable is caught so even errors move on to the next
        // step, but a failure in stripHtml propagates out of the constructor.
        try {
            messageBody.setText(com.torlevel.eldanex.storage.ReceiveRuleController.filterHtml(message.getBody(), false, true, true));
        } catch (Throwable th) {
            try {
                messageBody.setText(com.torlevel.eldanex.storage.ReceiveRuleController.filterHtml(message.getBody(), false, false, true));
            } catch (Throwable th2) {
                messageBody.setText(com.torlevel.eldanex.storage.ReceiveRuleController.stripHtml(message.getBody()));
            }
        }
        // Scrolls the body back to the top after setText; any exception from this is ignored.
        try {
            messageBody.setCaretPosition(0);
        } catch (Exception shouldIgnore) {
        }

        // With 3 files the label shows "3" and the tooltip "3 files."; with 0 the Files tab is
        // removed and the label keeps "0".
        if (sent.getFileCount() > 0) {
            fileCountLabel.setText("" + sent.getFileCount());
            fileCountLabel.setToolTipText(sent.getFileCount() + (sent.getFileCount() > 1 ? pluralSuffix : singularSuffix));
        } else {
            tabs.remove(filesPanel);
        }

        // Type 0 never enables the copy buttons. Other types enable them unless the property is
        // present and parses as false, so a missing key means enabled here but unchecked in the
        // type-1 options checkbox. A non-String value throws ClassCastException, caught, leaving
        // true.
        if (sent.getType() == 0) {
            copyLinkButton.setEnabled(false);
            copyEmbedButton.setEnabled(false);
        } else {
            boolean enableWebPickup = true;
            if (sent.getProperties().containsKey(ProtocolKeys.WEB_PICKUP_ENABLED)) {
                try {
                    enableWebPickup = Boolean.parseBoolean((String) sent.getProperties().get(ProtocolKeys.WEB_PICKUP_ENABLED));
                } catch (Exception ex) {
                }
            }
            copyEmbedButton.setEnabled(enableWebPickup);
            copyLinkButton.setEnabled(enableWebPickup);
        }
        // The Comments tab is appended only when AccountManager returns items for this space; the
        // raw list goes straight to HistoryEntryPanel.
        java.util.List panels = com.eldanex.email.AccountManager.findItems(sent.getSpaceId(), true);
        if (!panels.isEmpty()) {
            tabs.addTab("Comments", new HistoryEntryPanel(panels));
        }
        // Called after all tab removals, so it fills the panel even when the Recipients tab has
        // been removed.
        populateRecipients();
        // Called last so the tab choice is made on the final set of tabs.
        tabs.selectSavedTab(SettingKey.SENTMESSAGE_TABTITLE.name());
    }

    /**
     * Rebuilds recipientsPanel with one label per recipient map, formatted by ContactManager from
     * the email and name entries; removeAll first keeps repeated calls from duplicating labels.
     */
    private void populateRecipients() {
        recipientsPanel.removeAll();
        // Iterates over an ArrayList copy of the recipient list rather than the list itself.
        java.util.List<Map<String, String>> recips = new java.util.ArrayList<Map<String, String>>(message.getRecipients());
        for (Map<String, String> eachR : recips) {
            JLabel mLabel = new JLabel(com.torlevel.eldanex.core.ContactManager.getInstance().formatEntry(eachR.get(ProtocolKeys.RECIPIENT_EMAIL), eachR.get(ProtocolKeys.RECIPIENT_NAME)));
            // A recipient counts as downloaded if SessionManager has a property for space, email
            // and name, or if a preference flag is true under DOWNLOADED_FLAG_PREFIX plus a
            // name-based UUID of spaceId joined to the email. With space "S1" and email "a@b", the
            // UUID comes from the bytes of "S1a@b"; getBytes uses the platform default charset, so
            // the key depends on it.
            if (SessionManager.getInstance().hasProperty(message.getSpaceId(), eachR.get(ProtocolKeys.RECIPIENT_EMAIL), eachR.get(ProtocolKeys.RECIPIENT_NAME)) || Preferences.getBoolean(ProtocolKeys.DOWNLOADED_FLAG_PREFIX + UUID.nameUUIDFromBytes((message.getSpaceId() + eachR.get(ProtocolKeys.RECIPIENT_EMAIL)).getBytes()).toString(), false)) {
                mLabel.setIcon(com.torlevel.eldanex.data.FileIcons.completedIcon);
            } else {
                // Not downloaded and expired shows the warning icon; not downloaded and not
                // expired leaves the label with no icon.
                if (message.isExpired()) {
                    mLabel.setIcon(com.torlevel.eldanex.data.FileIcons.warningIcon);
                }
            }
            recipientsPanel.add(mLabel);
        }
    }
}

/*
 * Shows one received message in a Swing panel: a header with the sender's avatar, subject, name,
 * date and file count, a tabbed area with the HTML body and a files list, and a toolbar. The
 * three-argument constructor fills the header from the message and its property map, then trims
 * the view: it removes the Files tab when there are no files, drops the toolbar for one sender,
 * and drops the add-contact button for known contacts. When the properties name an email account
 * with attachments, a download button fetches them on a background thread. It then reopens a
 * freshly loaded copy of the message through the host. Changing the folder box stores the folder
 * on the session, trains the Bayes filter and fires a space-changed event.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.BayesFilter;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.FolderResolver;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.storage.ReceiveRuleController;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.widgets.Marker;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.jallevel.common.util.DateUtil;
import com.eldanex.email.AccountManager;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * Swing panel for one message; it keeps the message, the host that opens, replies to and forwards
 * items, and the main view used for busy and refresh state.
 */
public final class MessageViewPanel extends JPanel implements Marker {
	/**
	 * Main view; it is told when the panel is busy during downloads and is refreshed and reset
	 * around a folder change.
	 */
	MainView controller;
	/**
	 * Message being shown. The download thread replaces it with a reloaded copy, and the toolbar
	 * listeners read this field when clicked, so they see the replacement.
	 */
	FileSelection message;
	PanelHost actions;
	/**
	 * Built here but only added to the toolbar when the message properties report a positive
	 * attachment count.
	 */
	JButton attachmentButton = new JButton();
	/**
	 * Guards against starting a second download. It is set and cleared only on the Swing thread,
	 * in the click handler and in the queued reset.
	 */
	AtomicBoolean downloading = new AtomicBoolean(false);
	
    /**
     * No-argument form: initComponents runs with message, actions and controller all null, so the
     * Files panel is built from nulls and no header data is filled in.
     */
    public MessageViewPanel() {
        initComponents();
        // Makes the HTML pane render with the component's own font and foreground instead of the
        // HTML defaults.
        bodyPane.putClientProperty("JEditorPane.honorDisplayProperties", true);
    }
    
    public MessageViewPanel(FileSelection message, PanelHost actions, MainView controller) {
    	
    	// The fields must be set before initComponents, because it passes message, actions and
    	// controller straight into the Files panel.
    	this.controller = controller;
    	this.message = message;
    	this.actions = actions;
    	
    	initComponents();
        bodyPane.putClientProperty("JEditorPane.honorDisplayProperties", true);
        subjectLabel.setText(message.getSubject());
        // The timestamp is taken as epoch milliseconds for the Date.
        dateLabel.setText(DateUtil.formatDate(new Date(message.getTimestamp())));
        final Map<String, String> props = message.getProperties();
        String account = props.get("OPT_EMAIL_ACCOUNT");
        // The contact's display name is the default. It is replaced by the OPT_EMAIL_PERSONAL
        // property only when OPT_EMAIL_ACCOUNT is non-empty and that property exists. For example,
        // an account of "" keeps the contact name even if a personal name is present.
        String personalName = ContactManager.getInstance().getDisplayName(message.getSender());
		if((account != null) && (!account.isEmpty()) && (props.get("OPT_EMAIL_PERSONAL") != null)) 
			personalName = props.get("OPT_EMAIL_PERSONAL");
        fromLabel.setText("From " + personalName + ". "); // NOI18N
        contactIconLabel.setIcon(FileIcons.loadAvatar(message.getSender(), false));
        loadBody(false);
        bodyPane.addHyperlinkListener(new HyperlinkHandler());
        
        if(message.getFileCount() == 0) tabbedPane.remove(attachmentsPanel); // Remove view if no attachments.
        // Concatenating with an empty string turns the int count into label text, e.g. 3 becomes
        // "3".
        countLabel.setText(message.getFileCount() + "");
        // The sender match ignores case, so any spelling of "Eldanex" loses the whole toolbar.
        if(message.getSender().equalsIgnoreCase("Eldanex")) remove(bottomPanel); // Remove bottom panel (toolbar).
        tabbedPane.selectSavedTab(SettingKey.RCVDMESSAGE_TABTITLE.name());
        if(props.containsKey("OPT_EMAIL_ACCOUNT")) {
        	try {
        		// A missing or non-numeric OPT_EMAIL_ATTACHMENTCOUNT makes parseInt throw. The
        		// empty catch below then swallows it, so no download button appears.
        		int attachmentCount = Integer.parseInt(props.get("OPT_EMAIL_ATTACHMENTCOUNT"));
	        	if(attachmentCount > 0) { // Build button to retrieve attachment(s).
	        		attachmentButton.setBackground(new Color(255, 255, 255));
	        		attachmentButton.setIcon(new ImageIcon(getClass().getResource("/icons/attachment-20.png"))); // NOI18N
	        		attachmentButton.setText("Download " + attachmentCount + " Attachment(s)");
	        		toolBar.add(attachmentButton);
	        		attachmentButton.addActionListener(new java.awt.event.ActionListener() {
	        			public void actionPerformed(java.awt.event.ActionEvent e) {
	        				// A click while a download is running does nothing. The button is also
	        				// disabled, so this mainly covers clicks already queued.
	        				if(!downloading.get()) { // Download in progress?
	        					downloading.set(true);
	        					attachmentButton.setEnabled(false);
	        					controller.setBusy(true);
	        					new Thread() { // Retrieve attachments in a thread.
	        						public void run() {
	        							try {
	        								// The target folder is derived from the current
	        								// message's sender, subject and space id, then handed
	        								// to the account manager with the account name and
	        								// message id.
	        								File outFolder = FolderResolver.resolveFolder(MessageViewPanel.this.message.getSender(), MessageViewPanel.this.message.getSubject(), MessageViewPanel.this.message.getSpaceId());
	        								AccountManager.getInstance().sendFile(props.get("OPT_EMAIL_ACCOUNT"), props.get("OPT_EMAIL_MESSAGEID"), outFolder); // Retrieve attachments.
	        							} catch (final Exception e) {
	        								SwingUtilities.invokeLater(new Runnable() { // On Swing thread.
	        									public void run() {
	        										JOptionPane.showMessageDialog(MessageViewPanel.this, "Attachment download failed: " + e.getMessage(), "Download", JOptionPane.ERROR_MESSAGE); // NOI18N
	        									}
	        								});
	        							}
	        							finally {
	        								// The finally block runs after success and failure
	        								// alike, so busy state, the flag and the button are
	        								// always restored.
	        								SwingUtilities.invokeLater(new Runnable() { // On Swing thread.
	        									public void run() { // Reset indicators and reload message.
	        										controller.setBusy(false);
	        										downloading.set(false);
	        										attachmentButton.setEnabled(true);
	            									// The message is reloaded from the session summary
	            									// for the same space id and opened again through the
	            									// host, so the view reflects whatever the download
	            									// changed.
	            									MessageViewPanel.this.message = ContactLoader.toItem(SessionManager.getInstance().getSummary(MessageViewPanel.this.message.getSpaceId()));
	            									actions.openItem(MessageViewPanel.this.message);
	        									}
	        								});
	        							}
	        						}
	        					}.start();
	        				}
	        			}
	        		});
	        	}
        	} catch(Exception e) {}
        }
        
        // The button is only offered for senders that are not already contacts.
        if(ContactManager.getInstance().hasContact(message.getSender())) toolBar.remove(addContactButton); // Already contact.
        // This runs before the listener is attached, so setting the stored folder here does not
        // trigger a move or a training pass. A folder value that is not one of the box's fixed
        // entries leaves the selection unchanged, because the box is not editable.
        try { folderBox.setSelectedItem(props.get(ProtocolKeys.folderKey)); } catch(Exception e) {} // Update folder view.
        folderBox.addItemListener(new ItemListener() {
            // Swing fires this for both the deselected and the selected item. Only the selected
            // event runs this body, and it uses the current selection.
            public void itemStateChanged(ItemEvent e) {
            	if(e.getStateChange() != ItemEvent.SELECTED) return;
            	// The view is refreshed before the property change and reset afterwards. reset
            	// sits outside the try, so it runs even when the change fails.
            	controller.refresh();
                try {
                	SessionManager.getInstance().setProperty(MessageViewPanel.this.message.getSpaceId(), ProtocolKeys.folderKey, folderBox.getSelectedItem().toString());
                	// The filter is trained on the chosen folder name with subject and body joined
                	// by one space, e.g. "Spam" with "Hello Body text".
                	BayesFilter.getInstance().train(folderBox.getSelectedItem().toString(), MessageViewPanel.this.message.getSubject() + " " + MessageViewPanel.this.message.getBody()); // Update bayes info.
                	Events.fireLater(EventType.SPACECHANGED, Byte.valueOf((byte)0));
                } catch(Exception e1) {
                	JOptionPane.showMessageDialog(MessageViewPanel.this, "Folder change failed: " + e1.getMessage(), "Folder", JOptionPane.ERROR_MESSAGE); // NOI18N
                }
                controller.reset();
            }
        });
    }
    
    /**
     * Renders the body with three fallbacks. First it calls filterHtml with the third flag set. If
     * that throws, it calls filterHtml with the flag cleared. If that also fails, it uses
     * stripHtml. Throwable is caught, so errors as well as exceptions fall through to the next
     * step. loadImages is passed through to both filterHtml calls.
     */
    final void loadBody(boolean loadImages) {
		try {
			bodyPane.setText(ReceiveRuleController.filterHtml(message.getBody(), loadImages, true, true));
		}
		catch(Throwable t) { 
			try {
				bodyPane.setText(ReceiveRuleController.filterHtml(message.getBody(), loadImages, false, true));
			} catch(Throwable t1) { 
				bodyPane.setText(ReceiveRuleController.stripHtml(message.getBody())); 
			} // Fallback. Strip html.
		}
		// Setting the text can leave the caret at the end, which scrolls the pane down.
		try { bodyPane.setCaretPosition(0); } catch(Exception e) {} // Scroll back to top of text.
    }

    /**
     * Builds the fixed layout. The header is a grid with the avatar in column 0 spanning both
     * rows, subject and sender in column 1 taking the spare width, and date and count in column 2.
     * Below it sit the Message and Files tabs, with the toolbar at the bottom.
     */
    private void initComponents() {

        headerPanel = new javax.swing.JPanel();
        contactIconLabel = new javax.swing.JLabel();
        subjectLabel = new javax.swing.JLabel();
        fromLabel = new javax.swing.JLabel();
        dateLabel = new javax.swing.JLabel();
        countLabel = new javax.swing.JLabel();
        centerPanel = new javax.swing.JPanel();
        tabbedPane = new ClosableTabbedPane();
        bodyScrollPane = new javax.swing.JScrollPane();
        bodyPane = new javax.swing.JTextPane();
        // The paged display count comes from preferences, defaulting to 50 when no value is
        // stored.
        attachmentsPanel = new TransferDetailPanel(message, Preferences.getInt(SettingKey.MESSAGEFILES_PAGEDDISPLAYCOUNT.name(), 50), actions, controller);
        bottomPanel = new javax.swing.JPanel();
        toolBar = new javax.swing.JToolBar();
        folderBox = new javax.swing.JComboBox<String>();
        replyButton = new javax.swing.JButton();
        forwardButton = new javax.swing.JButton();
        showImagesButton = new javax.swing.JToggleButton();
        addContactButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 0, 5));
        setLayout(new java.awt.BorderLayout(5, 5));

        headerPanel.setBackground(new java.awt.Color(255, 255, 255));
        headerPanel.setLayout(new java.awt.GridBagLayout());

        contactIconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        contactIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/contacts-32.png"))); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Spanning two rows lets the avatar sit beside both the subject and the sender lines.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        headerPanel.add(contactIconLabel, gridBagConstraints);

        // The subject font is the label's default font enlarged by 3 points.
        subjectLabel.setFont(subjectLabel.getFont().deriveFont(subjectLabel.getFont().getSize()+3f));
        subjectLabel.setText("Subject Text");
        java.awt.GridBagConstraints gridBagConstraints_1 = new java.awt.GridBagConstraints();
        gridBagConstraints_1.gridx = 1;
        gridBagConstraints_1.gridy = 0;
        gridBagConstraints_1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints_1.weightx = 1.0;
        headerPanel.add(subjectLabel, gridBagConstraints_1);

        fromLabel.setText("From DemoMachine.");
        java.awt.GridBagConstraints gridBagConstraints_2 = new java.awt.GridBagConstraints();
        gridBagConstraints_2.gridx = 1;
        gridBagConstraints_2.gridy = 1;
        gridBagConstraints_2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints_2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints_2.weightx = 1.0;
        headerPanel.add(fromLabel, gridBagConstraints_2);

        dateLabel.setText("28th of March 2013, 6:12 pm.");
        java.awt.GridBagConstraints gridBagConstraints_3 = new java.awt.GridBagConstraints();
        gridBagConstraints_3.gridx = 2;
        gridBagConstraints_3.gridy = 0;
        gridBagConstraints_3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints_3.insets = new java.awt.Insets(0, 5, 0, 0);
        headerPanel.add(dateLabel, gridBagConstraints_3);

        countLabel.setText("0");
        java.awt.GridBagConstraints gridBagConstraints_4 = new java.awt.GridBagConstraints();
        gridBagConstraints_4.gridx = 2;
        gridBagConstraints_4.gridy = 1;
        gridBagConstraints_4.anchor = java.awt.GridBagConstraints.NORTHEAST;
        headerPanel.add(countLabel, gridBagConstraints_4);

        add(headerPanel, java.awt.BorderLayout.NORTH);

        centerPanel.setBackground(new java.awt.Color(255, 255, 255));
        centerPanel.setLayout(new java.awt.BorderLayout());

        tabbedPane.setPreferredSize(new java.awt.Dimension(200, 200));

        bodyScrollPane.setBackground(new java.awt.Color(255, 255, 255));
        bodyScrollPane.setBorder(null);

        bodyPane.setEditable(false);
        bodyPane.setBorder(null);
        bodyPane.setContentType("text/html"); // NOI18N
        bodyScrollPane.setViewportView(bodyPane);

        tabbedPane.addTab("Message", bodyScrollPane);
        // This tab may be removed again by the constructor when the message has no files.
        tabbedPane.addTab("Files", attachmentsPanel);

        centerPanel.add(tabbedPane, java.awt.BorderLayout.CENTER);

        add(centerPanel, java.awt.BorderLayout.CENTER);

        bottomPanel.setBackground(new java.awt.Color(255, 255, 255));
        bottomPanel.setLayout(new java.awt.BorderLayout());

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        // The folder list is fixed to these four names. Folder selection and Bayes training both
        // use these strings as folder keys.
        folderBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "Important", "General", "Newsletters", "Spam" })); // NOI18N
        folderBox.setLightWeightPopupEnabled(false);
        // Height is left effectively unbounded while width is pinned at 200 pixels, so the toolbar
        // cannot stretch the box sideways.
        folderBox.setMaximumSize(new java.awt.Dimension(200, 32767));
        folderBox.setMinimumSize(new java.awt.Dimension(200, 24));
        folderBox.setPreferredSize(new java.awt.Dimension(200, 24));
        toolBar.add(folderBox);

        replyButton.setBackground(new java.awt.Color(255, 255, 255));
        replyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/reply-20.png"))); // NOI18N
        replyButton.setText("Reply");
        replyButton.setFocusable(false);
        replyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The message is read at click time, so after a reload this acts on the replaced
                // message.
                actions.replyToItem(message);
            }
        });
        toolBar.add(replyButton);

        forwardButton.setBackground(new java.awt.Color(255, 255, 255));
        forwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/forward-20.png"))); // NOI18N
        forwardButton.setText("Forward");
        forwardButton.setFocusable(false);
        forwardButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                actions.forwardItem(message);
            }
        });
        toolBar.add(forwardButton);

        showImagesButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/misc/image-20.png"))); // NOI18N
        showImagesButton.setText("Show Images");
        showImagesButton.setFocusable(false);
        showImagesButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        showImagesButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // The toggle state doubles as the loadImages flag: selected re-renders with
                // images, and deselected re-renders without them. The label is then swapped to
                // match.
                loadBody(showImagesButton.isSelected());
                if(showImagesButton.isSelected()) showImagesButton.setText("Hide Images");
                	else showImagesButton.setText("Show Images");
            }
        });
        toolBar.add(showImagesButton);

        addContactButton.setBackground(new java.awt.Color(255, 255, 255));
        addContactButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/contactsadd-20.png"))); // NOI18N
        addContactButton.setText("Add Contact");
        addContactButton.setFocusable(false);
        addContactButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        addContactButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                try {
                	// The sender is added under the "default" group. On success the button removes
                	// itself from the toolbar. Failures are swallowed silently, leaving the button
                	// in place with no dialog.
                	ContactManager.getInstance().addContact(message.getSender(), "default");
                	toolBar.remove(addContactButton);
                	JOptionPane.showMessageDialog(MessageViewPanel.this, "Contact added"); // NOI18N
                	bottomPanel.repaint();
                } catch(Exception e) {}
            }
        });
        toolBar.add(addContactButton);

        bottomPanel.add(toolBar, java.awt.BorderLayout.SOUTH);

        add(bottomPanel, java.awt.BorderLayout.SOUTH);
    }

    /**
     * The fields without private are package-visible, so other classes in this package can reach
     * the toolbar, folder box and these buttons.
     */
    javax.swing.JButton addContactButton;
    private javax.swing.JTextPane bodyPane;
    private javax.swing.JScrollPane bodyScrollPane;
    javax.swing.JPanel bottomPanel;
    private javax.swing.JPanel centerPanel;
    private javax.swing.JLabel contactIconLabel;
    private javax.swing.JLabel countLabel;
    private javax.swing.JLabel dateLabel;
    javax.swing.JComboBox<String> folderBox;
    private javax.swing.JButton forwardButton;
    private javax.swing.JLabel fromLabel;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JButton replyButton;
    javax.swing.JToggleButton showImagesButton;
    private javax.swing.JLabel subjectLabel;
    private TransferDetailPanel attachmentsPanel;
    private ClosableTabbedPane tabbedPane;
    javax.swing.JToolBar toolBar;
}

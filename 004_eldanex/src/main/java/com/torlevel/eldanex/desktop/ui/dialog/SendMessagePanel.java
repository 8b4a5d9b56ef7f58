/*
 * Builds the compose form for a new message, with recipients, subject, a rich text body, an
 * attachment table and pickup options, and holds the shared state for the package's listeners. The
 * listeners wired in baseInit read and change its package-private fields directly, above all the
 * attachments map and fileTablePanel, and call checkLicenseLimit after each change. That call
 * keeps the size bar, the Send button and the web pickup box in step with the current files.
 * getRecipients parses the To field and is used both for sending and for syncing with the contacts
 * dialog.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.editor.RichTextEditor;
import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;
import com.torlevel.eldanex.desktop.ui.CheckableTable;
import com.torlevel.eldanex.desktop.ui.contacts.ContactsDialog;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.ui.Callback;
import com.jallevel.common.util.DisposableEmailChecker;
import com.jallevel.common.util.FileUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

/**
 * Panel for composing a new message.
 * All functionality includes : 
 * 	- Add files
 * - Remove files
 * - Send files
 */
public final class SendMessagePanel extends JPanel implements Callback {
	/** The main window. */
	DesktopHost mainWindow;
	

			
	/** The file table panel. */
	CheckableTable fileTablePanel;
	
	/** The message editor. */
	RichTextEditor messageEditor = new RichTextEditor(null);

	/** The contacts dialog. */
	ContactsDialog contactsDialog;

	/** Files to send, keyed by name. */
	Map attachments = new HashMap();
	
    /**
     * Set the first time the size limit is exceeded and never cleared, so the upgrade dialog and
     * browser page appear at most once per panel.
     */
    private boolean limitWarned = false;
    
    /**
     * Used both as the red error label text and as the warning dialog title.
     */
    private String licenseLimitMessage = "License limit reached!";
        	
	/**
	 * Creates the new message panel.
	 * 
	 * @param host the mainWindow
	 */
	public SendMessagePanel(DesktopHost host) {		
		// baseInit must run first: it creates fileTablePanel and the other components that every
		// later call reads.
		baseInit(host);
		contactsDialog = new ContactsDialog(host);		
		// The contacts dialog's OK button is wired here and not in baseInit because the dialog is
		// created after it.
		contactsDialog.contactsPanel.okButton.addActionListener(new ContactsSelectedListener(this));
	}
	
	/**
	 * Prefills the form from an existing outgoing transfer with its recipients, subject and files,
	 * then runs the limit check so the size bar and Send button match the loaded files.
	 */
	public SendMessagePanel(final DesktopHost host, OutgoingTransfer space) {
		this(host);
		
		Collection recipients = space.getRecipients();
		StringBuilder builder = new StringBuilder();
		Iterator iterator = recipients.iterator();
		// Joined with a comma and a space; getRecipients splits on commas and spaces, so the text
		// parses back into the same addresses.
		while (iterator.hasNext()) {
			builder.append((String) iterator.next());
			if (iterator.hasNext()) {
				builder.append(", ");
			}
		}
		toField.setText(builder.toString());
		subjectField.setText(space.getSubject());				
		// attachments is filled before the table, so the table shows the same File values that the
		// listeners later look up by equality.
		attachments.putAll(space.getFilesByName());
		
		fileTablePanel.addItems(attachments.values());
		fileCountLabel.setText(fileTablePanel.getItemCount()+" files");
			
		checkLicenseLimit();
	}

	//-------------------------------------------------------------------------------
	// Application code.
	//-------------------------------------------------------------------------------
	/**
	 * Sets the recipients.
	 * 
	 * @param recipients the new recipients
	 */
	public final void setRecipients(String recipients) {
		// Only sets the text; nothing is checked until getRecipients runs.
		this.toField.setText(recipients);
	}

	/**
	 * Compares the total size of the table's files with the remaining bandwidth in whole
	 * megabytes, updates the size bar, the Send button and the error label, and returns whether
	 * sending is allowed.
	 */
	final boolean checkLicenseLimit() {				
		long size = 0;
		
		// Sizes are read from disk at check time, so a file that grew or was deleted since it was
		// added changes the result; File.length gives 0 for a missing file.
		for(File f : (List<File>)fileTablePanel.getItems()) {
			size += f.length();
		}
		
		long remainingBandwidth = EldanexClient.getInstance().getRemainingBandwidth();
		// Integer division drops partial megabytes: 10,900,000 remaining bytes give 10 MB.
		int remainingBandwidthMb = (int) (remainingBandwidth/(1024*1024));			
		sizeBar.setMaximum(remainingBandwidthMb);
	
		// The current size is rounded to the nearest megabyte instead: 11,010,048 bytes are 10.5
		// MB, rounded to 11, which against 10 MB remaining disables Send.
		int currentSizeMb = Math.round(size/(1024f*1024f));
				
		// Clamped to the maximum so the bar shows full instead of overflowing, while its text
		// shows the exact total.
		sizeBar.setValue(currentSizeMb < remainingBandwidthMb? currentSizeMb : remainingBandwidthMb);
		sizeBar.setString(FileUtils.formatSize(size)); 
		
		// Equal values still pass, so a message that exactly fills the remaining allowance can be
		// sent.
		boolean allow = (remainingBandwidthMb >= currentSizeMb);
		
		if(!allow) {
			// Disabling Send here is what blocks a click; SendListener also calls this method and
			// sends nothing when it returns false.
			sendButton.setEnabled(false);
			
			if(!limitWarned) {
				errorLabel.setText(licenseLimitMessage);
				
				JOptionPane.showMessageDialog(
						mainWindow.getFrame(), 
						EldanexClient.buildUpgradeMessage(), licenseLimitMessage,
						JOptionPane.WARNING_MESSAGE
				);
				
				// A failure to open the browser, for example on a platform without desktop
				// support, is ignored so the warning path still finishes.
				try {
					Desktop.getDesktop().browse(new URL("http://www.filesend.example/plans").toURI());
				} catch(Exception e) {
				}
				
				limitWarned = true;
			}
			
		} else {
			// Clearing the label here removes the limit message once files are removed to get back
			// under the limit.
			sendButton.setEnabled(true);
			errorLabel.setText("");
		}
		
		// More than 20 files turns web pickup off and locks it; the else branch enables the box
		// again without checking it, and it also runs when the limit is exceeded.
		if(allow && fileTablePanel.getItems().size() > 20) {
			webPickupCheck.setSelected(false);
			webPickupCheck.setEnabled(false);
		} else {
			webPickupCheck.setEnabled(true);
		}
		
		return allow;
	}
	
	/**
	 * Splits the To field on commas, semicolons and spaces, lowercases each address, and tests it
	 * against the pattern and the disposable-address list. The first bad address, or the user's
	 * own address, throws, so the result is either complete or absent.
	 */
	final Collection getRecipients() throws Exception {
		Collection<String> recipients = new HashSet<String>();
		
		// Empty or blank text gives an empty set, which SendListener rejects.
		StringTokenizer tokens = new StringTokenizer(toField.getText(), ",; ");

		while(tokens.hasMoreTokens()) {
			String address = tokens.nextToken().toLowerCase();
			
			boolean valid = address.matches("[a-z0-9\\-_\\.]++@[a-z0-9\\-]++(\\.[a-z0-9\\-]++)++") && !DisposableEmailChecker.isDisposable(address);

			if(!valid) {
				throw new Exception("Email is invalid or not allowed:"+address);
			}

			// Compared after lowercasing, ignoring case, against the client's user id.
			if(address.equalsIgnoreCase(EldanexClient.getInstance().getUserId())) {
				throw new Exception("Cannot send to self");
			}
			
			recipients.add(address.trim().toLowerCase());
		}
		
		return recipients;
	}    	
	
	private JButton toButton;

	/** The browser pickup check. */	
	JCheckBox browserPickupCheck;

	/** The web pickup check. */
	JCheckBox webPickupCheck;

	/** The file count label. */
	JLabel fileCountLabel;

	private JPanel filesPanel;

	private JProgressBar sizeBar;

	private JLabel subjectLabel;

	private JPanel recipientsPanel;

	private JPanel optionsPanel;

	private JToolBar.Separator firstSeparator;

	private JToolBar.Separator secondSeparator;

	private JToolBar.Separator thirdSeparator;

	private JToolBar.Separator fourthSeparator;

	private JToolBar filesToolBar;

	private JPanel messagePanel;

	private JButton removeButton;

	private JButton addButton;

	JCheckBox copySelfCheck;

	private JButton sendButton;

	/** The subject field. */
	JTextField subjectField;

	/** The to field. */
	JTextField toField;

	private JLabel errorLabel;

	@Override
	public final void accept(Object s) {
		
	}

	/**
	 * Creates every component, sets styles and GroupLayouts, and wires the toolbar, To and Send
	 * buttons to their listeners; the file table is created last and gets the drop handler for
	 * dragged files.
	 */
	private void baseInit(final DesktopHost host) {
		mainWindow = host;
		
		recipientsPanel = new JPanel();
		toField = new JTextField();
		toButton = new JButton();
		subjectLabel = new JLabel();
		subjectField = new JTextField();
		messagePanel = new JPanel();
		filesPanel = new JPanel();
		filesToolBar = new JToolBar();
		addButton = new JButton();
		firstSeparator = new JToolBar.Separator();
		removeButton = new JButton();
		secondSeparator = new JToolBar.Separator();
		sizeBar = new JProgressBar();
		thirdSeparator = new JToolBar.Separator();
		fileCountLabel = new JLabel();
		fourthSeparator = new JToolBar.Separator();
		errorLabel = new JLabel();
		optionsPanel = new JPanel();
		webPickupCheck = new JCheckBox();
		copySelfCheck = new JCheckBox();
		sendButton = new JButton();
		browserPickupCheck = new JCheckBox();

		setBackground(new Color(255, 255, 255));

		recipientsPanel.setBackground(new Color(255, 255, 255));
		recipientsPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
		recipientsPanel.setPreferredSize(new Dimension(529, 84));

		toField.setToolTipText("Type the email address of the recipients, separated by commas or space");

		toButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/contacts20.png")));
		toButton.setText("To");
		toButton.setToolTipText("Click to select existing contacts.");
		// The listener reads contactsDialog only when clicked, by which time the constructor has
		// created it.
		toButton.addActionListener(new ContactsButtonListener(this));

		subjectLabel.setText("Subject");

		subjectField.setToolTipText("Enter a subject for this message. This field is required.");

		GroupLayout recipientsPanelLayout = new GroupLayout(recipientsPanel);
		recipientsPanel.setLayout(recipientsPanelLayout);
		recipientsPanelLayout.setHorizontalGroup(
				recipientsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(recipientsPanelLayout.createSequentialGroup()
						.addGroup(recipientsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(subjectLabel)
								.addComponent(toButton))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(recipientsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(toField, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
										.addComponent(subjectField, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)))
				);
		recipientsPanelLayout.setVerticalGroup(
				recipientsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(recipientsPanelLayout.createSequentialGroup()
						.addGroup(recipientsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
								.addComponent(toField)
								.addComponent(toButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(recipientsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
										.addComponent(subjectLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
										.addComponent(subjectField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
										.addContainerGap())
				);

		messagePanel.setBackground(new Color(255, 255, 255));
		messagePanel.setBorder(BorderFactory.createTitledBorder("Message"));
		messagePanel.setLayout(new BorderLayout());

		filesPanel.setBackground(new Color(255, 255, 255));
		filesPanel.setBorder(BorderFactory.createTitledBorder("Files"));
		filesPanel.setLayout(new BorderLayout());

		filesToolBar.setBackground(new Color(255, 255, 255));
		filesToolBar.setFloatable(false);
		filesToolBar.setRollover(true);
		filesToolBar.setMargin(new Insets(2, 0, 0, 0));

		addButton.setBackground(new Color(255, 255, 255));
		addButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/add20.png")));
		addButton.setText("Add");
		addButton.setToolTipText("Click to Add Files.");
		addButton.setFocusable(false);
		addButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		addButton.addActionListener(new AddFilesListener(this));

		filesToolBar.add(addButton);
		filesToolBar.add(firstSeparator);

		removeButton.setBackground(new Color(255, 255, 255));
		removeButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/delete20.png")));
		removeButton.setText("Remove");
		removeButton.setToolTipText("To remove files, mark them using the check boxes and click this button.");
		removeButton.setFocusable(false);
		removeButton.setHorizontalTextPosition(SwingConstants.RIGHT);
		removeButton.addActionListener(new RemoveFilesListener(this));

		filesToolBar.add(removeButton);
		filesToolBar.add(secondSeparator);

		sizeBar.setToolTipText("Total size of files in this message.");
		sizeBar.setMaximumSize(new Dimension(80, 19));
		sizeBar.setMinimumSize(new Dimension(50, 19));
		sizeBar.setPreferredSize(new Dimension(80, 19));
		sizeBar.setString("0");
		sizeBar.setStringPainted(true);
		filesToolBar.add(sizeBar);
		filesToolBar.add(thirdSeparator);

		fileCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		fileCountLabel.setText("0 files");
		filesToolBar.add(fileCountLabel);
		filesToolBar.add(fourthSeparator);

		errorLabel.setForeground(new Color(255, 0, 0));
		filesToolBar.add(errorLabel);

		filesPanel.add(filesToolBar, BorderLayout.NORTH);

		optionsPanel.setBackground(new Color(255, 255, 255));
		optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));

		// Both pickup options start checked; checkLicenseLimit and SendListener may later uncheck
		// web pickup.
		webPickupCheck.setSelected(true);
		webPickupCheck.setText("Enable Web App Pickup");
		webPickupCheck.setToolTipText("Download one file at a time. No registration or installation. Available for 20 files or less.");
		webPickupCheck.setOpaque(false);

		copySelfCheck.setText("Send me a copy of the email");
		copySelfCheck.setOpaque(false);

		sendButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
		sendButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/send20.png")));
		sendButton.setText("Send");
		sendButton.addActionListener(new SendListener(this));

		browserPickupCheck.setSelected(true);
		browserPickupCheck.setText("Enable Browser App Pickup");
		browserPickupCheck.setToolTipText("Hands free downloader. No registration. Requires Java browser plugin to be available.");
		browserPickupCheck.setOpaque(false);

		GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
		// The Send button sits to the right of the options behind a flexible gap, so it stays at
		// the right edge as the panel widens.
		optionsPanel.setLayout(optionsPanelLayout);
		optionsPanelLayout.setHorizontalGroup(
				optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(optionsPanelLayout.createSequentialGroup()
						.addContainerGap()
						.addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addComponent(copySelfCheck)
								.addGroup(optionsPanelLayout.createSequentialGroup()
										.addComponent(webPickupCheck)
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(browserPickupCheck)))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 126, Short.MAX_VALUE)
										.addComponent(sendButton))
				);
		optionsPanelLayout.setVerticalGroup(
				optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(optionsPanelLayout.createSequentialGroup()
						.addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(optionsPanelLayout.createSequentialGroup()
										.addGroup(optionsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(webPickupCheck)
												.addComponent(browserPickupCheck))
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(copySelfCheck))
												.addComponent(sendButton, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
												.addContainerGap())
				);

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		// Every section spans the full width and stretches with it.
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addComponent(recipientsPanel, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
				.addComponent(messagePanel, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
				.addComponent(filesPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
				.addComponent(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
				);
		// Only the files panel grows vertically; the recipients and options panels keep their
		// preferred heights, and the message panel is fixed at 150.
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addComponent(recipientsPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(messagePanel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(filesPanel, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE))
				);

		messagePanel.add(messageEditor, BorderLayout.CENTER);

		// The table is built only after the layouts, with this panel passed in; column 1 is capped
		// at 40 pixels.
		fileTablePanel = new CheckableTable(new SelectableFileTableModel(), this);
		fileTablePanel.table.getColumnModel().getColumn(1).setMaxWidth(40);
		filesPanel.add(fileTablePanel, BorderLayout.CENTER);
		// Files dropped on the table go through FilesAddedListener, which fills the same
		// attachments map as the Add dialog.
		fileTablePanel.setDropHandler(new FilesAddedListener(this));
	}
}

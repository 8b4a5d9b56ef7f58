/*
 * Swing form for composing a transfer message: a recipients field, a subject, a rich-text body, a
 * file list and send options. Files enter through addFiles (FileDropListener calls it for drops)
 * and are kept in filesByName, from which the table is refreshed; updateSizeInfo then recomputes
 * the file count, the size bar and the option boxes. Recipients come both from typed text and from
 * contact maps held in recipients. On Send, sendButtonActionPerformed validates the fields and
 * builds one map per file. It then checks quota with checkLicense and asks about already-sent
 * files with confirmAlreadySentFiles. Only then does it call ClientManager.sendFilesList and
 * replace the whole form with a SentMessagePanel.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.core.HttpUtil;
import com.torlevel.eldanex.transfer.HttpMessenger;
import com.torlevel.eldanex.desktop.editor.RichTextEditor;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.desktop.ui.ConfirmDialog;
import com.torlevel.eldanex.desktop.ui.SelectableTable;
import com.torlevel.eldanex.desktop.ui.DesktopHostBridge;
import com.torlevel.eldanex.desktop.model.TransferItem;
import com.torlevel.eldanex.desktop.ui.contacts.ContactsDialog;
import com.jallevel.common.ui.Callback;
import com.jallevel.common.util.DisposableEmailChecker;
import com.jallevel.common.util.MiscUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.JToolBar.Separator;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

public class ComposePanel extends JPanel implements Callback {
	/**
	 * Owning window; it supplies the parent frame for every dialog, the wait cursor and the status
	 * line shown after a send.
	 */
	com.torlevel.eldanex.desktop.core.MainWindow frame;
	SelectableTable fileList;
	RichTextEditor messageEditor = new RichTextEditor(null);
	/**
	 * Name-to-File map that holds the files of the message. The table is rebuilt from its values,
	 * and at send time each key becomes the fileName of one file map, so the key, not
	 * File.getName, is the name sent.
	 */
	Map filesByName = new HashMap();
	/**
	 * Contact maps chosen for this message, deduplicated by map equality. The contacts dialog is
	 * pre-selected from it, and at send time typed addresses are matched against each contact's
	 * userId to find its deviceId.
	 */
	Collection recipients = new HashSet();
	/**
	 * Shown both in errorLabel and as the warning dialog title whenever the total size exceeds the
	 * remaining quota.
	 */
	private String licenseLimitTitle = "License limit reached!";

	/**
	 * initComponents must run first, because messagePanel and filesPanel are null until it creates
	 * them.
	 */
	public ComposePanel(
			com.torlevel.eldanex.desktop.core.MainWindow window) {
		this.frame = window;

		initComponents();
		this.messagePanel.add(this.messageEditor, "Center");
		this.fileList = new SelectableTable(new FileListTableModel(), this);
		// Column 1 is capped at 40 pixels so the remaining width goes to the other columns.
		this.fileList.table.getColumnModel().getColumn(1).setMaxWidth(40);
		this.filesPanel.add(this.fileList, "Center");
		// Drops on the table are passed to FileDropListener, which forwards a dropped list to
		// addFiles.
		this.fileList.setDropHandler(new FileDropListener(this));
	}

	/**
	 * Pre-fills the form from an existing transfer: recipients, subject, files and a marker line
	 * with the sender's email.
	 */
	public ComposePanel(
			com.torlevel.eldanex.desktop.core.MainWindow window,
			com.torlevel.eldanex.desktop.model.TransferItem item) {
		// Builds the empty form first, then overwrites the recipients, subject and files with the
		// item's values.
		this(window);
		// The recipients field shows the userId of every recipient of the item, joined by
		// HttpMessenger.joinField; the recipients set itself stays empty.
		this.recipientsField.setText(HttpMessenger.joinField(
				item.getRecipients(), EldanexService.userId));
		this.subjectField.setText(item.getSubject());
		// Only the file count label is refreshed here, not updateSizeInfo, so the size bar keeps
		// its initial "0" text until the file list next changes.
		this.filesByName.putAll(item.getFileMap());
		this.fileList.setFiles(this.filesByName.values());
		this.fileCountLabel.setText(this.fileList.getItemCount() + " files");
		// When getSenderEmail is non-empty, the editor gets a marker line followed by the sender's
		// email. Any exception here, such as a null email, is ignored and leaves the editor empty.
		try {
			if (item.getSenderEmail().length() > 0) {
				this.messageEditor.getTextPane().setText(
						"<br>>>>>>>>>><br>" + item.getSenderEmail());
			}
		} catch (Exception localException) {
		}
	}

	@SuppressWarnings("unchecked")
	public final void addRecipients(Collection contacts) {
		for (Object recipient : contacts) {
			addRecipient((Map) recipient);
		}
	}

	public final void addRecipient(Map contact) {
		// A map that carries the type key is stored as given. Any other map is replaced by the
		// contact that ClientManager.getDeviceMap returns for its userId and deviceId.
		if (contact.containsKey(EldanexService.type)) {
			this.recipients.add(contact);
		} else {
			ClientManager clientManager = ClientManager.getInstance();
			this.recipients.add(clientManager.getDeviceMap((String) contact
					.get(EldanexService.userId), (String) contact
					.get(EldanexService.deviceId)));
		}
		// The field is rewritten from the whole set on every call, so any address typed by hand
		// that is not in recipients is dropped from the text.
		this.recipientsField.setText(HttpMessenger.joinField(this.recipients,
				EldanexService.userId));
	}

	@SuppressWarnings("unchecked")
	public final void addFiles(List files) {
		Iterator iterator = files.iterator();
		while (iterator.hasNext()) {
			File file = (File) iterator.next();
			StreamUtils.collectFiles("", file, this.filesByName);
		}
		this.fileList.setFiles(this.filesByName.values());
		updateSizeInfo();
		// The subject is taken from the first dropped element: a folder's own name, or the parent
		// folder's name for a file. An empty list or a file with no parent throws, and the
		// exception is ignored, so the subject stays as it was.
		try {
			File file = (File) files.get(0);
			if (file.isDirectory()) {
				this.subjectField.setText(file.getName());
			} else {
				this.subjectField.setText(file.getParentFile().getName());
			}
		} catch (Exception localException) {
		}
	}

	/**
	 * Recomputes the toolbar from the items the table currently shows, not from filesByName.
	 */
	final void updateSizeInfo() {
		this.fileCountLabel.setText(this.fileList.getItemCount() + " files");

		long l = 0L;
		Iterator localIterator = this.fileList.getItems().iterator();
		while (localIterator.hasNext()) {
			File localFile = (File) localIterator.next();
			l += localFile.length();
		}
		// Over 100 files, web pickup and skinny mode are forced off and locked. At 100 or fewer,
		// both are unlocked and web pickup is selected again on every call, so unticking it by
		// hand lasts only until the list next changes.
		if (this.fileList.getItemCount() > 100) {
			this.webPickupBox.setSelected(false);
			this.webPickupBox.setEnabled(false);
			this.skinnyModeBox.setSelected(false);
			this.skinnyModeBox.setEnabled(false);
		} else {
			this.webPickupBox.setEnabled(true);
			this.webPickupBox.setSelected(true);
			this.skinnyModeBox.setEnabled(true);
		}
		// Over 1073741824 bytes, web pickup is unticked but left enabled. For example, 50 files
		// totalling 2 GiB give both boxes enabled with web pickup off.
		if (l > 1073741824L) {
			this.webPickupBox.setSelected(false);
		}
		ClientManager localClientManager = ClientManager.getInstance();
		// Quota and total size are both expressed in whole megabytes (1048576 bytes), so the bar's
		// maximum is the remaining quota.
		int i = (int) (localClientManager.getRemainingQuota() / 1048576L);
		this.sizeBar.setMaximum(i);

		// Rounded in float: 1572864 bytes is 1.5 MB and becomes 2.
		int j = Math.round(l / 1048576.0F);
		this.sizeBar
				.setValue(j < i ? j : i);

		this.sizeBar.setString(MiscUtils.formatSize(l));
		// The label is only set here and never cleared; clearing happens in checkLicense when the
		// quota suffices.
		if (i < j){
			this.errorLabel.setText(this.licenseLimitTitle);	
		}
	}

	@SuppressWarnings("unchecked")
	private boolean checkLicense(long paramLong1, long paramLong2) {
		boolean bool = true;
		try {
			ClientManager localClientManager = ClientManager.getInstance();
			bool = localClientManager.hasQuota(paramLong1);
			if (!bool) {
				this.errorLabel.setText(this.licenseLimitTitle);
				// A read-only HTML pane is used instead of a plain string so that the message can
				// render links, which HyperlinkHandler handles.
				JTextPane localJTextPane = new JTextPane();
				localJTextPane.setContentType("text/html");
				localJTextPane.setEditable(false);
				// Validates the recipients; an invalid address ends the check here
				parseRecipients().size();
				localJTextPane
						.setText(ClientManager.buildLowQuotaMessage());
				// A fixed 340 by 340 size keeps the dialog from stretching to fit long HTML.
				Dimension localDimension = new Dimension(340, 340);
				localJTextPane.setMaximumSize(localDimension);
				localJTextPane.setPreferredSize(localDimension);
				localJTextPane.setOpaque(true);
				localJTextPane
						.addHyperlinkListener(new HyperlinkHandler());
				// Modal, so the stats request and the browser launch below wait until the user
				// closes the warning.
				JOptionPane.showMessageDialog(this.frame.getFrame(),
						localJTextPane, this.licenseLimitTitle,
						JOptionPane.WARNING_MESSAGE);

				try {
					// Query values: s is the total size, u is the user's email, c is the file
					// count and tc is the recipient count.
					HashMap localHashMap = new HashMap();
					localHashMap.put("lgr", "1");
					localHashMap.put("s", Long.toString(paramLong1));
					localHashMap.put("u",
							localClientManager.getUserEmail());
					localHashMap.put("c", Long.toString(paramLong2));
					localHashMap.put("tc", Integer.toString(parseRecipients()
							.size()));
					// The request uses a 5000 ms timeout, and any failure is ignored so that the
					// browser step still runs.
					HttpUtil.getWithTimeout(
							"http://www.vendor.example/backend/stats",
							new HashMap(), localHashMap, 5000);
				} catch (Exception localException1) {
				}
				try {
					// The plans page gets the same size, email, count and recipient values in its
					// query. If the desktop cannot browse, the exception is ignored and false is
					// still returned.
					Desktop
							.getDesktop()
							.browse(
									new URL(
											"http://www.vendor.example/plans?s="
													+ paramLong1
													+ "&u="
													+ localClientManager
															.getUserEmail() + "&c="
													+ paramLong2 + "&tc="
													+ parseRecipients().size())
											.toURI());
				} catch (Exception localException2) {
				}
			} else {
				// This is the only place that clears the quota error set by updateSizeInfo.
				this.errorLabel.setText("");
			}
		} catch (Exception localException3) {
		}
		return bool;
	}

	@SuppressWarnings("unchecked")
	private boolean confirmAlreadySentFiles(
			Map recipientMap, List fileMaps) {
		boolean bool = true;
		try {
			ClientManager localClientManager = ClientManager.getInstance();
			Collection alreadySent = localClientManager.mergeResults(recipientMap, fileMaps);
			if (!alreadySent.isEmpty()) {
				int i = JOptionPane
						.showConfirmDialog(
								this.frame.getFrame(),
								"<html>Some files in this message are already included in an OUT Bin message<br>" +
									"They are either delivered or pending delivery.<br>" +
									"Unless they have changed, there is no need to send them again.<br><b>" +
									"Would you like to remove them?</b></html>",
								"Already sent files detected",
								JOptionPane.YES_NO_OPTION,
								JOptionPane.WARNING_MESSAGE);
				// If No is chosen or the dialog is closed, the files stay and sending continues.
				if (i == JOptionPane.YES_OPTION) {
					HashSet filesToRemove = new HashSet();
					Iterator sentIterator = alreadySent.iterator();
					while (sentIterator.hasNext()) {
						Map sentFile = (Map) sentIterator.next();
						Iterator fileIterator = fileMaps.iterator();
						while (fileIterator.hasNext()) {
							Map fileMap = (Map) fileIterator.next();
							// Matches are made on fileId, ignoring case. Because send builds the
							// fileId from the absolute path, a file at the same path always gets
							// the same id across messages.
							if (((String) sentFile.get(EldanexService.fileId))
									.equalsIgnoreCase((String) fileMap
											.get(EldanexService.fileId))) {
								// The file to drop is rebuilt from the sent entry's uri, an
								// absolute path, so that removeSelectedFiles can find it by File
								// equality against the map values.
								filesToRemove.add(new File(
										(String) sentFile.get(EldanexService.uri)));
							}
						}
					}
					if (!filesToRemove.isEmpty()) {
						this.fileList.getModel2().setSelectedRows(filesToRemove);
						removeSelectedFiles();
					}
					// Set to false even when nothing matched, so answering Yes always cancels this
					// send.
					bool = false;
					this.fileCountLabel.setText(this.fileList.getItemCount() + " files");
				}
			}
		} catch (Exception localException) {
		}
		return bool;
	}

	/**
	 * Removes, for each selected File, the first map entry whose value equals it, scanning all
	 * keys each time; a File stored under two names keeps its second entry. The toolbar is then
	 * recomputed.
	 */
	final void removeSelectedFiles() {
		Collection selected = this.fileList.getSelectedRows();
		Iterator selectedIterator = selected.iterator();
		while (selectedIterator.hasNext()) {
			File file = (File) selectedIterator.next();
			String name = null;
			Iterator nameIterator = this.filesByName.keySet().iterator();
			while (nameIterator.hasNext()) {
				String candidate = (String) nameIterator.next();
				if (file.equals(this.filesByName.get(candidate))) {
					name = candidate;
					break;
				}
			}
			if (name != null) {
				this.filesByName.remove(name);
			}
		}
		this.fileList.clearSelectionAndRepaint();
		updateSizeInfo();
	}

	final Collection parseRecipients() throws Exception {
		Collection addresses = new HashSet();
		StringTokenizer tokenizer = new StringTokenizer(
				this.recipientsField.getText().toLowerCase(), ",; ");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken().toLowerCase();
			String address = token;

			// The domain needs at least one dot, so "bob@localhost" is rejected; the local part
			// allows only letters, digits, hyphen, underscore and dot.
			boolean valid = (token
					.matches("[a-z0-9\\-_\\.]++@[a-z0-9\\-]++(\\.[a-z0-9\\-]++)++"))
					&& (!DisposableEmailChecker.isDisposable(token));
			if (!valid) {
				this.recipientsField.grabFocus();
				throw new Exception("Email is invalid or not allowed:"
						+ address);
			}
			addresses.add(address.trim().toLowerCase());
		}
		return addresses;
	}

	@Override
	public final void accept(Object sender) {
	}

	@SuppressWarnings("unchecked")
	static void contactsButtonActionPerformed(ComposePanel panel, ActionEvent event) {
		try {
			HashSet localPreviousRecipients = new HashSet(panel.recipients);
			ContactsDialog localDialog = new ContactsDialog(new DesktopHostBridge(panel.frame));
			localDialog.contactsPanel.getModel().setSelectedItems(panel.recipients);
			localDialog.contactsPanel.okButton.addActionListener(
					new ApplyTextListener(panel, localDialog, localPreviousRecipients));
			localDialog.setLocation(HttpMessenger.centerOnWindow(localDialog,
					panel.frame.getFrame()));
			localDialog.setVisible(true);
		} catch (Exception localException) {
			JOptionPane.showMessageDialog(panel.frame.getFrame(),
					localException.getMessage(), "Error",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/**
	 * Opens a modal file picker sized to the frame width minus 20 and 80% of its height; a 1000 by
	 * 700 frame gives 980 by 560. ConfirmFilesListener receives the picker panel and the dialog
	 * for the OK action.
	 */
	static void addButtonActionPerformed(ComposePanel panel, ActionEvent event) {
		// showWaitCursor and hideWaitCursor are called as a pair around the work, before the dialog is shown.
		panel.frame.showWaitCursor();
		ConfirmDialog localDialog = new ConfirmDialog(panel.frame.getFrame(),
				"Select Files", true);
		FileSelectionPanel localSelectionPanel = new FileSelectionPanel(2);
		localDialog.getContentPane().add(localSelectionPanel, "Center");
		localDialog.addOkListener(new ConfirmFilesListener(panel,
				localSelectionPanel, localDialog));
		localDialog.setSize(panel.frame.getFrame().getWidth() - 20,
				(int) (panel.frame.getFrame().getHeight() * 0.8));
		localDialog.setLocation(HttpMessenger.centerOnWindow(localDialog,
				panel.frame.getFrame()));
		panel.frame.hideWaitCursor();
		// Called last because the dialog is modal and blocks until it is closed.
		localDialog.setVisible(true);
	}

	static void removeSelectedButtonActionPerformed(ComposePanel panel, ActionEvent event) {
		panel.removeSelectedFiles();
	}

	/**
	 * Empties the selection, the name map and the table model, then lets updateSizeInfo recount:
	 * this shows 0 files and re-enables and re-selects web pickup.
	 */
	static void removeAllButtonActionPerformed(ComposePanel panel, ActionEvent event) {
		panel.fileList.getSelectedRows().clear();
		panel.filesByName.clear();
		panel.fileList.getModel2().clear();
		panel.updateSizeInfo();
		panel.fileList.repaint();
	}

	@SuppressWarnings("unchecked")
	static void sendButtonActionPerformed(ComposePanel panel, ActionEvent event) {
		try {
			panel.frame.showWaitCursor();
			try {
				Collection localRecipientEmails = panel.parseRecipients();
				if (localRecipientEmails.isEmpty()) {
					throw new Exception("'To' cannot be empty");
				}
				if (panel.subjectField.getText().length() <= 0) {
					throw new Exception("'Subject' cannot be empty");
				}
				// A message without files always turns off web pickup and skinny mode. The
				// confirmation is asked only when the displayNoFilesWarn setting is true, and "true"
				// is the default when the setting is absent.
				if (panel.fileList.getItems().size() <= 0) {
					if (Boolean.parseBoolean(ClientManager.getInstance()
							.getPreference(EldanexService.displayNoFilesWarn, "true"))) {
						int i = JOptionPane
								.showConfirmDialog(
										panel,
										"You have not added any files!\nEmail alerts will not be sent.\nDo you want to send a message without any files?",
										"No Files",
										JOptionPane.YES_NO_OPTION,
										JOptionPane.WARNING_MESSAGE);
						if (i == JOptionPane.NO_OPTION) {
							// Returning here still reaches the finally block, so hideWaitCursor runs.
							return;
						}
						panel.webPickupBox.setSelected(false);
						panel.skinnyModeBox.setSelected(false);
					} else {
						panel.webPickupBox.setSelected(false);
						panel.skinnyModeBox.setSelected(false);
					}
				}
				// One map per entry of filesByName, carrying name, absolute path, size,
				// modification time, a fileId and the owner's email. The totals gathered here are
				// the size and count passed to checkLicense.
				List localFileMaps = new LinkedList();
				long totalSize = 0L;
				long fileCount = 0L;
				Iterator localIterator = panel.filesByName.keySet().iterator();
				while (localIterator.hasNext()) {
					String str = (String) localIterator.next();
					File localFile = (File) panel.filesByName.get(str);
					HashMap localFileMap = new HashMap();
					localFileMap.put(EldanexService.fileName, str);
					localFileMap.put(EldanexService.uri, localFile.getAbsolutePath());
					localFileMap.put(EldanexService.deviceSize,
							Long.toString(localFile.length()));
					localFileMap.put(EldanexService.created,
							Long.toString(localFile.lastModified()));
					// The fileId is a name-based UUID of the absolute path's bytes, encoded in the
					// platform charset, so re-adding the same path gives the same id.
					localFileMap.put(EldanexService.fileId, UUID.nameUUIDFromBytes(
							localFile.getAbsolutePath().getBytes()).toString());
					localFileMap.put(EldanexService.owner,
							ClientManager.getInstance().getUserEmail());
					localFileMaps.add(localFileMap);
					fileCount += 1L;
					totalSize += localFile.length();
				}
				// A refusal returns here with no error dialog; the quota warning already appeared
				// inside checkLicense.
				if (panel.checkLicense(totalSize, fileCount)) {
					// The three option values are sent as the strings "true" or "false".
					HashMap localOptions = new HashMap();
					localOptions.put(EldanexService.msgAllowWebApp,
							Boolean.toString(panel.webPickupBox.isSelected()));
					localOptions.put(EldanexService.msgEmailCopySelf,
							Boolean.toString(panel.copyToSelfBox.isSelected()));
					localOptions.put(EldanexService.msgWebPickupSkinny,
							Boolean.toString(panel.skinnyModeBox.isSelected()));
					// Maps each recipient's deviceId to its userId. Keys are compared by identity,
					// so two contacts whose deviceIds are equal strings but separate objects both
					// remain.
					IdentityHashMap localRecipientMap = new IdentityHashMap();
					Iterator localIterator1 = localRecipientEmails.iterator();
					while (localIterator1.hasNext()) {
						String str = (String) localIterator1.next();
						boolean found = false;
						Iterator localIterator2 = panel.recipients.iterator();
						while (localIterator2.hasNext()) {
							Map localContact = (Map) localIterator2.next();
							// Typed addresses are matched to contacts ignoring case, and the first
							// contact whose userId matches supplies the deviceId.
							if (str.equalsIgnoreCase((String) localContact
									.get(EldanexService.userId))) {
								localRecipientMap.put(
										localContact.get(EldanexService.deviceId),
										localContact.get(EldanexService.userId));
								found = true;
								break;
							}
						}
						if (!found) {
							// The self check applies only to addresses that matched no contact.
							if (str.equalsIgnoreCase(ClientManager.getInstance()
									.getUserEmail())) {
								throw new Exception("Cannot send to self");
							}
							// Addresses not in recipients are stored under a "default" key of
							// their own; the map compares keys by identity, so none is overwritten.
							localRecipientMap.put(new String("default"), str);
						}
					}
					if (panel.confirmAlreadySentFiles(localRecipientMap, localFileMaps)) {
						// The first argument is a fresh random UUID string on each send; the
						// returned id is used to build the TransferItem shown after sending.
						String messageId = ClientManager.getInstance().sendFilesList(
								UUID.randomUUID().toString(),
								panel.subjectField.getText(),
								panel.messageEditor.getHtml(),
								localRecipientMap, localFileMaps, localOptions);
						// This is Container.removeAll, which takes all child components off the
						// panel; subjectField and messageEditor are still read below through their
						// fields.
						panel.removeAll();
						panel.setLayout(new BorderLayout());
						panel.add(new SentMessagePanel(new TransferItem(messageId,
								ClientManager.getInstance().getUserEmail(), panel.subjectField.getText(),
								panel.messageEditor.getHtml(), (byte) 1, new Date()), panel.frame), "Center");
						panel.revalidate();
						panel.repaint();
						// The noFilesMessage counter records that a message with no files was
						// sent.
						if (localFileMaps.isEmpty()) {
							ClientManager.getInstance().incrementCounter(
									EldanexService.noFilesMessage, 1);
						}
						panel.frame.showStatus("New Message",
								panel.subjectField.getText());
					}
				}
			} catch (Exception localException) {
				// Shows validation messages such as an empty 'To' or an invalid address, as well
				// as failures from the send itself.
				JOptionPane.showMessageDialog(panel.frame.getFrame(),
						localException.getMessage(), "Error",
						JOptionPane.ERROR_MESSAGE);
			}
		} finally {
			// Runs on every path, including validation errors and the no-files early return, to
			// pair with showWaitCursor.
			panel.frame.hideWaitCursor();
		}
	}
	
	// Start Form Code
    private JButton contactsButton;
    JCheckBox webPickupBox;
    private JLabel fileCountLabel;
    private JPanel filesPanel;
    private JProgressBar sizeBar;
    private JLabel subjectLabel;
    private JPanel headerPanel;
    private JPanel optionsPanel;
    private Separator firstSeparator;
    private Separator secondSeparator;
    private Separator thirdSeparator;
    private JToolBar toolBar;
    private JPanel messagePanel;
    private JButton removeSelectedButton;
    private JButton removeAllButton;
    private JButton addButton;
    JCheckBox copyToSelfBox;
    private JButton sendButton;
    JTextField subjectField;
    JTextField recipientsField;
    private JLabel errorLabel;
    JCheckBox skinnyModeBox;
	
	/**
	 * Builds and lays out the header, message, files and options panels. Each button gets a
	 * listener constructed with this panel.
	 */
	private void initComponents() {

        headerPanel = new JPanel();
        recipientsField = new JTextField();
        contactsButton = new JButton();
        subjectLabel = new JLabel();
        subjectField = new JTextField();
        messagePanel = new JPanel();
        filesPanel = new JPanel();
        toolBar = new JToolBar();
        addButton = new JButton();
        removeSelectedButton = new JButton();
        removeAllButton = new JButton();
        firstSeparator = new Separator();
        sizeBar = new JProgressBar();
        secondSeparator = new Separator();
        fileCountLabel = new JLabel();
        thirdSeparator = new Separator();
        errorLabel = new JLabel();
        optionsPanel = new JPanel();
        webPickupBox = new JCheckBox();
        copyToSelfBox = new JCheckBox();
        sendButton = new JButton();
        skinnyModeBox = new JCheckBox();

        setBackground(new Color(255, 255, 255));

        headerPanel.setBackground(new Color(255, 255, 255));
        headerPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
        headerPanel.setPreferredSize(new Dimension(529, 84));

        recipientsField.setToolTipText("Type the email address of the recipients, separated by commas or space");

        contactsButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/contacts20.png")));
        contactsButton.setText("To");
        contactsButton.setToolTipText("Click to select existing contacts.");
        // The "To" button opens contact selection, as its tooltip says.
        contactsButton.addActionListener(new FirstForwardingListener(this));

        subjectLabel.setText("Subject");

        subjectField.setText("Files");
        subjectField.setToolTipText("Enter a subject for this message. This field is required.");

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addGroup(headerPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(subjectLabel)
                    .addComponent(contactsButton))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(recipientsField)
                    .addComponent(subjectField)))
        );
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(headerPanelLayout.createSequentialGroup()
                .addGroup(headerPanelLayout.createParallelGroup(Alignment.BASELINE)
                    .addComponent(recipientsField)
                    .addComponent(contactsButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(ComponentPlacement.RELATED)
                .addGroup(headerPanelLayout.createParallelGroup(Alignment.BASELINE)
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

        toolBar.setBackground(new Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setMargin(new Insets(2, 0, 0, 0));

        addButton.setBackground(new Color(255, 255, 255));
        addButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/add20.png")));
        addButton.setText("Add");
        addButton.setToolTipText("Click to Add Files.");
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        addButton.addActionListener(new SecondForwardingListener(this));
        toolBar.add(addButton);

        removeSelectedButton.setBackground(new Color(255, 255, 255));
        removeSelectedButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/delete20.png")));
        removeSelectedButton.setText("Remove Selected");
        removeSelectedButton.setToolTipText("To remove files, mark them using the check boxes and click this button.");
        removeSelectedButton.setFocusable(false);
        removeSelectedButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        removeSelectedButton.addActionListener(new ThirdForwardingListener(this));
        toolBar.add(removeSelectedButton);

        removeAllButton.setBackground(new Color(255, 255, 255));
        removeAllButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/delete-all.png")));
        removeAllButton.setText("Remove All");
        removeAllButton.setToolTipText("Remove all files");
        removeAllButton.setFocusable(false);
        removeAllButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        removeAllButton.addActionListener(new FourthForwardingListener(this));
        toolBar.add(removeAllButton);
        toolBar.add(firstSeparator);

        sizeBar.setToolTipText("Total size of files in this message.");
        sizeBar.setMaximumSize(new Dimension(80, 19));
        sizeBar.setMinimumSize(new Dimension(50, 19));
        sizeBar.setPreferredSize(new Dimension(80, 19));
        sizeBar.setString("0");
        sizeBar.setStringPainted(true);
        toolBar.add(sizeBar);
        toolBar.add(secondSeparator);

        fileCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fileCountLabel.setText("0 files");
        toolBar.add(fileCountLabel);
        toolBar.add(thirdSeparator);

        errorLabel.setForeground(new Color(255, 0, 0));
        toolBar.add(errorLabel);

        filesPanel.add(toolBar, BorderLayout.NORTH);

        optionsPanel.setBackground(new Color(255, 255, 255));
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));

        // Starts selected, matching the state updateSizeInfo restores whenever there are at most
        // 100 files.
        webPickupBox.setSelected(true);
        webPickupBox.setText("Enable Web Pickup(allows receive without an account)");
        // The 100-file limit in this text matches the threshold in updateSizeInfo.
        webPickupBox.setToolTipText("<br>No registration or installation. \n<br>Available for 100 files or less.\n<br><b>Not recommended for files larger than 2GB.</b>\n</html>");
        webPickupBox.setOpaque(false);

        copyToSelfBox.setText("Send me a copy of the email");
        copyToSelfBox.setOpaque(false);

        sendButton.setFont(new Font("Tahoma", Font.PLAIN, 18));
        sendButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/send20.png")));
        sendButton.setText("Send");
        sendButton.addActionListener(new FifthForwardingListener(this));

        skinnyModeBox.setBackground(new Color(255, 255, 255));
        skinnyModeBox.setText("Skinny Mode");
        skinnyModeBox.setToolTipText("Shows Web Pickup in skinny mode.");
        skinnyModeBox.addActionListener(new NoOpListener(this));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addComponent(skinnyModeBox)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(copyToSelfBox))
                    .addComponent(webPickupBox))
                .addPreferredGap(ComponentPlacement.RELATED, 12, Short.MAX_VALUE)
                .addComponent(sendButton))
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(Alignment.LEADING)
            .addGroup(optionsPanelLayout.createSequentialGroup()
                .addGroup(optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(optionsPanelLayout.createSequentialGroup()
                        .addComponent(webPickupBox)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addGroup(optionsPanelLayout.createParallelGroup(Alignment.BASELINE)
                            .addComponent(skinnyModeBox)
                            .addComponent(copyToSelfBox)))
                    .addComponent(sendButton, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addComponent(headerPanel, GroupLayout.DEFAULT_SIZE, 404, Short.MAX_VALUE)
            .addComponent(messagePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(filesPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addComponent(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // The message panel has a fixed height of 150 and the options panel a fixed height of 82;
        // only the files panel grows with the window.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(messagePanel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(filesPanel, GroupLayout.DEFAULT_SIZE, 91, Short.MAX_VALUE)
                .addPreferredGap(ComponentPlacement.RELATED)
                .addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE))
        );
    }
	// End Form Code
}

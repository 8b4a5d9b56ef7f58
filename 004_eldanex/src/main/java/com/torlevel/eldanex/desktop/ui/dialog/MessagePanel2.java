/*
 * Shows one outgoing transfer as a message view: a header with subject, sender, date and file
 * count, a tabbed area with the HTML message body and a table of attached files, and a bar of
 * reply and forward actions. The constructor builds the widgets through initGUI, fills the header
 * and body from the transfer, adds the file table, then calls refresh, which reloads the file list
 * through the EldanexClient singleton and updates the count labels. The file toolbar buttons and
 * the Callback method accept open the selected file or its folder with java.awt.Desktop, keeping a
 * wait cursor on the host meanwhile. Reply, Forward and View Logs build new panels and add them as
 * tabs through the DesktopHost, and the package-private on methods let outside listeners run those
 * same actions.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.desktop.transfer.FileSizeRenderer;
import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;
import com.torlevel.eldanex.desktop.ui.Refreshable;
import com.torlevel.eldanex.desktop.ui.TablePanel;
import com.torlevel.eldanex.desktop.ui.DynamicTabbedPane;
import com.torlevel.eldanex.desktop.ui.logs.TransferLogPanel;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.HttpTransfer;
import com.jallevel.common.ui.Callback;
import com.jallevel.common.util.DateUtil;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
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
import javax.swing.JToolBar.Separator;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

@SuppressWarnings("serial")
public final class MessagePanel2 extends JPanel implements Refreshable,
		Callback {
	/**
	 * Host used for the wait cursor around file opening and for adding the reply, forward and log
	 * tabs.
	 */
	DesktopHost tabHost;

	/**
	 * The transfer on display; refresh overwrites its file list and fileCount each time it runs.
	 */
	OutgoingTransfer transfer;

	/**
	 * Created in the constructor rather than in initGUI, because it needs attachmentModel and this
	 * panel as its callback.
	 */
	TablePanel attachmentList;

	/**
	 * Holds one row per File added in refresh; its item count is compared with transfer.fileCount
	 * to build the files label.
	 */
	private FileTableModel attachmentModel;

	private JLabel portraitLabel;

	private JTextPane bodyPane;

	private JLabel fromLabel;

	private JLabel filesLabel;

	/**
	 * Keeps its previous text when the transfer has no files, since refresh only sets it when
	 * fileCount is above zero.
	 */
	private JLabel countLabel;

	private JPanel filesPanel;

	private JButton replyButton;

	private JButton forwardButton;

	private JPanel headerPanel;

	private JPanel detailsPanel;

	private JPanel actionsPanel;

	private JScrollPane bodyScrollPane;

	private Separator firstSeparator;

	private Separator secondSeparator;

	private JToolBar fileToolBar;

	private JToolBar actionToolBar;

	private JLabel subjectLabel;

	private DynamicTabbedPane tabbedPane;

	private JLabel dateLabel;

	private JButton viewFileButton;

	private JButton viewFolderButton;

	private JButton viewLogsButton;

	/**
	 * Order matters: initGUI must create the labels before they are filled, and the table model
	 * must exist before refresh runs.
	 */
	public MessagePanel2(OutgoingTransfer transfer, DesktopHost tabHost) {
		super();
		this.tabHost = tabHost;
		this.transfer = transfer;
		initGUI();

		subjectLabel.setText(transfer.getSubject());
		dateLabel.setText(DateUtil.formatDate(transfer.getDate()));
		StringBuilder builder = new StringBuilder();
		// Builds text such as "From X. " from the normalized sender.
		builder.append("From ").append(HttpTransfer.normalize(transfer.getFrom())).append(". ");
		fromLabel.setText(builder.toString());

		portraitLabel.setIcon(FileIcons.getThumbnail(transfer.getFrom(), false));
		attachmentModel = new FileTableModel();
		// Passes this panel as the table's Callback, whose accept method opens the selected file.
		attachmentList = new TablePanel(attachmentModel, this, ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Caps the first column at 40 pixels; the second column gets FileSizeRenderer just below.
		attachmentList.table.getColumnModel().getColumn(0).setMaxWidth(40);
		filesPanel.add(attachmentList, BorderLayout.CENTER);
		attachmentList.setColumnRenderer(1, new FileSizeRenderer());

		// The location string is rendered as HTML because initGUI set the pane's content type to
		// text/html.
		bodyPane.setText(transfer.getLocation());
		try {
			// Scrolls the body back to the top; any exception is swallowed so construction still
			// completes.
			bodyPane.setCaretPosition(0);
		} catch (Exception e) {
			// ignore
		}
		refresh();

		// Links become clickable because initGUI made the pane non-editable, and Swing fires
		// hyperlink events only for non-editable editor panes.
		bodyPane.addHyperlinkListener(new HyperlinkOpener(this));
	}

	/**
	 * Creates and lays out every widget without touching transfer data: header at NORTH, tabbed
	 * details at CENTER, actions at SOUTH, each inside a titled white panel.
	 */
	private void initGUI() {
		{
			BorderLayout thisLayout = new BorderLayout();
			thisLayout.setHgap(5);
			thisLayout.setVgap(5);
			this.setLayout(thisLayout);
			this.setBackground(new java.awt.Color(255, 255, 255));
		}
		{
			headerPanel = new JPanel();
			GridBagLayout headerPanelLayout = new GridBagLayout();
			headerPanel.setBackground(new java.awt.Color(255, 255, 255));
			headerPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
			headerPanel.setLayout(headerPanelLayout);
			this.add(headerPanel, BorderLayout.NORTH);
			{
				portraitLabel = new JLabel();
				// Header grid: the portrait spans rows 0 and 1 of column 0, subject and sender sit
				// in column 1 and take all extra width (weightx 1.0), and date and file count sit
				// in column 2.
				headerPanel.add(
						portraitLabel,
						new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.BOTH, new Insets(0, 0, 0, 0),
								0, 0));
				portraitLabel.setHorizontalAlignment(SwingConstants.CENTER);
				portraitLabel.setIcon(new ImageIcon(getClass().getResource(
						"/icons/eldanex/Portrait.png")));
			}
			{
				subjectLabel = new JLabel();
				headerPanel.add(
						subjectLabel,
						new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 5,
										0, 0), 0, 0));
				subjectLabel.setText("Subject Text");
				subjectLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
			}
			{
				fromLabel = new JLabel();
				headerPanel.add(
						fromLabel,
						new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.HORIZONTAL, new Insets(0, 5,
										0, 0), 31, 0));
				fromLabel.setText("From GammaPC.");
			}
			{
				dateLabel = new JLabel();
				headerPanel.add(
						dateLabel,
						new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
								GridBagConstraints.NORTHWEST,
								GridBagConstraints.NONE, new Insets(0, 5, 0, 0),
								0, 0));
				dateLabel.setText("28th of March 2013, 6:12 pm.");
			}
			{
				countLabel = new JLabel();
				headerPanel.add(
						countLabel,
						new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
								GridBagConstraints.NORTHEAST,
								GridBagConstraints.NONE,
								new Insets(0, 5, 0, 3), 0, 0));
				countLabel.setText("0");
				countLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
			}
		}
		{
			detailsPanel = new JPanel();
			BorderLayout detailsPanelLayout = new BorderLayout();
			detailsPanel.setBackground(new java.awt.Color(255, 255, 255));
			detailsPanel.setBorder(BorderFactory.createTitledBorder("Details"));
			detailsPanel.setLayout(detailsPanelLayout);
			this.add(detailsPanel, BorderLayout.CENTER);
			{
				tabbedPane = new DynamicTabbedPane();
				detailsPanel.add(tabbedPane, BorderLayout.CENTER);
				{
					bodyScrollPane = new JScrollPane();
					tabbedPane.addTab("Message", bodyScrollPane);
					bodyScrollPane.setBorder(null);
					{
						bodyPane = new JTextPane();
						bodyScrollPane.setViewportView(bodyPane);
						// Set before any text is loaded so that later setText calls are parsed as
						// HTML.
						bodyPane.setContentType("text/html");
						bodyPane.setBorder(null);
						bodyPane.setEditable(false);
					}
				}
				{
					filesPanel = new JPanel();
					tabbedPane.addTab("Files", filesPanel);
					BorderLayout filesPanelLayout = new BorderLayout();
					filesPanel.setLayout(filesPanelLayout);
					filesPanel.setBackground(new java.awt.Color(255, 255,
							255));
					{
						fileToolBar = new JToolBar();
						filesPanel.add(fileToolBar, BorderLayout.NORTH);
						fileToolBar.setRollover(true);
						fileToolBar.setBackground(new java.awt.Color(255,
								255, 255));
						fileToolBar.setFloatable(false);
						fileToolBar.setMargin(new java.awt.Insets(2, 0, 0, 0));
						{
							viewFileButton = new JButton();
							fileToolBar.add(viewFileButton);
							viewFileButton.setText("View File");
							viewFileButton
									.setToolTipText("Open the currently selected file with the default system viewer.");
							viewFileButton
									.addActionListener(new ViewFileListener());
							viewFileButton.setBackground(new java.awt.Color(255,
									255, 255));
							viewFileButton.setIcon(new ImageIcon(getClass()
									.getResource("/icons/eldanex/openfile.png")));
						}
						{
							firstSeparator = new Separator();
							fileToolBar.add(firstSeparator);
						}
						{
							viewFolderButton = new JButton();
							fileToolBar.add(viewFolderButton);
							viewFolderButton.setText("View Folder");
							viewFolderButton
									.setToolTipText("Open folder where the file is stored.");
							viewFolderButton
									.addActionListener(new ViewFolderListener());
							viewFolderButton
									.setBackground(new java.awt.Color(255, 255,
											255));
							viewFolderButton.setIcon(new ImageIcon(getClass()
									.getResource("/icons/eldanex/folder.png")));
						}
						{
							viewLogsButton = new JButton();
							fileToolBar.add(viewLogsButton);
							viewLogsButton.setText("View Logs");
							viewLogsButton
									.setToolTipText("View transfer logs.");
							viewLogsButton
									.addActionListener(new ViewLogsListener());
							viewLogsButton.setBackground(new java.awt.Color(
									255, 255, 255));
							viewLogsButton.setIcon(new ImageIcon(getClass()
									.getResource("/icons/eldanex/reports16.png")));
						}
						{
							secondSeparator = new Separator();
							fileToolBar.add(secondSeparator);
						}
						{
							filesLabel = new JLabel();
							fileToolBar.add(filesLabel);
							filesLabel.setText("0 files");
							filesLabel.setHorizontalAlignment(SwingConstants.RIGHT);
							filesLabel.setBackground(new java.awt.Color(255,
									255, 255));
						}
					}
				}
			}
		}
		{
			actionsPanel = new JPanel();
			BorderLayout actionsPanelLayout = new BorderLayout();
			actionsPanel.setBackground(new java.awt.Color(255, 255, 255));
			actionsPanel.setBorder(BorderFactory.createTitledBorder("Actions"));
			// In the SOUTH slot of a BorderLayout only the preferred height of 59 matters; the
			// width is stretched to the panel.
			actionsPanel.setPreferredSize(new java.awt.Dimension(146, 59));
			actionsPanel.setLayout(actionsPanelLayout);
			this.add(actionsPanel, BorderLayout.SOUTH);
			{
				actionToolBar = new JToolBar();
				actionsPanel.add(actionToolBar, BorderLayout.SOUTH);
				actionToolBar.setRollover(true);
				actionToolBar.setBackground(new java.awt.Color(255, 255, 255));
				actionToolBar.setFloatable(false);
				{
					replyButton = new JButton();
					actionToolBar.add(replyButton);
					replyButton.setText("Reply");
					replyButton.setBackground(new java.awt.Color(255, 255, 255));
					// Not focusable, so clicking Reply leaves keyboard focus where it was.
					replyButton.setFocusable(false);
					replyButton.addActionListener(new ReplyButtonListener());
					replyButton.setIcon(new ImageIcon(getClass().getResource(
							"/icons/eldanex/reply20.png")));
				}
				{
					forwardButton = new JButton();
					actionToolBar.add(forwardButton);
					forwardButton.setText("Forward");
					forwardButton
							.setBackground(new java.awt.Color(255, 255, 255));
					forwardButton.setFocusable(false);
					forwardButton.addActionListener(new ForwardButtonListener());
					forwardButton.setIcon(new ImageIcon(getClass().getResource(
							"/icons/eldanex/forward20.png")));
				}
			}
		}
	}

	/**
	 * Rebuilds the file table from scratch: fetches records for the transfer key, copies each
	 * record map into a new ItemBean, stores the list on the transfer, reads the item count, then
	 * adds one File per stored bean using its URI property as the path.
	 */
	@Override
	public void refresh() {
		// Clearing first keeps repeated refresh calls from duplicating rows.
		attachmentModel.clear();
		OutgoingTransfer current = transfer;
		List<Map<String,Object>> records = EldanexClient.getInstance().listByType(transfer.getKey(), (byte) 23);
		List<ItemBean> files = new ArrayList<ItemBean>(records.size());
		for (Map<String, Object> map:records) {
			ItemBean bean = new ItemBean();
			bean.getProperties().putAll(map);
			bean.setProperty(ItemProperty.URI
					.toString(),
					bean.getProperty(ItemProperty.URI
					.toString()));
			files.add(bean);
		}
		current.setFiles2(files);
		transfer.fileCount = EldanexClient.getInstance().countItems(transfer.getKey());
		for (ItemBean uri : (List<ItemBean>) transfer.getFiles()) {
			attachmentModel.addFile(new File(
					uri.getProperty(ItemProperty.URI
							.toString()).toString()));
		}

		// With 3 rows and a fileCount of 5 this reads "3 of 5 files"; with 5 rows it reads "5
		// files".
		filesLabel
				.setText((attachmentModel.getItemCount() == transfer.fileCount ? transfer.fileCount
						+ "" : attachmentModel.getItemCount() + " of "
						+ transfer.fileCount)
						+ " files");

		if (transfer.fileCount > 0) {
			countLabel.setText(transfer.fileCount + "");
			// A count of 1 gives the tooltip "1 file." and 2 gives "2 files.".
			countLabel.setToolTipText(transfer.fileCount + (transfer.fileCount > 1 ? " files."
					: " file."));
		}
	}

	private class ViewFileListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			openFile();
		}
	}

	/**
	 * Casts the selected table item to File and hands it to the system's default application; any
	 * exception from the cast or the open shows the advice dialog instead.
	 */
	private void openFile() {
		tabHost.showWaitCursor();
		try {
			Desktop.getDesktop().open((File) attachmentList.getSelectedItem());
		} catch (Exception e) {
			JOptionPane
					.showMessageDialog(
							this,
							"Failed to open file. You do not have any native applications that can open this file. Please open the folder and then open the file with the appropriate viewer.");
		} finally {
			// Runs whether or not the open succeeded, so every showWaitCursor call is paired with a
			// hideWaitCursor call.
			tabHost.hideWaitCursor();
		}
	}

	/**
	 * Opens the parent directory of the selected file; unlike openFile, failures are dropped
	 * without a message, and the finally block still restores the cursor.
	 */
	private class ViewFolderListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			tabHost.showWaitCursor();
			try {
				Desktop.getDesktop().open(
						((File) attachmentList.getSelectedItem()).getParentFile());
			} catch (Exception e) {
				// ignore
			} finally {
				tabHost.hideWaitCursor();
			}
		}
	}

	/**
	 * Builds a new transfer with a random UUID key, the current user as sender, subject "Re:" plus
	 * the original (for example "Re:Budget"), an empty body and the current date, then opens it in
	 * a SendMessagePanel tab.
	 */
	private class ReplyButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			// reply to all recipients when the type is 1, otherwise to the sender
			Set recipients = new HashSet();
			if (transfer.getFlags() == 1) {
				recipients.addAll(transfer.getRecipients());
			} else {
				recipients.add(transfer.getFrom());
			}
			OutgoingTransfer reply = new OutgoingTransfer(UUID.randomUUID()
					.toString(), EldanexClient.getInstance().getUserId(), recipients,
					new StringBuilder("Re:").append(transfer.getSubject()).toString(), "",
					(byte) 1, new Date());
			tabHost.addTab(reply.getSubject(), new ImageIcon(MessagePanel2.this
					.getClass().getResource("/icons/eldanex/reply20.png")),
					new SendMessagePanel(tabHost, reply), true, true);
		}
	}

	/**
	 * Opens a tab titled like "Logs for Budget" showing the TransferLogPanel for this transfer's
	 * key.
	 */
	private class ViewLogsListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			TransferLogPanel logPanel = new TransferLogPanel(transfer.getKey());
			tabHost.addTab(new StringBuilder("Logs for ").append(transfer.getSubject()).toString(),
					new ImageIcon(MessagePanel2.this.getClass().getResource(
							"/icons/eldanex/reports20.png")), logPanel, true, true);
		}
	}

	/**
	 * Like reply, but with no recipients and with the original's file list passed to the new
	 * transfer, whose fileCount is then taken from its own countFiles.
	 */
	private class ForwardButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent evt) {
			HashSet recipients = new HashSet();
			OutgoingTransfer forward = new OutgoingTransfer(UUID.randomUUID().toString(),
					EldanexClient.getInstance().getUserId(), recipients,
					new StringBuilder("Fw:").append(transfer.getSubject()).toString(), "",
					(byte) 1, new Date());
			// Passes the same list object that getFiles returns, so both transfers reference it.
			forward.setFiles2(transfer.getFiles());
			forward.fileCount = forward.countFiles();
			tabHost.addTab(forward.getSubject(), new ImageIcon(MessagePanel2.this
					.getClass().getResource("/icons/eldanex/forward20.png")),
					new SendMessagePanel(tabHost, forward), true, true);
		}
	}

	/**
	 * Callback entry point: the source argument is ignored and the currently selected file is
	 * opened.
	 */
	@Override
	public void accept(Object source) {
		openFile();
	}

	/**
	 * Targets of the top-level dialog listeners; each runs the same action as the inner listener
	 * of the button it names.
	 */
	void onViewFile(ActionEvent evt) {
		new ViewFileListener().actionPerformed(evt);
	}

	/**
	 * Each of these creates a fresh inner listener; the listeners keep no state, so this matches
	 * pressing the button.
	 */
	void onViewFolder(ActionEvent evt) {
		new ViewFolderListener().actionPerformed(evt);
	}

	void onReply(ActionEvent evt) {
		new ReplyButtonListener().actionPerformed(evt);
	}

	void onViewLogs(ActionEvent evt) {
		new ViewLogsListener().actionPerformed(evt);
	}

	void onForward(ActionEvent evt) {
		new ForwardButtonListener().actionPerformed(evt);
	}

	/**
	 * Alias for onReply, so both entry points start the same reply.
	 */
	void replyActionPerformed(ActionEvent evt) {
		onReply(evt);
	}
}

/*
 * Builds a Swing panel for one TransferItem: a header with subject, creation date, sender display
 * name and icon, a tabbed area holding an HTML text pane and a table of attached files, and an
 * actions toolbar. The constructor first lays out the widgets in initComponents, then fills them
 * from the item, builds the file table and calls refresh. refresh looks up the item's files
 * through ClientManager and loads them into the table and the count label. Opening a file goes
 * through openFile, reached from the View File listener and from accept, the Callback this view
 * hands to TablePanel. reply and forward open a MessageComposer tab on a new TransferItem.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.IconProvider;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.model.FileSizeCellRenderer;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.desktop.model.TransferItem;
import com.torlevel.eldanex.desktop.ui.DynamicTabbedPane;
import com.torlevel.eldanex.desktop.ui.TablePanel;
import com.torlevel.eldanex.desktop.ui.Refreshable;
import com.torlevel.eldanex.desktop.ui.compose.MessageComposer;
import com.torlevel.eldanex.desktop.ui.logs.TransferLogPanel;
import com.jallevel.common.ui.Callback;
import com.jallevel.common.util.DateUtil;
import com.jallevel.common.util.ItemProperty;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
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

/**
 * Displays details of a message.
 * <p>The message is represented by a {@link TransferItem}. The view has the following:<br>
 * <ul>
 * <li><i>Header</i> - sender, subject and date received.</li>
 * <li><i>Detail tabs</i> - contains message and files tabs. The message tab shows the message 
 * of the {@code TransferItem}. The Files tab shows the files attached to the {@code TransferItem}.</li>
 * <li><i>Actions panel</i> - contains action buttons such as Reply and Forward.</li>
 * </ul>
 */
public final class MessageView extends JPanel implements Refreshable, Callback{

	/**
	 * Package-private so ViewFolderListener2 can show and hide the wait cursor around its own open
	 * call.
	 */
	MainWindow mainWindow;
	TransferItem message;
	
	/**
	 * Also package-private: ViewFolderListener2 reads its selected item, casts it to File and
	 * opens that file's parent folder.
	 */
	TablePanel fileTable;
	
	//======== swing variables ========
	private JPanel actionsPanel;
	private JToolBar actionsToolBar;
	private JButton forwardButton;
	private JButton replyButton;
	private JTextPane bodyPane;
	private JScrollPane bodyScroll;
	private JToolBar toolBar2;
	private JButton viewFileButton;
	private JToolBar.Separator separator1;
	private JButton viewFolderButton;
	private JButton viewLogsButton;
	/**
	 * Created in the constructor after initComponents and handed to the TablePanel as its model.
	 */
	private FileStatusTableModel fileModel;
	private JPanel headerPanel;
	private JLabel portraitLabel;
	private JLabel subjectLabel;
	private JLabel fromLabel;
	private JLabel dateLabel;
	private JPanel detailsPanel;
	private JLabel countLabel;
	private DynamicTabbedPane detailTabs;
	private JPanel filesPanel;

	public MessageView(TransferItem message, MainWindow mainWindow ) {
		// Must run first, because every label, the body pane and filesPanel stay null until
		// initComponents creates them, and the lines below write into them.
		initComponents();

		this.mainWindow = mainWindow;
		this.message = message;
		
		subjectLabel.setText(message.getSubject());
		dateLabel.setText(DateUtil.formatDate( message.getCreatedAt()));
		StringBuilder builder = new StringBuilder();
		// Builds "From " plus the display name ClientManager returns for the sender name, plus ".
		// ", so a display name D gives "From D. ".
		builder.append("From ").append(ClientManager.getInstance().getDisplayName(message.getSenderName())).append(". ");
		fromLabel.setText(builder.toString());
		// Replaces the default portrait icon that initComponents set.
		portraitLabel.setIcon(IconProvider.getUserIcon(message.getSenderName(), false));
		
		//setup table
		fileModel = new FileStatusTableModel();
		// This view is passed as the table's Callback, which gives TablePanel a way to reach
		// accept and through it openFile.
		fileTable = new TablePanel(fileModel, this, 2);
		// Caps the first column at 40 pixels.
		fileTable.table.getColumnModel().getColumn(0).setMaxWidth(40);
		filesPanel.add(fileTable, BorderLayout.CENTER);
		// The table must exist before a renderer can be set on one of its columns, so this comes
		// after it is built.
		fileTable.setColumnRenderer(1, new FileSizeCellRenderer());

		// The pane's content type is HTML (set in initComponents), so this text is parsed as HTML.
		bodyPane.setText(message.getSenderEmail());
		
		try {
			// Moves the caret to the start so the scroll pane shows the top of the text; any
			// exception is dropped and construction goes on.
			bodyPane.setCaretPosition(0);
		} catch (Exception e) {
			//a failure here is ignored
		}
		
		// Depends on fileTable and countLabel being set up above, since refresh writes into both.
		refresh();
		
		//setup listeners
		bodyPane.addHyperlinkListener(new HyperlinkHandler());
	}

	/**
	 * Refreshes the files attached to this message.
	 */
	@Override
	public final void refresh() {
		// Each map must hold a String under the ItemProperty.URI key. A missing entry makes new
		// File(null) throw NullPointerException.
		List<Map<String, Object>> fileUris = ClientManager.getInstance().fetchAll(message.getTransferId());
		// A HashSet collapses duplicate URIs because File equality is by path, so three maps
		// holding two distinct URI strings give two entries and a count of "2".
		Collection<Object> files = new HashSet<Object>();
		for (Map<String, Object> map : fileUris) {
			files.add(new File(((String)map.get(ItemProperty.URI.toString()))));
		}
		
		fileTable.addItems(files);
		// An empty result from fetchAll shows "0".
		countLabel.setText(files.size() + "");
	}

	/**
	 * Opens the file that is currently selected in the files table.
	 */
	final void openFile(){
		// mainWindow.showWaitCursor() runs before the open, and hideWaitCursor() runs in finally, so it runs
		// even when the open fails.
		mainWindow.showWaitCursor();
		try {
			// Table items are the File objects added in refresh, hence the cast; Desktop.open
			// hands the file to the system's default application for its type.
			Desktop.getDesktop().open((File)fileTable.getSelectedItem());
		} catch (Exception e1) {
			// A failed open is reported in a dialog with the absolute path and the exception
			// message, and is not rethrown.
			JOptionPane.showMessageDialog(this, "Failed to open '" + ((File)fileTable.getSelectedItem()).getAbsolutePath() + "' because:\n" + e1.getMessage());
		} finally{
			mainWindow.hideWaitCursor();
		}
	}
	
	@Override
	public final void accept(Object r) {
		// The argument is ignored; the file opened is whatever is selected in fileTable at the
		// moment of the call.
		openFile();

	}

	/**
	 * Opens a tab with the transfer logs of this message.
	 */
	void viewLogs() {
		TransferLogPanel logPanel = new TransferLogPanel(message.getTransferId());
		// The panel is built from this message's transfer id, and the tab title is "Logs for "
		// followed by the subject.
		mainWindow.addTab("Logs for " + message.getSubject(),
				new ImageIcon(getClass().getResource("/icons/eldanex/reports20.png")), logPanel, true, true);
	}

	/**
	 * Opens a tab to compose a reply to this message.
	 */
	void reply() {
		// The reply gets a fresh random UUID as its id, the current user's email, the subject
		// prefixed with "Re:" and no space (subject "Q3" becomes "Re:Q3"), the original sender's
		// email, the byte 1 and the current time; unlike forward, no attachments are copied.
		TransferItem reply = new TransferItem(UUID.randomUUID().toString(),
				ClientManager.getInstance().getUserEmail(), "Re:" + message.getSubject(), message.getSenderEmail(),
				(byte) 1, new Date());
		// The tab is titled with the new subject and holds a MessageComposer for the reply item.
		mainWindow.addTab(reply.getSubject(), new ImageIcon(getClass().getResource("/icons/eldanex/reply20.png")),
				new MessageComposer(mainWindow, reply), true, true);
	}

	/**
	 * Opens a tab to compose a forward of this message, carrying over its attachments.
	 */
	void forward() {
		// Built like the reply in every field except the "Fw:" prefix, so it also carries the
		// original sender's email.
		TransferItem forward = new TransferItem(UUID.randomUUID().toString(),
				ClientManager.getInstance().getUserEmail(), "Fw:" + message.getSubject(), message.getSenderEmail(),
				(byte) 1, new Date());
		// Must come before the next line, so that getStatus counts the copied
		// attachments.
		forward.setAttachments(message.getAttachments());
		forward.reminderCount = forward.getStatus();
		mainWindow.addTab(forward.getSubject(), new ImageIcon(getClass().getResource("/icons/eldanex/forward20.png")),
				new MessageComposer(mainWindow, forward), true, true);
	}

	private void initComponents() {
		headerPanel = new JPanel();
		portraitLabel = new JLabel();
		subjectLabel = new JLabel();
		fromLabel = new JLabel();
		dateLabel = new JLabel();
		countLabel = new JLabel();
		detailsPanel = new JPanel();
		detailTabs = new DynamicTabbedPane();
		bodyScroll = new JScrollPane();
		bodyPane = new JTextPane();
		filesPanel = new JPanel();
		toolBar2 = new JToolBar();
		viewFileButton = new JButton();
		separator1 = new JToolBar.Separator();
		viewFolderButton = new JButton();
		viewLogsButton = new JButton();
		actionsPanel = new JPanel();
		actionsToolBar = new JToolBar();
		replyButton = new JButton();
		forwardButton = new JButton();

		//======== this ========
		setBackground(new Color(255, 255, 255));
		// Leaves 5 pixel gaps between the header (north), details (center) and actions (south).
		setLayout(new BorderLayout(5, 5));

		//======== headerPanel ========
		{
			headerPanel.setBackground(new Color(255, 255, 255));
			headerPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
			headerPanel.setLayout(new GridBagLayout());

			//---- portraitLabel ----
			portraitLabel.setHorizontalAlignment(SwingConstants.CENTER);
			portraitLabel.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/Portrait.png")));
			// The portrait sits in column 0 and spans two rows, so subject and from stack in
			// column 1 beside it and date and count stack in column 2.
			headerPanel.add(portraitLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
				new Insets(0, 0, 0, 0), 0, 0));

			//---- subjectLabel ----
			subjectLabel.setFont(new Font("Tahoma", Font.BOLD, 14));
			// Placeholder only: the constructor overwrites subject, from and date, and refresh
			// overwrites the count.
			subjectLabel.setText("Subject Text");
			// A weightx of 1.0 gives column 1 all spare width, which pushes the date and count to
			// the right edge.
			headerPanel.add(subjectLabel, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0), 0, 0));

			//---- fromLabel ----
			fromLabel.setText("From Workstation01.");
			headerPanel.add(fromLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
				new Insets(0, 5, 0, 0), 31, 0));

			//---- dateLabel ----
			dateLabel.setText("28th of March 2013, 6:12 pm.");
			headerPanel.add(dateLabel, new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 0), 0, 0));

			//---- countLabel ----
			countLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
			countLabel.setText("0");
			// The NORTHEAST anchor and 3 pixel right inset keep the count at the right edge, under
			// the date.
			headerPanel.add(countLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
				GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
				new Insets(0, 5, 0, 3), 0, 0));
		}
		add(headerPanel, BorderLayout.NORTH);

		//======== detailsPanel ========
		{
			detailsPanel.setBackground(new Color(255, 255, 255));
			detailsPanel.setBorder(BorderFactory.createTitledBorder("Details"));
			detailsPanel.setLayout(new BorderLayout());

			//======== bodyScroll ========
			{
				bodyScroll.setBorder(null);

				//---- bodyPane ----
				bodyPane.setBorder(null);
				// The body is rendered as HTML, so links in it can reach the HyperlinkHandler.
				bodyPane.setContentType("text/html");
				bodyPane.setEditable(false);
				bodyScroll.setViewportView(bodyPane);
			}
			detailTabs.addTab("Message", bodyScroll);

			//======== filesPanel ========
			{
				filesPanel.setBackground(new Color(255, 255, 255));
				filesPanel.setLayout(new BorderLayout());

				//======== toolBar2 ========
				{
					toolBar2.setBackground(new Color(255, 255, 255));
					toolBar2.setFloatable(false);
					toolBar2.setRollover(true);
					toolBar2.setMargin(new Insets(2, 0, 0, 0));

					//---- viewFileButton ----
					viewFileButton.setBackground(new Color(255, 255, 255));
					viewFileButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/openfile.png")));
					viewFileButton.setText("View File");
					viewFileButton.setToolTipText("Open the currently selected file with the default system viewer.");
					// ViewFileListener2 calls openFile, the same path accept takes, so a button
					// press and the table callback behave alike.
					viewFileButton.addActionListener(new ViewFileListener2(this));
					toolBar2.add(viewFileButton);
					toolBar2.add(separator1);

					//---- viewFolderButton ----
					viewFolderButton.setBackground(new Color(255, 255, 255));
					viewFolderButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/folder.png")));
					viewFolderButton.setText("View Folder");
					viewFolderButton.setToolTipText("Open folder where the file is stored.");
					// ViewFolderListener2 opens the selected file's parent directory, with the
					// same wait cursor and error dialog handling as openFile.
					viewFolderButton.addActionListener(new ViewFolderListener2(this));
					toolBar2.add(viewFolderButton);

					//---- viewLogsButton ----
					viewLogsButton.setBackground(new Color(255, 255, 255));
					viewLogsButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/reports16.png")));
					viewLogsButton.setText("View Logs");
					viewLogsButton.setToolTipText("View transfer logs.");
					viewLogsButton.addActionListener(new PrimaryActionListener(this));
					toolBar2.add(viewLogsButton);
				}
				filesPanel.add(toolBar2, BorderLayout.NORTH);
			}
			detailTabs.addTab("Files", filesPanel);
			detailsPanel.add(detailTabs, BorderLayout.CENTER);
		}
		add(detailsPanel, BorderLayout.CENTER);

		//======== actionsPanel ========
		{
			actionsPanel.setBackground(new Color(255, 255, 255));
			actionsPanel.setBorder(BorderFactory.createTitledBorder("Actions"));
			// Under BorderLayout.SOUTH only the preferred height of 59 pixels is used; the width
			// stretches to fit the view.
			actionsPanel.setPreferredSize(new Dimension(146, 59));
			actionsPanel.setLayout(new BorderLayout());

			//======== actionsToolBar ========
			{
				actionsToolBar.setBackground(new Color(255, 255, 255));
				actionsToolBar.setFloatable(false);
				actionsToolBar.setRollover(true);

				//---- replyButton ----
				replyButton.setBackground(new Color(255, 255, 255));
				replyButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/reply20.png")));
				replyButton.setText("Reply");
				// Not focusable, so clicking the button does not pull keyboard focus away from the
				// other components.
				replyButton.setFocusable(false);
				replyButton.addActionListener(new SecondaryActionListener(this));
				actionsToolBar.add(replyButton);

				//---- forwardButton ----
				forwardButton.setBackground(new Color(255, 255, 255));
				forwardButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/forward20.png")));
				forwardButton.setText("Forward");
				forwardButton.setFocusable(false);
				// Each action listener is given this view, the same way the file toolbar's
				// listeners are.
				forwardButton.addActionListener(new TertiaryActionListener(this));
				actionsToolBar.add(forwardButton);
			}
			actionsPanel.add(actionsToolBar, BorderLayout.SOUTH);
		}
		add(actionsPanel, BorderLayout.SOUTH);
	}
}

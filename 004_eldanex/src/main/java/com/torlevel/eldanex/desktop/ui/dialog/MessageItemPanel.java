/*
 * Shows one OutgoingTransfer as a row with an icon, subject, summary, date and file count, and a
 * toolbar for viewing, opening the folder, replying, forwarding and deleting. The constructor
 * fills the labels by getFlags(): 0 gives a "From" summary and the sender's thumbnail, while 1
 * gives a "To" summary, a status icon and no open-folder button. Each button, and clicks on the
 * content area, go through a small listener class that calls back into a package-private handler
 * here. PanelHoverListener and ToolbarHoverListener decide when the toolbar shows. They share the
 * hovered flag and the static hoveredPanel, so entering a row hides the toolbar of the row shown
 * before it.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public class MessageItemPanel extends javax.swing.JPanel {
	
	/**
	 * Both status icons are loaded once from the classpath and shared by every row.
	 */
	private static final Icon warningIcon = new ImageIcon(MessageItemPanel.class.getResource("/icons/eldanex/warning16.png"));
	private static final Icon completedIcon = new ImageIcon(MessageItemPanel.class.getResource("/icons/eldanex/completed16.png"));
	
	/**
	 * The transfer this row shows; every handler reads its flags, key, subject and addresses.
	 */
	OutgoingTransfer message;
	/**
	 * Gives the parent frame for dialogs, opens tabs and messages, and shows the wait cursor.
	 */
	DesktopHost controller;
	/**
	 * True while the mouse is over the toolbar. ToolbarHoverListener sets it, and
	 * PanelHoverListener checks it before hiding the toolbar on exit.
	 */
	final AtomicBoolean hovered = new AtomicBoolean(false);
	
	// Panel whose toolbar is currently shown.
	static MessageItemPanel hoveredPanel;
	
	/** Creates new form MessageItemPanel */
    public MessageItemPanel(DesktopHost controller, OutgoingTransfer message) {
    	this.message = message;
    	this.controller = controller;
        // initComponents must run first, because it creates the labels and toolbar that the lines
        // below fill in.
        initComponents();
        subjectLabel.setText(this.message.getSubject());
        StringBuilder sb = new StringBuilder();
        // With flags 0 the summary reads "From " plus the sender's first name, and the icon
        // becomes the sender's thumbnail.
        if (message.getFlags() == 0) {
        	sb.append("From ").append(EldanexClient.getInstance().getFirstName(message.getFrom())).append(
        			". ");
        	iconLabel.setIcon(FileIcons.getThumbnail(message.getFrom(), false));
        } else if (message.getFlags() == 1) {
        	// A stale message gets the warning icon and tooltip even if isComplete() is also true.
        	// A message that is neither stale nor complete shows no icon.
        	if (message.isStale()) {
        		iconLabel.setIcon(warningIcon);
    			iconLabel.setToolTipText("<html>It has been more than 24 hours and some recipients have not downloaded files.<br>Either your Eldanex was off or they did not get the email notification.<br>You may need to notify them by alternate means.<br>Check OUT Bin for pending messages.</html>");
    			this.setToolTipText("<html>It has been more than 24 hours and some recipients have not downloaded files.<br>Either your Eldanex was off or they did not get the email notification.<br>You may need to notify them by alternate means.<br>Check OUT Bin for pending messages.</html>");
        	} else if (message.isComplete()){
        		iconLabel.setIcon(completedIcon);
        	} else {
        		iconLabel.setIcon(null);
        	}
	        // The recipients are turned into names and joined with joinWithComma, giving "To
	        // <names>. ".
	        sb.append("To ").append(EldanexClient.joinWithComma(EldanexClient.getInstance().resolveNames(message.getRecipients()))).append(
	        		". ");
	        // Rows with flags 1 lose the open-folder button, so their toolbar has only four
	        // buttons.
	        toolBar.remove(openButton);
        }
        // For flags other than 0 or 1 the summary stays empty.
        summaryLabel.setText(sb.toString());
        dateLabel.setText(EldanexClient.formatDate(message.getDate()));
        // For example, fileCount 3 shows "3" with the tooltip "3 files.", and 1 shows "1 file.".
        // At 0 or below the label keeps its placeholder "0".
        if (message.fileCount > 0) {
        	countLabel.setText(message.fileCount + "");
        	countLabel.setToolTipText(message.fileCount + (message.fileCount > 1 ? " files." : " file."));
        }
        // The toolbar stays hidden until the hover listeners show it.
        this.toolBar.setVisible(false);
        // One hover listener is put on both the panel and contentPanel. Mouse events over
        // contentPanel, which has listeners of its own, go to it and not to the panel.
        PanelHoverListener hoverListener = new PanelHoverListener(this, this);
        this.addMouseListener(hoverListener);
        this.contentPanel.addMouseListener(hoverListener);
        this.toolBar.addMouseListener(new ToolbarHoverListener(this));
    }
    
	/**
	 * The view button and a double-click on the content both open the message here.
	 */
	final void openMessage() {
		controller.addMessage(message);
	}
	
	/**
	 * Fills book with the files stored under this panel's message key, even when book is another
	 * transfer. The query depends on book's flags: flags 0 uses listByType with a fixed type code,
	 * and other flags use listFiles.
	 */
	final void loadFiles(OutgoingTransfer book) {
		List<Map<String, Object>> rs;
		if (book.getFlags() == 0) {
			rs = EldanexClient.getInstance().listByType(message.getKey(), (byte) 23);
		} else {
			rs = EldanexClient.getInstance().listFiles(message.getKey());
		}
		// Each result row is copied into a new ItemBean's properties. An empty result gives an
		// empty list.
		List<ItemBean> files = new ArrayList<ItemBean>(rs.size());
		for (Map<String, Object> r :rs) {
			ItemBean file = new ItemBean();
			file.getProperties().putAll(r);
			file.setProperty(ItemProperty.URI.toString(), file.getProperty(ItemProperty.URI.toString()));
			files.add(file);
		}
		book.setFiles2(files);
	}
	
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {

        contentPanel = new javax.swing.JPanel();
        iconLabel = new javax.swing.JLabel();
        subjectLabel = new javax.swing.JLabel();
        summaryLabel = new javax.swing.JLabel();
        dateLabel = new javax.swing.JLabel();
        countLabel = new javax.swing.JLabel();
        toolBar = new javax.swing.JToolBar();
        viewButton = new javax.swing.JButton();
        openButton = new javax.swing.JButton();
        replyButton = new javax.swing.JButton();
        forwardButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();

        // The white background and fixed 50-pixel height apply to every row.
        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        setMinimumSize(new java.awt.Dimension(341, 50));
        setPreferredSize(new java.awt.Dimension(358, 50));
        setLayout(new java.awt.GridBagLayout());

        contentPanel.setBackground(new java.awt.Color(255, 255, 255));
        contentPanel.addMouseListener(new MessageClickListener(this));
        contentPanel.setLayout(new java.awt.GridBagLayout());

        iconLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        // This default portrait stays only when flags is neither 0 nor 1, because the constructor
        // replaces it in those two cases.
        iconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/Portrait.png"))); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The icon spans both rows, to the left of subject and summary.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        contentPanel.add(iconLabel, gridBagConstraints);

        subjectLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
        // This placeholder and the summary and date placeholders are always replaced by the
        // constructor.
        subjectLabel.setText("Subject Text");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = java.awt.GridBagConstraints.RELATIVE;
        // Column 1 takes the spare width through weightx, so column 2 (date and count) stays on
        // the right edge.
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        contentPanel.add(subjectLabel, gridBagConstraints);

        summaryLabel.setText("From GammaPC.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.ipadx = 31;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        contentPanel.add(summaryLabel, gridBagConstraints);

        dateLabel.setText("28th of March 2013, 6:12 pm.");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        contentPanel.add(dateLabel, gridBagConstraints);

        countLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        countLabel.setText("0");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        contentPanel.add(countLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        // contentPanel takes all spare width, so the toolbar, added next, sits on the right.
        add(contentPanel, gridBagConstraints);

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setDoubleBuffered(true);

        viewButton.setBackground(new java.awt.Color(255, 255, 255));
        viewButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/message16.png"))); // NOI18N
        viewButton.setToolTipText("View message");
        viewButton.setDoubleBuffered(true);
        viewButton.addActionListener(new ViewMessageListener(this));
        toolBar.add(viewButton);

        openButton.setBackground(new java.awt.Color(255, 255, 255));
        openButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/open16.png"))); // NOI18N
        openButton.setToolTipText("Open received files folder");
        openButton.setDoubleBuffered(true);
        openButton.addActionListener(new OpenFolderListener(this));
        // The open-folder button is added for every row, and the constructor removes it again for
        // flags 1.
        toolBar.add(openButton);

        replyButton.setBackground(new java.awt.Color(255, 255, 255));
        replyButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/reply16.png"))); // NOI18N
        replyButton.setToolTipText("Reply");
        replyButton.setDoubleBuffered(true);
        replyButton.addActionListener(new ReplyListener(this));
        toolBar.add(replyButton);

        forwardButton.setBackground(new java.awt.Color(255, 255, 255));
        forwardButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/forward16.png"))); // NOI18N
        forwardButton.setToolTipText("Forward");
        forwardButton.setDoubleBuffered(true);
        forwardButton.addActionListener(new ForwardListener(this));
        toolBar.add(forwardButton);

        deleteButton.setBackground(new java.awt.Color(255, 255, 255));
        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/delete16.png"))); // NOI18N
        deleteButton.setToolTipText("Delete");
        deleteButton.setDoubleBuffered(true);
        deleteButton.addActionListener(new DeleteListener(this));
        toolBar.add(deleteButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        add(toolBar, gridBagConstraints);
    }

    void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The prompt and button labels depend on flags. Flags 0 offers two choices, flags 1 only
        // one.
        Object[] choices = null;
        String prompt = "";
        boolean deleteFiles = false;
        if (this.message.getFlags() == 0) {
        	prompt = "<html>Are you sure you want to delete the selected message?</html>";
        	choices = new Object[]{"Delete Message & Files", "Delete Only Message"};
        } else if (this.message.getFlags() == 1) {
	        prompt = "<html>Are you sure you want to delete the selected message?<br>Contacts who have not yet received this message will no longer be able to do so.</html>";
	        choices = new Object[]{"Delete"};
        }
        // Because of DEFAULT_OPTION with custom choices, the result is the index of the chosen
        // button, or CLOSED_OPTION if the dialog is dismissed.
        int n = JOptionPane.showOptionDialog(controller.getFrame(),
        				prompt, "Delete Messages",
        				JOptionPane.DEFAULT_OPTION, JOptionPane.WARNING_MESSAGE,
        				null, choices, choices[0]);
        // Index 0 (YES_OPTION) deletes the files too: "Delete Message & Files" for flags 0,
        // "Delete" for flags 1. Index 1 (NO_OPTION) deletes only the message. Any other result,
        // such as closing the dialog, cancels.
        if (n == JOptionPane.YES_OPTION) {
        	deleteFiles = true;
        } else if (n != JOptionPane.NO_OPTION) {
        	return;
        }
        // The wait cursor is shown before deleteSpace, which does the actual removal by the
        // message key.
        controller.showWaitCursor();
        try {	
        	// A failure is shown to the user in a warning dialog with the exception's message and
        	// is not rethrown.
        	EldanexClient.getInstance().deleteSpace(message.getKey(), deleteFiles);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(controller.getFrame(),
				    ex.getMessage(),
				    "Failed to delete",
				    JOptionPane.WARNING_MESSAGE);
		}
    }

    void forwardButtonActionPerformed(java.awt.event.ActionEvent evt) {
    	// The forward draft starts with no recipients and gets a fresh random key and the current
    	// user as sender.
    	Set<String> recipients = new HashSet<String>();
    	OutgoingTransfer book = new OutgoingTransfer(UUID.randomUUID().toString(), EldanexClient.getInstance().getUserId(), recipients, 
    			"Fw:"+ message.getSubject(), "", (byte) 1, new Date());
    	book.fileCount = book.countFiles();
    	// loadFiles lists under this row's message key, so the draft carries the original
    	// message's files.
    	loadFiles(book);
		// The draft opens in a new tab with a SendMessagePanel, titled with its "Fw:" subject.
		controller.addTab(book.getSubject(), new ImageIcon(this.getClass().getResource("/icons/eldanex/forward20.png")), new SendMessagePanel(controller, book), true, true);
    }

    void replyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Set<String> recipients = new HashSet<String>();
        // A reply to flags 1 goes to all the original recipients, and any other reply goes to the
        // sender. The HashSet drops duplicate addresses.
        if (this.message.getFlags() == 1) {
        	recipients.addAll(this.message.getRecipients());
        } else {
        	recipients.add(message.getFrom());
        }
        // Unlike forward, the reply draft gets no files loaded.
        OutgoingTransfer reply = new OutgoingTransfer(UUID.randomUUID().toString(), EldanexClient.getInstance().getUserId(), recipients, 
        			"Re:"+ message.getSubject(), "", (byte) 1, new Date());
        controller.addTab(reply.getSubject(), new ImageIcon(this.getClass().getResource("/icons/eldanex/reply20.png")), new SendMessagePanel(controller, reply), true, true);
    }

    void openButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The host opens this message's download.
        controller.openDownload(message);
    }

    void viewButtonActionPerformed(java.awt.event.ActionEvent evt) {
        openMessage();
    }

    void contentPanelMouseClicked(java.awt.event.MouseEvent evt) {
        // Only a click count of exactly 2 opens the message, so single and triple clicks do
        // nothing.
        if (evt.getClickCount() == 2) {
        	openMessage();
        }
    }


    private javax.swing.JLabel countLabel;
    private javax.swing.JPanel contentPanel;
    private javax.swing.JLabel dateLabel;
    private javax.swing.JButton deleteButton;
    private javax.swing.JButton forwardButton;
    private javax.swing.JLabel iconLabel;
    private javax.swing.JButton openButton;
    private javax.swing.JButton replyButton;
    private javax.swing.JLabel subjectLabel;
    private javax.swing.JLabel summaryLabel;
    /**
     * Package-private so the hover listeners can show and hide it and test points against it.
     */
    javax.swing.JToolBar toolBar;
    private javax.swing.JButton viewButton;

}

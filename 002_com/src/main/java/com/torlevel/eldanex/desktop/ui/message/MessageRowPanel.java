/*
 * Shows one TransferItem as a white, bordered list row with an icon, subject, a From or To line, a
 * date and a count, plus a toolbar of view, open folder, reply, forward and delete buttons.
 * initGUI builds the widgets with placeholder text, then refreshContent overwrites them from the
 * message. The toolbar stays hidden until onHoverEnter and is hidden again by onHoverExit. The
 * five listener classes act through the package-private message and owner fields.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.IconProvider;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.model.HoverAware;
import com.torlevel.eldanex.desktop.model.HoverHandler;
import com.torlevel.eldanex.desktop.model.TransferItem;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.ItemProperty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class MessageRowPanel extends JPanel implements HoverAware {
	private JLabel iconLabel;
	private JButton deleteButton;
	private JLabel detailsLabel;
	private JLabel countLabel;
	private JButton forwardButton;
	private JPanel detailsPanel;
	private JToolBar toolBar;
	private JButton openFolderButton;
	private JButton viewButton;
	private JButton replyButton;
	private JLabel subjectLabel;
	private JLabel dateLabel;
	
	/**
	 * Loaded once per class and shared by every row; mode 1 rows show them for expired and
	 * delivered messages.
	 */
	private static final Icon warningIcon = new ImageIcon(MessageRowPanel.class.getResource("/icons/eldanex/warning16.png"));
	private static final Icon completedIcon = new ImageIcon(MessageRowPanel.class.getResource("/icons/eldanex/completed16.png"));

	/**
	 * Package-private; the button and click listeners read this message and call the owning window
	 * through owner.
	 */
	TransferItem message;
	MainWindow owner;
	
	public MessageRowPanel(MainWindow owner, TransferItem message) {
		this.message = message;
		this.owner = owner;
		initGUI();
		addMouseListener(HoverHandler.getInstance());
	}
	
	/**
	 * detailsPanel takes all extra width (weightx 1), with the toolbar to its right. Inside it the
	 * icon spans rows 0 and 1 of column 0, subject and details fill column 1, and date and count
	 * sit in column 2.
	 */
	private void initGUI() {
		detailsPanel = new JPanel();
		iconLabel = new JLabel();
		subjectLabel = new JLabel();
		detailsLabel = new JLabel();
		dateLabel = new JLabel();
		countLabel = new JLabel();
		toolBar = new JToolBar();
		viewButton = new JButton();
		openFolderButton = new JButton();
		replyButton = new JButton();
		forwardButton = new JButton();
		deleteButton = new JButton();
		
		this.setBackground(new Color(255,255,255));
		this.setBorder(BorderFactory.createTitledBorder(""));
		this.setMinimumSize(new Dimension(341, 50));
		this.setPreferredSize(new Dimension(358, 50));
		GridBagLayout thisLayout = new GridBagLayout();
		this.setLayout(thisLayout);
		detailsPanel.setBackground(new java.awt.Color(255,255,255));
		// Only detailsPanel listens for double-clicks, so clicks on the toolbar area never open
		// the message.
		detailsPanel.addMouseListener(new RowDoubleClickListener(this));
		GridBagLayout detailsPanelLayout = new GridBagLayout();
		detailsPanel.setLayout(detailsPanelLayout);
		{
			iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
			iconLabel.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/Portrait.png")));
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.gridheight = 2;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new java.awt.Insets(0,5,0,0);
			detailsPanel.add(iconLabel, gridBagConstraints);
		}
		{
			subjectLabel.setFont(new Font("Tahoma",Font.BOLD,14));
			subjectLabel.setText("Subject Text");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 0;
			// RELATIVE makes the subject the next-to-last cell of row 0, leaving the date as the
			// last.
			gridBagConstraints.gridwidth = GridBagConstraints.RELATIVE;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 1;
			gridBagConstraints.insets = new Insets(0, 5, 0, 0);
			detailsPanel.add(subjectLabel, gridBagConstraints);
		}
		{
			detailsLabel.setText("From GammaPC.");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 1;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			// Adds 31 pixels to the details label's minimum width.
			gridBagConstraints.ipadx = 31;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.weightx = 1;
			gridBagConstraints.insets = new Insets(0, 5, 0, 0);
			detailsPanel.add(detailsLabel, gridBagConstraints);
		}
			{
			dateLabel.setText("28th of March 2013, 6:12 pm.");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
			gridBagConstraints.insets = new java.awt.Insets(0,5,0,5);
			detailsPanel.add(dateLabel, gridBagConstraints);
		}
		{
			countLabel.setFont(new java.awt.Font("Tahoma",1,11));
			countLabel.setText("0");
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 2;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
			gridBagConstraints.insets = new java.awt.Insets(0,5,0,5);
			detailsPanel.add(countLabel, gridBagConstraints);
		}
		{
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.anchor = GridBagConstraints.WEST;
			gridBagConstraints.weightx = 1;
			this.add(detailsPanel, gridBagConstraints);
		}
		{
			toolBar.setBackground(new java.awt.Color(255,255,255));
			toolBar.setFloatable(false);
			toolBar.setDoubleBuffered(true);
			{
				viewButton.setBackground(new java.awt.Color(255,255,255));
				viewButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/message16.png")));
				viewButton.setToolTipText("View message");
				viewButton.setDoubleBuffered(true);
				viewButton.addActionListener(new ViewButtonListener(this));
				toolBar.add(viewButton);
			}
			{
				openFolderButton.setBackground(new java.awt.Color(255,255,255));
				openFolderButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/open16.png")));
				openFolderButton.setToolTipText("Open received files folder");
				openFolderButton.setDoubleBuffered(true);
				openFolderButton.addActionListener(new OpenFolderListener(this));
				toolBar.add(openFolderButton);
			}
			{
				replyButton.setBackground(new java.awt.Color(255,255,255));
				replyButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/reply16.png")));
				replyButton.setToolTipText("Reply");
				replyButton.setDoubleBuffered(true);
				replyButton.addActionListener(new ReplyButtonListener(this));
				toolBar.add(replyButton);
			}
			{
				forwardButton.setBackground(new java.awt.Color(255,255,255));
				forwardButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/forward16.png")));
				forwardButton.setToolTipText("Forward");
				forwardButton.setDoubleBuffered(true);
				forwardButton.addActionListener(new ForwardButtonListener(this));
				toolBar.add(forwardButton);
			}
			{
				deleteButton.setBackground(new java.awt.Color(255,255,255));
				deleteButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/delete16.png")));
				deleteButton.setToolTipText("Delete");
				deleteButton.setDoubleBuffered(true);
				deleteButton.addActionListener(new DeleteButtonListener(this));
				toolBar.add(deleteButton);
			}
			{
				GridBagConstraints toolBarConstraints = new GridBagConstraints();
				toolBarConstraints.fill = GridBagConstraints.HORIZONTAL;
				toolBarConstraints.anchor = GridBagConstraints.EAST;
				toolBarConstraints.insets = new Insets(0, 0, 0, 5);
				this.add(toolBar,toolBarConstraints);
			}
		}
		// Must run after every label and the toolbar exist, since it writes the labels and may
		// remove openFolderButton; the toolbar then starts hidden.
		refreshContent();
		toolBar.setVisible(false);
	}

	/**
	 * Mode 0 shows "From" with the sender's display name, the sender's icon and the file count for
	 * the transfer id. Mode 1 shows "To" with the recipients, a status icon and reminderCount. Any
	 * other mode leaves the details line empty and keeps the portrait icon, but subject and date
	 * are still set.
	 */
	private void refreshContent() {
		subjectLabel.setText(message.getSubject());
		StringBuilder sb = new StringBuilder();
		if(message.getMode()==0) {
			sb.append("From ").append(ClientManager.getInstance().getDisplayFullName(message.getSenderName()));
			iconLabel.setIcon(IconProvider.getUserIcon(message.getSenderName(), false));
			countLabel.setText(String.valueOf(ClientManager.getInstance().getFileCount(message.getTransferId())));
		} else if(message.getMode()==1) {
			// Expired is checked first, so an item that is both expired and delivered shows the
			// warning icon, with its tooltip on both the icon and the whole row.
			if(message.isExpired()) {
				iconLabel.setIcon(warningIcon);
				String tip = "<html>It has been more than 24 hours and some recipients have not downloaded files.<br>" +
					"Either your Eldanex was off or they did not get the email notification.<br>" +
					"You may need to notify them by alternate means.<br>" +
					"Check OUT Bin for pending messages.</html>";
				iconLabel.setToolTipText(tip);
				this.setToolTipText(tip);
			}
			else if(message.isDelivered()) {
				iconLabel.setIcon(completedIcon);
			}
			else {
				// Neither expired nor delivered: no icon, which replaces the portrait set in
				// initGUI.
				iconLabel.setIcon(null);
			}
			sb.append("To ");
			Collection<Map<String, String>> recipients = message.getRecipients();
			Iterator<Map<String, String>> it = recipients.iterator();
			// A separator is added only when another recipient follows, so recipients described as
			// A and B give "To A, B". A recipient whose lookup throws is skipped silently.
			while(it.hasNext()) {
				try {
					Map<String, String> rec = it.next();
					sb.append(ClientManager.getInstance().describeDevice(
							rec.get(EldanexService.userId), 
							rec.get(EldanexService.deviceId)));
					if(it.hasNext())
						sb.append(", ");
				}
				catch(Exception ex){}
			}
			// Mode 1 rows keep only the view, reply, forward and delete buttons.
			toolBar.remove(openFolderButton);
			countLabel.setText(String.valueOf(message.reminderCount));
		}
		detailsLabel.setText(sb.toString());
		dateLabel.setText(ClientManager.formatDate(message.getCreatedAt()));
	}
	
	/**
	 * Shared by the view button and a double-click on the details area; both pass the message to
	 * the owner's addItem.
	 */
	final void openMessage() {
		owner.addItem(message);
	}

	/**
	 * Sets transferItem's attachments from the rows of this panel's own message. When transferItem
	 * has mode 0 it takes only the kind (byte) 23 rows from listByKind; otherwise it takes every
	 * row from fetchAll. Each row map is copied into a new ItemBean, and no rows give an empty
	 * list.
	 */
	final void loadRecipients(TransferItem transferItem) {
		List attachments;
		if(transferItem.getMode()==0)
			attachments = ClientManager.getInstance().listByKind(this.message.getTransferId(),(byte) 23);
		else
			attachments = ClientManager.getInstance().fetchAll(this.message.getTransferId());
		List<ItemBean> files = new ArrayList<ItemBean>(attachments.size());
		for (Map rec : (List<Map>) attachments) {
			ItemBean bean = new ItemBean();
			bean.getProperties().putAll(rec);
			// Writes the URI property back through setProperty with the value that putAll just
			// copied.
			bean.setProperty(ItemProperty.URI.toString(), bean.getProperty(ItemProperty.URI.toString()));
			files.add(bean);
		}
		transferItem.setAttachments(files);
	}

	/**
	 * Toolbar visibility follows hover: hidden on exit, shown on enter, and hidden at the start by
	 * initGUI.
	 */
	@Override
	public final void onHoverExit() {
		toolBar.setVisible(false);
	}

	@Override
	public final void onHoverEnter() {
		toolBar.setVisible(true);
	}
}

/*
 * Shows one contact as a row: an info area with thumbnail, bold name, id subtitle and online icon,
 * plus a hidden action bar with compose, chat and remove buttons. HoverListener shows the bar on
 * hover and uses the static activePanel so only one panel's bar is open at a time.
 * ToolBarHoverListener sets hovered so leaving the panel over its own bar doesn't hide it. A
 * double click on the info area and the compose button both call openComposer, which adds a
 * message tab addressed to this contact.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.desktop.ui.dialog.SendMessagePanel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Display contact in grid
 */
public final class ContactPanel extends JPanel {
	/**
	 * Shared by all instances: the panel whose action bar is currently shown, or null;
	 * HoverListener hides its bar before showing another.
	 */
	static ContactPanel activePanel;
	String name;
	/**
	 * Holds the constructor's email argument; used as composer recipient, thumbnail key and the id
	 * for removing the contact and for chat.
	 */
	String peerId;
	DesktopHost client;
	/**
	 * True while the pointer is over the action bar; written by ToolBarHoverListener and read by
	 * HoverListener on exit.
	 */
	final AtomicBoolean hovered = new AtomicBoolean(false);

	public ContactPanel(DesktopHost client, String name, String email, boolean isUp) {
		this.client = client;
		this.name =name;
		this.peerId = email;
		infoPanel = new JPanel();
		onlineIcon = new JLabel();
		nameIcon = new JLabel();
		nameLabel = new JLabel();
		subtitleLabel = new JLabel();
		actionBar = new JToolBar();
		composeButton = new JButton();
		chatButton = new JButton();
		removeButton = new JButton();
		this.setBackground(new Color(255, 255, 255));
		this.setBorder(BorderFactory.createTitledBorder(""));
		this.setMinimumSize(new Dimension(341, 50));
		this.setPreferredSize(new Dimension(358, 50));
		this.setLayout(new GridBagLayout());
		infoPanel.setBackground(new Color(255, 255, 255));
		infoPanel.addMouseListener(new DoubleClickListener(this));
		infoPanel.setLayout(new GridBagLayout());

		// Offline icon by default; replaced below when isUp is true.
		onlineIcon.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/offline.png")));

		GridBagConstraints gridBagConstraints;
		gridBagConstraints = new GridBagConstraints();
		// Info grid: column 0 is the portrait spanning two rows, column 1 holds the name over the
		// subtitle and takes all extra width, column 2 is the online icon in the top right.
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		infoPanel.add(onlineIcon, gridBagConstraints);


		nameIcon.setHorizontalAlignment(JLabel.CENTER);
		nameIcon.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/Portrait.png")));
		GridBagConstraints gridBagConstraints1;
		gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.gridheight = 2;
		gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 0);
		infoPanel.add(nameIcon, gridBagConstraints1);


		nameLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
		// Placeholder texts; replaced by name and email after the layout is built.
		nameLabel.setText("Contact name");
		GridBagConstraints gridBagConstraints2;
		gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 0;
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints2.weightx = 1;
		gridBagConstraints2.insets = new java.awt.Insets(0, 5, 0, 0);
		infoPanel.add(nameLabel, gridBagConstraints2);


		subtitleLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11));
		subtitleLabel.setText("jLabel1");
		GridBagConstraints gridBagConstraints3;
		gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 1;
		gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
		gridBagConstraints3.weightx = 1;
		gridBagConstraints3.insets = new java.awt.Insets(0, 5, 0, 0);
		infoPanel.add(subtitleLabel, gridBagConstraints3);

		GridBagConstraints gridBagConstraints4;
		gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints4.anchor = GridBagConstraints.WEST;
		gridBagConstraints4.weightx = 1;
		// In the outer grid the info panel stretches horizontally, and the action bar sits to the
		// east of it.
		this.add(infoPanel, gridBagConstraints4);
		actionBar.setBackground(new Color(255, 255, 255));
		actionBar.setFloatable(false);
		actionBar.setDoubleBuffered(true);
		composeButton.setBackground(new Color(255, 255, 255));
		composeButton.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/new16.png")));
		composeButton.setToolTipText("Send message");
		composeButton.setDoubleBuffered(true);
		composeButton.addActionListener(new ComposeListener(this));
		actionBar.add(composeButton);

		chatButton.setBackground(new Color(255, 255, 255));
		chatButton.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/chat16.png")));
		chatButton.setToolTipText("Chat");
		chatButton.setDoubleBuffered(true);
		chatButton.addActionListener(new ChatListener(this));
		actionBar.add(chatButton);

		removeButton.setBackground(new Color(255, 255, 255));
		removeButton.setIcon(new ImageIcon(getClass().getResource(
				"/icons/eldanex/delete16.png")));
		removeButton.setToolTipText("Remove contact");
		removeButton.setDoubleBuffered(true);
		removeButton.addActionListener(new RemoveListener(this));
		actionBar.add(removeButton);

		GridBagConstraints gridBagConstraints5;
		gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.anchor = GridBagConstraints.EAST;
		this.add(actionBar, gridBagConstraints5);

		// Stays hidden until HoverListener shows it.
		actionBar.setVisible(false);
		nameLabel.setText(name);
		subtitleLabel.setText(email);

		// Offline contacts keep the chat button disabled, so ChatListener can only fire for
		// contacts reported online.
		if (isUp) {
			onlineIcon.setIcon(new ImageIcon(getClass().getResource(
					"/icons/eldanex/super.png")));
			chatButton.setEnabled(true);
		} else {
			chatButton.setEnabled(false);
		}
		// Replaces the Portrait placeholder with the thumbnail looked up by the email.
		nameIcon.setIcon(FileIcons.getThumbnail(email, false));

		// Registered on both the panel and infoPanel because moving the pointer from the panel
		// into infoPanel sends the panel an exit; the enter on infoPanel then shows the bar again.
		HoverListener hoverListener = new HoverListener(this, this);
		this.addMouseListener(hoverListener);
		infoPanel.addMouseListener(hoverListener);
		actionBar.addMouseListener(new ToolBarHoverListener(this));
	}

	/**
	 * Builds a SendMessagePanel addressed to peerId and hands it to the host as a new "New
	 * Message" tab.
	 */
	void openComposer() {
		SendMessagePanel dialog = new SendMessagePanel(client);
		dialog.setRecipients(peerId);
		client.addTab("New Message", new javax.swing.ImageIcon(getClass().getResource(
				"/icons/eldanex/new20.png")), dialog, true, true);
	}

	private JPanel infoPanel;
	private JLabel onlineIcon;
	private JLabel nameIcon;
	private JLabel nameLabel;
	private JLabel subtitleLabel;
	/**
	 * Package-private so the hover listeners can show, hide and hit-test it.
	 */
	JToolBar actionBar;
	private JButton composeButton;
	private JButton chatButton;
	private JButton removeButton;

}

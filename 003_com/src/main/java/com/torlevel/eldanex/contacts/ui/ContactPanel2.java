/*
 * Swing panel showing one contact device taken from a Map keyed by ProtocolKeys: name,
 * description, connection icon, avatar, an optional LAN label, and a message/chat/delete toolbar
 * that appears only while hovered. The private constructor fills the labels from the map once,
 * while the button handlers, double-click and drops read the same map and the MainView later.
 * Files dropped or pasted onto the panel reach sendFiles through ContactDropCallback. Deleting
 * asks for confirmation, updates the contact stores and then notifies the optional PairHandler.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ConversationManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;
import com.torlevel.eldanex.transfer.ClipboardTransfer;

import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

public final class ContactPanel2 extends javax.swing.JPanel implements HoverAware{
	
	MainView actions;
	/**
	 * Every value read from this map is cast to String, so deviceId, spaceId, firstName and
	 * accessLevel must hold Strings; deviceId must be present, since the constructor calls
	 * equalsIgnoreCase on it.
	 */
	Map device;
	/**
	 * Stays null unless the public constructor receives one; deleteButtonActionPerformed checks
	 * for null before sending REMOVED.
	 */
	PairHandler listener;
	
	/**
	 * initComponents must run first because it creates every label, button and panel field that
	 * the lines below change.
	 */
	private ContactPanel2(MainView actions, Map device) {
		this.actions = actions;
		this.device = device;
		initComponents();
		

		// The session user's own device is matched case-insensitively and labelled "My Device";
		// otherwise a firstName of "Alex" with deviceId "d7" gives "Alex (d7)", and with no
		// firstName the label is just "d7".
		if (((String) device.get(ProtocolKeys.deviceId)).equalsIgnoreCase(SessionManager
				.getInstance().getUserId()))

			nameLabel.setText("My Device");
		else
			if (device.containsKey(ProtocolKeys.firstName)) {
				nameLabel.setText((String) device.get(ProtocolKeys.firstName)
						+" ("+(String) device.get(ProtocolKeys.deviceId)+")" );
			} else
				nameLabel
						.setText((String) device.get(ProtocolKeys.deviceId));

		detailLabel.setText(ContactManager.describe(device)
				.toString());

		// access level stays 0 when missing or malformed
		byte level = 0;
		// Out-of-range text also falls back: "300" exceeds a byte's 127 maximum, so parsing throws
		// and level stays 0.
		try {
			level = Byte.parseByte((String) device
					.get(ProtocolKeys.accessLevel));
		} catch (Exception e) {
		}
	
		// Connection is checked once here; when it is false the offline icon set in initComponents
		// stays and chat is disabled.
		if (ContactManager.getInstance().isConnected(
				(String) device.get(ProtocolKeys.deviceId),
				(String) device.get(ProtocolKeys.spaceId))
				) {
			// Only level 2 gets the super icon; any other level, including the fallback 0, gets
			// the basic icon.
			if (level == 2)
				statusLabel.setIcon(new ImageIcon(getClass().getResource(
						"/icons/super.png")));
			else
				statusLabel.setIcon(new ImageIcon(getClass().getResource(
						"/icons/basic.png")));
			
				chatButton.setEnabled(true);
		
		} else {

			chatButton.setEnabled(false);

		}

		avatarLabel.setIcon(FileIcons.loadAvatar(
				(String) device.get(ProtocolKeys.deviceId), false));

		// The LAN label survives only when level is nonzero and isEnabledFor returns true; any
		// exception from the check also removes it.
		try {
			if (level == 0
					|| !ContactManager.getInstance().isEnabledFor(
							(String) device.get(ProtocolKeys.deviceId),
							(String) device.get(ProtocolKeys.spaceId)))
				infoPanel.remove(networkLabel);

		} catch (Exception e) {
			infoPanel.remove(networkLabel);
		}

		// Registers the shared HoverTracker for this panel's mouse events; the HoverAware methods
		// below show and hide the toolbar.
		this.addMouseListener(HoverTracker.getInstance());
		
		// Drops and pastes go through ClipboardTransfer to ContactDropCallback, which calls
		// sendFiles with the file list.
		setTransferHandler(new ClipboardTransfer(new ContactDropCallback(this)));

	}

	/**
	 * listener is assigned after the private constructor finishes, so it is still null while the
	 * labels and handlers are being set up.
	 */
	public ContactPanel2(MainView actions, Map device, PairHandler listener){
		this(actions,device);
		this.listener=listener;
		
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	private void initComponents() {
		// infoPanel uses three grid columns: the avatar spanning two rows in column 0, name over
		// detail stretching in column 1, status over network in column 2.
		java.awt.GridBagConstraints gridBagConstraints;

		infoPanel = new javax.swing.JPanel();
		statusLabel = new javax.swing.JLabel();
		avatarLabel = new javax.swing.JLabel();
		nameLabel = new javax.swing.JLabel();
		detailLabel = new javax.swing.JLabel();
		networkLabel = new javax.swing.JLabel();
		toolBar = new javax.swing.JToolBar();
		messageButton = new javax.swing.JButton();
		chatButton = new javax.swing.JButton();
		deleteButton = new javax.swing.JButton();

		setBackground(new java.awt.Color(255, 255, 255));
		setBorder(javax.swing.BorderFactory.createTitledBorder(""));
		setMinimumSize(new java.awt.Dimension(341, 50));
		setPreferredSize(new java.awt.Dimension(358, 50));
		setLayout(new java.awt.GridBagLayout());

		infoPanel.setBackground(new java.awt.Color(255, 255, 255));
		// The double-click listener sits on infoPanel, so clicks on the toolbar area do not open
		// results.
		infoPanel.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				infoPanelMouseClicked(evt);
			}
		});
		infoPanel.setLayout(new java.awt.GridBagLayout());

		statusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/icons/offline.png"))); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		infoPanel.add(statusLabel, gridBagConstraints);

		avatarLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		avatarLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/icons/contacts-32.png"))); // NOI18N
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		infoPanel.add(avatarLabel, gridBagConstraints);

		nameLabel.setFont(nameLabel.getFont().deriveFont(
				nameLabel.getFont().getSize() + 3f));
		// Placeholder texts here are replaced by the constructor right after initComponents
		// returns.
		nameLabel.setText("Contact name");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		infoPanel.add(nameLabel, gridBagConstraints);

		detailLabel.setText("jLabel1");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
		infoPanel.add(detailLabel, gridBagConstraints);

		networkLabel.setFont(networkLabel.getFont());
		networkLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
		networkLabel.setText("LAN");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
		infoPanel.add(networkLabel, gridBagConstraints);

		// Weight 1.0 lets infoPanel take all extra width, leaving the toolbar at its preferred
		// size on the east side.
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints.weightx = 1.0;
		add(infoPanel, gridBagConstraints);

		toolBar.setBackground(new java.awt.Color(255, 255, 255));
		toolBar.setFloatable(false);
		toolBar.setDoubleBuffered(true);

		messageButton.setBackground(new java.awt.Color(255, 255, 255));
		messageButton.setIcon(new javax.swing.ImageIcon(
				getClass().getResource("/icons/message-20.png"))); // NOI18N
		messageButton.setToolTipText("Send message.");
		messageButton.setDoubleBuffered(true);
		messageButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				messageButtonActionPerformed(evt);
			}
		});
		toolBar.add(messageButton);

		chatButton.setBackground(new java.awt.Color(255, 255, 255));
		chatButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/icons/chat-20.png"))); // NOI18N
		chatButton.setToolTipText("Chat.");
		chatButton.setDoubleBuffered(true);
		chatButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				chatButtonActionPerformed(evt);
			}
		});
		toolBar.add(chatButton);

		deleteButton.setBackground(new java.awt.Color(255, 255, 255));
		deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource(
				"/icons/delete-20.png"))); // NOI18N
		deleteButton.setToolTipText("Delete.");
		deleteButton.setDoubleBuffered(true);
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonActionPerformed(evt);
			}
		});
		toolBar.add(deleteButton);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
		add(toolBar, gridBagConstraints);
		// Hidden until hoverEntered runs, so the buttons never show on a panel that is not
		// hovered.
		toolBar.setVisible(false);
	}

/**
 * Runs the three removal steps in order; an exception in one skips the later ones and shows an
 * error, while actions.refresh() before and actions.reset() after run in both outcomes.
 */
private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
	int response;

	// Fetched before the dialog so the same display name appears in both the confirmation and the
	// failure message.
	String who = ContactManager.getInstance().getDisplayName(
			(String) device.get(ProtocolKeys.deviceId));

	if ((response = JOptionPane
			.showConfirmDialog(
					this,
					"<html>You will no longer be able to exchange  messages with "
							+ who
							+ ".<br>Contact will be removed from all groups. Remove?</html>",
					"Remove Device", JOptionPane.YES_NO_OPTION,
					JOptionPane.WARNING_MESSAGE)) == JOptionPane.YES_OPTION) {
		actions.refresh();
		try {
			// If this step throws, removeContact and the REMOVED notification do not run.
			PrivateCloud.updateDeviceRecord((String) device
					.get(ProtocolKeys.deviceId));
			ContactManager.getInstance().removeContact(
					(String) device.get(ProtocolKeys.deviceId),
					(String) device.get(ProtocolKeys.spaceId));
			if(listener!=null)
				listener.handle(EventType.REMOVED, device);
			
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this,
					"<html>Could not remove " + who + ".</html>",
					"Remove Device", JOptionPane.ERROR_MESSAGE);
		}
		actions.reset();
	}
}

/**
 * Passes a null file list, the same call a double-click on infoPanel makes.
 */
private void messageButtonActionPerformed(java.awt.event.ActionEvent evt) {
	actions.showResults(device, null);
}

/**
 * Reachable only when the constructor found the device connected, because chatButton is disabled
 * otherwise.
 */
private void chatButtonActionPerformed(java.awt.event.ActionEvent evt) {
	actions.showDetails(device, "");
}

private void infoPanelMouseClicked(java.awt.event.MouseEvent evt) {
	// Only a click count of exactly 2 counts; a triple click reports 3 and is ignored.
	if (evt.getClickCount() == 2)
		actions.showResults(device,null);
}

	/**
	 * Created in initComponents; all are null until it returns.
	 */
	private javax.swing.JLabel avatarLabel;
	private javax.swing.JButton chatButton;
	private javax.swing.JButton deleteButton;
	private javax.swing.JLabel detailLabel;
	private javax.swing.JPanel infoPanel;
	private javax.swing.JLabel nameLabel;
	private javax.swing.JLabel networkLabel;
	private javax.swing.JButton messageButton;
	private javax.swing.JLabel statusLabel;
	private javax.swing.JToolBar toolBar;


	@Override
	public void hoverExited() {
		toolBar.setVisible(false);

	}

	@Override
	public void hoverEntered() {
		toolBar.setVisible(true);
	}


	/**
	 * Checks connection again at drop time instead of reusing the constructor's result. When
	 * connected, the modal confirmation is shown first and ConversationManager.sendFiles runs only
	 * after it is dismissed.
	 */
	final void sendFiles(List files) {
		if (ContactManager.getInstance().isConnected(
				(String) device.get(ProtocolKeys.deviceId),
				(String) device.get(ProtocolKeys.spaceId))) {
			JOptionPane.showMessageDialog(
					this,
					"<html>Files have been added to OUT Bin</html>",
					"Done",
					JOptionPane.INFORMATION_MESSAGE);
			ConversationManager.getInstance().sendFiles( (String) device
					.get(ProtocolKeys.deviceId), (String) device
					.get(ProtocolKeys.spaceId), files);

		} else {
			// When not connected, the dropped files go to actions.showResults, unlike the message
			// button, which passes null.
			actions.showResults( device ,files );

		}

}
}

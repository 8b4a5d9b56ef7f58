/*
 * Shows one contact device as a row built from a string-valued details map: a name line, an info
 * line of system fields, a status icon, a portrait, an optional LAN label and a hover toolbar. The
 * constructor must run initComponents before it fills these widgets from the map, and it installs
 * a drop handler that passes file lists to sendFiles. sendFiles hands the files to
 * ClientManager.dropFiles when the device reports online, and otherwise passes them to the
 * controller's showResults. The send button and a header double-click open showResults without
 * files, the chat button opens showDetails, and the delete button calls removeContact, which
 * GroupMemberPanel overrides.
 */
package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.desktop.core.IconProvider;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.model.HoverAware;
import com.torlevel.eldanex.desktop.model.HoverHandler;
import com.torlevel.eldanex.desktop.ui.transfer.ItemTransferHandler;
import com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

public class DevicePanel extends javax.swing.JPanel implements HoverAware {

    /**
     * Owning window, used as the parent of every dialog shown here and as the receiver of the
     * showResults, showDetails and wait-cursor calls.
     */
    MainWindow controller;
    /**
     * Device attributes keyed by EldanexService constants, with each value cast to String when
     * read. The map must hold a userId, because the constructor calls equalsIgnoreCase on it and
     * would otherwise throw NullPointerException.
     */
    Map details;

    /**
     * Creates new form DevicePanel
     */
    public DevicePanel(MainWindow controller, Map details) {
        this.controller = controller;
        this.details = details;
        // Must come first, because the labels, buttons and header panel used below are created
        // here and are null until then.
        initComponents();
        // Compares the device's userId with the signed-in user's email, ignoring case; a match
        // takes priority over any first name.
        if (((String) details.get(EldanexService.userId)).equalsIgnoreCase(ClientManager.getInstance().getUserEmail())) {
            nameLabel.setText("My Device");
        } else if (details.containsKey(EldanexService.firstName)) {
            // A first name F and a userId U give the label "F (U)".
            nameLabel.setText((String) details.get(EldanexService.firstName) + " (" + (String) details.get(EldanexService.userId) + ")");
        } else {
            // Without a first-name key, only the bare userId is shown.
            nameLabel.setText((String) details.get(EldanexService.userId));
        }
        // Appends the system fields that are present in a fixed order (uname, OS name, free
        // space), putting ", " before each of the later two. For example, uname "h1" and OS
        // "Linux" give "h1, Linux".
        StringBuilder info = new StringBuilder();
        if (details.get(EldanexService.sysUname) != null) {
            info.append((String) details.get(EldanexService.sysUname));
        }
        if (details.get(EldanexService.sysOsName) != null) {
            info.append(", ").append((String) details.get(EldanexService.sysOsName));
        }
        if (details.get(EldanexService.sysFreeSpace) != null) {
            info.append(", ");
            // Free space is expected as a decimal number and is formatted with
            // StreamUtils.formatSize. A value that Long.parseLong rejects, such as "n/a", is
            // appended unchanged by the catch.
            try {
                info.append(StreamUtils.formatSize(Long.parseLong((String) details.get(EldanexService.sysFreeSpace))));
            } catch (Exception e) {
                info.append((String) details.get(EldanexService.sysFreeSpace));
            }
        }
        infoLabel.setText(info.toString());
        // The chat button is enabled only when isOnline exists and equals trueText, ignoring case.
        // Only in that case is the offline icon set in initComponents replaced.
        if (details.containsKey(EldanexService.isOnline)) {
            if (((String) details.get(EldanexService.isOnline)).equalsIgnoreCase(EldanexService.trueText)) {
                statusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/super.png")));
                chatButton.setEnabled(true);
            } else {
                chatButton.setEnabled(false);
            }
        } else {
            chatButton.setEnabled(false);
        }
        // Replaces the default portrait from initComponents with the icon IconProvider returns for
        // this userId.
        portraitLabel.setIcon(IconProvider.getUserIcon((String) details.get(EldanexService.userId), false));
        try {
            // Byte.parseByte throws for a peerType that is missing, non-numeric or outside -128 to
            // 127, and the catch then removes the LAN label as well.
            byte type = Byte.parseByte((String) details.get(EldanexService.peerType));
            // The LAN label stays only when the type parses, is not 0, and isReachable reports the
            // user and device as reachable. Because parsing happens first, a bad type never
            // reaches isReachable.
            if (!ClientManager.getInstance().isReachable((String) details.get(EldanexService.userId), (String) details.get(EldanexService.deviceId)) || type == 0) {
                headerPanel.remove(lanLabel);
            }
        } catch (Exception peer) {
            headerPanel.remove(lanLabel);
        }

        // The toolbar hidden in initComponents becomes visible only through onHoverEnter and is
        // hidden again by onHoverExit.
        addMouseListener(HoverHandler.getInstance());
        // Makes the row a drop target. setData acts only on List data and passes it to sendFiles,
        // ignoring anything else, while getData returns an empty string.
        setTransferHandler(new ItemTransferHandler(new TransferDataProvider() {
            @Override
            public void setData(Object data) {
                if (data instanceof List) {
                    List files = (List) data;
                    sendFiles(files);
                }
            }

            @Override
            public Object getData() {
                return "";
            }
        }));
    }

    /**
     * Boolean.parseBoolean returns true only for "true" in any letter case and returns false for
     * null. A device without isOnline therefore takes the showResults path with the dropped files.
     */
    void sendFiles(List files) {
        if (Boolean.parseBoolean((String) details.get(EldanexService.isOnline))) {
            ClientManager.getInstance().dropFiles((String) details.get(EldanexService.userId), (String) details.get(EldanexService.deviceId), files);
            // The confirmation appears only after dropFiles returns; if dropFiles throws, the
            // exception leaves this method before the dialog is shown.
            JOptionPane.showMessageDialog(controller.getFrame(), "<html>Files have been added to OUT Bin</html>", "Done", JOptionPane.INFORMATION_MESSAGE);
        } else {
            controller.showResults(details, files);
        }
    }

    /**
     * The showWaitCursor and hideWaitCursor calls bracket the removal. A failure in setContactAllowed is swallowed,
     * so hideWaitCursor always runs after a Yes. This panel does not detach itself from its parent.
     */
    void removeContact() {
        // The prompt uses the first name when one is present and falls back to the userId
        // otherwise.
        int decision = JOptionPane.showConfirmDialog(controller.getFrame(), new StringBuilder("You will no longer be able to exchange ").append(" messages with ").append(details.get(EldanexService.firstName) != null ? (String) details.get(EldanexService.firstName) : (String) details.get(EldanexService.userId)).append(". Remove?").toString(), "Remove Device", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (decision == JOptionPane.YES_OPTION) {
            controller.showWaitCursor();
            try {
                ClientManager.getInstance().setContactAllowed((String) details.get(EldanexService.userId), (String) details.get(EldanexService.deviceId));
            } catch (Exception e) {
            }
            controller.hideWaitCursor();
        }
    }

    @Override
    public final void onHoverExit() {
        toolBar.setVisible(false);
    }

    @Override
    public final void onHoverEnter() {
        toolBar.setVisible(true);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Generated layout. The header panel fills the left cell of the outer grid with weightx 1,
        // and the toolbar sits to its east. Inside the header, the portrait spans two rows in
        // column 0; name and info stack in column 1, which takes all extra width; status and LAN
        // stack in column 2.
        headerPanel = new javax.swing.JPanel();
        statusLabel = new javax.swing.JLabel();
        portraitLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        infoLabel = new javax.swing.JLabel();
        lanLabel = new javax.swing.JLabel();
        toolBar = new javax.swing.JToolBar();
        sendButton = new javax.swing.JButton();
        chatButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        setMinimumSize(new java.awt.Dimension(341, 50));
        setPreferredSize(new java.awt.Dimension(358, 50));
        setLayout(new java.awt.GridBagLayout());

        headerPanel.setBackground(new java.awt.Color(255, 255, 255));
        headerPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                headerPanelMouseClicked(evt);
            }
        });
        headerPanel.setLayout(new java.awt.GridBagLayout());

        // The offline icon is the default; the constructor replaces it only for an online device.
        statusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/offline.png"))); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        headerPanel.add(statusLabel, gridBagConstraints);

        portraitLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        portraitLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/Portrait.png"))); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        headerPanel.add(portraitLabel, gridBagConstraints);

        nameLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
        // Placeholder text; the constructor always overwrites both nameLabel and infoLabel.
        nameLabel.setText("Contact name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        headerPanel.add(nameLabel, gridBagConstraints);

        infoLabel.setText("jLabel1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        headerPanel.add(infoLabel, gridBagConstraints);

        lanLabel.setFont(new java.awt.Font("Tahoma", 1, 11));
        lanLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lanLabel.setText("LAN");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        headerPanel.add(lanLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(headerPanel, gridBagConstraints);

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setDoubleBuffered(true);

        sendButton.setBackground(new java.awt.Color(255, 255, 255));
        sendButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/new16.png"))); // NOI18N
        sendButton.setToolTipText("Send message");
        sendButton.setDoubleBuffered(true);
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendButtonActionPerformed(evt);
            }
        });
        toolBar.add(sendButton);

        chatButton.setBackground(new java.awt.Color(255, 255, 255));
        chatButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/chat16.png"))); // NOI18N
        chatButton.setToolTipText("Chat");
        chatButton.setDoubleBuffered(true);
        chatButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                chatButtonActionPerformed(evt);
            }
        });
        toolBar.add(chatButton);

        deleteButton.setBackground(new java.awt.Color(255, 255, 255));
        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/delete16.png"))); // NOI18N
        deleteButton.setToolTipText("Remove contact");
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
        // Starts hidden, so the toolbar appears only while the row is hovered.
        toolBar.setVisible(false);
    }// </editor-fold>//GEN-END:initComponents

    private void sendButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_sendButtonActionPerformed
    {//GEN-HEADEREND:event_sendButtonActionPerformed
        // Does the same as a header double-click: it opens showResults for this device with no
        // files.
        controller.showResults(details, null);

    }//GEN-LAST:event_sendButtonActionPerformed

    private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_deleteButtonActionPerformed
    {//GEN-HEADEREND:event_deleteButtonActionPerformed
        removeContact();
    }//GEN-LAST:event_deleteButtonActionPerformed

    private void headerPanelMouseClicked(java.awt.event.MouseEvent evt)//GEN-FIRST:event_headerPanelMouseClicked
    {//GEN-HEADEREND:event_headerPanelMouseClicked
        // Only exact double clicks act; single and triple clicks are ignored.
        if (evt.getClickCount() == 2) {
            controller.showResults(details, null);
        }

    }//GEN-LAST:event_headerPanelMouseClicked

    private void chatButtonActionPerformed(java.awt.event.ActionEvent evt)//GEN-FIRST:event_chatButtonActionPerformed
    {//GEN-HEADEREND:event_chatButtonActionPerformed
        // Opens chat through showDetails with an empty second argument. The button is enabled only
        // for online devices.
        controller.showDetails(details, "");
    }//GEN-LAST:event_chatButtonActionPerformed

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton chatButton;
    /**
     * Protected, like nameLabel, so GroupMemberPanel can change its tooltip.
     */
    protected javax.swing.JButton deleteButton;
    private javax.swing.JPanel headerPanel;
    private javax.swing.JLabel infoLabel;
    private javax.swing.JLabel lanLabel;
    /**
     * GroupMemberPanel reads this text to name the device in its removal prompt.
     */
    protected javax.swing.JLabel nameLabel;
    private javax.swing.JLabel portraitLabel;
    private javax.swing.JButton sendButton;
    private javax.swing.JLabel statusLabel;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}

/*
 * Shows one contact device as a white card with a name line, a line of system details, a status
 * icon, an optional LAN marker and a hover toolbar. The constructor reads all display text and
 * state from the deviceInfo map, and it calls initComponents first because every widget it touches
 * is created there. Files dropped on the card go to sendFiles. sendFiles queues them with
 * EldanexService when the device reports online, and otherwise hands them to the MainWindow
 * controller. HoverHandler drives onHoverEnter and onHoverExit to show and hide the toolbar, and
 * removeDevice confirms before asking the service to drop the user.
 */
package com.torlevel.eldanex.desktop.ui.devices;

import com.torlevel.eldanex.transfer.FileUtil;
import java.util.List;
import java.util.Map;

import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.desktop.core.MainWindow;

/**
 * Card for a single device; GroupMemberPanel extends it and overrides removeDevice and sendFiles.
 */
public class DevicePanel extends javax.swing.JPanel implements com.torlevel.eldanex.desktop.model.HoverAware {
    /**
     * Window that parents this card's dialogs, owns the wait cursor and receives showResults and
     * showDetails requests.
     */
    MainWindow controller;
    /**
     * Device properties keyed by uppercase names such as USERID, DEVICEID, FNAME and ISONLINE;
     * every value read here is cast to String, so present values must be Strings.
     */
    Map deviceInfo;
    
    /**
     * The listeners wired in initComponents read controller and deviceInfo only when events fire,
     * so they are assigned in time even though initComponents runs first.
     */
    public DevicePanel(MainWindow controller, Map deviceInfo) {        
        initComponents();
        this.controller = controller;
        this.deviceInfo = deviceInfo;
        // USERID must be present, since a null cast to String throws here; a match with the
        // service's user id, ignoring case, marks this card as the local device.
        if (((String)deviceInfo.get("USERID")).equalsIgnoreCase(com.torlevel.eldanex.transfer.EldanexService.getInstance().getUserId())) {
            nameLabel.setText("My Device");
        }else {
            // Other devices show FNAME with the user id in brackets, e.g. FNAME Ann and USERID u42
            // give "Ann (u42)"; without FNAME only the user id is shown.
            if (deviceInfo.containsKey("FNAME")) {
                nameLabel.setText((String)deviceInfo.get("FNAME") + " (" + (String)deviceInfo.get("USERID") + ")");
            }else {
                nameLabel.setText((String)deviceInfo.get("USERID"));
            }
        }
        // The second line joins up to three optional parts, each after the first prefixed by ", ",
        // e.g. host, OS name, free space.
        StringBuilder info = new StringBuilder();
        if (deviceInfo.get("SYS_UNAME") != null) {
            info.append((String)deviceInfo.get("SYS_UNAME"));
        }
        if (deviceInfo.get("SYS_OS_NAME") != null) {
            info.append(", ").append((String)deviceInfo.get("SYS_OS_NAME"));
        }
        if (deviceInfo.get("SYS_FREESPACE") != null) {
            info.append(", ");
            // Free space is shown through FileUtil.formatSize when the string parses as a long;
            // any parsing or formatting exception falls back to the raw string.
            try {
                info.append(com.torlevel.eldanex.transfer.FileUtil.formatSize(Long.parseLong((String)deviceInfo.get("SYS_FREESPACE"))));
            }catch(Exception ex) {
               info.append((String)deviceInfo.get("SYS_FREESPACE"));
            }
        }
        sysInfoLabel.setText(info.toString());
        // Online only when ISONLINE is present and equals true ignoring case; otherwise the
        // offline icon set in initComponents stays and chat is disabled.
        if (deviceInfo.containsKey("ISONLINE") && ((String)deviceInfo.get("ISONLINE")).equalsIgnoreCase("true")) {
            statusIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/super.png")));
            chatButton.setEnabled(true);
        }else {
            chatButton.setEnabled(false);
        }
        // Replaces the default portrait with a thumbnail looked up by user id.
        portraitLabel.setIcon(FileIcons.getThumbnail((String)deviceInfo.get("USERID"), false));
        // The LAN marker stays only when the service reports a LAN device and PEERTYPE parses to a
        // nonzero byte; a missing or unparsable PEERTYPE throws, and the catch removes the marker
        // as well.
        try {
            byte peerType = Byte.parseByte((String)deviceInfo.get("PEERTYPE"));
            if (!com.torlevel.eldanex.transfer.EldanexService.getInstance().isLanDevice((String)deviceInfo.get("USERID"), (String)deviceInfo.get("DEVICEID"))
                    || peerType == 0) {
                infoPanel.remove(lanLabel);
            }
        }catch(Exception ex) {
            infoPanel.remove(lanLabel);
        }
        // One shared hover listener instance; it calls onHoverEnter and onHoverExit on this card.
        addMouseListener(com.torlevel.eldanex.desktop.model.HoverHandler.getInstance());
        // Drop target: dropped data that is a List is passed to sendFiles, anything else is
        // ignored; getData supplies an empty string.
        setTransferHandler(new com.torlevel.eldanex.desktop.ui.transfer.ItemTransferHandler(new com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider(){
            @Override
            public void setData(Object obj) {
                if (obj instanceof List) {
                    sendFiles((List)obj);
                }
            }
            
            @Override
            public Object getData() {
                return "";
            }
        }
        ));
    }
    
    /**
     * Boolean.parseBoolean treats a missing or non-true ISONLINE as false, so only online devices
     * get files queued directly with a confirmation; other devices pass the list to
     * controller.showResults.
     */
    void sendFiles(List fileList) {
         if (Boolean.parseBoolean((String)deviceInfo.get("ISONLINE"))) {
            com.torlevel.eldanex.transfer.EldanexService.getInstance().sendFilesToContact((String)deviceInfo.get("USERID"), (String)deviceInfo.get("DEVICEID"), fileList);
            javax.swing.JOptionPane.showMessageDialog(controller.getFrame(), "<html>Files have been added to OUT Bin</html>", "Done" ,javax.swing.JOptionPane.INFORMATION_MESSAGE);
         }else {
            controller.showResults(deviceInfo, fileList);
         }
    }
    
    /**
     * The confirmation names the device by FNAME, or by USERID when FNAME is absent; only a yes
     * answer contacts the service.
     */
    void removeDevice() {
        int result = javax.swing.JOptionPane.showConfirmDialog(controller.getFrame(), "You will no longer be able to exchange "+ " messages with " + (deviceInfo.get("FNAME") != null ? (String)deviceInfo.get("FNAME") : (String)deviceInfo.get("USERID")) + ". Remove?", "Remove Device",javax.swing.JOptionPane.YES_NO_OPTION, javax.swing.JOptionPane.WARNING_MESSAGE);
        // JOptionPane.OK_OPTION and YES_OPTION share one value, so this matches the yes button of
        // the YES_NO dialog.
        if (result == javax.swing.JOptionPane.OK_OPTION) {
            // The wait cursor brackets the service call; exceptions from removeUser are swallowed,
            // so a failure still reaches hideWaitCursor.
            controller.showWaitCursor();
            try {
                com.torlevel.eldanex.transfer.EldanexService.getInstance().removeUser((String)deviceInfo.get("USERID"), (String)deviceInfo.get("DEVICEID"));
            }catch(Exception ex) {}
            controller.hideWaitCursor();
        }
    }
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        infoPanel = new javax.swing.JPanel();
        statusIconLabel = new javax.swing.JLabel();
        portraitLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        sysInfoLabel = new javax.swing.JLabel();
        lanLabel = new javax.swing.JLabel();
        toolBar = new javax.swing.JToolBar();
        sendButton = new javax.swing.JButton();
        chatButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        setMinimumSize(new java.awt.Dimension(341, 50));
        setPreferredSize(new java.awt.Dimension(358, 50));
        setLayout(new java.awt.GridBagLayout());

        infoPanel.setBackground(new java.awt.Color(255, 255, 255));
        // Double-clicking the info area does the same as the send button: it opens results for
        // this device with no files.
        infoPanel.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    controller.showResults(deviceInfo, null);
                }
            }
        });
        infoPanel.setLayout(new java.awt.GridBagLayout());

        // Default offline icon; the constructor replaces it when the device is online.
        statusIconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/offline.png"))); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        infoPanel.add(statusIconLabel, gridBagConstraints);

        portraitLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        portraitLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/Portrait.png"))); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // The portrait spans both rows in column 0. Name and system info stack in column 1 and
        // take the spare width, and status and LAN sit in column 2.
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(portraitLabel, gridBagConstraints);

        nameLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
        nameLabel.setText("Contact name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(nameLabel, gridBagConstraints);

        sysInfoLabel.setText("jLabel1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(sysInfoLabel, gridBagConstraints);

        lanLabel.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11)); // NOI18N
        lanLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lanLabel.setText("LAN");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        infoPanel.add(lanLabel, gridBagConstraints);

        // infoPanel stretches across the card; the toolbar is added after it at the east edge.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(infoPanel, gridBagConstraints);

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setDoubleBuffered(true);

        sendButton.setBackground(new java.awt.Color(255, 255, 255));
        sendButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/new16.png"))); // NOI18N
        sendButton.setToolTipText("Send message");
        sendButton.setDoubleBuffered(true);
        sendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Opens results for this device with no files attached.
                controller.showResults(deviceInfo, null);
            }
        });
        toolBar.add(sendButton);

        chatButton.setBackground(new java.awt.Color(255, 255, 255));
        chatButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/chat16.png"))); // NOI18N
        chatButton.setToolTipText("Chat");
        chatButton.setDoubleBuffered(true);
        chatButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Chat opens details for this device with an empty string argument; the
                // constructor enables the button only for online devices.
                controller.showDetails(deviceInfo, "");
            }
        });
        toolBar.add(chatButton);

        removeButton.setBackground(new java.awt.Color(255, 255, 255));
        removeButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/delete16.png"))); // NOI18N
        removeButton.setToolTipText("Remove contact");
        removeButton.setDoubleBuffered(true);
        removeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                // Calls through the overridable method, so GroupMemberPanel's group-removal
                // version runs on member cards.
                removeDevice();
            }
        });
        toolBar.add(removeButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(toolBar, gridBagConstraints);

        // The toolbar starts hidden and only appears through onHoverEnter.
        toolBar.setVisible(false);
    }


    // Variables declaration
    private javax.swing.JLabel sysInfoLabel;
    private javax.swing.JButton chatButton;
    private javax.swing.JPanel infoPanel;
    private javax.swing.JLabel lanLabel;
    /**
     * nameLabel and removeButton are protected so GroupMemberPanel can read the shown name and
     * retitle the button.
     */
    protected javax.swing.JLabel nameLabel;
    private javax.swing.JLabel portraitLabel;
    protected javax.swing.JButton removeButton;
    private javax.swing.JButton sendButton;
    private javax.swing.JLabel statusIconLabel;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration

    @Override
    public final void onHoverExit() {
        // Hides the toolbar when the pointer leaves, matching its hidden start state.
        toolBar.setVisible(false);
    }

    @Override
    public final void onHoverEnter() {
        // Shows the toolbar while the pointer is over the card.
        toolBar.setVisible(true);
    }
}

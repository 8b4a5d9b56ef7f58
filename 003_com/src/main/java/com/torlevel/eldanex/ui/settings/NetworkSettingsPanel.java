/*
 * Builds the network settings form and fills it from Preferences. The form covers port, firewall
 * auto-configuration, encryption, LAN discovery, error logging and compression level. The
 * constructor runs initComponents first, which creates each control and attaches a listener from
 * this package, then sets each control from its stored value. The check box and compression
 * listeners write straight back to Preferences on every action, reading this panel's
 * package-visible fields. The port, by contrast, is applied only when Restart is pressed. The
 * MainView is kept in controller for the restart listener.
 */
package com.torlevel.eldanex.ui.settings;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public final class NetworkSettingsPanel extends javax.swing.JPanel {
    
    public NetworkSettingsPanel(MainView c) {
        controller = c;
        initComponents();
        SessionManager sm = SessionManager.getInstance();
        // The port field shows the number from getOrChooseFreePort as decimal text. Edits to the
        // field take effect only through RestartButtonListener.
        int savedPort = SessionManager.getOrChooseFreePort();
        String port = Integer.toString(savedPort);
        portField.setText(port);
        // Each flag is stored as text and parsed with Boolean.parseBoolean, which yields true only
        // for "true" in any case. Any other stored text reads as false. Auto-configuration
        // defaults to ProtocolKeys.trueString when nothing was stored.
        String s = Preferences.get(ProtocolKeys.autoConfigFw, ProtocolKeys.trueString);
        boolean auto = Boolean.parseBoolean(s);
        autoConfigCheck.setSelected(auto);
        // Encryption defaults to off when the key is absent.
        s = Preferences.get(ProtocolKeys.encrypted, "false");
        boolean encrypt = Boolean.parseBoolean(s);
        encryptCheck.setSelected(encrypt);
        
        // LAN discovery defaults to on when the key is absent.
        s = Preferences.get(ProtocolKeys.allowLanDisc, "true");
        boolean ld = Boolean.parseBoolean(s);
        lanDiscoveryCheck.setSelected(ld);
       
        // Compression is level 0 when the key was never stored.
        compressionBox.setSelectedItem(Preferences.get(ProtocolKeys.compressed, "0"));

        // Hidden after loading, so the user cannot change this flag here and its stored value
        // stays as read.
        lanDiscoveryCheck.setVisible(false);
        // If reading this flag throws, the box keeps its initial unselected state and construction
        // continues.
        try {
            String s2 = Preferences.get(ProtocolKeys.logNwError, "false");
            boolean log = Boolean.parseBoolean(s2);
            logErrorsCheck.setSelected(log);
        } catch (Exception ex) {
        }
    }

    /**
     * Listeners are attached here, before the constructor sets the stored values. That is harmless
     * because setSelected on a check box fires no ActionEvent, and setSelectedItem on the
     * compression box only stores the level it loaded (0 when none was stored).
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        placeholderCheck = new JCheckBox();
        portRow = new JPanel();
        portLabel = new JLabel();
        portField = new JTextField();
        restartButton = new JButton();
        autoConfigCheck = new JCheckBox();
        encryptCheck = new JCheckBox();
        lanDiscoveryCheck = new JCheckBox();
        compressionRow = new JPanel();
        compressionLabel = new JLabel();
        compressionBox = new JComboBox<>();
        logErrorsCheck = new JCheckBox();

        placeholderCheck.setText("jCheckBox1");

        setBackground(new Color(255, 255, 255));

        portRow.setBackground(new Color(255, 255, 255));
        portRow.setLayout(new FlowLayout(FlowLayout.LEFT));

        portLabel.setText("Port");
        portRow.add(portLabel);

        // Ten columns sets the preferred width, and the maximum size caps the field at 100 by 20
        // pixels.
        portField.setColumns(10);
        portField.setToolTipText("<html>\nEnter a port number. Port number should be between 1000 and 65000.\n<br>If you have manually configured port forwarding, make sure the port entered here is the same as your forwarded port.\n<br>You must press the 'Restart' button after changing this option.\n<br>To learn how to open ports manually, visit http://www.portforward.com\n</html>");
        portField.setMaximumSize(new Dimension(100, 20));
        portRow.add(portField);

        restartButton.setText("Restart");
        restartButton.setToolTipText("<html>Restart will close all connections and restart transfers.\n<br>Press this button only if the port is changed.\n</html>");
        // RestartButtonListener reads portField and controller from this panel.
        restartButton.addActionListener(new RestartButtonListener(this));
        portRow.add(restartButton);

        autoConfigCheck.setBackground(new Color(255, 255, 255));
        // Selected here as a default, then overwritten in the constructor by the stored value.
        autoConfigCheck.setSelected(true);
        autoConfigCheck.setText("Auto configure firewall.");
        autoConfigCheck.setToolTipText("<html>\nCheck this to open a port automatically. \n<br>In some cases auto config may not work and you may have to open the port manually.\n<br>You must press the 'Restart' button after changing this option.\n</html>");
        autoConfigCheck.setOpaque(false);
        autoConfigCheck.addActionListener(new AutoConfigListener(this));

        encryptCheck.setBackground(new Color(255, 255, 255));
        encryptCheck.setText("Encrypt file transfers.");
        encryptCheck.setToolTipText("<html> Transfers will be encrypted with AES 128 bit encryption. <br>Transfers will be encrypted as long as either the sender or the receiver has this option checked. <br>To completely turn off encryption, both the sender and receiver must turn this option off. <br>You must press the 'Restart' button after changing this option.<br>Note: Transfers can be encrypted or compressed, but not both.</html>");
        encryptCheck.addActionListener(new EncryptListener(this));

        lanDiscoveryCheck.setBackground(new Color(255, 255, 255));
        // Also a default that the constructor replaces with the stored value before hiding the
        // box.
        lanDiscoveryCheck.setSelected(true);
        lanDiscoveryCheck.setText("Allow LAN discovery.");
        lanDiscoveryCheck.setToolTipText("<html>Check this to allow unconnected Eldanex users in the same network as see you.<br>You must press the 'Restart' button after changing this option.</html>");
        lanDiscoveryCheck.addActionListener(new LanDiscoveryListener(this));

        compressionRow.setBackground(new Color(255, 255, 255));
        compressionRow.setLayout(new FlowLayout(FlowLayout.LEFT));

        compressionLabel.setText("Compression");
        compressionRow.add(compressionLabel);

        // Levels are held as strings, so the constructor can select the stored text directly. A
        // stored string outside "0" to "9" leaves the selection on the first item.
        compressionBox.setModel(new DefaultComboBoxModel<>(new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" }));
        compressionBox.setToolTipText("<html>0=None, 9=highest.<br> Note: Transfers can be encrypted or compressed, but not both.</html>");
        compressionBox.addActionListener(new CompressionListener(this));
        compressionRow.add(compressionBox);

        logErrorsCheck.setBackground(new Color(255, 255, 255));
        logErrorsCheck.setText("Log network errors.");
        logErrorsCheck.addActionListener(new LogErrorsListener(this));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the port row spans the full width, and the check boxes and compression row
        // share one left-aligned column. logErrorsCheck and compressionRow stretch to equal width
        // inside their non-resizable trailing group.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(portRow, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(lanDiscoveryCheck)
                    .addComponent(autoConfigCheck)
                    .addComponent(encryptCheck)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(compressionRow, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(logErrorsCheck, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Vertically the rows run port, auto-configure, encrypt, LAN discovery, log errors, then
        // compression. UNRELATED gaps surround the encrypt box, and a container gap takes spare
        // height at the bottom.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(portRow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(autoConfigCheck)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(encryptCheck)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(lanDiscoveryCheck)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(logErrorsCheck)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(compressionRow, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

  
    /**
     * Package-visible so RestartButtonListener can call refresh, focusSearch and reset on it.
     */
    MainView controller;
  
    // Variables declaration - do not modify                     
    private javax.swing.JPanel portRow;
    private javax.swing.JCheckBox placeholderCheck;
    private javax.swing.JLabel portLabel;
    private javax.swing.JLabel compressionLabel;
    /**
     * Raw JComboBox of level strings. Like the other fields here without private, it is
     * package-visible for the listeners in this package.
     */
    javax.swing.JComboBox compressionBox;
    javax.swing.JCheckBox encryptCheck;
    javax.swing.JCheckBox logErrorsCheck;
    private javax.swing.JPanel compressionRow;
    javax.swing.JCheckBox autoConfigCheck;
    javax.swing.JCheckBox lanDiscoveryCheck;
    /**
     * Its text is parsed as the port number only when Restart is pressed.
     */
    javax.swing.JTextField portField;
    private javax.swing.JButton restartButton;
  
    // End of variables declaration         
}

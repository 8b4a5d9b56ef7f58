package com.torlevel.eldanex.desktop.ui;

import java.awt.Dimension;
import java.awt.EventQueue;
import java.security.Policy;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import com.torlevel.eldanex.core.UpnpPortMapper;

/**
 * Startup window that shows progress while StartupWorker runs.
 */
public class EldanexMain extends JFrame {

    static {
        // Set in a static initializer so the property is in place before this class does any
        // networking.
        try {
            System.setProperty("java.net.preferIPv4Stack", "true");
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Turns off every log record under the eldanex logger.
        Logger.getLogger("eldanex").setLevel(Level.OFF);
        try {
            Policy.setPolicy(new AllPermissionPolicy());
        } catch (Exception ignored) {
        }
    }

    public EldanexMain() {
        super();
        // Minimum and preferred size are both 300x300, so pack() gives that size unless the
        // contents need more.
        setMinimumSize(new Dimension(300, 300));
        setPreferredSize(new Dimension(300, 300));
        // move frame to center of screen
        setLocation(UpnpPortMapper.centerOnScreen(EldanexMain.this));
        contentPanel = new javax.swing.JPanel();
        titleLabel = new javax.swing.JLabel();
        logoLabel = new javax.swing.JLabel();
        statusLabel = new javax.swing.JLabel();
        versionLabel = new javax.swing.JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
        contentPanel.setLayout(new java.awt.GridBagLayout());

        titleLabel.setFont(new java.awt.Font("Tahoma", 0, 36)); // NOI18N
        titleLabel.setText("Eldanex");
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        contentPanel.add(titleLabel, gridBagConstraints);

        logoLabel.setFont(new java.awt.Font("Tahoma", 0, 18)); // NOI18N
        logoLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        logoLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/logo/logo48.png"))); // NOI18N
        logoLabel.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        logoLabel.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(20, 0, 20, 0);
        contentPanel.add(logoLabel, gridBagConstraints);

        statusLabel.setFont(new java.awt.Font("Tahoma", 0, 14)); // NOI18N
        statusLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        statusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/ajax-loader-medium.gif"))); // NOI18N
        statusLabel.setText("Starting. Please wait...");
        statusLabel.setIconTextGap(8);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 10, 0);
        contentPanel.add(statusLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        contentPanel.add(versionLabel, gridBagConstraints);

        getContentPane().add(contentPanel, java.awt.BorderLayout.CENTER);

        pack();

        versionLabel.setText("3.3.3.0");

        // Started only after the labels are laid out, so the worker can update statusLabel.
        StartupWorker worker = new StartupWorker(EldanexMain.this);
        worker.execute();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        // The window is created on the event dispatch thread.
        EventQueue.invokeLater(new MainLauncher());
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JPanel contentPanel;
    private javax.swing.JLabel logoLabel;
    /**
     * Public so that code outside this class can change the startup message.
     */
    public javax.swing.JLabel statusLabel;
    private javax.swing.JLabel titleLabel;
    private javax.swing.JLabel versionLabel;
    // End of variables declaration//GEN-END:variables
}

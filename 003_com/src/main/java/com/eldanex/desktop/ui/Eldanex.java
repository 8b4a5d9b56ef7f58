/*
 * Starts the desktop window. A static initializer runs once, before the first frame exists: it
 * sets system properties, turns the "eldanex" logger off, sets AccountManager's locale and
 * installs PermissivePolicy. The constructor then fixes the home directory, creates the app
 * directories and merges command-line settings into Preferences. It lays out a one-column splash
 * panel of title, logo, animated status and version, then starts a LoadWorker. That worker later
 * swaps contentPanel for the loaded HomePanel and stores it in mainView, which QuitAction calls.
 * main only hands AppLauncher to the event queue, so all of this runs on the event thread.
 */
package com.eldanex.desktop.ui;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.SessionManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.security.Policy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class Eldanex extends JFrame {
    private JLabel iconLabel;
    private JLabel titleLabel;
    public JLabel statusLabel;
    private JLabel versionLabel;
    /**
     * Package-private so LoadWorker can remove this splash panel once the real view has loaded.
     */
    JPanel contentPanel;
    /**
     * Null until LoadWorker installs the HomePanel; QuitAction falls back to System.exit while it
     * is still null.
     */
    MainView mainView;
    PairHandler listener;
    private static final Logger ELDANEX_LOGGER = Logger.getLogger("eldanex");

    static {
        // These are set in the static initializer, so they are in place before any frame is built;
        // a setProperty that is refused is ignored.
        try {
            System.setProperty("java.net.preferIPv4Stack", "true");
            System.setProperty("sun.java2d.dpiaware", "false");
        } catch (Throwable e) {
        }

        // Silences the "eldanex" logger and every child logger that inherits its level.
        ELDANEX_LOGGER.setLevel(Level.OFF);

        AccountManager.setLocale(Locale.ENGLISH);
        try {
            // The program's own code source is granted AllPermission from here on; other code
            // keeps what the policy in place gives it. Failure to install is ignored.
            Policy.setPolicy(new PermissivePolicy());
        } catch (Exception e) {
        }
    }

    public Eldanex(Map settings) {
        // The home directory is set first, so directory creation and the preferences load both run
        // after it.
        setupEnvironment();
        SessionManager.createAppDirectories();
        applySettings(settings);
        // Because the preferred size is fixed at 400x400, the pack call at the end of the
        // constructor yields a 400x400 window.
        setMinimumSize(new Dimension(400, 400));
        setPreferredSize(new Dimension(400, 400));
        setLocation(Layouts.centerOnScreen(this));

        contentPanel = new JPanel();
        titleLabel = new JLabel();
        iconLabel = new JLabel();
        statusLabel = new JLabel();
        versionLabel = new JLabel();

        addWindowListener(new WindowRestoreListener(this));
        contentPanel.setLayout(new GridBagLayout());

        // ---- titleLabel ----
        titleLabel.setFont(titleLabel.getFont().deriveFont(titleLabel.getFont().getSize() + 25f));
        titleLabel.setText("Eldanex");
        // Default constraints put the title in the first cell, above the rows 1 to 3 that the
        // later labels set explicitly.
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();

        gridBagConstraints2.insets = new Insets(10, 0, 10, 0);
        contentPanel.add(titleLabel, gridBagConstraints2);

        // ---- iconLabel ----
        iconLabel.setFont(iconLabel.getFont().deriveFont(iconLabel.getFont().getSize() + 7f));
        iconLabel.setHorizontalAlignment(JLabel.CENTER);
        // If the resource is missing, getResource gives null and ImageIcon throws; AppLauncher
        // then shows that error in its dialog.
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/icons/logo/logo48.png")));
        iconLabel.setHorizontalTextPosition(SwingConstants.CENTER);
        iconLabel.setVerticalTextPosition(SwingConstants.BOTTOM);
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new Insets(20, 0, 20, 0);
        contentPanel.add(iconLabel, gridBagConstraints3);

        // ---- statusLabel ----
        statusLabel.setFont(statusLabel.getFont().deriveFont(statusLabel.getFont().getSize() + 3f));
        statusLabel.setHorizontalAlignment(JLabel.CENTER);
        // The animated loader stays until LoadWorker removes the whole splash panel.
        statusLabel.setIcon(new ImageIcon(getClass().getResource("/icons/misc/ajax-loader-medium.gif")));
        statusLabel.setText("Starting. Please wait...");
        statusLabel.setIconTextGap(8);
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        // Horizontal fill lets the centred status text span the column's full width.
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.insets = new Insets(10, 0, 10, 0);
        contentPanel.add(statusLabel, gridBagConstraints1);

        // ---- versionLabel ----
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 3;
        contentPanel.add(versionLabel, gridBagConstraints4);

        getContentPane().add(contentPanel, BorderLayout.CENTER);

        versionLabel.setText("4.0.7.9");
        setIconImage(Toolkit.getDefaultToolkit().getImage(getClass().getResource("/icons/logo/logo48.png")));
        // When built through AppLauncher, this constructor runs on the event thread, so the
        // worker's process step can only run after the constructor and setVisible return; the
        // splash panel is therefore always present when it is removed.
        new LoadWorker(this).execute();
        pack();
    }

    /**
     * When LoadManager.isApple() is true, rewrites the home directory into a container path unless
     * it already contains "Library", sets the screen menu bar properties and adds a Window menu.
     * Otherwise it uses user.home.
     */
    private void setupEnvironment() {
        String home = SessionManager.getHomeDirectory();
        if (LicenseManager.isApple()) {
            // The trailing slash lets "Library" be appended as a new path segment.
            if (!home.endsWith("/")) {
                home = home + "/";
            }
            // keep the data inside the application's container folder
            if (!home.contains("Library")) {
                // Example: with no license, "/Users/x/" becomes
                // "/Users/x/Library/Containers/com.eldanex/Data".
                String dataDir = home + "Library";
                if (!dataDir.contains("Containers")) {
                    dataDir = dataDir + "/Containers";
                }
                // With a license and getId() returning "abc", "/Users/x/" becomes
                // "/Users/x/Library/Containers/abc/Data". If getId() is null, the id segment is
                // left out.
                LicenseManager manager = new LicenseManager();
                String serialString = manager.readLicense();
                if (serialString != null && !serialString.isEmpty()) {
                    String bundleId = manager.getId();
                    if (bundleId != null) {
                        dataDir = dataDir + "/" + bundleId;
                    }
                } else {
                    dataDir = dataDir + "/com.eldanex";
                }
                home = dataDir + "/Data";
            }
            // Stored whether or not the path was rewritten above.
            SessionManager.setHomeDirectory(home);
            try {
                // Each of these is set independently; an exception from either is ignored.
                System.setProperty("apple.laf.useScreenMenuBar", "true");
                System.setProperty("com.apple.macos.useScreenMenuBar", "true");
            } catch (Exception e) {
            }
            try {
                JMenuBar menuBar = new JMenuBar();
                JMenu windowMenu = new JMenu("Window");
                menuBar.add(windowMenu);
                JMenuItem showItem = new JMenuItem("Bring to Front");

                windowMenu.add(showItem);
                // "Bring to Front" shows and raises the frame. "Quit" asks mainView to quit and
                // falls back to exiting.
                showItem.addActionListener(new ShowWindowAction(this));
                JMenuItem closeItem = new JMenuItem("Quit");
                windowMenu.add(closeItem);
                closeItem.addActionListener(new QuitAction(this));
                setJMenuBar(menuBar);
            } catch (Exception e) {

            }
            // Returning here skips the user.home assignment meant for other platforms.
            return;
        }
        SessionManager.setHomeDirectory(System.getProperty("user.home"));
    }

    /**
     * Preferences are always loaded but saved only when there is at least one setting. Any
     * exception, including a non-String value, stops the loop before the save and is logged as a
     * warning.
     */
    private static void applySettings(Map settings) {
        try {
            Preferences.load();
            if (!settings.isEmpty()) {
                Set<String> keys = settings.keySet();
                for (String key : keys) {
                    Preferences.put(key, (String) settings.get(key));
                }
                Preferences.save();
            }
        } catch (Exception e) {
            Logger.getLogger(Eldanex.class.getName()).log(Level.WARNING, "Could not apply settings", e);
        }
    }

    /**
     * Splits each argument on "=" into key and value: "theme=dark" maps theme to dark, and "a=b=c"
     * maps a to b. An argument with no "=" throws on index 1 and is skipped. A later duplicate key
     * replaces the earlier one, and null args yield an empty map.
     */
    static Map parseArgs(String[] args) {
        Map settings = new HashMap();
        try {
            for (String arg : args) {
                try {
                    String[] tmpArr = arg.split("=");
                    settings.put(tmpArr[0], tmpArr[1]);
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {

        }

        return settings;
    }

    public static void main(String[] args) {
        // Defers all startup to the event thread.
        EventQueue.invokeLater(new AppLauncher(args));
    }
}

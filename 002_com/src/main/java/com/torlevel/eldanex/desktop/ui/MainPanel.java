/*
 * Builds and runs the desktop client's main window. The constructor sets up the client manager
 * over an H2-backed cache store, applies any downloaded updates and starts the client.
 * buildMainWindow then lays out the toolbar, status bar and tabbed pane, restores the saved frame
 * geometry, installs the tray icon and opens the bin and compose tabs. A deferred event-thread
 * step finishes post-login setup, fills both bins from the client manager's stored spaces and
 * starts a low-priority background thread. Methods that touch components move onto the Swing event
 * thread first, and shutdown saves the frame geometry that restoreWindowBounds reads on the next
 * start.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.Callback;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.DatabaseStore;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Transfer;
import com.torlevel.eldanex.transfer.HttpMessenger;
import com.torlevel.eldanex.desktop.core.AppUpdater;
import com.torlevel.eldanex.desktop.core.H2CacheStore;
import com.torlevel.eldanex.desktop.core.IconProvider;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.core.ShutdownHelper;
import com.torlevel.eldanex.desktop.model.TransferItem;
import com.torlevel.eldanex.desktop.ui.chat.EmoticonPanel;
import com.torlevel.eldanex.desktop.ui.contacts.ContactsPanel;
import com.torlevel.eldanex.desktop.ui.message.ComposePanel;
import com.torlevel.eldanex.desktop.ui.message.MessageRowPanel;
import com.torlevel.eldanex.desktop.ui.message.MessageView;
import com.torlevel.eldanex.desktop.ui.message.SentMessagePanel;
import com.torlevel.eldanex.desktop.ui.history.MessageHistoryPanel;
import com.torlevel.eldanex.desktop.ui.settings.WebPickupPanel;
import com.torlevel.eldanex.desktop.ui.settings.DownloadsPanel;
import com.torlevel.eldanex.desktop.ui.settings.LicensePanel;
import com.torlevel.eldanex.desktop.ui.settings.NetworkSettingsPanel;
import com.torlevel.eldanex.desktop.ui.settings.NotificationsPanel;
import com.torlevel.eldanex.desktop.ui.settings.ProfilePanel;
import com.torlevel.eldanex.desktop.ui.settings.WebDropSettingsPanel;
import com.torlevel.eldanex.desktop.ui.settings.AboutPanel;
import com.torlevel.eldanex.desktop.ui.transfers.TransferPanel;
import com.jallevel.common.ui.TooltipManager;
import com.jallevel.common.util.AppConfig;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.util.KeyValueSink;
import com.jallevel.common.util.NotificationType;
import com.jallevel.common.util.Notification;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;

public final class MainPanel extends JPanel implements MainWindow {

    /**
     * Kept in static fields so these loggers stay reachable, and the OFF level set below is not
     * lost, because the logging manager holds loggers only through weak references.
     */
    private static final Logger ORG_LOGGER = Logger.getLogger("org");
    private static final Logger JALLEVEL_LOGGER = Logger.getLogger("com.jallevel");

    static {
        // Silences both logger hierarchies and raises the tooltip dismiss delay to 30000 ms (30
        // seconds) for the whole application. Any failure is swallowed so that class loading still
        // succeeds.
        try {
            ORG_LOGGER.setLevel(java.util.logging.Level.OFF);
            ORG_LOGGER.setLevel(java.util.logging.Level.OFF);
            JALLEVEL_LOGGER.setLevel(java.util.logging.Level.OFF);
            ToolTipManager tTipMgr = ToolTipManager.sharedInstance();
            tTipMgr.setDismissDelay(30000);
        } catch (Exception ex) {
            // nothing to do
        }
    }

    static {
        try {
            // Runs when the class loads, so the platform look and feel is in place before any
            // component of this panel is built. Throwable is caught, so a missing look and feel
            // leaves the Swing default in place.
            UIManager.setLookAndFeel(
                    UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable ex) {
            // keep the default look and feel
        }
    }
    /**
     * Predefined cursors cached once and shared by every showWaitCursor and hideWaitCursor
     * variant.
     */
    private static Cursor waitCursor;
    private static Cursor defaultCursor;

    static {
        waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }
    /**
     * Assigned only by setupTray, and only when the platform supports a system tray.
     * displayTrayMessage repeats the same support check before using it.
     */
    private TrayIcon trayIcon;
    Date createdAt = new Date();
    EmoticonPanel messageHandler;
    /**
     * inBin and outBin back the IN and OUT tabs. loadInbox and loadOutbox clear and rebuild them
     * on every refresh instead of updating rows in place.
     */
    private VerticalListScrollPane inBin = new VerticalListScrollPane();
    private VerticalListScrollPane outBin = new VerticalListScrollPane();
    JFrame frame;
    /**
     * Used as the frame's minimum size and as the default preferred size when no size has been
     * saved yet.
     */
    int minWidth = 510;
    private int minHeight = 610;
    private H2CacheStore storage;
    /**
     * Set while loadInbox runs, so a refresh that arrives during a load returns at once instead of
     * rebuilding the list twice.
     */
    private AtomicBoolean loadingInbox = new AtomicBoolean(false);
    /**
     * Becomes true after the first pending-messages warning and is never reset, so the warning
     * appears at most once per run.
     */
    private boolean pendingWarningShown = false;
    private AtomicBoolean loadingOutbox = new AtomicBoolean(false);
    /**
     * Listener objects created with this panel. contactStatusListener is registered when the
     * Contacts tab opens, and transferProgressListener for transfer progress, callbacks and
     * web-drop-disabled events.
     */
    Callback contactStatusListener = new AppEventListener(this);
    ContactsPanel contactsPanel = new ContactsPanel(this);
    TransferPanel transfersPanel = new TransferPanel(this);
    /**
     * Passed to addNamedTab for the Contacts and Transfers tabs and for tabs opened through
     * addTab.
     */
    KeyValueSink tabListener = new MessageBusListener(this);
    Callback transferProgressListener = new AppEventListener2(this);
    /**
     * True while a connection-request dialog is queued or showing. notifyPendingMessages uses it
     * to drop further requests instead of stacking dialogs.
     */
    boolean suppressAlert = false;
    /**
     * Mirrors the usage bar's indeterminate mode so that updateBusyState can tell whether busy
     * mode is already on.
     */
    boolean indeterminate = false;
    JLabel connectionStatus;
    private JButton settingsButton;
    private JButton reportsButton;
    private JButton exitButton;
    private JButton transfersButton;
    private JLabel helpLabel;
    private JPanel statusBar;
    private JToolBar toolBar;
    private JProgressBar usageBar;
    private JButton newButton;
    DynamicTabbedPane tabs;
    private JButton contactsButton;

    /**
     * The order of steps matters. ClientManager.init must run before any getInstance call, update
     * files are applied before the client starts, and checkSingleInstance ends the process if the
     * client cannot start. The parent frame is kept for dialogs, geometry and the title.
     */
    public MainPanel(EldanexMain parent) {
        frame = parent;
        storage = new H2CacheStore();
        ClientManager.init(storage, new DatabaseStore(storage));
        ClientManager.getInstance().deviceName = EldanexService.desktop;
        parent.statusLabel.setText("Checking for updates...");
        AppUpdater bu = new AppUpdater(parent, false);
        // The update list is copied, and only a non-empty list triggers applyUpdates.
        List updates = new ArrayList(bu.getUpdateFiles());
        if (!updates.isEmpty()) {
            parent.statusLabel.setText("Downloading new version...");
            bu.applyUpdates();
        }

        parent.statusLabel.setText("Connecting...");
        checkSingleInstance();
        parent.statusLabel.setText("Starting UI...");
    }

    /**
     * On a system boot, saved credentials are copied into the login fields and a login is
     * attempted without showing the dialog. Otherwise the modal dialog is shown, and setVisible
     * blocks until it closes.
     */
    public final void showLoginDialog(boolean systemBoot) {
        JDialog loginFrame = new JDialog(frame, "Login - version - 3.3.3.0", true);
        loginFrame.addWindowListener(new MainWindowCloseListener(this));
        WelcomePanel welcomePanel = new WelcomePanel(loginFrame, this);
        if (systemBoot) {
            try {
                // Missing preferences default to empty strings. A failure while reading them is
                // ignored, so attemptLogin still runs with whatever the fields hold.
                welcomePanel.loginPanel.emailField.setText(
                        ClientManager.getInstance().getPreference(
                                EldanexService.userId, ""));
                welcomePanel.loginPanel.passwordField.setText(
                        ClientManager.getInstance().getPreference(
                                EldanexService.password, ""));
            } catch (Exception ex) {
                // nothing to do
            }
            welcomePanel.loginPanel.attemptLogin();
        } else {
            loginFrame.setAlwaysOnTop(true);
            loginFrame.getContentPane().add(welcomePanel, BorderLayout.CENTER);
            loginFrame.setMinimumSize(new Dimension(420, 420));
            // pack must come before centerOnScreen so that the dialog's real size is used to
            // compute the centered position.
            loginFrame.pack();
            Point location = HttpMessenger.centerOnScreen(loginFrame);
            loginFrame.setLocation(location);
            loginFrame.setVisible(true);
        }
    }

    @Override
    public final void buildMainWindow(String root, String message) {
        this.toolBar = new JToolBar();
        this.newButton = new JButton();
        this.contactsButton = new JButton();
        this.transfersButton = new JButton();
        this.settingsButton = new JButton();
        this.reportsButton = new JButton();
        this.exitButton = new JButton();
        this.statusBar = new JPanel();
        this.helpLabel = new JLabel();
        this.usageBar = new JProgressBar();
        this.connectionStatus = new JLabel();
        this.tabs = new DynamicTabbedPane();
        // The toolbar goes NORTH and the tabbed pane goes CENTER. The status bar is added inside
        // the toolbar rather than as a separate bottom row.
        this.setLayout(new BorderLayout());
        // toolBar
        this.toolBar.setFloatable(false);
        this.toolBar.setRollover(true);
        // new button
        this.newButton.setIcon(
                new ImageIcon(getClass().getResource("/icons/eldanex/new20.png")));
        this.newButton.setText("New");
        this.newButton.setToolTipText("Send new message");
        this.newButton.setFocusable(false);
        // Each toolbar button gets its own listener object built around this panel, and each
        // button is non-focusable so that clicks leave keyboard focus in the current tab.
        this.newButton.addActionListener(new MainWindowAction1(this));
        this.toolBar.add(this.newButton);

        // contacts button
        this.contactsButton.setIcon(
                new ImageIcon(getClass().getResource("/icons/eldanex/contacts20.png")));
        this.contactsButton.setText("Contacts");
        this.contactsButton.setToolTipText("View contacts");
        this.contactsButton.setFocusable(false);
        this.contactsButton.addActionListener(new MainWindowAction2(this));
        this.toolBar.add(this.contactsButton);

        // transfers button
        this.transfersButton.setIcon(
                new ImageIcon(getClass().getResource("/icons/eldanex/sendreceive20.png")));
        this.transfersButton.setText("Transfers");
        this.transfersButton.setToolTipText("View in progress transfers");
        this.transfersButton.setFocusable(false);
        this.transfersButton.addActionListener(new MainWindowAction3(this));
        this.toolBar.add(this.transfersButton);

        // settings button
        this.settingsButton.setIcon(
                new ImageIcon(getClass().getResource("/icons/eldanex/settings20.png")));
        this.settingsButton.setText("Settings");
        this.settingsButton.setToolTipText("View settings");
        this.settingsButton.setFocusable(false);
        this.settingsButton.addActionListener(new MainWindowAction4(this));
        this.toolBar.add(this.settingsButton);

        // reports button
        this.reportsButton.setIcon(
                new ImageIcon(getClass().getResource("/icons/eldanex/reports20.png")));
        this.reportsButton.setText("Reports");
        this.reportsButton.setToolTipText("View reports");
        this.reportsButton.setFocusable(false);
        this.reportsButton.addActionListener(new ReportsButtonListener(this));
        this.toolBar.add(this.reportsButton);

        // exit button
        this.exitButton.setIcon(
                new ImageIcon(getClass().getResource("/icons/eldanex/logout20.png")));
        this.exitButton.setText("Exit");
        this.exitButton.setFocusable(false);
        this.exitButton.addActionListener(new ExitButtonListener(this));
        this.toolBar.add(this.exitButton);

        // statusBar
        this.statusBar.setLayout(new FlowLayout(FlowLayout.LEFT));

        // help
        this.helpLabel.setIcon(
                new ImageIcon(getClass().getResource("/icons/eldanex/help16.png")));
        this.helpLabel.setToolTipText("Help manual.");
        this.helpLabel.setIconTextGap(0);
        this.helpLabel.addMouseListener(new PanelMouseListener(this));
        this.statusBar.add(this.helpLabel);

        // usage
        this.usageBar.setMaximumSize(new Dimension(50, 16));
        this.usageBar.setMinimumSize(new Dimension(50, 16));
        this.usageBar.setPreferredSize(new Dimension(50, 16));
        this.usageBar.setString("Usage");
        this.statusBar.add(this.usageBar);

        // connectionStatus
        this.connectionStatus.setIcon(
                new ImageIcon(getClass().getResource("/icons/eldanex/offline.png")));
        this.connectionStatus.setToolTipText("Connection Status");
        this.statusBar.add(this.connectionStatus);

        // statusBar
        this.toolBar.add(this.statusBar);

        this.add(this.toolBar, BorderLayout.NORTH);

        // tabs
        this.tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        this.add(this.tabs, BorderLayout.CENTER);
        // Geometry is restored and the tray icon is created before any tabs are added. showNotice
        // and displayTrayMessage rely on trayIcon having been set here.
        restoreWindowBounds();
        setupTray();

        this.tabs.addNamedTab("<html><b>IN</b> Bin</html>",
                new ImageIcon(getClass().getResource("/icons/eldanex/inbin20.png")), this.inBin,
                true, false, null);
        this.tabs.addNamedTab("<html><b>OUT</b> Bin</html>",
                new ImageIcon(getClass().getResource("/icons/eldanex/outbin20.png")),
                this.outBin, true, false, null);
        this.tabs.addNamedTab("New Message",
                new ImageIcon(getClass().getResource("/icons/eldanex/new20.png")),
                new ComposePanel(this), true, true, null);
        File pp = new File(ClientManager.getInstance().getStorageDir(),
                ClientManager.getInstance().getUserEmail() + ".jpg");
        if (!pp.exists()) {
            VerticalListScrollPane pg = new VerticalListScrollPane();
            ProfilePanel pp1 = new ProfilePanel(this);
            DownloadsPanel dp = new DownloadsPanel(this);
            pg.addItem(pp1);
            pg.addItem(dp);
            pg.addItem(new JLabel(
                    "<html><b>If you do not wish to change anything then you can close this tab.</b></html>"));
            // Lays the list out again once all three items have been added.
            pg.requestRelayout();
            this.tabs.addNamedTab("Quick Setup",
                    new ImageIcon(getClass().getResource("/icons/eldanex/settings20.png")),
                    pg, true, true, null);
            // Boolean.parseBoolean returns true only for "true", ignoring case. A missing
            // preference therefore shows the tips, and any other stored value such as "no" hides
            // them.
            String autotips = ClientManager.getInstance().getPreference(
                    EldanexService.displayAutoTips, "true");
            if (Boolean.parseBoolean(autotips)) {
                TooltipManager tm = new TooltipManager();
                tm.addTip(pp1, "Add your profile picture to make it more personal.");

                tm.addTip(dp, "Change location of downloaded files.");
                tm.start();
            }
        }

        // non blocking execution
        // 004's StartupTask is the restart task; this after-login step runs inline.
        SwingUtilities.invokeLater(() -> {
            try {
                showWaitCursor();
                // "logs" is appended directly to the user.home property without a separator, so a
                // value of "/data/" gives "/data/logs".
                String home = AppConfig.getInstance("config/eldanex.properties", EldanexMain.class).getProperty("user.home");
                AppConfig.getInstance("config/common.properties", AppConfig.class).setProperty("log.dir", home + "logs");
                ClientManager.getInstance().setPreference("licenseaccepted", EldanexService.trueText);
                // Runs the start-client check again inside the deferred step. A failure here also
                // shows the already-running dialog and exits.
                checkSingleInstance();
                ClientManager.getInstance().purgeAll();
            } catch (Exception e) {
                Logger.getLogger(MainPanel.class.getName()).log(Level.WARNING, "Deferred startup step failed", e);
            } finally {
                hideWaitCursor();
                refreshInbox();
                refreshOutbox();
                ClientManager.getInstance().checkPendingConnections();
                Thread t = new BackgroundInitThread(root, message);
                // Minimum priority lets the background work give way to the event thread and other
                // normal-priority threads.
                t.setPriority(Thread.MIN_PRIORITY);
                t.start();
            }
        });
    }

    /**
     * Loads immediately when called on the event thread; otherwise it queues RefreshTask. This
     * keeps every change to inBin on the Swing thread.
     */
    public final void refreshInbox() {
        if (SwingUtilities.isEventDispatchThread()) {
            loadInbox();
        } else {
            SwingUtilities.invokeLater(new RefreshTask(this));
        }
    }

    /**
     * Uses a check-then-set guard on the flag. Because loads happen on the event thread, a second
     * call during a load simply returns and the running load finishes.
     */
    final void loadInbox() {
        if (loadingInbox.get()) {
            return;
        }
        loadingInbox.set(true);
        try {
            // Clears cached icons so that the rebuilt rows pick up fresh icons.
            IconProvider.clearIconCache();
            // Direction 0 selects received spaces, the same mode value for which addItem opens a
            // MessageView.
            List items = loadFiles((byte) 0);
            // The old rows are removed only after loading. If loadFiles fails it returns an empty
            // list, and the bin ends up empty.
            this.inBin.removeAllItems();
            for (Object o : items) {
                try {
                    TransferItem ti = (TransferItem) o;
                    // Attachments are fetched again for each item. A failure on one item skips
                    // only that row.
                    List files = ClientManager.getInstance().fetchAll(ti.getTransferId());
                    ti.setAttachments(files);
                    MessageRowPanel mrp = new MessageRowPanel(this, ti);
                    this.inBin.addItem(mrp);
                } catch (Exception ex) {
                    // skip this item
                }
            }
            this.inBin.requestRelayout();
        } catch (Exception ex) {
            // nothing to do
        } finally {
            // Cleared in finally so that a failed load does not block all later refreshes.
            loadingInbox.set(false);
        }
    }

    public final void refreshOutbox() {
        if (SwingUtilities.isEventDispatchThread()) {
            loadOutbox();
        } else {
            SwingUtilities.invokeLater(new LoadOutboxTask(this));
        }
    }

    /**
     * Direction 1 selects sent spaces. While the pending warning dialog is open, loadingOutbox
     * stays true because the modal dialog returns before the finally block runs, so refreshes made
     * during that time are ignored.
     */
    final void loadOutbox() {
        if (loadingOutbox.get()) {
            return;
        }
        loadingOutbox.set(true);
        try {
            List items = loadFiles((byte) 1);
            this.outBin.removeAllItems();
            TransferItem ti;
            boolean unsentItems = false;
            for (Object o : items) {
                try {
                    ti = (TransferItem) o;
                    List files = ClientManager.getInstance().fetchAll(ti.getTransferId());
                    ti.setAttachments(files);
                    // unsentItems is latched: once any item reports isExpired it stays true for
                    // the rest of the loop. For example, results of false, true, false still leave
                    // it true.
                    if (!unsentItems) {
                        unsentItems = ti.isExpired();
                    }
                    MessageRowPanel mrp = new MessageRowPanel(this, ti);
                    this.outBin.addItem(mrp);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.outBin.requestRelayout();
            if (unsentItems && !pendingWarningShown) {
                pendingWarningShown = true;
                JOptionPane.showMessageDialog(frame,
                        "<html>It has been more than 24 hours and some recipients have not downloaded files.<br>"
                        + "Either your Eldanex was off or they did not get the email notification.<br>"
                        + "You may need to notify them by alternate means.<br>Check OUT Bin for pending messages.</html>",
                        "Pending Messages", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception ex) {
            // nothing to do
        } finally {
            loadingOutbox.set(false);
        }
    }

    /**
     * Any exception from startClient is treated as another instance already running. The user is
     * told so, and the process ends with exit code 0.
     */
    final void checkSingleInstance() {
        try {
            ClientManager.getInstance().startClient();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this.frame,
                    "Eldanex is already running. You can activate it from your task bar or system tray area.\n"
                    + "If you are unable to activate Eldanex then the best option is to restart your computer.",
                    "Eldanex already running!",
                    JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Sets the window icon and applies the saved size, falling back to minWidth and minHeight. A
     * parse failure in the size jumps to the outer catch and skips positioning, but the title is
     * still set.
     */
    private void restoreWindowBounds() {
        Image image = Toolkit.getDefaultToolkit().getImage(
                getClass().getResource("/icons/logo/logo48.png"));
        this.frame.setIconImage(image);
        try {
            int width = Integer.parseInt(ClientManager.getInstance().getPreference(
                    "framesizewidth", java.lang.Integer.toString(this.minWidth)));
            int height = Integer.parseInt(ClientManager.getInstance().getPreference(
                    "framesizeheight", java.lang.Integer.toString(this.minHeight)));
            this.frame.setPreferredSize(new Dimension(width, height));
            this.frame.setMinimumSize(new Dimension(this.minWidth, this.minHeight));
            // If reading x or y fails, the coordinates already parsed are kept and the rest stay
            // 0.
            int x = 0, y = 0;
            try {
                x = Integer.parseInt(ClientManager.getInstance()
                        .getPreference("framelocationx", "0"));
                y = Integer.parseInt(ClientManager.getInstance()
                        .getPreference("framelocationy", "0"));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A saved location counts only if x or y is positive. Both (0,0) and all-negative
            // positions fall back to the default placement.
            if (x > 0 || y > 0) {
                this.frame.setLocation(x, y);
            } else {
                // right edge of the screen, vertically centered
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                // The frame is placed flush with the right screen edge and centered vertically.
                // For a 1920x1080 screen and a 510x610 frame, left = 1410 and top = (1080 - 610) /
                // 2 = 235.
                int left = screenSize.width - this.frame.getWidth();
                int top = (screenSize.height - this.frame.getHeight()) / 2;
                this.frame.setLocation(new Point(left, top));
            }
        } catch (Exception ex) {
            // nothing to do
        }
        // The title shows the display name looked up for the user's email, followed by the email
        // in parentheses.
        this.frame.setTitle("Eldanex - 3.3.3.0. Welcome "
                + ClientManager.getInstance().getDisplayName(ClientManager.getInstance().getUserEmail())
                + "(" + ClientManager.getInstance().getUserEmail() + ")");
    }

    /**
     * Builds one TransferItem per space map of the given direction, attaching its files and
     * settings state. Any exception, such as a missing or non-numeric created value, discards the
     * whole list and returns an empty one.
     */
    private static List loadFiles(final byte direction) {
        try {
            List spaces = ClientManager.getInstance().listByType(direction);
            List items = new ArrayList(spaces.size());
            Map space;
            TransferItem ti;
            for (Object o : spaces) {
                space = (Map) o;
                List files = ClientManager.getInstance().fetchAll(
                        (String) space.get(EldanexService.spaceId));
                // The created field holds epoch milliseconds as a string. For example, "1000"
                // becomes a Date one second after the epoch.
                ti = new TransferItem((String) space.get(EldanexService.spaceId),
                        (String) space.get(EldanexService.owner),
                        (String) space.get(EldanexService.subject),
                        (String) space.get(EldanexService.description), direction,
                        new Date(Long.parseLong((String) space.get(EldanexService.created))));
                ti.setAttachments(files);
                ti.state = ClientManager.getInstance().getSettings((String) space.get(EldanexService.spaceId));
                ti.setCreatedAt(new Date(Long.parseLong((String) space.get(EldanexService.created))));
                items.add(ti);
            }
            return items;
        } catch (Exception ex) {
        }
        return new ArrayList(0);
    }

    @Override
    public final void openDownload(TransferItem ti) {
        this.showWaitCursor();
        try {
            java.awt.Desktop.getDesktop().open(
                    ClientManager.getInstance().getMessageDir(ti.getSenderName(), ti.getSubject(), ti.getTransferId()));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Failed to open '"
                    + ti.getSubject() + "' because:\n" + ex.getMessage());
        } finally {
            this.hideWaitCursor();
        }
    }

    @Override
    public final void openMessage(String folderId) {
        Map id = ClientManager.getInstance().getSpaceInfo(folderId);
        List files = ClientManager.getInstance().fetchAll(
                (String) id.get(EldanexService.spaceId));
        TransferItem ti = new TransferItem((String) id.get(EldanexService.spaceId),
                (String) id.get(EldanexService.owner),
                (String) id.get(EldanexService.subject),
                (String) id.get(EldanexService.description),
                Byte.parseByte((String) id.get(EldanexService.type)),
                new Date(Long.parseLong((String) id.get(EldanexService.created))));
        ti.setAttachments(files);
        addItem(ti);
    }

    @Override
    public final void addItem(TransferItem ti) {
        if (ti.getMode() == 0) {
            MessageView mv = new MessageView(ti, this);
            this.tabs.addNamedTab(ti.getSubject(),
                    new ImageIcon(getClass().getResource("/icons/eldanex/inbin20.png")), mv,
                    true, true, null);
        } else if (ti.getMode() == 1) {
            SentMessagePanel smp = new SentMessagePanel(ti, this);
            this.tabs.addNamedTab(ti.getSubject(),
                    new ImageIcon(getClass().getResource("/icons/eldanex/outbin20.png")), smp,
                    true, true, null);
        }
    }

    @Override
    public final void showDetails(Map details, String name) {
        SwingUtilities.invokeLater(() -> {
            try {
                this.tabs.addNamedTab("Chat", new ImageIcon(getClass().getResource("/icons/eldanex/chat20.png")), this.messageHandler, true, true, null);
                Map map = new java.util.HashMap();
                map.put(EldanexService.messageText, name);
                this.messageHandler.receiveMessage(details, map);
            } catch (Exception ex) {
            }
        });
    }

    /**
     * The flag is set on the calling thread and cleared on the event thread once the user answers,
     * so requests that arrive in between are dropped rather than queued.
     */
    final void notifyPendingMessages(Map parameters) {
        // only one alert is shown at a time
        if (!this.suppressAlert) {
            this.suppressAlert = true;
            SwingUtilities.invokeLater(() -> {
                int choice = JOptionPane.showConfirmDialog(this.frame, EldanexClient.getInstance().describeConnectionRequest(parameters),
                        "Connection Request", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
                this.suppressAlert = false;
                // Only an explicit Yes accepts the contact. No, or closing the dialog, records a
                // refusal. The pending-connection check that follows can bring up the next
                // request.
                EldanexClient.getInstance().setContactOption((String) parameters.get(EldanexService.userId), choice == JOptionPane.YES_OPTION);
                ClientManager.getInstance().checkPendingConnections();
            });
        }
    }

    @Override
    public final void showResults(Map parameters, List files) {
        try {
            JComponent panel = this.tabs.findTabComponent("New Message");
            ComposePanel cp;
            if (panel == null) {
                cp = new ComposePanel(this);
                this.addTab("New Message",
                        new ImageIcon(getClass().getResource("/icons/eldanex/new20.png")),
                        cp, true, true);
            } else {
                cp = ComposePanel.class.cast(panel);
            }
            cp.addRecipient(parameters);
            if (files != null && !files.isEmpty()) {
                cp.addFiles(files);
            }
            this.tabs.selectTab("New Message");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void addTab(String title, Icon icon, JComponent jc, boolean closed, boolean display) {
        this.tabs.addNamedTab(title, icon, jc, true, true, tabListener);
    }

    @Override
    public final void showStatus(String containerName, String statusMessage) {
        DynamicTabbedPane jtp = tabs;
        String m = statusMessage;
        String file = containerName;
        int index = 0;
        TabHeader tab = null;
        int tc = jtp.getTabCount();
        try {
            for (int i = 0; i < tc; i++) {
                String tn = jtp.getTitleAt(i);
                if (tn.equalsIgnoreCase(file)) {
                    tab = TabHeader.class.cast(jtp.getTabComponentAt(i));
                    index = i;
                    break;
                }
            }
            // now use the tab
            if (tab != null) {
                String msgValue = m;
                ((JLabel) tab.getComponent(0)).setText(msgValue);
                jtp.setTitleAt(index, statusMessage);
            }
        } catch (Exception ex) {
            // nothing to do
        }
    }

    @Override
    public final void showWaitCursor(JComponent panel) {
        try {
            // Shows a wait cursor over the window holding the panel. hideWaitCursor reverses it, and a
            // panel not yet in a window is ignored.
            RootPaneContainer rpc = RootPaneContainer.class.cast(
                    panel.getTopLevelAncestor());
            rpc.getGlassPane().setCursor(waitCursor);
            rpc.getGlassPane().setVisible(true);
        } catch (Exception ex) {
            // nothing to do
        }
    }

    @Override
    public final void showWaitCursor() {
        try {
            // Same wait cursor, but on the main frame. Each caller pairs it with hideWaitCursor in a
            // finally block, so the cursor is reset even when building a tab throws.
            this.frame.getGlassPane().setCursor(waitCursor);
            this.frame.getGlassPane().setVisible(true);
        } catch (Exception ex) {
            // nothing to do
        }
    }

    @Override
    public final void hideWaitCursor(JComponent panel) {
        // Undoes showWaitCursor(panel) on the same window by restoring the default cursor and
        // hiding the glass pane.
        try {
            RootPaneContainer rpc = RootPaneContainer.class.cast(
                    panel.getTopLevelAncestor());
            rpc.getGlassPane().setCursor(defaultCursor);
            rpc.getGlassPane().setVisible(false);
        } catch (Exception ex) {
            // nothing to do
        }
    }

    @Override
    public final void hideWaitCursor() {
        try {
            this.frame.getGlassPane().setCursor(defaultCursor);
            this.frame.getGlassPane().setVisible(false);
        } catch (Exception ex) {
            // nothing to do
        }
    }

    /**
     * Both quota values are converted to megabytes before use. For example, a total of 2048 MB and
     * usage of 512 MB give a bar of 512/2048 and the tooltip "Used 512 of 2048 MB. Remaining 1536
     * MB."
     */
    final void updateUsage() {
        int max = HttpMessenger.bytesToMegabytes(
                ClientManager.getInstance().getTotalQuota());
        this.usageBar.setMaximum(max);
        int v = HttpMessenger.bytesToMegabytes(
                ClientManager.getInstance().getUsedQuota());
        this.usageBar.setValue(v);
        this.usageBar.setToolTipText("Used " + v + " of " + max + " MB. Remaining " + (max - v) + " MB.");
    }

    @Override
    public final void updateAll() {
        // Always queued on the event thread, even when the caller is already on it.
        SwingUtilities.invokeLater(new LoadRunnable(this));
    }

    /**
     * Saves the frame location and size as preferences, hides the window, runs the shutdown
     * helper, logs out, stops the folder watcher and exits the JVM. The geometry is read before
     * hiding so that the visible window's values are stored.
     */
    public final void shutdown() {
        try {
            showWaitCursor();
            Point point = frame.getLocation();
            ClientManager.getInstance().setPreference("framelocationx", Integer.toString(point.x));
            ClientManager.getInstance().setPreference("framelocationy", Integer.toString(point.y));
            ClientManager.getInstance().setPreference("framesizewidth",
                    Integer.toString(frame.getWidth()));
            ClientManager.getInstance().setPreference("framesizeheight",
                    Integer.toString(frame.getHeight()));
        } catch (Exception ex) {
            // nothing to do
        }
        try {
            this.frame.setVisible(false);
        } catch (Exception ex) {
            // nothing to do
        }
        hideWaitCursor();
        ShutdownHelper.getInstance().shutdown();
        ClientManager.getInstance().logout();
        try {
            com.jallevel.common.util.FolderWatcher.getInstance().shutdown();
        } catch (Throwable ex) {
            // nothing to do
        }
        System.exit(0);
    }

    final boolean confirmLogout() {
        int c = JOptionPane.showConfirmDialog(MainPanel.this,
                "If you close Eldanex, you will not be able to send or receive files.\n"
                + " Do you want to close Eldanex?", "Logout?",
                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Only an explicit Yes confirms. Closing the dialog without choosing cancels, like No.
        if (c != JOptionPane.YES_OPTION) {
            return false;
        }
        return true;
    }

    /**
     * Errors and warnings are always shown. Other kinds appear only when the displayNotFn
     * preference parses as true, which it does by default.
     */
    public final void showNotice(String title, String message, NotificationType kind) {
        if (kind == NotificationType.ERROR || kind == NotificationType.WARNING
                || Boolean.parseBoolean(ClientManager.getInstance().getPreference(
                        EldanexService.displayNotFn, "true"))) {
            Notification tn = new Notification(title, message, kind);
            if (SwingUtilities.isEventDispatchThread()) {
                displayTrayMessage(tn);
            } else {
                SwingUtilities.invokeLater(new TrayMessageRunnable(this, tn));
            }
        }
    }

    /**
     * Requires setupTray to have run first, because trayIcon is assigned there. A type not matched
     * by the switch keeps the INFO message type.
     */
    void displayTrayMessage(Notification tn) {
        if (SystemTray.isSupported()) {
            TrayIcon.MessageType mt = TrayIcon.MessageType.INFO;
            switch (tn.type) {
                case ERROR:
                    mt = TrayIcon.MessageType.ERROR;
                    break;
                case INFO:
                    mt = TrayIcon.MessageType.INFO;
                    break;
                case WARNING:
                    mt = TrayIcon.MessageType.WARNING;
                    break;
                default:
                    break;
            }
            trayIcon.displayMessage(tn.title, tn.message, mt);
        }
    }

    /**
     * Creates the tray icon with a single Exit menu item, a mouse listener for restoring the
     * window and a motion listener for activity. If adding the icon to the tray fails, the error
     * is ignored and the icon is left outside the tray.
     */
    private void setupTray() {
        if (SystemTray.isSupported()) {
            // get the SystemTray instance
            SystemTray tray = SystemTray.getSystemTray();
            // load an image
            Image imageret = Toolkit.getDefaultToolkit().getImage(
                    getClass().getResource("/icons/logo/logo48.png"));
            // create a action listener to listen for default action executed on the tray icon
            ActionListener listener = new ConditionalCloseListener(this);
            // create a popup menu
            PopupMenu popup = new PopupMenu();
            // create menu item for the default action
            MenuItem defaultItem = new MenuItem("Exit");
            defaultItem.addActionListener(listener);
            popup.add(defaultItem);
            // construct a TrayIcon
            trayIcon = new TrayIcon(imageret, "Eldanex", popup);
            // set the TrayIcon properties
            trayIcon.setImageAutoSize(true);

            RestoreWindowListener restorer = new RestoreWindowListener(this);
            trayIcon.addMouseListener(restorer);
            ActivityTracker at = new ActivityTracker(this);
            trayIcon.addMouseMotionListener(at);
            // add to tray
            try {
                tray.add(trayIcon);
            } catch (AWTException e) {
                // nothing to do
            }

        } else {
            System.err.println("Systemtray not supported.");
        }
    }

    @Override
    public final JFrame getFrame() {
        return this.frame;
    }

    /**
     * Acts only when the transfer's toPort is "0". It looks up the file path stored under uri,
     * opens it with the desktop handler, opens message "0" in a tab and then starts the delayed
     * thread. Any failure is swallowed.
     */
    void openReceivedFile(Transfer f) {
        try {
            if (f.toPort.equalsIgnoreCase("0")) {
                Map ti = ClientManager.getInstance().mapFor(f.toPort, f.toName);
                File file = new File((String) ti.get(EldanexService.uri));
                Desktop.getDesktop().open(file);
                this.openMessage("0");
                DelayedPromoThread dpt = new DelayedPromoThread(this);
                dpt.start();
            }
        } catch (Exception ex) {
            // nothing to do
        }
    }

    /**
     * The restart's step between the single-instance check and going online (LoadRunnable; 001's
     * StartupTask createTabs, 004's performDailyUpdates). No part schedules anything there.
     */
    void startTrayThread() {
    }

    /**
     * Keeps the indeterminate flag and the usage bar's mode in step. Call it on the event thread.
     */
    void setBusy(boolean busy) {
        this.indeterminate = busy;
        this.usageBar.setIndeterminate(busy);
    }

    /**
     * The same listener receives every registered callback and the web-drop-disabled event.
     */
    void registerTransferListener() {
        ClientManager.getInstance().registerCallbacks(this.transferProgressListener);
        ClientManager.getInstance().addListener(EventType.WEBDROPDISABLED, this.transferProgressListener);
    }

    /**
     * Updates immediately on the event thread; otherwise it queues ReloadRunnable.
     */
    void refreshUsage() {
        if (SwingUtilities.isEventDispatchThread()) {
            updateUsage();
        } else {
            SwingUtilities.invokeLater(new ReloadRunnable(this));
        }
    }

    /**
     * Always queued, so the tab refresh runs after any events already pending.
     */
    void updateStatus() {
        SwingUtilities.invokeLater(new TabRefreshRunnable(this));
    }

    /**
     * Opens the file immediately on the event thread; otherwise it queues the open.
     */
    void receiveFile(Transfer transfer) {
        if (SwingUtilities.isEventDispatchThread()) {
            openReceivedFile(transfer);
        } else {
            SwingUtilities.invokeLater(new OpenReceivedFileRunnable(this, transfer));
        }
    }

    /**
     * For example, a busy=true call while indeterminate is already true is skipped, but busy=false
     * is always applied.
     */
    void updateBusyState(boolean busy) {
        // an already running indeterminate state is not restarted
        if (!busy || !this.indeterminate) {
            if (SwingUtilities.isEventDispatchThread()) {
                setBusy(busy);
            } else {
                SwingUtilities.invokeLater(new StatusUpdateTask(this, busy));
            }
        }
    }

    void newButtonClicked(ActionEvent event) {
        try {
            showWaitCursor();
            // A new ComposePanel is built on every click. The Contacts and Transfers buttons
            // instead reuse their single panel fields.
            this.tabs.addNamedTab("New Message",
                    new ImageIcon(getClass().getResource("/icons/eldanex/new20.png")),
                    new ComposePanel(this), true, true, null);
        } finally {
            hideWaitCursor();
        }
    }

    /**
     * Reuses contactsPanel, refreshes its data and registers the status listener each time the
     * button is clicked.
     */
    void contactsButtonClicked(ActionEvent event) {
        try {
            showWaitCursor();
            this.tabs.addNamedTab("Contacts",
                    new ImageIcon(getClass().getResource("/icons/eldanex/contacts20.png")),
                    this.contactsPanel, true, true, this.tabListener);
            this.contactsPanel.refresh();
            ClientManager.getInstance().addListener(EventType.CONTACTSTATUSCHANGED,
                    this.contactStatusListener);
        } finally {
            hideWaitCursor();
        }
    }

    /**
     * The progress listener is registered before the tab is added.
     */
    void transfersButtonClicked(ActionEvent event) {
        try {
            showWaitCursor();
            ClientManager.getInstance().addListener(EventType.XFERPROGRESSCHANGED,
                    this.transferProgressListener);
            this.tabs.addNamedTab("Transfers",
                    new ImageIcon(getClass().getResource("/icons/eldanex/sendreceive20.png")),
                    this.transfersPanel, true, true, this.tabListener);
        } finally {
            hideWaitCursor();
        }
    }

    /**
     * Builds a fresh settings page on every click. The sections are added in a different order
     * from the one in which they are created, and the about panel is given null instead of this
     * panel.
     */
    void settingsButtonClicked(ActionEvent event) {
        try {
            showWaitCursor();
            VerticalListScrollPane settingsPage = new VerticalListScrollPane();
            LicensePanel generalPanel = new LicensePanel(this);
            NotificationsPanel notificationPanel = new NotificationsPanel(this);
            ProfilePanel profilePanel = new ProfilePanel(this);
            DownloadsPanel downloadsPanel = new DownloadsPanel(this);
            WebDropSettingsPanel securityPanel = new WebDropSettingsPanel(this);
            WebPickupPanel advancedPanel = new WebPickupPanel(this);
            AboutPanel versionPanel = new AboutPanel(null);
            NetworkSettingsPanel networkPanel = new NetworkSettingsPanel(this);
            settingsPage.addItem(generalPanel);
            settingsPage.addItem(versionPanel);
            settingsPage.addItem(profilePanel);
            settingsPage.addItem(notificationPanel);
            settingsPage.addItem(networkPanel);
            settingsPage.addItem(downloadsPanel);
            settingsPage.addItem(securityPanel);
            settingsPage.addItem(advancedPanel);
            this.tabs.addNamedTab("Settings",
                    new ImageIcon(getClass().getResource("/icons/eldanex/settings20.png")),
                    settingsPage, true, true, null);
            // Relayout runs after the page has been placed in the tabs.
            settingsPage.requestRelayout();
        } finally {
            hideWaitCursor();
        }
    }

    /**
     * Each click builds a new history panel.
     */
    void reportsButtonClicked(ActionEvent event) {
        try {
            showWaitCursor();
            MessageHistoryPanel reportsPanel = new MessageHistoryPanel(this);
            this.tabs.addNamedTab("Reports",
                    new ImageIcon(getClass().getResource("/icons/eldanex/reports20.png")),
                    reportsPanel, true, true, null);
        } finally {
            hideWaitCursor();
        }
    }

    /**
     * Shutdown runs only after the user explicitly confirms.
     */
    void exitButtonClicked(ActionEvent event) {
        if (confirmLogout()) {
            shutdown();
        }
    }

    /**
     * Opens the help page in the default browser. If that fails, a dialog shows the address for
     * the user to visit by hand.
     */
    void helpLabelClicked(MouseEvent event) {
        try {
            Desktop.getDesktop().browse(URI.create("http://www.filetransfer.example/help"));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "Failed to open browser. Please visit http://www.filetransfer.example/help");
        }
    }

    /**
     * The hand cursor is set on the whole panel, not just on the label, and the exit handler
     * restores the default.
     */
    void helpLabelEntered(MouseEvent event) {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    void helpLabelExited(MouseEvent event) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
}

/*
 * Main content panel of a desktop file-transfer client, which also drives its startup and
 * shutdown. The constructor sizes the frame, registers with the JNLP single-instance service when
 * one is available, and initializes the shared client over an H2 database. It then stops any
 * second copy and blocks on a modal login dialog. buildMainWindow, declared by DesktopHost, later
 * builds the toolbar, the tab pane, the tray icon and the client listeners, then queues a
 * LoginTask on the event dispatch thread. The IN and OUT bins are rebuilt from client records by
 * guarded refresh methods. Most *Async methods run work directly on the event dispatch thread or
 * post a small task object through invokeLater.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.desktop.support.H2Database;
import com.torlevel.eldanex.desktop.support.SingleInstance;
import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;
import com.torlevel.eldanex.desktop.ui.chat.ChatsPanel;
import com.torlevel.eldanex.desktop.ui.contacts.ContactListPanel;
import com.torlevel.eldanex.desktop.ui.dialog.MessageItemPanel;
import com.torlevel.eldanex.desktop.ui.dialog.MessagePanel2;
import com.torlevel.eldanex.desktop.ui.dialog.OutgoingMessagePanel;
import com.torlevel.eldanex.desktop.ui.dialog.SendMessagePanel;
import com.torlevel.eldanex.desktop.ui.history.MessageHistoryPanel;
import com.torlevel.eldanex.desktop.ui.settings.AboutPanel;
import com.torlevel.eldanex.desktop.ui.settings.DownloadsPanel;
import com.torlevel.eldanex.desktop.ui.settings.LicensePanel;
import com.torlevel.eldanex.desktop.ui.settings.NetworkPanel;
import com.torlevel.eldanex.desktop.ui.settings.NotificationPanel;
import com.torlevel.eldanex.desktop.ui.settings.ProfilePicturePanel;
import com.torlevel.eldanex.desktop.ui.settings.ReferralCommissionPanel;
import com.torlevel.eldanex.desktop.ui.settings.WebDropPanel;
import com.torlevel.eldanex.desktop.ui.transfers.TransferPanel;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.EventListener;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.transfer.HttpTransfer;
import com.torlevel.eldanex.transfer.SpaceStore;
import com.torlevel.eldanex.transfer.Transfer;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;
import com.jallevel.common.ui.TooltipManager;
import com.jallevel.common.util.ItemBean;
import com.jallevel.common.util.Notification;
import com.jallevel.common.util.NotificationType;
import com.jallevel.common.util.KeyValueSink;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jnlp.IntegrationService;
import javax.jnlp.ServiceManager;
import javax.jnlp.SingleInstanceService;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * This is the main content panel of the frame. The constructor only prepares services and shows
 * the login dialog, and buildMainWindow builds the visible UI afterwards.
 */
public final class MainWindow extends JPanel implements DesktopHost {
    /**
     * Creation time of this panel, fixed when the field initializer runs.
     */
    Date startedAt = new Date();
    ChatsPanel tabManager = new ChatsPanel();
    /**
     * List shown in the IN Bin tab. refreshInBin empties it and refills it with one
     * MessageItemPanel per inbound transfer.
     */
    private VerticalListScrollPane inBinModel = new VerticalListScrollPane();
    /**
     * List shown in the OUT Bin tab, rebuilt the same way by refreshOutBin from outbound
     * transfers.
     */
    private VerticalListScrollPane outBinModel = new VerticalListScrollPane();
    JFrame frame;
    private TrayIcon trayIcon;
    /**
     * Base frame size in pixels. The constructor widens it per platform, and applyWindowBounds
     * uses it both as the default saved size and as the minimum size.
     */
    private int frameWidth = 510;
    private int frameHeight = 610;
    /**
     * Stays null when the JNLP lookup in the constructor throws, which happens when no such
     * service is available.
     */
    private SingleInstanceService singleInstanceService;
    private SingleInstanceHandler singleInstanceListener;
    /**
     * Set for the length of an IN Bin rebuild so that a nested call returns at once instead of
     * rebuilding the list while it is being filled.
     */
    private AtomicBoolean inBinRefreshing = new AtomicBoolean(false);
    /**
     * Keeps the stale-download warning in refreshOutBin to at most one dialog for each run of the
     * process.
     */
    private boolean pendingWarningShown = false;
    private AtomicBoolean outBinRefreshing = new AtomicBoolean(false);
    /**
     * Shared by every instance. Both cursors are created once in the static initializer and reused
     * by all show/hide wait-cursor methods.
     */
    private static Cursor waitCursor, defaultCursor;
    /**
     * Registered for contact status changes each time the Contacts tab is opened.
     */
    EventListener contactStatusListener = new ContactStatusListener(this);
    ContactListPanel contactsPanel = new ContactListPanel(this);
    TransferPanel transfersPanel = new TransferPanel(this);
    /**
     * Passed as the close handler for the Contacts and Transfers tabs and for every tab added
     * through addTab.
     */
    KeyValueSink tabCloseHandler = new MessageDispatcher(this);
    /**
     * Registered with the client as a general listener and for web-drop-disabled and
     * transfer-progress events.
     */
    EventListener transferProgressListener = new EventDispatcher(this);
    /**
     * Mirrors the usage bar's indeterminate state. setIndeterminateProgressAsync reads it to skip
     * a request to switch the mode on when it is already on.
     */
    boolean indeterminateProgress = false;
    // Host for the screens written against desktop.core.MainWindow.
    final MainWindowBridge bridge = new MainWindowBridge(this);
    /**
     * java.util.logging keeps only weak references to named loggers, so these static fields stop
     * the OFF levels set below from being lost when a logger is garbage collected.
     */
    private static final Logger ORG_LOGGER = Logger.getLogger("org");
    private static final Logger JALLEVEL_LOGGER = Logger.getLogger("com.jallevel");
    /**
     * Switch off log debugging.
     */
    static {
        // Runs once when the class loads, before any constructor, so the logging levels, tooltip
        // delay and look and feel apply to every component this class builds.
        try {
            ORG_LOGGER.setLevel(Level.OFF);
            ORG_LOGGER.setLevel(Level.OFF);
            JALLEVEL_LOGGER.setLevel(Level.OFF);
            // Tooltips stay visible for 30000 ms, i.e. 30 seconds, instead of the shorter Swing
            // default.
            ToolTipManager.sharedInstance().setDismissDelay(30000);
        } catch (Exception e) {
            // ignore logging failures
        }
        try {
            // Any failure, including a missing look-and-feel class, is caught and leaves the
            // default Swing look and feel in place.
            javax.swing.UIManager.setLookAndFeel(javax.swing.UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable e) {
            //do nothing leave default
        }
        waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    }

    /**
     * The frame must already exist. All other setup happens here, and the call does not return
     * until the modal login dialog is closed.
     */
    public MainWindow(JFrame frame) {
        this.frame = frame;
        try {
            //give extra width on platforms other than windows
            String os = System.getProperty("os.name").toLowerCase();
            // os.name is lower-cased first, so "Mac OS X" matches. A Mac gets 510 + 40 = 550
            // pixels, Windows keeps 510, and any other system such as Linux gets 510 + 80 = 590.
            if (os.contains("mac")) {
                frameWidth += 40;

            } else if (!os.contains("win")) {
                frameWidth += 80;
            }
        } catch (Exception e) {
            //ignore
        }
        frame.setBackground(new Color(255, 255, 255));
        // Minimum and preferred size are both set to the platform-adjusted base, e.g. 590 x 610 on
        // Linux.
        frame.setMinimumSize(new Dimension(frameWidth, frameHeight));
        frame.setPreferredSize(new Dimension(frameWidth, frameHeight));
        // Outside a JNLP launch the lookup throws. The broad Throwable catch also covers a missing
        // javax.jnlp package, and startup continues without the service.
        try {
            singleInstanceListener = new SingleInstanceHandler(this);
            singleInstanceService = (SingleInstanceService) ServiceManager.lookup("javax.jnlp.SingleInstanceService");
            singleInstanceService.addSingleInstanceListener(singleInstanceListener);
        } catch (Throwable t) {
            singleInstanceService = null;
        }
        // One database object backs both the client and its space store. Every later
        // EldanexClient.getInstance() call in this class depends on this initialize having run
        // first.
        final H2Database db = new H2Database();
        EldanexClient.initialize(db, new SpaceStore(db));
        // Marks this client instance with the fixed name "DESKTOP".
        EldanexClient.getInstance().clientName = "DESKTOP";
        //ensure that there is only one instance running
        this.checkSingleInstance();
        //show login panel
        final JDialog loginDialog = new JDialog(frame, "Login - version - 3.0", true);
        // Kept above other windows so the modal login cannot be hidden behind them.
        loginDialog.setAlwaysOnTop(true);
        loginDialog.getContentPane().add(new WelcomePanel(loginDialog, bridge), BorderLayout.CENTER);
        loginDialog.addWindowListener(new HideOnCloseAdapter(this));
        loginDialog.setMinimumSize(new Dimension(420, 420));
        // pack runs before the position is worked out, because the centering below reads the
        // dialog's packed width and height.
        loginDialog.pack();
        Component centerTo = loginDialog;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centering example: on a 1920 x 1080 screen a 420 x 420 dialog goes to x = 750, y = 330.
        final int x = (screenSize.width - centerTo.getWidth()) / 2;
        final int y = (screenSize.height - centerTo.getHeight()) / 2;
        loginDialog.setLocation(new Point(x, y));
        // The dialog is modal, so this call blocks until it is hidden or disposed, and the
        // constructor ends only after that.
        loginDialog.setVisible(true);
    }

    /**
     * Builds the toolbar, tabs and tray icon, then hands the two values to a deferred task.
     * @param title first value passed to the deferred task
     * @param text second value passed to the deferred task
     */
    @Override
    public void buildMainWindow(String title, String text) {
        // Creates every toolbar and tab widget on each call, so it is meant to run once per panel.
        // A second call would add a second toolbar and tab pane.
        this.setLayout(new java.awt.BorderLayout());
        toolBar = new javax.swing.JToolBar();
        newButton = new javax.swing.JButton();
        contactsButton = new javax.swing.JButton();
        transfersButton = new javax.swing.JButton();
        settingsButton = new javax.swing.JButton();
        reportsButton = new javax.swing.JButton();
        exitButton = new javax.swing.JButton();
        toolbarPanel = new javax.swing.JPanel();
        helpLabel = new javax.swing.JLabel();
        usageBar = new javax.swing.JProgressBar();
        connectionStatusLabel = new javax.swing.JLabel();
        tabbedPane = new DynamicTabbedPane();

        // The toolbar cannot be dragged off, and buttons highlight on hover.
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        // getResource returns null for a missing icon and the ImageIcon constructor then throws,
        // so every icon path used here must exist on the classpath.
        newButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/new20.png"))); // NOI18N
        newButton.setText("New");
        newButton.setToolTipText("Send new message");
        newButton.setFocusable(false);
        // Each button passes this panel to its own listener class. The buttons are made
        // non-focusable so that clicking them does not take keyboard focus from the tabs.
        newButton.addActionListener(new NewActionListener(this));
        toolBar.add(newButton);

        contactsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/contacts20.png"))); // NOI18N
        contactsButton.setText("Contacts");
        contactsButton.setToolTipText("View contacts");
        contactsButton.setFocusable(false);
        contactsButton.addActionListener(new ContactsActionListener(this));
        toolBar.add(contactsButton);

        transfersButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/sendreceive20.png"))); // NOI18N
        transfersButton.setText("Transfers");
        transfersButton.setToolTipText("View in progress transfers");
        transfersButton.setFocusable(false);
        transfersButton.addActionListener(new TransfersActionListener(this));
        toolBar.add(transfersButton);

        settingsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/settings20.png"))); // NOI18N
        settingsButton.setText("Settings");
        settingsButton.setToolTipText("View settings");
        settingsButton.setFocusable(false);
        settingsButton.addActionListener(new SettingsActionListener(this));
        toolBar.add(settingsButton);

        reportsButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/reports20.png"))); // NOI18N
        reportsButton.setText("Reports");
        reportsButton.setToolTipText("View reports");
        reportsButton.setFocusable(false);
        reportsButton.addActionListener(new ReportsActionListener(this));
        toolBar.add(reportsButton);

        exitButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/logout20.png"))); // NOI18N
        exitButton.setText("Exit");
        exitButton.setFocusable(false);
        exitButton.addActionListener(new ExitActionListener(this));
        toolBar.add(exitButton);

        // Left-aligned flow panel that places the help icon, usage bar and connection icon at the
        // end of the toolbar.
        toolbarPanel.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.LEFT));

        helpLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/help16.png"))); // NOI18N
        helpLabel.setToolTipText("Help manual.");
        helpLabel.setIconTextGap(0);
        helpLabel.addMouseListener(new HelpLabelMouseAdapter(this));
        toolbarPanel.add(helpLabel);

        // Minimum, maximum and preferred sizes are all 50 x 16, so layout managers cannot stretch
        // or shrink the bar.
        usageBar.setMaximumSize(new java.awt.Dimension(50, 16));
        usageBar.setMinimumSize(new java.awt.Dimension(50, 16));
        usageBar.setPreferredSize(new java.awt.Dimension(50, 16));
        usageBar.setString("Usage");
        toolbarPanel.add(usageBar);

        // Starts with the offline icon. Nothing in this class switches it to another icon.
        connectionStatusLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/offline.png"))); // NOI18N
        connectionStatusLabel.setToolTipText("Connection Status");
        toolbarPanel.add(connectionStatusLabel);

        toolBar.add(toolbarPanel);

        add(toolBar, java.awt.BorderLayout.NORTH);

        // Scroll layout keeps tabs on one row with scroll arrows rather than wrapping onto more
        // rows as message tabs pile up.
        tabbedPane.setTabLayoutPolicy(javax.swing.JTabbedPane.SCROLL_TAB_LAYOUT);
        this.add(tabbedPane, java.awt.BorderLayout.CENTER);
        //resize to dimensions saved by the user.
        this.applyWindowBounds();
        //setup system tray, it might not be supported on some platforms
        this.setupSystemTray();
        //Request a desktop shortcut so that user can access Eldanex.
        requestDesktopShortcut();
        //add initial inbin and outbin tabs
        tabbedPane.addNamedTab("<html><b>IN</b> Bin</html>", new ImageIcon(this.getClass().getResource("/icons/eldanex/inbin20.png")), inBinModel, true, false, null);
        tabbedPane.addNamedTab("<html><b>OUT</b> Bin</html>", new ImageIcon(this.getClass().getResource("/icons/eldanex/outbin20.png")), outBinModel, true, false, null);
        tabbedPane.addNamedTab("New Message", new ImageIcon(this.getClass().getResource("/icons/eldanex/new20.png")), new SendMessagePanel(this), true, true, null);
        //if user does not have an avatar then display quick setup panel
        File avatar = new File(EldanexClient.getInstance().getDownloadDir(), EldanexClient.getInstance().getUserId() + ".jpg");
        if (!avatar.exists()) {
            VerticalListScrollPane quickSetup = new VerticalListScrollPane();
            ProfilePicturePanel profile = new ProfilePicturePanel(this);//add profile panel to add avatar
            DownloadsPanel download = new DownloadsPanel(bridge);//add download location panel to change download directory.
            quickSetup.addItem(profile);
            quickSetup.addItem(download);
            quickSetup.addItem(new JLabel("<html><b>If you do not wish to change anything then you can close this tab.</b></html>"));
            // Relayout is requested once, after all three items are added, so the list is laid out
            // only one time.
            quickSetup.requestRelayout();
            tabbedPane.addNamedTab("Quick Setup", new ImageIcon(this.getClass().getResource("/icons/eldanex/settings20.png")), quickSetup, true, true, null);
            //display tips for profile and download location in quick setup panel.
            if (Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYAUTOTIPS", "true"))) {
                TooltipManager tip = new TooltipManager();
                tip.addTip(profile, "Add your profile picture to make it more personal.");
                tip.addTip(download, "Change location of downloaded files.");
                tip.start();
            }
        }
        // Client events reach the window from here on, before the login task takes it online.
        registerTransferListeners();
        // Queued rather than run inline, so the login task starts only after the current event,
        // and the layout changes made above, have been processed.
        SwingUtilities.invokeLater(new LoginTask(this, title, text));
    }

    /**
     * Update inbin messages asynchronously using event dispatch thread.
     */
    public void refreshInBinAsync() {
        // If already on the event dispatch thread the rebuild runs now. Otherwise a
        // StatusRefreshTask is queued, and Swing components are never touched from a worker
        // thread.
        if (SwingUtilities.isEventDispatchThread()) {
            this.refreshInBin();
        } else {
            SwingUtilities.invokeLater(new StatusRefreshTask(this));
        }
    }

    /**
     * Update the incoming messages list.
     */
    final void refreshInBin() {
        //skip if a refresh is already running
        if (inBinRefreshing.get()) {
            return;
        } else {
            inBinRefreshing.set(true);
        }
        // Any exception during the rebuild is swallowed. The finally block still clears the guard
        // flag and the wait cursor, so a failed refresh does not block the next one.
        try {
            showWaitCursor();
            FileIcons.clearThumbnails();
            // Direction 0 loads inbound records. The OUT Bin passes 1, matching the flag values
            // that addMessage maps to incoming and outgoing panels.
            List incomingFiles = loadTransfers((byte) 0);
            // The old items are removed only after loading succeeds. A load failure returns an
            // empty list rather than throwing, which also leaves the bin empty.
            inBinModel.removeAllItems();
            for (Object incomingFile : incomingFiles) {
                // The cast holds because loadTransfers builds only OutgoingTransfer objects,
                // whatever the direction.
                MessageItemPanel mess = new MessageItemPanel(this, (OutgoingTransfer) incomingFile);
                inBinModel.addItem(mess);
            }
            inBinModel.requestRelayout();
        } catch (Exception e) {
            //ignore
        } finally {
            inBinRefreshing.set(false);
            hideWaitCursor();
        }
    }

    /**
     * Asynchronous update of outbin panel.
     */
    public void refreshOutBinAsync() {
        //check if we are running in event dispatch thread or not.
        //if we are not running in event dispatch thread then invoke this method.
        if (SwingUtilities.isEventDispatchThread()) {
            this.refreshOutBin();
        } else {
            SwingUtilities.invokeLater(new ListRefreshTask(this));
        }
    }

    /**
     * Generate the outgoing messages ui panel and add to outbin panel.
     */
    final void refreshOutBin() {
        //skip if a refresh is already running
        if (outBinRefreshing.get()) {
            return;
        } else {
            outBinRefreshing.set(true);
        }
        // The wait cursor is shown before the try, and the finally below always restores it.
        showWaitCursor();
        try {
            List allFiles = loadTransfers((byte) 1);
            outBinModel.removeAllItems();
            // Once one stale transfer is found, the flag stays true and isStale is not called for
            // the remaining items.
            boolean hasPending = false;
            for (Object item : allFiles) {
                MessageItemPanel itemPanel = new MessageItemPanel(this, (OutgoingTransfer) item);
                outBinModel.addItem(itemPanel);
                //if any of the files are overdue then show warning message
                if (!hasPending) {
                    hasPending = ((OutgoingTransfer) item).isStale();
                }
            }
            //now redraw the outbin list
            outBinModel.requestRelayout();
            //show the pending downloads warning only once
            if (hasPending && !pendingWarningShown) {
                pendingWarningShown = true;
                JOptionPane.showMessageDialog(frame, "<html>It has been more than 24 hours and some recipients have not downloaded files.<br>"
                        + "Either your Eldanex was off or they did not get the email notification.<br>"
                        + "You may need to notify them by alternate means.<br>"
                        + "Check OUT Bin for pending messages.</html>",
                        "Pending Messages", JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception e) {
            //ignore
        } finally {
            outBinRefreshing.set(false);
            hideWaitCursor();
        }
    }

    /**
     * Any exception from ensureSingleInstance is taken to mean another copy is running. It is
     * called from the constructor before the login dialog, so a second copy shows the error and
     * exits with status 0 without showing its window.
     */
    final void checkSingleInstance() {
        try {
            SingleInstance sc = SingleInstance.getInstance();
            sc.ensureSingleInstance();
        } catch (Exception ioe) {
            JOptionPane.showMessageDialog(frame, "Eldanex is already running. You can activate it from your task bar or system tray area.\n"
                    + "If you are unable to activate Eldanex then the best option is to restart your computer.",
                    "Eldanex already running!", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }

    /**
     * Adjust window layout according to settings saved by user.
     */
    private void applyWindowBounds() {
        // The same 48-pixel logo used for the tray icon also becomes the frame's window icon.
        Image icon = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/icons/logo/logo48.png"));
        frame.setIconImage(icon);
        try {
            // Preferences are stored as strings. Missing keys fall back to the current base size,
            // and a non-numeric value throws, which skips all sizing and placement through the
            // outer catch.
            int width = Integer.parseInt(EldanexClient.getInstance().getPref("framesizewidth", "" + frameWidth));
            int height = Integer.parseInt(EldanexClient.getInstance().getPref("framesizeheight", "" + frameHeight));
            frame.setPreferredSize(new Dimension(width, height));
            // The minimum stays at the platform base, so a saved size smaller than 510 x 610 on
            // Windows is still given as the preferred size but cannot go below the minimum.
            frame.setMinimumSize(new Dimension(frameWidth, frameHeight));
            //now set the location
            int x = 0;
            int y = 0;
            // A non-numeric location preference leaves x and y at 0, which the check below treats
            // as "center the frame".
            try {
                x = Integer.parseInt(EldanexClient.getInstance().getPref("framelocationx", "0"));
                y = Integer.parseInt(EldanexClient.getInstance().getPref("framelocationy", "0"));
            } catch (Exception e) {
                //ignore
            }
            // Centering happens only when both coordinates are zero or negative. For example, a
            // saved (-1200, -50) is centered, while (-1200, 100) is kept. A 510 x 610 frame on a
            // 1920 x 1080 screen centers at (705, 235).
            if (x <= 0 && y <= 0) {
                Component centerTo = frame;
                Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
                x = (screenSize.width - centerTo.getWidth()) / 2;
                y = (screenSize.height - centerTo.getHeight()) / 2;
                frame.setLocation(new Point(x, y));
            } else {
                frame.setLocation(x, y);
            }
        } catch (Exception e) {
            //ignore exception
        }
        //set the title
        frame.setTitle("Eldanex - 3.0. Welcome " + EldanexClient.getInstance().getSelfName() + "(" + EldanexClient.getInstance().getUserId() + ")");
    }

    @Override
    public List getContacts() {
        // The result has the same length as the client's contact list. An empty client list gives
        // an empty result, not null.
        List<Map> all = EldanexClient.getInstance().getContacts();
        // Each contact map's entries are copied into a new ItemBean, with the user id as its UID
        // so that beans of different contacts differ, in the client's order.
        List contacts = new ArrayList(all.size());
        for (Map contact : all) {
            ItemBean item = new ItemBean();
            item.getProperties().putAll(contact);
            item.setProperty("UID", contact.get("USERID"));
            contacts.add(item);
        }
        return contacts;
    }

    /**
     * Load inbound or outbound transfers.
     * @param direction possible values are inbound
     * or outbound.
     * @return list of transfers.
     */
    private static List loadTransfers(byte direction) {
        // For each record this queries the space's members, parses CREATED as epoch milliseconds,
        // and asks for the file count. Any exception, such as a non-numeric CREATED value, makes
        // the whole result an empty list.
        try {
            List<Map> all = EldanexClient.getInstance().listItems(direction);
            List transfers = new ArrayList(all.size());
            for (Map item : all) {
                //collect the contact ids of the space
                List<Map> allContacts = EldanexClient.getInstance().listMembers((String) item.get("SPACEID"));
                // A set, so a user listed twice among the space's members is counted once.
                Set contactIds = new HashSet();
                for (Map c : allContacts) {
                    contactIds.add(c.get("USERID"));
                }
                OutgoingTransfer mb = new OutgoingTransfer((String) item.get("SPACEID"), (String) item.get("OWNER"), contactIds, (String) item.get("SUBJECT"), (String) item.get("DESCRIPTION"), direction, new Date(Long.parseLong((String) item.get("CREATED"))));
                // fileCount is filled in after construction with a separate client query for each
                // space, so a bin of n records costs 2n extra member and count queries.
                mb.fileCount = EldanexClient.getInstance().countItems((String) item.get("SPACEID"));
                mb.setDate(new Date(Long.parseLong((String) item.get("CREATED"))));
                transfers.add(mb);
            }
            return transfers;
        } catch (Exception e) {
            return new ArrayList(0);
        }
    }

    @Override
    public void openDownload(OutgoingTransfer transfer) {
        // The file is resolved from the sender, subject and key and opened with the platform's
        // default application. Failures, such as no associated application, are silently ignored.
        showWaitCursor();
        try {
            Desktop.getDesktop().open(EldanexClient.getInstance().getDownloadFile(transfer.getFrom(), transfer.getSubject(), transfer.getKey()));//open the file
        } catch (Exception ioe) {
            //do nothing
        } finally {
            hideWaitCursor();
        }
    }

    @Override
    public void openMessage(String tabId) {
        // Rebuilds the transfer from the stored space record. Its TYPE string, parsed as a byte,
        // becomes the flag that addMessage uses to choose an incoming or outgoing panel.
        Map tabInfo = EldanexClient.getInstance().getSpace(tabId);
        List<Map> allContacts = EldanexClient.getInstance().listMembers((String) tabInfo.get("SPACEID"));
        Set contactIds = new HashSet();
        for (Map c : allContacts) {
            contactIds.add(c.get("USERID"));
        }
        OutgoingTransfer tx = new OutgoingTransfer((String) tabInfo.get("SPACEID"), (String) tabInfo.get("OWNER"),
                contactIds, (String) tabInfo.get("SUBJECT"), (String) tabInfo.get("DESCRIPTION"), Byte.parseByte((String) tabInfo.get("TYPE")),
                new Date(Long.parseLong((String) tabInfo.get("CREATED"))));
        //now show the updated tab
        addMessage(tx);
    }

    /**
     * Opens a tab for an inbound or outbound message.
     * @param tx transfer to add.
     */
    @Override
    public void addMessage(OutgoingTransfer tx) {
        // Flag 0 opens an incoming panel with the IN Bin icon and flag 1 opens an outgoing panel
        // with the OUT Bin icon. Any other flag value adds no tab.
        if (tx.getFlags() == 0) {
            MessagePanel2 mpanel = new MessagePanel2(tx, this);
            tabbedPane.addNamedTab(tx.getSubject(), new ImageIcon(this.getClass().getResource("/icons/eldanex/inbin20.png")), mpanel, true, true, null);
        } else if (tx.getFlags() == 1) {
            OutgoingMessagePanel opanel = new OutgoingMessagePanel(tx, this);
            tabbedPane.addNamedTab(tx.getSubject(), new ImageIcon(this.getClass().getResource("/icons/eldanex/outbin20.png")), opanel, true, true, null);
        }
    }

    @Override
    public void updateTitle(String from, String message) {
        // Always queued, even on the event dispatch thread, so the notification runs after the
        // current event finishes.
        SwingUtilities.invokeLater(new ChatNotifyTask(this, from, message));
    }

    final void showConnectionRequest(Map payload) {
        // Like updateTitle, the request is always queued to the event dispatch thread through a
        // task object.
        SwingUtilities.invokeLater(new ConnectionRequestTask(this, payload));
    }

    @Override
    public void addTab(String title, Icon icon, JComponent tab, boolean closeable, boolean focus) {
        // Tabs added through the host interface get tabCloseHandler, the same as the Contacts and
        // Transfers tabs.
        tabbedPane.addNamedTab(title, icon, tab, true, true, tabCloseHandler);
    }

    @Override
    public void showWaitCursor(JComponent panel) {
        //the panel's top level ancestor must be a root pane container.
        try {
            // A panel that is not yet in a window has a null ancestor, or one that is not a
            // RootPaneContainer. The resulting exception is swallowed and the cursor stays
            // unchanged.
            RootPaneContainer root = (RootPaneContainer) panel.getTopLevelAncestor();
            root.getGlassPane().setCursor(waitCursor);
            // Making the glass pane visible shows its wait cursor over the whole window.
            root.getGlassPane().setVisible(true);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void showWaitCursor() {
        try {
            // This is paired with hideWaitCursor in finally blocks, so the wait cursor is cleared
            // even when the work throws.
            frame.getGlassPane().setCursor(waitCursor);
            frame.getGlassPane().setVisible(true);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void hideWaitCursor(JComponent panel) {
        try {
            RootPaneContainer root = (RootPaneContainer) panel.getTopLevelAncestor();
            root.getGlassPane().setCursor(defaultCursor);
            root.getGlassPane().setVisible(false);
        } catch (Exception e) {
            //ignore
        }
    }

    @Override
    public void hideWaitCursor() {
        try {
            // Hiding the glass pane again gives input back to the components under it.
            frame.getGlassPane().setCursor(defaultCursor);
            frame.getGlassPane().setVisible(false);
        } catch (Exception e) {
            //ignore
        }
    }

    /**
     * Updates the usage bar from the allowed and consumed bandwidth.
     */
    final void refreshUsage() {
        // Both figures are converted to whole megabytes before use. For example, 2048 allowed and
        // 512 consumed gives the tooltip "Used 512 of 2048 MB. Remaining 1536 MB."
        int allowed = HttpTransfer.bytesToMegabytes(EldanexClient.getInstance().getAllowedBandwidth());
        // The maximum is set before the value, so the progress bar model clamps the consumed
        // figure against the new range rather than the old one.
        usageBar.setMaximum(allowed);
        //show amount of bytes consumed
        int consumed = HttpTransfer.bytesToMegabytes(EldanexClient.getInstance().getConsumedBandwidth());
        usageBar.setValue(consumed);
        usageBar.setToolTipText("Used " + consumed + " of " + allowed + " MB. Remaining " + (allowed - consumed) + " MB.");
    }

    @Override
    public void refresh() {
        //run in event dispatch thread
        SwingUtilities.invokeLater(new StartupTask(this));
    }

    /**
     * Saves the window bounds, shuts down and exits.
     */
    public void quitApplication() {
        //remember the state where the user had closed the window.
        try {
            // The location and size are read while the frame is still visible, so the next start
            // restores the bounds the user last saw.
            showWaitCursor();
            Point pt = frame.getLocation();
            //save the location of window on the disk
            EldanexClient.getInstance().setPref("framelocationx", Integer.toString(pt.x));
            EldanexClient.getInstance().setPref("framelocationy", Integer.toString(pt.y));
            EldanexClient.getInstance().setPref("framesizewidth", Integer.toString(frame.getWidth()));
            EldanexClient.getInstance().setPref("framesizeheight", Integer.toString(frame.getHeight()));
        } catch (Exception e) {
            //ignore
        }
        try {
            // The frame is hidden before the client goes offline, so the window disappears while
            // the shutdown steps below run.
            frame.setVisible(false);
        } catch (Exception e) {
            //ignore exception
        }
        hideWaitCursor();
        //now shutdown single instance controller
        SingleInstance.getInstance().shutdown();
        //now shutdown client
        EldanexClient.getInstance().goOffline();
        try {
            if (singleInstanceListener != null) {
                singleInstanceService.removeSingleInstanceListener(singleInstanceListener);
            }
        } catch (Exception e) {
            //ignore
        }
        System.exit(0);
    }

    /**
     * Confirm logout confirmation from user.
     */
    final boolean confirmLogout() {
        // The dialog is parented to this panel, so it appears over the main window.
        final int answer = JOptionPane.showConfirmDialog(this, "If you close Eldanex, you will not be able to send or receive files.\n Do you want to close Eldanex?", "Logout?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        // Only an explicit Yes returns true. No and closing the dialog both keep the application
        // running.
        if (answer != JOptionPane.YES_OPTION) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Shows a notification in the system tray. Errors and warnings are always
     * shown, other notifications only when DISPLAYNOTFN is enabled.
     * @param title notification title
     * @param message notification text
     * @param type notification type
     */
    public void showNotification(String title, String message, NotificationType type) {
        // Errors and warnings always pass. Other types are dropped only when DISPLAYNOTFN is set
        // to something other than "true", e.g. an INFO notification with DISPLAYNOTFN "false" is
        // dropped, while a WARNING with the same setting is still shown.
        if (type != NotificationType.ERROR && type != NotificationType.WARNING
                &&
                !Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYNOTFN", "true"))
                ) {
            return;
        }
        Notification info = new Notification(title, message, type);
        // The tray call is made only on the event dispatch thread. From any other thread an
        // InfoUpdateTask carries the notification there.
        if (SwingUtilities.isEventDispatchThread()) {
            this.showTrayNotification(info);
        } else {
            SwingUtilities.invokeLater(new InfoUpdateTask(this, info));
        }
    }

    /**
     * Show notification to the user in system tray.
     * @param info notification to display
     */
    void showTrayNotification(Notification info) {
        // Without tray support nothing is shown and the notification is dropped, because
        // setupSystemTray creates no icon on such platforms.
        if (SystemTray.isSupported()) {
            TrayIcon.MessageType mType = TrayIcon.MessageType.INFO;
            // ERROR and WARNING map to the matching tray types. INFO and any other type end up as
            // INFO.
            switch (info.type) {
                case ERROR:
                    mType = TrayIcon.MessageType.ERROR;
                    break;
                case INFO:
                    mType = TrayIcon.MessageType.INFO;
                    break;
                case WARNING:
                    mType = TrayIcon.MessageType.WARNING;
                    break;
                default:
                    break;
            }
            trayIcon.displayMessage(info.title, info.message, mType);
        }
    }

    /**
     * Requests a desktop shortcut through the JNLP integration service.
     */
    private static void requestDesktopShortcut() {
        try {
            // JNLP IntegrationService: requestShortcut(true, true, null) asks for both a desktop
            // and a menu shortcut with no submenu. It is asked only when no desktop shortcut
            // exists yet.
            IntegrationService integration = (IntegrationService) ServiceManager.lookup("javax.jnlp.IntegrationService");
            boolean hasShortcut = integration.hasDesktopShortcut();
            if (!hasShortcut) {
                integration.requestShortcut(true, true, null);
            }
        } catch (Throwable t) {
            //ignore
        }
    }

    /**
     * Sets up the system tray icon with an exit menu.
     */
    private void setupSystemTray() {
        // The icon and its menu are built only when the platform reports tray support. Otherwise
        // trayIcon stays null and only a console message is printed.
        if (SystemTray.isSupported()) {
            SystemTray tray = SystemTray.getSystemTray();
            Image image = Toolkit.getDefaultToolkit().getImage(this.getClass().getResource("/icons/logo/logo48.png"));
            //create popup menu for tray click and add listeners
            String mText = "Exit";
            ConditionalHideListener ex = new ConditionalHideListener(this);
            PopupMenu popup = new PopupMenu();
            // The popup has a single "Exit" item, handled by a ConditionalHideListener bound to
            // this panel.
            MenuItem defaultItem = new MenuItem(mText);
            defaultItem.addActionListener(ex);
            popup.add(defaultItem);
            trayIcon = new TrayIcon(image, "Eldanex", popup);
            // Auto-size scales the 48-pixel logo to the tray's own icon size.
            trayIcon.setImageAutoSize(true);
            //add mouse listener
            RestoreWindowAdapter adapter = new RestoreWindowAdapter(this);
            trayIcon.addMouseListener(adapter);
            //add mouse motion listener
            IdleTimerAdapter idleListener = new IdleTimerAdapter(this);
            trayIcon.addMouseMotionListener(idleListener);
            try {
                // An AWTException here means the icon could not be placed in the tray. It is
                // ignored, so trayIcon stays set but is never shown.
                tray.add(trayIcon);
            } catch (AWTException e) {
                //ignore
            }
        } else {
            System.err.println("Systemtray not supported.");
        }
    }

    @Override
    public JFrame getFrame() {
        return frame;
    }

    static void openAttachment(Transfer transfer) {
        try {
            // Only a transfer whose spaceId equals "0", ignoring case, is opened. Any other
            // transfer returns without doing anything.
            if (transfer.spaceId.equalsIgnoreCase("0")) {
                Map tinfo = EldanexClient.getInstance().getFileRecord(transfer.spaceId, transfer.fileId);
                // The record's URI value is used directly as a file path for the platform's
                // default opener.
                File f = new File((String) tinfo.get("URI"));
                Desktop.getDesktop().open(f);
            }
        } catch (Exception e) {
            //ignore 
        }
    }

    /**
     * Must run on the event dispatch thread because it changes the progress bar. The flag is
     * written first, so it matches the bar after the call.
     */
    void setIndeterminateProgress(final boolean indeterminate) {
        //this should take place on EDT
        indeterminateProgress = indeterminate;
        usageBar.setIndeterminate(indeterminate);
    }

    /**
     * Registers the transfer progress listener, also for web drop disabled events.
     */
    void registerTransferListeners() {
        // The same listener is registered for all client events and also set as the handler for
        // the WEBDROPDISABLED event type.
        EldanexClient.getInstance().registerListener(transferProgressListener);
        EldanexClient.getInstance().setListener(EventType.WEBDROPDISABLED, transferProgressListener);
    }

    /**
     * Daily update step of the restart. No update service is joined to this client, so it does
     * nothing.
     */
    void performDailyUpdates() {
    }

    void refreshUsageAsync() {
        // Same thread dispatch as the bin refreshes: direct on the event dispatch thread,
        // otherwise through a FrameRefreshTask.
        if (SwingUtilities.isEventDispatchThread()) {
            refreshUsage();
        } else {
            SwingUtilities.invokeLater(new FrameRefreshTask(this));
        }
    }

    void scheduleWindowUpdate() {
        // Always queued, even from the event dispatch thread.
        SwingUtilities.invokeLater(new TabRefreshTask(this));
    }

    void openAttachmentAsync(Transfer transfer) {
        // Opening the attachment goes through openAttachment on the event dispatch thread, posted
        // as an ItemTask when called from another thread.
        if (SwingUtilities.isEventDispatchThread()) {
            openAttachment(transfer);
        } else {
            SwingUtilities.invokeLater(new ItemTask(this, transfer));
        }
    }

    void setIndeterminateProgressAsync(boolean indeterminate) {
        //do not switch on again while already indeterminate
        if (!indeterminate || !indeterminateProgress) {
            if (SwingUtilities.isEventDispatchThread()) {
                setIndeterminateProgress(indeterminate);
            } else {
                SwingUtilities.invokeLater(new BooleanTask(this, indeterminate));
            }
        }
    }

    void newButtonActionPerformed(ActionEvent evt) {
        try {
            showWaitCursor();
            // Each click adds a new SendMessagePanel, so several New Message tabs can be open at
            // once.
            tabbedPane.addNamedTab("New Message", new ImageIcon(this.getClass().getResource("/icons/eldanex/new20.png")), new SendMessagePanel(this), true, true, null);
        } finally {
            hideWaitCursor();
        }
    }

    void contactsButtonActionPerformed(ActionEvent evt) {
        try {
            showWaitCursor();
            // The same contactsPanel instance is reused on every click. It is refreshed after
            // being added, and the status listener is set again each time.
            tabbedPane.addNamedTab("Contacts", new ImageIcon(this.getClass().getResource("/icons/eldanex/contacts20.png")), contactsPanel, true, true, tabCloseHandler);
            contactsPanel.refresh();
            EldanexClient.getInstance().setListener(EventType.CONTACTSTATUSCHANGED, contactStatusListener);
        } finally {
            hideWaitCursor();
        }
    }

    void transfersButtonActionPerformed(ActionEvent evt) {
        try {
            showWaitCursor();
            // The progress listener is set before the tab is shown, so progress events reach
            // transfersPanel from the moment it appears.
            EldanexClient.getInstance().setListener(EventType.XFERPROGRESSCHANGED, transferProgressListener);
            tabbedPane.addNamedTab("Transfers", new ImageIcon(this.getClass().getResource("/icons/eldanex/sendreceive20.png")), transfersPanel, true, true, tabCloseHandler);
        } finally {
            hideWaitCursor();
        }
    }

    void settingsButtonActionPerformed(ActionEvent evt) {
        try {
            showWaitCursor();
            // Each click builds fresh settings panels in a fixed order: license, referral,
            // network, web drop, profile picture, downloads, notifications, about.
            VerticalListScrollPane grid = new VerticalListScrollPane();
            LicensePanel as = new LicensePanel(bridge);
            WebDropPanel ws = new WebDropPanel(this);
            ProfilePicturePanel pp = new ProfilePicturePanel(this);
            DownloadsPanel dp = new DownloadsPanel(bridge);
            NotificationPanel np = new NotificationPanel(this);
            AboutPanel ab = new AboutPanel(this);
            NetworkPanel gs = new NetworkPanel(this);
            grid.addItem(as);
            grid.addItem(new ReferralCommissionPanel());
            grid.addItem(gs);
            grid.addItem(ws);
            grid.addItem(pp);
            grid.addItem(dp);
            grid.addItem(np);
            grid.addItem(ab);
            tabbedPane.addNamedTab("Settings", new ImageIcon(this.getClass().getResource("/icons/eldanex/settings20.png")), grid, true, true, null);
            grid.requestRelayout();
        } finally {
            hideWaitCursor();
        }
    }

    void reportsButtonActionPerformed(ActionEvent evt) {
        try {
            showWaitCursor();
            // A new history panel is built over the bridge on every click.
            MessageHistoryPanel reports = new MessageHistoryPanel(bridge);
            tabbedPane.addNamedTab("Reports", new ImageIcon(this.getClass().getResource("/icons/eldanex/reports20.png")), reports, true, true, null);
        } finally {
            hideWaitCursor();
        }
    }

    void exitButtonActionPerformed(ActionEvent evt) {
        // Quits only when confirmLogout returns true, i.e. on an explicit Yes.
        if (confirmLogout()) {
            quitApplication();
        }
    }

    void helpLabelMouseClicked(MouseEvent evt) {
        try {
            // Opens the help page in the default browser. If that throws, for example because
            // browsing is unsupported, a dialog shows the address instead.
            Desktop.getDesktop().browse(URI.create("http://www.sharetool.example/help"));
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Failed to open browser. Please visit http://www.sharetool.example/help");
        }
    }

    void helpLabelMouseEntered(MouseEvent evt) {
        // The hand cursor is set on this whole panel while the pointer is over the help icon, and
        // helpLabelMouseExited sets it back to the default.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    void helpLabelMouseExited(MouseEvent evt) {
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    // Variables declaration - do not modify
    javax.swing.JLabel connectionStatusLabel;
    private javax.swing.JButton settingsButton;
    private javax.swing.JButton reportsButton;
    private javax.swing.JButton exitButton;
    private javax.swing.JButton transfersButton;
    private javax.swing.JLabel helpLabel;
    private javax.swing.JPanel toolbarPanel;
    private javax.swing.JToolBar toolBar;
    private javax.swing.JProgressBar usageBar;
    private javax.swing.JButton newButton;
    DynamicTabbedPane tabbedPane;
    private javax.swing.JButton contactsButton;
    // End of variables declaration//GEN-END:variables
}

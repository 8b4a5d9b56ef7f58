/*
 * Builds and runs the application's main window. It is a Swing panel that owns the help popup, the
 * toolbars, the tabbed work area, the usage bar and the tray icon, and it opens feature tabs on
 * request. The constructor wires a shared DataCache into SessionManager, registers the event
 * listener and exits if SessionManager.connect fails. After that, showLogin handles login, and
 * closeTab builds the UI and then calls the subclass hook afterLoad. setProperty is the central
 * router: it maps a NavigationTarget name to the tab or dialog for it. Most tab-opening paths wrap
 * their work in refresh and reset, which show and clear a wait cursor on the frame's glass pane,
 * and calls made off the event dispatch thread are queued onto it with invokeLater.
 */
package com.torlevel.eldanex.ui.widgets;

import com.eldanex.desktop.ui.Eldanex;
import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.FolderResolver;
import com.torlevel.eldanex.core.MessageHandler;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.StoreFacade;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.data.DataCache;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.chat.ChatPanel;
import com.torlevel.eldanex.compose.ConversationDetailPanel;
import com.torlevel.eldanex.compose.MessageComposePanel;
import com.torlevel.eldanex.contacts.ui.AddGroupPanel;
import com.torlevel.eldanex.ui.history.ReportsPanel;
import com.torlevel.eldanex.compose2.MessageComposePanel2;
import com.torlevel.eldanex.compose2.MessageDetailPanel;
import com.torlevel.eldanex.compose2.PendingMessagesPanel;
import com.torlevel.eldanex.compose2.SentMessagePanel;
import com.torlevel.eldanex.compose2.SharePanel;
import com.torlevel.eldanex.compose2.SpaceListPanel;
import com.torlevel.eldanex.b.d.rules.ReportSettingsPanel;
import com.torlevel.eldanex.b.d.rules.FolderSyncRulePanel;
import com.torlevel.eldanex.ui.settings.LicensePanel;
import com.torlevel.eldanex.ui.setup.QuickSetup;
import com.torlevel.eldanex.ui.widgets.transfer.TransferPanel;
import com.jallevel.common.util.ItemInfo;
import com.jallevel.common.util.NotificationLevel;

import java.awt.AWTException;
import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MenuItem;
import java.awt.Point;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.event.MenuEvent;

/**
 * Subclasses supply afterLoad, which closeTab runs last, once the widgets exist. The instance
 * fields hold the widgets created by buildUi and the session wiring set up in the constructor.
 */
public abstract class MainPanel extends JPanel implements MainView {

    /**
     * The loggers are kept in static fields so the levels set below stay attached.
     * java.util.logging holds loggers weakly, so a logger dropped after setLevel could be
     * recreated later with its default level.
     */
    private static final java.util.logging.Logger ORG_LOGGER = java.util.logging.Logger.getLogger("org");
    private static final java.util.logging.Logger JALLEVEL_LOGGER = java.util.logging.Logger.getLogger("com.jallevel");

    static {
        // Runs once when the class loads. It turns off the "org" and "com.jallevel" logger
        // hierarchies and keeps tooltips visible for 30000 ms (30 seconds). Errors here are
        // ignored so that class loading goes on.
        try {
            ORG_LOGGER.setLevel(Level.OFF);
            ORG_LOGGER.setLevel(Level.OFF);
            JALLEVEL_LOGGER.setLevel(Level.OFF);
            ToolTipManager.sharedInstance().setDismissDelay(30000);
        } catch (Exception ex) {
        }
        // The look and feel is set here, before any component of this class is created, because
        // components built earlier keep their old UI delegates. Any failure leaves the default
        // look and feel in place.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Throwable t) {
        }
        // These plain assignments come before the field declarations in the text. That is legal,
        // and because the declarations below have no initializers, the values set here are the
        // ones kept.
        waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
        defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
    /**
     * waitCursor is used by showPanel and refresh, and defaultCursor by hidePanel and reset.
     */
    private static Cursor waitCursor;
    private static Cursor defaultCursor;
    /**
     * Assigned only in buildUi, and only when the system tray is supported; otherwise it stays
     * null. showTrayMessage makes the same isSupported check before it uses this field.
     */
    private TrayIcon trayIcon;
    Date startedAt = new Date();
    /**
     * Created at the end of showLogin, after the login dialog has closed or been skipped.
     */
    ChatPanel chatPanel;
    protected JFrame mainFrame;
    /**
     * One cache instance is passed both to SessionManager.initialize and to the StoreFacade given
     * with it, so both work on the same data.
     */
    private DataCache appListener;
    /**
     * Created with a reference back to this panel and registered with Events in the constructor.
     */
    private PairHandler listener = new ClientEventDispatcher(this);
    /**
     * Guard for showInboxMap. It is true while a ConnectionRequestTask is queued, and further
     * calls are dropped until something clears it.
     */
    boolean mapRefreshPending = false;
    /**
     * Tracks the usage bar's indeterminate state. Only applyIndeterminate writes it, and setBusy
     * reads it to skip repeated requests to turn busy on.
     */
    private boolean indeterminate = false;

    /**
     * The order of steps matters. The cache and SessionManager must exist before the listener is
     * registered and before checkSingleInstance calls SessionManager.getInstance().connect(). The
     * frame's statusLabel shows progress text along the way.
     */
    public MainPanel(Eldanex frame) {
        new Dimension(85, 75);
        new Insets(0, 0, 0, 0);
        new HashMap<>();
        this.mainFrame = frame;
        // Font scaling is best effort: if it fails, the default fonts stay and startup continues.
        try {
            new FontScaler(frame);
        } catch (Exception e) {
        }

        appListener = new DataCache();
        // The same DataCache instance feeds both arguments.
        SessionManager.initialize(appListener, new StoreFacade(appListener));
        SessionManager.getInstance().osName = ProtocolKeys.desktop;
        // The listener is registered twice: once through registerListener and once for
        // EventType.WEBDROPDISABLED in particular.
        Events.registerListener(listener);
        Events.addListener(EventType.WEBDROPDISABLED, listener);
        try {
            // If either LicenseManager check is true, automatic updates are turned off by writing
            // the string "false" at every start, which overrides any saved choice.
            if (LicenseManager.isMicrosoft() || LicenseManager.isApple()) {
                Preferences.put(ProtocolKeys.doAutoUpdates, Boolean.FALSE.toString());
            }
        } catch (Exception ex) {
        }

        try {
            // Under the second check only, the download path is set to a Files folder inside
            // SessionManager's base directory and stored as an absolute path.
            if (LicenseManager.isApple()) {
                File aBasePath = new File(SessionManager.getBaseDirectory(), "Files");
                Preferences.put(ProtocolKeys.downloadPath, aBasePath.getAbsolutePath());
            }
        } catch (Exception ex) {
        }

        frame.statusLabel.setText("Checking for updates...");
        frame.statusLabel.setText("Connecting...");
        // If connecting fails, this call ends the process, so the last status text is set only
        // after a successful connection.
        checkSingleInstance();
        frame.statusLabel.setText("Starting UI...");
    }

    /**
     * Must run before closeTab. It logs in silently from saved preferences or through a modal
     * dialog, then creates chatPanel once login handling is finished.
     */
    public final void showLogin() {
        MainPanel mainPanel = this;
        mainPanel.mainFrame.setBackground(new java.awt.Color(255, 255, 255));
        boolean performautologin = false;
        try {
            // Auto-login is on by default: a missing preference yields "true". A value other than
            // "true" (case ignored) parses to false.
            performautologin = Boolean.parseBoolean(Preferences.get(ProtocolKeys.autoLogin, "true"));
        } catch (Exception ex) {
        }
        // The dialog is modal, so setVisible(true) below blocks this thread until the dialog is
        // hidden or disposed.
        final JDialog loginDialog = new JDialog(mainPanel.mainFrame, "Login - version - 4.0.7.9", true);
        loginDialog.addWindowListener(new HideOnCloseAdapter(mainPanel));
        final WelcomePanel welcomePanel = new WelcomePanel(loginDialog, mainPanel);
        boolean hideLoginDialog = false;
        if (performautologin) {
            // Saved credentials are copied into the login fields, and the result of attemptLogin
            // decides whether the dialog is needed. Any exception leaves hideLoginDialog false, so
            // the user gets the dialog instead.
            try {
                welcomePanel.loginPanel.emailField.setText(Preferences.get(ProtocolKeys.email, ""));
                welcomePanel.loginPanel.passwordField.setText(Preferences.get(ProtocolKeys.password, ""));
                hideLoginDialog = welcomePanel.loginPanel.attemptLogin();
            } catch (Exception exception) {
            }
        }
        // The dialog is shown only when no silent login succeeded. It is kept on top, sized
        // through Layouts.scaleToScreen(520.0, 520.0) and centred.
        if (!hideLoginDialog) {
            loginDialog.setAlwaysOnTop(true);
            loginDialog.getContentPane().add(welcomePanel, BorderLayout.CENTER);
            loginDialog.setMinimumSize(Layouts.scaleToScreen(520.0, 520.0));
            loginDialog.setLocation(Layouts.centerOnScreen(loginDialog));
            loginDialog.setVisible(true);
        }
        // Reached on both paths, after the modal dialog has returned or was never shown.
        mainPanel.chatPanel = new ChatPanel(mainPanel);
    }

    /**
     * Subclass hook, called at the end of closeTab's finally block after buildUi. By then the
     * tabs, toolbars and tray icon exist.
     */
    protected abstract void afterLoad();

    @Override
    public final void closeTab() {
        final MainPanel mainPanel = this;
        try {
            // Any exception here shows an error dialog and ends the process. System.exit does not
            // return, so the finally block below builds the UI only when this block succeeded.
            mainPanel.refresh();
            Preferences.put("licenseaccepted", ProtocolKeys.trueString);
            AccountManager.getInstance();
            AccountManager.scheduleProcessing(5);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(mainPanel, "Unexpected error. Please report here: http://www.product.example/contact-us", "Error", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        } finally {
            // The order is fixed: the cursor is restored, then buildUi creates the widgets, then
            // afterLoad runs against them.
            mainPanel.reset();
            mainPanel.buildUi();
            mainPanel.afterLoad();
        }
        // The support thread starts only while the SUPPORT_CONNECTED preference is false or
        // missing. The update-check thread starts on every call.
        try {
            if (!Preferences.getBoolean("SUPPORT_CONNECTED", false)) {
                new SupportConnectThread(mainPanel).start();
            }
        } catch (Exception ex) {
        }
        new UpdateCheckThread(mainPanel).start();
    }

    /**
     * Creates all the widget fields first, then sets them up and puts them together. The result is
     * the help popup menu, an east toolbar with settings, help, exit and usage controls, an empty
     * centre toolbar in the north panel, and the scrolling tab pane in the centre. After that it
     * sizes and places the frame, sets its title, installs the tray icon and trims the popup on
     * certain platforms.
     */
    private void buildUi() {
        final MainPanel mainPanel = this;

        // All components are created before any listener or layout code refers to them.
        mainPanel.popupMenu = new JPopupMenu();
        mainPanel.quickSetupItem = new JMenuItem();
        mainPanel.toursMenu = new JMenu();
        mainPanel.placeholderItem = new JMenuItem();
        mainPanel.separatorAfterSetup = new JPopupMenu.Separator();
        mainPanel.manualItem = new JMenuItem();
        mainPanel.supportItem = new JMenuItem();
        mainPanel.separatorBeforePlans = new JPopupMenu.Separator();
        mainPanel.plansItem = new JMenuItem();
        mainPanel.accountItem = new JMenuItem();
        mainPanel.northPanel = new JPanel();
        mainPanel.toolBar = new JToolBar();

        // The settings button gets a MenuAction named after NavigationTarget.MANAGE, the same
        // constant name that setProperty switches on. Its icon and tooltip are set again further
        // down, and those later values are the ones the button shows.
        String actionName = NavigationTarget.MANAGE.name();
        String toolTip = "Manage.";
        String iconPath = "/icons/settings-24.png";
        JButton button = new JButton(new MenuAction(mainPanel, actionName));
        button.setBackground(new java.awt.Color(255, 255, 255));
        button.setIcon(new ImageIcon(mainPanel.getClass().getResource(iconPath)));
        button.setFocusable(false);
        button.setToolTipText(toolTip);
        mainPanel.settingsButton = button;
        mainPanel.helpButton = new JButton();
        mainPanel.logoutButton = new JButton();
        mainPanel.usagePanel = new JPanel();
        mainPanel.usageBar = new JProgressBar();
        mainPanel.connectionLabel = new JLabel();
        mainPanel.centerToolBar = new JToolBar();
        // ClosableTabbedPane supplies hasTab, getTabContent, selectTab, renameTab and
        // removeSelectedTab. This class uses them to find and reuse tabs by their title text.
        mainPanel.tabs = new ClosableTabbedPane();

        mainPanel.popupMenu.setBackground(new java.awt.Color(255, 255, 255));

        mainPanel.quickSetupItem.setText("Quick Setup");

        mainPanel.quickSetupItem.addActionListener(new ActionDispatchListener(mainPanel));

        mainPanel.popupMenu.add(mainPanel.quickSetupItem);

        mainPanel.toursMenu.setText("Tours");

        // The Tours submenu starts with a single placeholder item. loadRecentMenu removes it and
        // adds the real tours the first time it runs.
        mainPanel.toursMenu.addMenuListener(new MenuSelectionListener(mainPanel));

        mainPanel.toursMenu.addActionListener(new FrameActionOne(mainPanel));

        mainPanel.placeholderItem.setText("jMenuItem1");

        mainPanel.toursMenu.add(mainPanel.placeholderItem);

        // The popup order is Quick Setup, Tours, separator, Product Manual, Online Support,
        // separator, Plans, Account. The platform checks at the end of this method may remove the
        // last three.
        mainPanel.popupMenu.add(mainPanel.toursMenu);

        mainPanel.popupMenu.add(mainPanel.separatorAfterSetup);

        mainPanel.manualItem.setText("Product Manual");

        mainPanel.manualItem.addActionListener(new FrameActionTwo(mainPanel));

        mainPanel.popupMenu.add(mainPanel.manualItem);

        mainPanel.supportItem.setText("Online Support");

        mainPanel.supportItem.addActionListener(new FrameActionThree(mainPanel));

        mainPanel.popupMenu.add(mainPanel.supportItem);

        mainPanel.popupMenu.add(mainPanel.separatorBeforePlans);

        mainPanel.plansItem.setText("Plans");

        mainPanel.plansItem.addActionListener(new FrameActionFour(mainPanel));

        mainPanel.popupMenu.add(mainPanel.plansItem);

        mainPanel.accountItem.setText("Account");

        mainPanel.accountItem.setToolTipText("");

        mainPanel.accountItem.addActionListener(new FrameActionFive(mainPanel));

        mainPanel.popupMenu.add(mainPanel.accountItem);

        mainPanel.setBackground(new java.awt.Color(255, 255, 255));

        // The north panel goes in NORTH and the tab pane in CENTER of this layout.
        mainPanel.setLayout(new BorderLayout());

        mainPanel.northPanel.setBackground(new java.awt.Color(255, 255, 255));

        mainPanel.northPanel.setOpaque(false);

        mainPanel.northPanel.setLayout(new BorderLayout());

        mainPanel.toolBar.setBackground(new java.awt.Color(255, 255, 255));

        // Both toolbars are fixed in place, have no painted border and are padded by 5 pixels on
        // every side.
        mainPanel.toolBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mainPanel.toolBar.setFloatable(false);

        mainPanel.toolBar.setRollover(true);

        mainPanel.toolBar.setBorderPainted(false);

        mainPanel.settingsButton.setBackground(new java.awt.Color(255, 255, 255));

        mainPanel.settingsButton.setIcon(new ImageIcon(mainPanel.getClass().getResource("/icons/settings-32.png")));

        mainPanel.settingsButton.setToolTipText("Manage settings.");

        mainPanel.settingsButton.setFocusable(false);

        mainPanel.settingsButton.setHorizontalTextPosition(SwingConstants.CENTER);

        mainPanel.settingsButton.setVerticalTextPosition(SwingConstants.BOTTOM);

        // Controls are added in display order: settings, help, exit, then the usage panel.
        mainPanel.toolBar.add(mainPanel.settingsButton);

        mainPanel.helpButton.setBackground(new java.awt.Color(255, 255, 255));

        mainPanel.helpButton.setIcon(new ImageIcon(mainPanel.getClass().getResource("/icons/help-32.png")));

        mainPanel.helpButton.setToolTipText("Help");

        mainPanel.helpButton.setFocusable(false);

        mainPanel.helpButton.setHorizontalTextPosition(SwingConstants.CENTER);

        mainPanel.helpButton.setVerticalTextPosition(SwingConstants.BOTTOM);

        // helpButtonActionPerformed is the method that shows the popup built above, just under
        // this toolbar.
        mainPanel.helpButton.addActionListener(new FrameActionSix(mainPanel));

        mainPanel.toolBar.add(mainPanel.helpButton);

        mainPanel.logoutButton.setBackground(new java.awt.Color(255, 255, 255));

        mainPanel.logoutButton.setIcon(new ImageIcon(mainPanel.getClass().getResource("/icons/logout-32.png")));

        mainPanel.logoutButton.setToolTipText("Exit Eldanex completely.");

        mainPanel.logoutButton.setFocusable(false);

        mainPanel.logoutButton.addActionListener(new FrameActionSeven(mainPanel));

        mainPanel.toolBar.add(mainPanel.logoutButton);

        mainPanel.usagePanel.setBackground(new java.awt.Color(255, 255, 255));

        mainPanel.usagePanel.setLayout(new FlowLayout(FlowLayout.LEFT));

        mainPanel.usageBar.setBackground(new java.awt.Color(255, 255, 255));

        // Dark red fill with a starting value of 50. refreshUsage later sets the real maximum and
        // value, and setBusy can switch the bar to indeterminate mode.
        mainPanel.usageBar.setForeground(new java.awt.Color(128, 0, 0));

        mainPanel.usageBar.setToolTipText("Remaining license & current transfer status.");

        mainPanel.usageBar.setValue(50);

        // The width is bounded between 50 and 100 pixels with 75 preferred, and the height is
        // fixed at 24.
        mainPanel.usageBar.setMaximumSize(new Dimension(100, 24));

        mainPanel.usageBar.setMinimumSize(new Dimension(50, 24));

        mainPanel.usageBar.setPreferredSize(new Dimension(75, 24));

        mainPanel.usageBar.setString("Usage");

        mainPanel.usagePanel.add(mainPanel.usageBar);

        // Starts with the offline icon. connectionLabel is protected, so subclasses can change it.
        mainPanel.connectionLabel.setIcon(new ImageIcon(mainPanel.getClass().getResource("/icons/offline-32.png")));

        mainPanel.connectionLabel.setToolTipText("Connection status.");

        mainPanel.usagePanel.add(mainPanel.connectionLabel);

        mainPanel.toolBar.add(mainPanel.usagePanel);

        // EAST keeps these controls at the right edge, while centerToolBar in CENTER takes the
        // remaining width.
        mainPanel.northPanel.add(mainPanel.toolBar, BorderLayout.EAST);

        mainPanel.centerToolBar.setBackground(new java.awt.Color(255, 255, 255));

        mainPanel.centerToolBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

        mainPanel.centerToolBar.setFloatable(false);

        mainPanel.centerToolBar.setRollover(true);

        mainPanel.centerToolBar.setBorderPainted(false);

        mainPanel.northPanel.add(mainPanel.centerToolBar, BorderLayout.CENTER);

        mainPanel.add(mainPanel.northPanel, BorderLayout.NORTH);

        // Scroll layout keeps the tabs in one row with scroll arrows, however many feature tabs
        // are open.
        mainPanel.tabs.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

        mainPanel.tabs.setFocusable(false);

        mainPanel.add(mainPanel.tabs, BorderLayout.CENTER);

        final MainPanel frame = mainPanel;
        // The same logo resource is loaded again below for the tray icon.
        Image image = Toolkit.getDefaultToolkit().getImage(frame.getClass().getResource("/icons/logo/logo48.png"));
        frame.mainFrame.setIconImage(image);
        try {
            // Errors while sizing or placing the frame are ignored, and the frame keeps whatever
            // size and place it already has.
            Dimension frameSize = Layouts.getLargeFrameSize();
            frame.mainFrame.setPreferredSize(frameSize);
            frame.mainFrame.setMinimumSize(new Dimension(640, 480));
            frame.mainFrame.setSize(frameSize);
            int windowxlocation = 0;
            int windowylocation = 0;
            // The saved coordinates are written by quitApplication. If x parses but y does not, x
            // keeps its parsed value and y stays 0.
            try {
                windowxlocation = Integer.parseInt(Preferences.get("framelocationx", "0"));
                windowylocation = Integer.parseInt(Preferences.get("framelocationy", "0"));
            } catch (Exception ex) {
            }
            // The window is re-aligned only when both saved coordinates are 0 or negative. For
            // example, (0, 0) and (-8, -8) both go to Layouts.alignRightOnScreen, while (0, 300)
            // is used as it is.
            if (windowxlocation <= 0 && windowylocation <= 0) {
                frame.mainFrame.setLocation(Layouts.alignRightOnScreen(frame.mainFrame));
            } else {
                frame.mainFrame.setLocation(windowxlocation, windowylocation);
            }

        } catch (Exception ex) {
        }

        // The title shows the contact label and the raw id of the current session user, so login
        // must be complete before buildUi runs.
        frame.mainFrame.setTitle("Eldanex - 4.0.7.9. Welcome " + ContactManager.getInstance().getLabel(SessionManager.getInstance().getUserId()) + "(" + SessionManager.getInstance().getUserId() + ")");
        final MainPanel panel = this;

        // The tray menu offers Bring to Front and Quit. Clicks on the icon go to
        // RestoreWindowMouseAdapter and mouse motion goes to ActivityTrackingMouseListener.
        if (SystemTray.isSupported()) {
            SystemTray tray = SystemTray.getSystemTray();
            Image image2 = Toolkit.getDefaultToolkit().getImage(panel.getClass().getResource("/icons/logo/logo48.png"));
            final QuitItemListener listener = new QuitItemListener(panel);
            PopupMenu menu = new PopupMenu();
            MenuItem bringToFrontItem = new MenuItem("Bring to Front");
            menu.add(bringToFrontItem);
            bringToFrontItem.addActionListener(new RestoreWindowAction(panel));
            final MenuItem exitItem = new MenuItem("Quit");
            exitItem.addActionListener(listener);
            menu.add(exitItem);
            panel.trayIcon = new TrayIcon(image2, "Eldanex", menu);
            panel.trayIcon.setImageAutoSize(true);
            final RestoreWindowMouseAdapter clicker = new RestoreWindowMouseAdapter(panel);
            panel.trayIcon.addMouseListener(clicker);
            final ActivityTrackingMouseListener notificationListener = new ActivityTrackingMouseListener(panel);
            panel.trayIcon.addMouseMotionListener(notificationListener);
            // If the tray rejects the icon, trayIcon is still assigned but does not appear.
            try {
                tray.add(panel.trayIcon);
            } catch (AWTException ex) {
            }
        } else {
            System.err.println("Systemtray not supported.");
        }
        // Trims the help popup per platform. The first check removes Plans, Account and the
        // separator before them; the second removes only Plans.
        try {
            if (LicenseManager.isApple()) {
                popupMenu.remove(plansItem);
                popupMenu.remove(accountItem);
                popupMenu.remove(separatorBeforePlans);
            }

            if (LicenseManager.isMicrosoft()) {
                popupMenu.remove(plansItem);
            }
        } catch (Exception ex) {
        }

    }

    /**
     * Any exception from SessionManager.connect is reported as another instance already running,
     * with the port from getOrChooseFreePort. The process then exits with status 0.
     */
    final void checkSingleInstance() {

        try {
            SessionManager.getInstance().connect();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(mainFrame, "Eldanex is already running(on port " + SessionManager.getInstance().getOrChooseFreePort() + "). You can "
                    + "activate it from your task bar or system tray area.\nIf you are "
                    + "unable to activate Eldanex then the best option is to restart "
                    + "your computer or clear current settings.", "Eldanex already running!", JOptionPane.ERROR_MESSAGE);
            System.exit(0);
        }
    }
    /**
     * These widget fields are assigned in buildUi and are null before it runs. Methods such as
     * refreshUsage, loadRecentMenu, setBusy and helpButtonActionPerformed depend on buildUi having
     * run.
     */
    private JMenuItem accountItem;
    protected JLabel connectionLabel;
    private JButton helpButton;
    private JButton logoutButton;
    private JMenuItem placeholderItem;
    private JPanel usagePanel;
    JPopupMenu popupMenu;
    private javax.swing.JPopupMenu.Separator separatorBeforePlans;
    private javax.swing.JPopupMenu.Separator separatorAfterSetup;
    JToolBar toolBar;
    private JToolBar centerToolBar;
    private JProgressBar usageBar;
    private JButton settingsButton;
    private JMenuItem manualItem;
    private JMenuItem plansItem;
    private JMenuItem quickSetupItem;
    private JMenuItem supportItem;
    /**
     * Protected so subclasses can reach the tabs directly. Most methods here look tabs up by their
     * title string.
     */
    protected ClosableTabbedPane tabs;
    protected JPanel northPanel;
    private JMenu toursMenu;

    /**
     * Acts only when the autoShowTransfers preference is true (default false). Off the event
     * dispatch thread, the work goes to an InitTask queued with invokeLater.
     */
    protected final void showInbox() {
        if (Preferences.getBoolean(ProtocolKeys.autoShowTransfers, false)) {
            if (SwingUtilities.isEventDispatchThread()) {
                showTransfers();
            } else {
                SwingUtilities.invokeLater(new InitTask(this));
            }
        }
    }

    /**
     * Adds at most one Transfers tab: if a tab with that title already exists, nothing new is
     * added. It touches Swing components, so it belongs on the event dispatch thread.
     */
    protected final void showTransfers() {
        final MainPanel mainPanel = this;
        mainPanel.refresh();
        try {
            if (!mainPanel.tabs.hasTab("Transfers")) {
                TransferPanel panel = new TransferPanel(mainPanel);
                mainPanel.tabs.addTab("Transfers", new ImageIcon(mainPanel.getClass().getResource("/icons/sendreceive-24.png")), panel, true, true, panel);
            }
        } finally {
            mainPanel.reset();
        }
    }

    /**
     * Opens the item's local folder with the desktop.
     *
     * @param contact
     */
    @Override
    public final void selectContact(final FileSelection contact) {
        // Maps the selection's owner id, subject and space id to a local folder through
        // FolderResolver and asks the desktop to open it. Any failure, including a platform where
        // Desktop is unsupported, shows the subject and the exception message.
        final MainPanel mainPanel = this;
        mainPanel.refresh();
        try {
            File localfile = FolderResolver.resolveFolder(contact.getOwnerId(), contact.getSubject(), contact.getSpaceId());
            Desktop.getDesktop().open(localfile);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(mainPanel, "Failed to open '" + contact.getSubject() + "' because:\n" + ex.getMessage());
        } finally {
            mainPanel.reset();
        }
    }

    @Override
    public final void showMessage(final String contactName) {
        // Builds a FileSelection from the summary map for contactName, attaches the records listed
        // under that summary's spaceId, and opens it with openContact. If getSummary returns null,
        // msg.get throws and the exception reaches the caller.
        Map msg = SessionManager.getInstance().getSummary(contactName);
        List subItems = SessionManager.getInstance().listRecords((String) msg.get(ProtocolKeys.spaceId));
        FileSelection fileItem = new FileSelection(msg);
        fileItem.setItems(subItems);
        openContact(fileItem);
    }

    @Override
    public final void openContact(final FileSelection contact) {
        // Picks the panel by getType(): 0 opens a MessageDetailPanel, 8 opens a
        // ConversationDetailPanel, and any other value opens a SentMessagePanel whose icon depends
        // on 5, 4 or the rest. Each call adds a new tab; no check is made for an open tab with the
        // same subject.
        if (contact.getType() == 0) {
            MessageDetailPanel panel = new MessageDetailPanel(contact, this);
            tabs.addTab(contact.getSubject(), new ImageIcon(getClass().getResource("/icons/inbin-32.png")), panel, true, true, null);
        } else if (contact.getType() == 8) {
            ImageIcon icon = new ImageIcon(getClass().getResource("/icons/conv-24.png"));
            ConversationDetailPanel detailPanel = new ConversationDetailPanel(contact, null, this);
            tabs.addTab(contact.getSubject(), icon, detailPanel, true, true, detailPanel);
        } else {
            ImageIcon icon;
            if (contact.getType() == 5) {
                icon = new ImageIcon(getClass().getResource("/icons/stream-24.png"));
            } else if (contact.getType() == 4) {
                icon = new ImageIcon(getClass().getResource("/icons/sync-24.png"));
            } else {
                icon = new ImageIcon(getClass().getResource("/icons/message-24.png"));
            }
            SentMessagePanel panel = new SentMessagePanel(contact, this);

            tabs.addTab(contact.getSubject(), icon, panel, true, true, null);
        }
    }

    @Override
    public final void showDetails(final Map map, final String spaceName) {
        // Only queues a ChatOpenTask with the space name and map. The tab work happens later on
        // the event dispatch thread, so this returns before anything is shown.
        SwingUtilities.invokeLater(new ChatOpenTask(this, spaceName, map));
    }

    /**
     * Combines bursts of calls. The first call sets mapRefreshPending and queues one
     * ConnectionRequestTask with its map; later calls made while the flag is still true are
     * dropped, along with their maps.
     */
    final void showInboxMap(final Map map) {
        if (!mapRefreshPending) {
            mapRefreshPending = true;
            SwingUtilities.invokeLater(new ConnectionRequestTask(this, map));
        }
    }

    @Override
    public final void addTab(String title, Icon icon, JComponent component, boolean closable, boolean select) {
        tabs.addTab(title, icon, component, true, true, null);
    }

    @Override
    public final void updateView() {
        // Removes whichever tab is selected at the moment of the call.
        tabs.removeSelectedTab();
    }

    @Override
    public final void setStatus(String tabName, String statusMessage) {
        // Renames the tab titled tabName to statusMessage. Later lookups by title, such as hasTab
        // or selectTab, must use the new text.
        tabs.renameTab(tabName, statusMessage);
    }

    /**
     * Shows the wait cursor over the window that holds the given panel.
     *
     * @param panel
     */
    @Override
    public final void showPanel(JComponent panel) {
        // Works on the panel's own top-level window, which may be a dialog rather than the main
        // frame. For a panel not yet in a window, getTopLevelAncestor returns null, and the
        // resulting failure is ignored.
        try {
            RootPaneContainer rootPanel = (RootPaneContainer) panel.getTopLevelAncestor();
            rootPanel.getGlassPane().setCursor(waitCursor);
            rootPanel.getGlassPane().setVisible(true);
        } catch (Exception e) {
        }
    }

    // Shows the wait cursor over the main frame.
    @Override
    public final void refresh() {
        // Making the glass pane visible is what shows the wait cursor across the whole frame.
        // Callers in this class pair this with reset, mostly in a finally block.
        try {
            mainFrame.getGlassPane().setCursor(waitCursor);
            mainFrame.getGlassPane().setVisible(true);

        } catch (Exception e) {
        }
    }

    @Override
    public final void hidePanel(JComponent panel) {
        try {
            // Counterpart of showPanel. It clears the wait cursor on the same top-level window.
            RootPaneContainer rootPanel = (RootPaneContainer) panel.getTopLevelAncestor();
            rootPanel.getGlassPane().setCursor(defaultCursor);
            rootPanel.getGlassPane().setVisible(false);
        } catch (Exception e) {
        }
    }

    // Restores the default cursor over the main frame.
    @Override
    public final void reset() {
        try {
            // Hiding the glass pane again lets the components underneath show their own cursors.
            mainFrame.getGlassPane().setCursor(defaultCursor);
            mainFrame.getGlassPane().setVisible(false);
        } catch (Exception e) {
        }
    }

    final void refreshUsage() {
        // The maximum and the value both go through the same Layouts.bytesToGigabytes conversion,
        // so the bar shows used over allowed. For example, if they convert to 10 and 4, the bar is
        // 40% full. The tooltip reads the byte totals again and formats them with
        // StreamUtils.formatSize.
        int totalAllowedMb = Layouts.bytesToGigabytes(AccountManager.getTotalAllowedBytesNow());
        usageBar.setMaximum(totalAllowedMb);
        int totalUsedMb = Layouts.bytesToGigabytes(AccountManager.getTotalUsedBytesNow());
        usageBar.setValue(totalUsedMb);
        usageBar.setToolTipText(new StringBuilder().append("Used ").append(StreamUtils.formatSize(AccountManager.getTotalUsedBytesNow())).append(" of ").append(StreamUtils.formatSize(AccountManager.getTotalAllowedBytesNow())).toString());
    }

    @Override
    public final void focusSearch() {
        // Creates a ConnectWorker for this panel and hands it off through execute().
        ConnectWorker connectWorker = new ConnectWorker(this);
        connectWorker.execute();
    }

    @Override
    public final void quitApplication(final boolean confirm) {
        // With confirm true, any answer other than Yes cancels, including closing the dialog. With
        // confirm false, the application closes without asking.
        boolean cancelled = false;
        if (confirm) {
            int flag = JOptionPane.showConfirmDialog(this, "If you close Eldanex, you will not be able to send or receive files.\n Do you want to close Eldanex?", "Logout?", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
            if (flag != JOptionPane.YES_OPTION) {
                cancelled = true;
            } else {
                cancelled = false;
            }
        }
        if (!cancelled) {
            try {
                // Location and size are saved before the window is hidden. buildUi reads back only
                // framelocationx and framelocationy.
                refresh();
                Point loc = mainFrame.getLocation();
                Preferences.put("framelocationx", Integer.toString(loc.x));
                Preferences.put("framelocationy", Integer.toString(loc.y));
                Preferences.put("framesizewidth", Integer.toString(mainFrame.getWidth()));
                Preferences.put("framesizeheight", Integer.toString(mainFrame.getHeight()));
            } catch (Exception ex) {
            }
            try {
                mainFrame.setVisible(false);
            } catch (Exception ex) {
            }
            // Shutdown order: restore the cursor, shut down the session, shut down MessageHandler,
            // then exit with status 0.
            reset();
            SessionManager.getInstance().shutdown();
            MessageHandler.shutdown();
            System.exit(0);
        }
    }

    public final void showNotification(final String userID, final String messageText, final int messageType) {
        // Errors and warnings pass whatever the preference says; other levels pass only while
        // displayNotFn is true, which is its default. For example, with the preference set to
        // "false", an INFO message is dropped but an ERROR message still goes on to the tray.
        if (Boolean.parseBoolean(Preferences.get(ProtocolKeys.displayNotFn, "true")) || messageType == NotificationLevel.ERROR || messageType == NotificationLevel.WARNING) {
            final ItemInfo info = new ItemInfo(userID, messageText, messageType);
            if (SwingUtilities.isEventDispatchThread()) {
                showTrayMessage(info);
            } else {
                SwingUtilities.invokeLater(new ApplyUpdateRunnable(this, info));
            }
        }
    }

    /**
     * Maps the NotificationLevel value in info.count to a tray message type, and any other value
     * keeps INFO. It passes info.name as the caption and info.path as the text, and does nothing
     * when the system tray is unsupported.
     */
    void showTrayMessage(ItemInfo info) {
        if (SystemTray.isSupported()) {
            TrayIcon.MessageType type = TrayIcon.MessageType.INFO;
            switch (info.count) {
                case NotificationLevel.ERROR:
                    type = TrayIcon.MessageType.ERROR;
                    break;
                case NotificationLevel.INFO:
                    type = TrayIcon.MessageType.INFO;
                    break;
                case NotificationLevel.WARNING:
                    type = TrayIcon.MessageType.WARNING;
                    break;
                default:
                    break;
            }
            trayIcon.displayMessage(info.name, info.path, type);
        }
    }

    @Override
    public final JFrame getFrame() {
        return mainFrame;
    }

    @Override
    public final void setBusy(boolean flag) {
        // A request to turn busy on is ignored while the bar is already indeterminate. Turning
        // busy off always goes through, either directly on the event dispatch thread or through a
        // queued ApplyBooleanRunnable.
        if (flag && indeterminate) {
            return;
        }
        if (SwingUtilities.isEventDispatchThread()) {
            applyIndeterminate(flag);
        } else {
            SwingUtilities.invokeLater(new ApplyBooleanRunnable(this, flag));
        }
    }

    final void applyIndeterminate(boolean flag) {
        // Keeps the flag and the bar in step. It touches the progress bar, so it runs on the event
        // dispatch thread.
        indeterminate = flag;
        usageBar.setIndeterminate(flag);
    }

    /**
     * Opens (or reuses) the "New Message" tab with the given recipients and files.
     *
     * @param accounts
     * @param files
     */
    @Override
    public final void showResults(final Map accounts, final List files) {
        // Reuses the single tab titled New Message if there is one, otherwise creates it. The
        // recipients map is added, files are added only when the list is non-null and non-empty,
        // and the tab is selected. Any exception is swallowed, including a tab of that title
        // holding another component type, and the cursor is reset.
        refresh();
        try {
            MessageComposePanel2 messagePanel;
            JComponent messageComponent = tabs.getTabContent("New Message");
            if (messageComponent == null) {
                messagePanel = new MessageComposePanel2(this);
                addTab("New Message", new ImageIcon(getClass().getResource("/icons/eldanex/new20.png")), messagePanel, true, true);
            } else {
                messagePanel = MessageComposePanel2.class.cast(messageComponent);
            }
            messagePanel.recipients.addRecipient(accounts);
            if (files != null && !files.isEmpty()) {
                messagePanel.addFiles(files);
            }
            tabs.selectTab("New Message");
        } catch (Exception ex) {
        } finally {
            reset();
        }
    }

    /**
     * Same reuse pattern as showResults, keyed on the New Conversation title and
     * MessageComposePanel.
     */
    private void openNewConversation(final Map accounts, final List files) {
        refresh();
        try {
            MessageComposePanel messagePanel;
            JComponent aTab = tabs.getTabContent("New Conversation");
            if (aTab == null) {
                messagePanel = new MessageComposePanel(this);
                addTab("New Conversation", new ImageIcon(getClass().getResource("/icons/eldanex/conv20.png")), messagePanel, true, true);
            } else {
                messagePanel = MessageComposePanel.class.cast(aTab);
            }
            messagePanel.recipients.addRecipient(accounts);
            if (files != null && !files.isEmpty()) {
                messagePanel.addFiles(files);
            }
            tabs.selectTab("New Conversation");
        } catch (Exception ex) {
        } finally {
            reset();
        }
    }

    @Override
    public final void setProperty(String destination, Object data) {
        try {
            // destination must be the exact name of a NavigationTarget constant. An unknown or
            // null name throws inside the try, so the call does nothing. Exceptions from any case
            // are caught here, after the inner finally blocks have restored the cursor.
            final NavigationTarget dest = NavigationTarget.valueOf(destination);
            switch (dest) {
                // Adds a new Manage tab on every call and leaves the wait cursor alone.
                case MANAGE:
                    tabs.addTab("Manage", new ImageIcon(getClass().getResource("/icons/settings-24.png")),
                            new com.torlevel.eldanex.ui.settings.SettingsPanel(this), true, true, null);
                    break;
                // The cases that open a panel share one shape: show the wait cursor, build the
                // panel, add its tab, and restore the cursor in finally so a failing constructor
                // cannot leave the frame stuck in wait mode.
                case BACKUP_SYNC_RULE_NEW: {
                    final MainPanel mainPanel = this;
                    try {
                        mainPanel.refresh();
                        FolderSyncRulePanel panel = new FolderSyncRulePanel(mainPanel);
                        mainPanel.addTab("Backup/Sync Rule", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/automation20.png")), panel, true, true);
                    } catch (Exception ex) {
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case BACKUP_SYNC_MANAGE: {
                    final MainPanel mainPanel = this;
                    try {
                        mainPanel.refresh();
                        com.torlevel.eldanex.b.d.rules.RuleListPanel panel = new com.torlevel.eldanex.b.d.rules.RuleListPanel(mainPanel);
                        mainPanel.tabs.addTab("Backup/Sync", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/automation20.png")), panel, true, true, null);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case PRIVATE_CLOUD_MANAGE: {
                    final MainPanel mainPanel = this;
                    try {
                        mainPanel.refresh();
                        com.torlevel.eldanex.ui.privatecloud.PrivateCloudPanel panel = new com.torlevel.eldanex.ui.privatecloud.PrivateCloudPanel(mainPanel);
                        mainPanel.tabs.addTab("Private Cloud", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/privatecloud20.png")), panel, true, true, null);
                    } catch (Exception ex) {
                        JOptionPane.showMessageDialog(mainPanel, "Could not open Private Cloud settings.");
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case WEB_DROP_NEW: {
                    final MainPanel mainPanel = this;
                    // The web drop, web pickup, stream and link actions are refused with a message
                    // while PrivateCloud reports a sync in progress.
                    if (PrivateCloud.isSyncInProgress()) {
                        JOptionPane.showMessageDialog(mainPanel, "This action is not supported in Private Cloud mode.");
                    } else {
                        try {
                            mainPanel.refresh();
                            com.torlevel.eldanex.webdrop.ui.NewWidgetPanel panel = new com.torlevel.eldanex.webdrop.ui.NewWidgetPanel(mainPanel);
                            mainPanel.tabs.addTab("New Web Drop", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/webdrop20.png")), panel, true, true, null);
                        } catch (Exception ex) {
                        } finally {
                            mainPanel.reset();
                        }
                    }
                    break;
                }
                case WEB_DROP_MANAGE: {
                    final MainPanel mainPanel = this;
                    if (PrivateCloud.isSyncInProgress()) {
                        JOptionPane.showMessageDialog(mainPanel, "This action is not supported in Private Cloud mode.");
                    } else {
                        // Here refresh runs before the try. That is harmless, because refresh
                        // catches its own exceptions and so cannot skip the reset below.
                        mainPanel.refresh();
                        try {
                            com.torlevel.eldanex.webdrop.ui.WidgetListPanel panel = new com.torlevel.eldanex.webdrop.ui.WidgetListPanel(mainPanel);
                            mainPanel.tabs.addTab("Web Drop Widgets", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/webdrop20.png")), panel, true, true, null);
                        } finally {
                            mainPanel.reset();
                        }
                    }
                    break;
                }
                case GROUP_NEW: {
                    final MainPanel mainPanel = this;
                    try {
                        mainPanel.refresh();
                        mainPanel.addTab("New Group", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/group20.png")), new AddGroupPanel(mainPanel), true, true);
                    } catch (Exception ex) {
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case GROUP_MANAGE: {
                    final MainPanel mainPanel = this;
                    try {
                        mainPanel.refresh();
                        com.torlevel.eldanex.contacts.ui.GroupsPanel panel = new com.torlevel.eldanex.contacts.ui.GroupsPanel(mainPanel);
                        mainPanel.tabs.addTab("Groups", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/group20.png")), panel, true, true, null);
                    } catch (Exception ex) {
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case CONTACT_MANAGE: {
                    final MainPanel mainPanel = this;
                    mainPanel.refresh();
                    try {
                        com.torlevel.eldanex.contacts.ui.ContactsPanel panel = new com.torlevel.eldanex.contacts.ui.ContactsPanel(mainPanel);
                        mainPanel.tabs.addTab("Contacts", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/contacts20.png")), panel, true, true, null);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case INBIN: {
                    final MainPanel mainPanel = this;
                    mainPanel.refresh();
                    try {
                        SpaceListPanel panel = new SpaceListPanel(mainPanel);
                        mainPanel.tabs.addTab("<html><b>IN</b> Bin</html>", new ImageIcon(mainPanel.getClass().getResource("/icons/inbin-24.png")), panel, true, true, panel);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case OUTBIN: {
                    final MainPanel mainPanel = this;
                    mainPanel.refresh();
                    try {
                        PendingMessagesPanel panel = new PendingMessagesPanel(mainPanel);
                        mainPanel.tabs.addTab("<html><b>OUT</b> Bin</html>", new ImageIcon(mainPanel.getClass().getResource("/icons/outbin-24.png")), panel, true, true, panel);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case WEB_PICKUP: {
                    final MainPanel mainPanel = this;
                    if (PrivateCloud.isSyncInProgress()) {
                        JOptionPane.showMessageDialog(mainPanel, "This action is not supported in Private Cloud mode.");
                    } else {
                        mainPanel.refresh();
                        try {
                            com.torlevel.eldanex.ui.settings.WebPickupPanel panel = new com.torlevel.eldanex.ui.settings.WebPickupPanel(mainPanel);
                            mainPanel.tabs.addTab("Web Pickup", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/webpickup20.png")), panel, true, true, null);
                        } finally {
                            mainPanel.reset();
                        }
                    }
                    break;
                }
                case NOTIFICATIONS_MANAGE: {
                    final MainPanel mainPanel = this;
                    mainPanel.refresh();
                    try {
                        com.torlevel.eldanex.ui.settings.NotificationSettingsPanel panel = new com.torlevel.eldanex.ui.settings.NotificationSettingsPanel(mainPanel);
                        mainPanel.tabs.addTab("Notifications", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/notification20.png")), panel, true, true, null);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case DOWNLOADS_MANAGE: {
                    final MainPanel mainPanel = this;
                    mainPanel.refresh();
                    try {
                        com.torlevel.eldanex.ui.settings.DownloadPanel panel = new com.torlevel.eldanex.ui.settings.DownloadPanel(mainPanel);
                        mainPanel.tabs.addTab("Downloads", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/download20.png")), panel, true, true, null);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case NETWORK_MANAGE: {
                    final MainPanel mainPanel = this;
                    mainPanel.refresh();
                    try {
                        com.torlevel.eldanex.ui.settings.NetworkSettingsPanel panel = new com.torlevel.eldanex.ui.settings.NetworkSettingsPanel(mainPanel);
                        mainPanel.tabs.addTab("Network", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/network20.png")), panel, true, true, null);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case ACCOUNT_MANAGE: {
                    final MainPanel mainPanel = this;
                    mainPanel.refresh();
                    try {
                        com.torlevel.eldanex.ui.settings.SettingsTabPanel panel = new com.torlevel.eldanex.ui.settings.SettingsTabPanel(mainPanel);
                        mainPanel.tabs.addTab("Account", new ImageIcon(mainPanel.getClass().getResource("/icons/account-32.png")), panel, true, true, null);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case LICENSE: {
                    final MainPanel mainPanel = this;
                    mainPanel.refresh();
                    try {
                        LicensePanel panel = new LicensePanel(mainPanel);
                        mainPanel.tabs.addTab("License", new ImageIcon(mainPanel.getClass().getResource("/icons/license-32.png")), panel, true, true, null);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                // Goes through showInbox, so the Transfers tab opens only when the
                // autoShowTransfers preference is true.
                case TRANSFERS:
                    showInbox();
                    break;
                // data must be a Map carrying a spaceId. The records listed under it become
                // recipients in the shared New Message tab; an empty list shows a warning instead,
                // and non-map data is ignored.
                case GROUP_MESSAGE_NEW:
                    try {
                        if (data instanceof Map) {
                            Map map = (Map) data;
                            final List recipients = SessionManager.getInstance().listRecords((String) map.get(ProtocolKeys.spaceId));
                            if (recipients.isEmpty()) {
                                JOptionPane.showMessageDialog(this, "<html>No members in this group.<br>Click on <b>Manage > Groups</b> to add members.</html>", "No members", JOptionPane.WARNING_MESSAGE);
                            } else {
                                final List files = new ArrayList();
                                final MainPanel mainPanel = this;
                                mainPanel.refresh();
                                try {
                                    MessageComposePanel2 messagePanel;
                                    JComponent component = mainPanel.tabs.getTabContent("New Message");
                                    if (component == null) {
                                        messagePanel = new MessageComposePanel2(mainPanel);
                                        mainPanel.addTab("New Message", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/new20.png")), messagePanel, true, true);
                                    } else {
                                        messagePanel = MessageComposePanel2.class.cast(component);
                                    }
                                    messagePanel.recipients.addRecipients(recipients);
                                    if (!files.isEmpty()) {
                                        messagePanel.addFiles(files);
                                    }
                                    mainPanel.tabs.selectTab("New Message");
                                } catch (Exception ex) {
                                } finally {
                                    mainPanel.reset();
                                }
                            }
                        }
                    } catch (Exception ex) {
                    }
                    break;
                // data must be a Map. It goes to showDetails with an empty space name, and a value
                // of another type fails the cast and is swallowed.
                case MESSAGE_SHOW:
                    try {
                        showDetails((Map) data, "");
                    } catch (Exception ex) {
                    }
                    break;
                case STREAM_MANAGE: {
                    final MainPanel mainPanel = this;
                    if (PrivateCloud.isSyncInProgress()) {
                        JOptionPane.showMessageDialog(mainPanel, "This action is not supported in Private Cloud mode.");
                    } else {
                        try {
                            mainPanel.refresh();
                            com.torlevel.eldanex.stream.ui.StreamListPanel panel = new com.torlevel.eldanex.stream.ui.StreamListPanel(mainPanel);
                            mainPanel.tabs.addTab("Stream", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/automation20.png")), panel, true, true, null);
                        } finally {
                            mainPanel.reset();
                        }
                    }
                    break;
                }
                case STREAM_NEW: {
                    final MainPanel mainPanel = this;
                    if (PrivateCloud.isSyncInProgress()) {
                        JOptionPane.showMessageDialog(mainPanel, "This action is not supported in Private Cloud mode.");
                    } else {
                        try {
                            mainPanel.refresh();
                            com.torlevel.eldanex.stream.ui.ShareForm panel = new com.torlevel.eldanex.stream.ui.ShareForm(mainPanel);
                            // A non-empty List in data is attached to the new share form before
                            // its tab is added.
                            if (data != null && (data instanceof List)) {
                                final List files = (List) data;
                                if (files != null && !files.isEmpty()) {
                                    panel.addFiles(files);
                                }
                            }
                            mainPanel.addTab("New Stream", new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/stream20.png")), panel, true, true);
                        } catch (Exception ex) {
                        } finally {
                            mainPanel.reset();
                        }
                    }
                    break;
                }
                // With a List in data, the link is shared at once and the tab takes its title from
                // getSubject(); if share throws, its message is shown and no tab is added. Without
                // a List, an empty Link tab opens for the user to fill in.
                case LINK_NEW: {
                    final MainPanel panel = this;
                    if (PrivateCloud.isSyncInProgress()) {
                        JOptionPane.showMessageDialog(panel, "This action is not supported in Private Cloud mode.");
                    } else {
                        try {
                            panel.refresh();
                            SharePanel messagePanel = new SharePanel(panel);
                            if (data != null && (data instanceof List)) {
                                final List files = (List) data;
                                if (files != null && !files.isEmpty()) {
                                    messagePanel.addFiles(files);
                                }
                                try {
                                    messagePanel.share();
                                    panel.addTab(messagePanel.getSubject(), new ImageIcon(panel.getClass().getResource("/icons/eldanex/webembed20.png")), messagePanel, true, true);
                                } catch (Exception ex) {
                                    JOptionPane.showMessageDialog(panel, ex.getMessage(), "Unable to send", JOptionPane.ERROR_MESSAGE);
                                }

                            } else {
                                panel.addTab("Link", new ImageIcon(panel.getClass().getResource("/icons/eldanex/webembed20.png")), messagePanel, true, true);
                            }
                        } catch (Exception ex) {
                        } finally {
                            panel.reset();
                        }
                    }
                    break;
                }
                // Normalises data for showResults. A List becomes the files with no recipients, a
                // Map becomes the recipients with no files, and anything else, null included,
                // opens the compose tab with neither.
                case MESSAGE_NEW: {
                    final MainPanel mainPanel = this;
                    if (data != null) {
                        if (data instanceof List) {
                            mainPanel.showResults(new HashMap(), (List) data);
                        } else if (data instanceof Map) {
                            mainPanel.showResults((Map) data, new ArrayList());
                        } else {
                            mainPanel.showResults(new HashMap(), new ArrayList());
                        }
                    } else {
                        mainPanel.showResults(new HashMap(), new ArrayList());
                    }
                    break;
                }
                // data must be a Map of recipients. showResults skips the null file list, and a
                // value that is not a Map fails the cast and is ignored.
                case CONTACT_CLICKED:
                    try {
                        showResults((Map) data, (List) null);
                    } catch (Exception ex) {
                    }
                    break;
                // Same normalisation as MESSAGE_NEW, sent to openNewConversation.
                case CONV_NEW: {
                    final MainPanel mainPanel = this;
                    if (data != null) {
                        if (data instanceof List) {
                            mainPanel.openNewConversation(new HashMap(), (List) data);
                        } else if (data instanceof Map) {
                            mainPanel.openNewConversation((Map) data, new ArrayList());
                        } else {
                            mainPanel.openNewConversation(new HashMap(), new ArrayList());
                        }
                    } else {
                        mainPanel.openNewConversation(new HashMap(), new ArrayList());
                    }
                    break;
                }
                case REPORT_MANAGE: {
                    final MainPanel mainPanel = this;
                    try {
                        mainPanel.refresh();
                        ReportSettingsPanel panel;
                        panel = new ReportSettingsPanel(mainPanel);

                        mainPanel.tabs.addTab("Report Automation",
                                new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/reports20.png")), panel,
                                true,
                                true,
                                null);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                case REPORT: {
                    final MainPanel mainPanel = this;
                    try {
                        mainPanel.refresh();
                        ReportsPanel panel = new ReportsPanel("", mainPanel);

                        mainPanel.tabs.addTab("Reports",
                                new ImageIcon(mainPanel.getClass().getResource("/icons/eldanex/reports20.png")), panel,
                                true,
                                true,
                                null);
                    } finally {
                        mainPanel.reset();
                    }
                    break;
                }
                // showInputDialog returns null when cancelled. Null and empty input are ignored;
                // any other code goes to fetchSpaceInfo, and a false result shows Invalid code.
                case RECEIVE_CODE: {
                    final MainPanel mainPanel = this;
                    String spaceCode = JOptionPane.showInputDialog(this, "", "Enter Receive Code", JOptionPane.PLAIN_MESSAGE);
                    if (spaceCode != null && !spaceCode.isEmpty()) {
                        boolean done = SessionManager.getInstance().fetchSpaceInfo(spaceCode);
                        if (!done) {
                            JOptionPane.showMessageDialog(mainPanel, "Invalid code", "Invalid code", JOptionPane.ERROR_MESSAGE);
                        }
                    }
                    break;
                }
                // Constants without a case of their own are ignored.
                default:
                    break;

            }
        } catch (Exception e) {
        }

    }

    /**
     * Set before the tour list is fetched, so the Tours menu is filled at most once per panel.
     */
    private boolean menuLoaded = false;

    /**
     * Removes the placeholder item, then adds one ServiceMenuItem for each map from
     * TourLauncher.fetchTours, labelled with that map's "title" entry. Both the menu-selected
     * handler and the action handler call this, and the flag turns the second call into a no-op.
     */
    final void loadRecentMenu() {
        if (!menuLoaded) {
            menuLoaded = true;
            toursMenu.removeAll();
            for (final Map map : com.torlevel.eldanex.ui.widgets.launcher.TourLauncher.fetchTours()) {
                ServiceMenuItem item = new ServiceMenuItem(this, map);
                item.setText((String) map.get("title"));
                toursMenu.add(item);
            }
        }
    }

    // Refreshes the usage bar on the event dispatch thread.
    void updateUsage() {
        if (SwingUtilities.isEventDispatchThread()) {
            refreshUsage();
        } else {
            SwingUtilities.invokeLater(new UpdateTask(this));
        }
    }

    /**
     * Always defers: even on the event dispatch thread, the TabScanner runs only after the events
     * already queued.
     */
    void scheduleUiUpdate() {
        SwingUtilities.invokeLater(new TabScanner(this));
    }

    void quickSetupItemActionPerformed(ActionEvent evt) {
        // Only constructs QuickSetup with this panel and a null second argument; no reference to
        // it is kept here.
        new QuickSetup(this, null);
    }

    void toursMenuMenuSelected(MenuEvent evt) {
        loadRecentMenu();
    }

    void toursMenuActionPerformed(ActionEvent evt) {
        loadRecentMenu();
    }

    /**
     * Each of the four link handlers asks the desktop browser to open a fixed page. If that fails,
     * the same address appears in a message so the user can open it by hand.
     */
    void manualItemActionPerformed(ActionEvent evt) {
        try {
            Desktop.getDesktop().browse(URI.create("http://www.product.example/help"));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Failed to open browser. Please visit http://www.product.example/help");
        }
    }

    void supportItemActionPerformed(ActionEvent evt) {
        try {
            Desktop.getDesktop().browse(URI.create("http://www.product.example/contact-us"));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Failed to open browser. Please visit http://www.product.example/contact-us");
        }
    }

    void plansItemActionPerformed(ActionEvent evt) {
        try {
            Desktop.getDesktop().browse(URI.create("http://www.product.example/plans"));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, "Failed to open browser. Please visit http://www.product.example/plans");
        }
    }

    void accountItemActionPerformed(ActionEvent evt) {
        try {
            Desktop.getDesktop().browse(URI.create("http://www.product.example/apps/account"));
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this,
                    "Failed to open browser. Please visit http://www.product.example/apps/account");
        }
    }

    /**
     * Shows the popup at the toolbar's left edge, 25 pixels down. Any failure is ignored, for
     * example when the toolbar is not on screen.
     */
    void helpButtonActionPerformed(ActionEvent evt) {
        try {
            popupMenu.show(toolBar, 0, 25);
        } catch (Exception ex) {
        }
    }

    /**
     * Asks for confirmation through quitApplication(true) before shutting down.
     */
    void logoutButtonActionPerformed(ActionEvent evt) {
        quitApplication(true);
    }
}

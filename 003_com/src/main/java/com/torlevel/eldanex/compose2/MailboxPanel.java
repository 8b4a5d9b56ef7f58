/*
 * Shows a folder view on the left of a split pane and closable compose tabs on the right, under a
 * toolbar with a folder selector, a category filter popup and an action bar. refreshContent
 * rebuilds the left view from the selected folder and the checked filter items. scheduleRefresh
 * lets only one refresh be pending at a time, through the refreshing flag, and runs it on the
 * Swing event thread. Small listener classes forward button and menu events back into this panel,
 * and handle reacts to tab-close, space-change and tab-rename events.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;
import com.torlevel.eldanex.ui.widgets.Sizes;
import com.jallevel.common.ui.ToolTipQueue;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/**
 * This panel shows the inbox and outbox folders.
 */
public final class MailboxPanel extends javax.swing.JPanel implements PairHandler, Action2 {

    /**
     * Cleared and refilled from the four filter items on each Inbox refresh, then passed to the
     * new search view.
     */
    private Collection selectedCategories = new HashSet();
    private MainView account;
    /**
     * Built from the tabs and the account; refreshContent asks its currentView to perform before
     * it replaces the left pane.
     */
    private MessageActionHandler service;
    private ToolTipQueue helpTips = new ToolTipQueue(false);

    private JPanel currentView;

    /**
     * True while a refresh is pending or running. scheduleRefresh sets it, and the finally block
     * in refreshContent clears it, so requests that arrive in between are dropped rather than
     * queued.
     */
    private java.util.concurrent.atomic.AtomicBoolean refreshing = new java.util.concurrent.atomic.AtomicBoolean(false);

    /**
     * Leaves account and service unset and wires neither the action bar buttons nor the split pane
     * layout.
     */
    public MailboxPanel() {
        initComponents();
        this.folderSelector.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Inbox", "Outbox"}));
    }

    /**
     * Creates a new instance of MailboxPanel
     */
    public MailboxPanel(MainView account) {
        // account must be set before initComponents, which passes it to MainToolBar; service is
        // created afterwards because it needs the tabs built there.
        this.account = account;
        initComponents();
        this.folderSelector.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"Inbox", "Outbox"}));
        this.service = new MessageActionHandler(this.tabs, this.account);

        this.actionBar.newLinkButton.addActionListener(new NewLinkListener(this));
        this.actionBar.newMessageButton.addActionListener(new NewMessageListener(this));
        this.actionBar.receiveButton.addActionListener(new ReceiveCodeListener(this));
        Layouts.configureSplitPane(account.getFrame(), this.splitPane);
    }

    public final void setSelectedFolder(int index) {
        // Index 0 is Inbox and 1 is Outbox, following the model set in the constructor.
        this.folderSelector.setSelectedIndex(index);
    }

    @Override
    public final void handle(Object eventType, Object arg) {
        // Event types are compared by name, ignoring case, so either an enum constant or a
        // matching string is accepted.
        if (eventType.toString().equalsIgnoreCase(NavigationTarget.CLOSE_SELECTED_TAB.name())) {
            this.tabs.removeTabAt(this.tabs.getSelectedIndex());
        } else if (eventType.toString().equalsIgnoreCase(EventType.SPACECHANGED.name())) {
            scheduleRefresh();
        } else if (eventType.toString().equalsIgnoreCase(NavigationTarget.CHANGE_TAB_TITLE.name())) {
            try {
                // The argument has the form "first#second", and the two parts are passed to
                // renameTab in that order; without a '#', args[1] fails and no tab is renamed.
                String[] args = arg.toString().split("#");
                this.tabs.renameTab(args[0], args[1]);
            } catch (Exception ex) {
            }
        }
    }

    final void scheduleRefresh() {
        // Only the caller that switches the flag from false to true goes on to refresh; any other
        // caller returns at once.
        if (!refreshing.compareAndSet(false, true)) {
            return;
        }
        // Runs immediately when already on the event thread; otherwise RefreshTask queues the same
        // call there.
        if (SwingUtilities.isEventDispatchThread()) {
            refreshContent();
        } else {
            SwingUtilities.invokeLater(new RefreshTask(this));
        }
    }

    final void refreshContent() {
        try {

            try {
                // Gives the previous view a chance to run its action before it is replaced; a
                // failure here does not stop the refresh.
                if (this.service.currentView != null && (this.service.currentView instanceof Action2)) {
                    Action2.class.cast(this.service.currentView).perform();
                }
            } catch (Exception ex) {
            }

            String category = this.folderSelector.getSelectedItem().toString();
            // Inbox, or any entry starting with "--", shows the keyword search view filtered by
            // the checked categories. For example, with Important and Spam checked the set becomes
            // {"Important", "Spam"}.
            if (category.equalsIgnoreCase("Inbox") || category.startsWith("--")) {
                this.selectedCategories.clear();
                if (this.importantItem.isSelected()) {
                    this.selectedCategories.add("Important");
                }
                if (this.generalItem.isSelected()) {
                    this.selectedCategories.add("General");
                }
                if (this.newslettersItem.isSelected()) {
                    this.selectedCategories.add("Newsletters");
                }
                if (this.spamItem.isSelected()) {
                    this.selectedCategories.add("Spam");
                }
                KeywordSearchPanel view = new KeywordSearchPanel(this.service, this.selectedCategories, this.account);
                view.setMinimumSize(Sizes.fallbackSize);
                view.setPreferredSize(Sizes.defaultSize);
                this.splitPane.setLeftComponent(view);
                this.currentView = view;
                this.helpTips.setOnEmpty(view);
                this.filterButton.setEnabled(true);
            } else if (category.equalsIgnoreCase("Outbox")) {
                ToolBarListPanel view = new ToolBarListPanel(this.service, this.account);
                view.setMinimumSize(Sizes.fallbackSize);
                view.setPreferredSize(Sizes.defaultSize);
                this.splitPane.setLeftComponent(view);
                this.currentView = view;
                this.filterButton.setEnabled(false);
            }
            Layouts.setLeftPaneSize(account.getFrame(), this.splitPane);
        } catch (Exception ex) {

        } finally {
            // Cleared even when the rebuild throws, so later refresh requests are not blocked.
            this.refreshing.set(false);
        }

    }

    public final void addLink() {
        ImageIcon icon = new ImageIcon(this.getClass().getResource("/icons/webpickupadd-24.png"));
        // Opens a compose panel in a new "New Link" tab.
        ComposePanel linkpanel = new ComposePanel(this.account);
        this.tabs.addTab("New Link", icon, linkpanel, true, true, null);
    }

    /**
     * Opens an empty message tab, passing this panel to it as its handler, and shows its help tips
     * when focused is true; the panel is returned so callers can fill it.
     */
    public final ComposePanel2 addMessage(boolean focused) {
        ComposePanel2 view = new ComposePanel2(this.account, this);
        ImageIcon icon = new ImageIcon(this.getClass().getResource("/icons/messageadd-24.png"));
        this.tabs.addTab("New Message", icon, view, true, true, null);
        if (focused) {
            view.showHelpTips();
        }
        return view;
    }

    /**
     * Opens a new message tab prefilled with the given item.
     *
     * @param details
     */
    public final void composeTo(Map details) {
        // Wraps the given details as the only item of a new FileSelection that has a random UUID
        // id, the session's user id and the current time in both time fields; it is then opened as
        // a message tab in secondary delivery mode.
        java.util.List items = new java.util.ArrayList();
        items.add(details);
        FileSelection file = new FileSelection(java.util.UUID.randomUUID().toString(), SessionManager.getInstance().getUserId(), "", "", (byte) 1, System.currentTimeMillis(), System.currentTimeMillis());
        file.setItems(items);
        ImageIcon icon = new ImageIcon(this.getClass().getResource("/icons/messageadd-24.png"));
        this.tabs.addTab("New Message", icon, new ComposePanel2(this.account, file, DeliveryMode.MODE_SECONDARY, this), true, true, null);
    }

    @Override
    public final void perform() {
        try {
            Action2 action = Action2.class.cast(this.currentView);
            action.perform();
        } catch (Exception ex) {
        }
    }

    /**
     * Builds the four filter items, each with its own item listener, then the toolbar (folder
     * selector, Filter button, action bar) in the north and the split pane in the center, with the
     * tabs on its right. The left side is filled later by refreshContent.
     */
    private void initComponents() {
        this.filterMenu = new javax.swing.JPopupMenu();
        this.importantItem = new javax.swing.JCheckBoxMenuItem();
        this.generalItem = new javax.swing.JCheckBoxMenuItem();
        this.newslettersItem = new javax.swing.JCheckBoxMenuItem();
        this.spamItem = new javax.swing.JCheckBoxMenuItem();
        this.toolBar = new javax.swing.JToolBar();
        this.folderSelector = new javax.swing.JComboBox();
        this.filterButton = new javax.swing.JButton();
        this.actionBar = new com.torlevel.eldanex.compose2.MainToolBar(account);
        this.splitPane = new javax.swing.JSplitPane();
        this.tabs = new com.torlevel.eldanex.ui.widgets.ClosableTabbedPane();

        this.importantItem.setText("Important");
        this.importantItem.addItemListener(new ImportantToggleListener(this));

        this.filterMenu.add(this.importantItem);

        this.generalItem.setText("General");
        this.generalItem.addItemListener(new OptionItemListenerOne(this));

        this.filterMenu.add(this.generalItem);

        this.newslettersItem.setText("Newsletters");
        this.newslettersItem.addItemListener(new OptionItemListenerTwo(this));

        this.filterMenu.add(this.newslettersItem);

        this.spamItem.setText("Spam");
        this.spamItem.addItemListener(new OptionItemListenerThree(this));

        this.filterMenu.add(this.spamItem);

        this.setBackground(new java.awt.Color(255, 255, 255));
        this.setMinimumSize(new java.awt.Dimension(360, 360));
        this.setPreferredSize(new java.awt.Dimension(360, 360));
        this.setLayout(new java.awt.BorderLayout(0, 5));

        this.toolBar.setBackground(new java.awt.Color(255, 255, 255));
        this.toolBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.toolBar.setFloatable(false);
        this.toolBar.setRollover(true);

        this.folderSelector.setMaximumSize(new java.awt.Dimension(150, 32767));
        this.folderSelector.setOpaque(false);
        this.folderSelector.setPreferredSize(new java.awt.Dimension(100, 20));
        this.folderSelector.addActionListener(new OptionActionListener(this));

        this.toolBar.add(this.folderSelector);

        this.filterButton.setBackground(new java.awt.Color(255, 255, 255));
        this.filterButton.setIcon(new javax.swing.ImageIcon(this.getClass().getResource("/icons/filter-24.png"))); // NOI18N
        this.filterButton.setText("Filter");
        this.filterButton.setToolTipText("Filter by folders");
        this.filterButton.setFocusable(false);
        this.filterButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        // The listener shows filterMenu under filterButton, which is why both fields are
        // package-visible.
        this.filterButton.addActionListener(new FilterMenuListener(this));

        this.toolBar.add(this.filterButton);

        this.actionBar.setRollover(true);

        this.toolBar.add(this.actionBar);

        this.add(this.toolBar, java.awt.BorderLayout.NORTH);

        this.splitPane.setBackground(new java.awt.Color(255, 255, 255));
        this.splitPane.setBorder(null);

        this.tabs.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
        this.splitPane.setRightComponent(this.tabs);

        this.add(this.splitPane, java.awt.BorderLayout.CENTER);
    }

    /**
     * Clears the queue, then queues six tips in toolbar order; they start only when the help-tips
     * preference is on, which is the default.
     */
    public final void showTooltips() {
        this.helpTips.clear();
        this.helpTips.enqueue(this.folderSelector, "Switch between folders.");
        this.helpTips.enqueue(this.actionBar.sendReceiveButton, "Send and receive messages.");
        this.helpTips.enqueue(this.actionBar.newLinkButton, "Share files without specifying recipients.");
        this.helpTips.enqueue(this.actionBar.newMessageButton, "Share files with recipients.");
        this.helpTips.enqueue(this.actionBar.newConversationButton, "Start a new conversation.");
        this.helpTips.enqueue(this.actionBar.receiveButton, "Receive files if you have a code.");
        if (Preferences.getBoolean(ProtocolKeys.helpTipsEnabled, true)) {
            this.helpTips.start();
        }
    }

    private com.torlevel.eldanex.compose2.MainToolBar actionBar;

    JPopupMenu filterMenu;

    JButton filterButton;

    private JComboBox folderSelector;

    private JCheckBoxMenuItem generalItem;

    private JCheckBoxMenuItem importantItem;

    private JCheckBoxMenuItem newslettersItem;

    private JSplitPane splitPane;

    private JCheckBoxMenuItem spamItem;

    private JToolBar toolBar;

    private com.torlevel.eldanex.ui.widgets.ClosableTabbedPane tabs;

}

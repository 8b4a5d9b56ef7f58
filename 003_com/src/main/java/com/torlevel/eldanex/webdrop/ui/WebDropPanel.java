/*
 * Shows the user's web drops as a list of rows on the left and a tabbed detail pane on the right,
 * under a toolbar with Refresh and New Web Drop. refresh reloads the list on the Swing event
 * thread, either directly or by queuing RefreshTask. A refreshing flag makes any call during a
 * reload return at once. The panel registers for SPACECHANGED events in its constructor and
 * reloads on each one; perform unregisters it and closes every detail tab. WebDropActions, held in
 * actions, carries out adding, deleting and showing drops.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

public final class WebDropPanel extends javax.swing.JPanel implements PairHandler, Action2 {

    private JButton newDropButton;
    private JSplitPane splitPane;
    private JToolBar toolBar;
    private JButton refreshButton;
    private ClosableTabbedPane detailPanel;
    private VerticalListScrollPane listPanel;
    private MainView space;
    /**
     * True only while loadDrops runs; refresh checks it and returns at once when it is set.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    /**
     * Created in the constructor after initComponents, because it needs detailPanel.
     */
    WebDropActions actions;

    public WebDropPanel(MainView space) {
        // Must run first, because actions needs detailPanel and refresh needs listPanel.
        initComponents();
        this.space = space;
        actions = new WebDropActions(this, detailPanel, space);
        // When the panel is built on the event thread, the first load runs here, before the
        // SPACECHANGED listener is added.
        refresh();
        Events.addListener(EventType.SPACECHANGED, this);
        // The split pane is sized against the main frame after the first load has run or been
        // queued.
        Layouts.configureSplitPane(space.getFrame(), splitPane);
        Layouts.setLeftPaneSize(space.getFrame(), splitPane);
    }

    @SuppressWarnings("unchecked")
    //GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        toolBar = new javax.swing.JToolBar();
        refreshButton = new javax.swing.JButton();
        newDropButton = new javax.swing.JButton();
        splitPane = new javax.swing.JSplitPane();
        listPanel = new VerticalListScrollPane();
        detailPanel = new ClosableTabbedPane();

        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new java.awt.BorderLayout());

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        refreshButton.setBackground(new java.awt.Color(255, 255, 255));
        refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/sendreceive-24.png"))); // NOI18N
        refreshButton.setText("Refresh");
        refreshButton.setToolTipText("");
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        refreshButton.addActionListener(new RefreshListener(this));
        toolBar.add(refreshButton);

        newDropButton.setBackground(new java.awt.Color(255, 255, 255));
        newDropButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/webdropadd-24.png"))); // NOI18N
        newDropButton.setText("New Web Drop");
        newDropButton.setToolTipText("Add a new Web Drop widget.");
        newDropButton.setFocusable(false);
        newDropButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        newDropButton.addActionListener(new NewDropListener(this));
        toolBar.add(newDropButton);

        add(toolBar, java.awt.BorderLayout.PAGE_START);

        splitPane.setBackground(new java.awt.Color(255, 255, 255));
        splitPane.setBorder(null);

        // The list side keeps at least 300 by 300 pixels.
        listPanel.setMinimumSize(new java.awt.Dimension(300, 300));
        listPanel.setPreferredSize(new java.awt.Dimension(300, 300));
        splitPane.setLeftComponent(listPanel);

        detailPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
        splitPane.setRightComponent(detailPanel);

        add(splitPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>
    //GEN-END:initComponents

    /**
     * Add a new web drop.
     */
    public void addWebDrop() {
        actions.showAddDialog();
    }

    /**
     * Look up and displays the web drops this user has.
     */
    public void refresh() {
        // A call during a reload is dropped, not queued. Changes made after the running load read
        // its list appear only on a later refresh.
        if (refreshing.get()) {
            return;
        }
        // Off the event thread, the load is queued with invokeLater, so refresh returns before the
        // list changes. The flag is checked at call time, not when the task runs.
        if (SwingUtilities.isEventDispatchThread()) {
            loadDrops();
        } else {
            SwingUtilities.invokeLater(new RefreshTask(this));
        }
    }

    /**
     * Reloads the list and opens the last selected web drop, or the first one.
     */
    final void loadDrops() {
        try {
            // The flag is set inside the try, so the finally block clears it even when loading
            // fails.
            refreshing.set(true);
            // Old rows are removed before the query, so after a failure only the rows added so far
            // and the error label remain.
            listPanel.removeAllItems();
            listPanel.repaint();
            // Defaults to an empty string when no choice has been saved.
            String lastSelected = Preferences.get(SettingKey.FILEUPLOAD_LASTSELECTED.name(), "");
            WebDropRulePanel toBeSelected = null;
            Map toBeSelectedMap = null;
            // Lists spaces of type 3, the same value that WebDropActions.addDrop uses to build
            // keys.
            List<Map> drops = SessionManager.getInstance().listSpacesByType((byte) 3);
            // With no drops, a single placeholder panel is added instead of rows, and nothing is
            // opened.
            if (drops.isEmpty()) {
                JPanel panel = new JPanel();
                panel.setBackground(Color.WHITE);
                panel.setBorder(BorderFactory.createTitledBorder(""));
                panel.setLayout(new BorderLayout());
                JLabel label = new JLabel("<html>Added Web Drops will show here.<br>Click on <b>New Web Drop</b> to add one.</html>");
                label.setBorder(new EmptyBorder(5, 5, 5, 5));
                panel.add(label, BorderLayout.CENTER);
                listPanel.addItem(panel);
            } else {
                for (Map drop : drops) {
                    WebDropRulePanel panel = new WebDropRulePanel(drop, actions, space);
                    listPanel.addItem(panel);
                    // Ids are compared ignoring case, and the last matching drop wins. A drop
                    // without a dropId is listed but never matches.
                    if (lastSelected.equalsIgnoreCase((String) drop.get(ProtocolKeys.dropId))) {
                        toBeSelected = panel;
                        toBeSelectedMap = drop;
                    }
                }
                // With no saved match, the first list item and the first drop are used. Both
                // follow the same order, so they refer to the same drop.
                try {
                    if (toBeSelected == null) {
                        toBeSelected = (WebDropRulePanel) listPanel.getFirstItem();
                        toBeSelectedMap = drops.get(0);
                    }
                    // The drop's tab opens before its row is marked selected. Any exception from
                    // these steps is ignored, and the list stays as built.
                    actions.showDrop(toBeSelectedMap);
                    WebDropRulePanel.select(toBeSelected);
                } catch (Exception ex) {
                }
            }
        } catch (Exception ex) {
            // The label is added after whatever rows were already added when the failure happened.
            listPanel.addItem(new JLabel("Web Drops could not be loaded."));
        } finally {
            refreshing.set(false);
        }
    }

    @Override
    public void perform() {
        // Undoes the constructor's registration, so SPACECHANGED no longer triggers refresh, and
        // closes every detail tab.
        Events.removeListener(EventType.SPACECHANGED, this);
        detailPanel.removeAllTabs();
    }

    @Override
    public void handle(Object senderId, Object message) {
        // Compares the sender's string form with the SPACECHANGED name, ignoring case; the message
        // itself is not used. senderId must be non-null.
        if (senderId.toString().equalsIgnoreCase(EventType.SPACECHANGED.name())) {
            refresh();
        }
    }
}

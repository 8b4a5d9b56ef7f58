/*
 * Splits the streams view into a list of StreamPanel rows on the left and a closable tabbed detail
 * pane on the right, with a toolbar button that opens a new stream tab through StreamController.
 * refresh() rebuilds the list from the session, reselects the last-chosen stream and opens it in
 * the detail pane. scheduleRefresh() sends refresh requests onto the Swing event thread and is
 * called at construction and on each SPACECHANGED event. perform() detaches the panel from those
 * events and closes every tab.
 */
package com.torlevel.eldanex.stream.ui;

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
import java.awt.Dimension;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Displays the streams and opens the selected one in a tab.
 */
public final class StreamsPanel extends javax.swing.JPanel implements PairHandler, Action2 {

    StreamController controller;
    private MainView context;
    /**
     * True from the moment a refresh is requested until refresh() clears it in its finally block;
     * requests that arrive meanwhile are dropped.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);

    public StreamsPanel(MainView context) {

    	this.context = context;
    	
        toolBar = new JToolBar();
        newStreamButton = new JButton();

        splitPane = new JSplitPane();
        streamList = new VerticalListScrollPane();
        detailPane = new ClosableTabbedPane();

        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());

        toolBar.setBackground(new Color(255, 255, 255));
        toolBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        newStreamButton.setBackground(new Color(255, 255, 255));
        newStreamButton.setIcon(new ImageIcon(getClass().getResource("/icons/streamadd-24.png")));
        newStreamButton.setText("New Stream");
        newStreamButton.setToolTipText("Add a new stream.");
        newStreamButton.setFocusable(false);
        newStreamButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        newStreamButton.addActionListener(new NewStreamListener(this));
        toolBar.add(newStreamButton);

        add(toolBar, BorderLayout.PAGE_START);

        splitPane.setBackground(new Color(255, 255, 255));
        splitPane.setBorder(null);

        streamList.setMinimumSize(new Dimension(300, 300));
        streamList.setPreferredSize(new Dimension(300, 300));
        splitPane.setLeftComponent(streamList);

        detailPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        splitPane.setRightComponent(detailPane);

        add(splitPane, BorderLayout.CENTER);

        // Created before the first refresh, because refresh builds each StreamPanel with the
        // controller and calls openStream, which adds to the detailPane created above.
        controller = new StreamController(this, context);

        scheduleRefresh();

        // Registered after the first refresh is scheduled; perform() is what removes this
        // registration.
        Events.addListener(EventType.SPACECHANGED, this);
        
        Layouts.configureSplitPane(context.getFrame(), splitPane);
        Layouts.setLeftPaneSize(context.getFrame(), splitPane);

    }

    @Override
    public void perform() {

        Events.removeListener(EventType.SPACECHANGED, this);

        this.detailPane.removeAllTabs();

    }

    @Override
    public void handle(Object event, Object source) {

        // Matched by name and case-insensitively, so the event may be the EventType itself or any
        // object whose toString gives that name.
        String name = event.toString();

        if (name.equalsIgnoreCase(EventType.SPACECHANGED.name())) {
            scheduleRefresh();
        }

    }

    public void addStream() {
        this.controller.newStream();
    }

    private void scheduleRefresh() {

        // Example: two SPACECHANGED events arrive off the event thread before the posted task
        // runs. The first sets the flag and posts a RefreshTask, the second returns here, and one
        // rebuild covers both.
        if (refreshing.get()) {
            return;
        } else {
            refreshing.set(true);
        }

        // On the event thread refresh runs at once; on any other thread it is queued with
        // invokeLater, because it rebuilds Swing components.
        if (SwingUtilities.isEventDispatchThread()) {
            refresh();
        } else {
            SwingUtilities.invokeLater(new RefreshTask(this));
        }

    }

    final void refresh() {

        try {

            // Holds the id of the last-selected stream, or an empty string if none was stored.
            // Below it is compared case-insensitively with each space's spaceId, and if several
            // match, the last one wins.
            String selectedId = Preferences.get(SettingKey.STREAM_LASTSELECTED.name(), "");

            List spaces;
            String id;
            Map selectedSpace = null;

            StreamPanel panel, selected = null;

            this.streamList.removeAllItems();

            spaces = SessionManager.getInstance().listSpacesByType((byte) 5);
            for (Iterator<Map> it = spaces.iterator(); it.hasNext();) {

                Map space = it.next();

                id = (String) space.get(ProtocolKeys.spaceId);

                panel = new StreamPanel(space, controller, this.context);
                this.streamList.addItem(panel);

                if (id.equalsIgnoreCase(selectedId)) {
                    selected = panel;
                    selectedSpace = space;
                }

            }

            try {
                // With no match, the first row and the first space are used. On an empty list
                // spaces.get(0) throws and the exception is swallowed, so selectedSpace stays null
                // and no stream is opened.
                if (selected == null) {
                    selected = (StreamPanel) this.streamList.getFirstItem();
                    selectedSpace = (Map) spaces.get(0);
                }
                StreamPanel.setSelected(selected);
            } catch (Exception ex) {
            }

            if (selectedSpace != null) {
                controller.openStream(selectedSpace);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Cleared in finally, so a failed refresh does not block later ones.
            refreshing.set(false);
        }

    }

    private JButton newStreamButton;
    private JSplitPane splitPane;
    private JToolBar toolBar;
    private VerticalListScrollPane streamList;
    protected ClosableTabbedPane detailPane;

}

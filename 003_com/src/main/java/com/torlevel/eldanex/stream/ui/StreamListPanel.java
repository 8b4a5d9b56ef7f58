/*
 * Shows stream spaces as a vertical list of ShareItemPanel rows under an Add Stream button. The
 * list is filled when the panel is built and rebuilt whenever handle() receives a REFRESH event.
 * The button opens a share tab through AddStreamListener, which reads mainWindow from this panel.
 */
package com.torlevel.eldanex.stream.ui;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class StreamListPanel extends javax.swing.JPanel implements PairHandler {

    /**
     * Package-private so AddStreamListener can read it when the button is clicked.
     */
    MainView mainWindow;
    private JButton addButton;
    private JPanel toolbar;
    private VerticalListScrollPane streamList;

    /**
     *
     * @param mainWindow The main application window.
     */
    public StreamListPanel(final MainView mainWindow) {

        toolbar = new JPanel();
        addButton = new JButton();

        streamList = new VerticalListScrollPane();
        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());

        toolbar.setBackground(new Color(255, 255, 255));
        toolbar.setLayout(new FlowLayout(FlowLayout.LEFT));

        addButton.setText("Add Stream");
        addButton.setToolTipText("Add a new stream.");
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new AddStreamListener(this));
        toolbar.add(addButton);

        add(toolbar, BorderLayout.NORTH);
        add(streamList, BorderLayout.CENTER);

        // Assigned before populate() because each ShareItemPanel is created with it; the listener
        // added earlier reads it only on a click.
        this.mainWindow = mainWindow;

        populate();

    }

    private void populate() {

        // Clearing first makes each call a full rebuild, so repeated refreshes do not duplicate
        // rows.
        streamList.removeAllItems();

        List _spaces;
        // Load the stream spaces.
        _spaces = SessionManager.getInstance().listSpacesByType((byte) 5);

        ShareItemPanel item;
        for (Iterator<Map> it = _spaces.iterator(); it.hasNext();) {
            item = new ShareItemPanel(mainWindow, it.next(), this);
            streamList.addItem(item);
        }

    }

    @Override
    public void handle(Object event, Object source) {

        // The event must be an EventType, because any other object makes this cast throw. Event
        // types other than REFRESH are ignored.
        EventType eventType = (EventType) event;
        if (eventType == EventType.REFRESH) {
            populate();
        }

    }

}

/*
 * Lists the web drops as rows under a toolbar with an Add Widget button. loadWidgets rebuilds the
 * rows from SessionManager's type-3 spaces. It runs on construction, after WidgetSaveListener
 * saves a drop, and whenever a REFRESH event reaches handle.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public final class WidgetListPanel extends JPanel implements PairHandler {

    /**
     * The host view is passed to each row and gives AddWidgetListener the frame that parents and
     * sizes its dialog.
     */
    MainView host;

    public WidgetListPanel(final MainView host) {
        this.host = host;
        initComponents();
        // initComponents must run first because loadWidgets fills widgetList, which it creates.
        loadWidgets();
    }

    private JPanel toolbar;
    private JButton addButton;
    private VerticalListScrollPane widgetList;

    private void initComponents() {
        toolbar = new JPanel();
        addButton = new JButton();
        widgetList = new VerticalListScrollPane();

        setBackground(new Color(255, 255, 255));
        setLayout(new BorderLayout());

        //======== toolbar ========
        {
            toolbar.setBackground(new Color(255, 255, 255));
            toolbar.setLayout(new FlowLayout(FlowLayout.LEFT));

            //---- addButton ----
            addButton.setText("Add Widget");
            addButton.setToolTipText("Add a new widget.");
            addButton.setFocusable(false);
            addButton.setHorizontalTextPosition(SwingConstants.CENTER);
            addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            addButton.addActionListener(new AddWidgetListener(this));
            toolbar.add(addButton);
        }
        add(toolbar, BorderLayout.NORTH);
        add(widgetList, BorderLayout.CENTER);
    }

    public final void loadWidgets() {
        // Clearing first keeps repeated loads from duplicating rows, and an empty result leaves an
        // empty list.
        widgetList.removeAllItems();
        // space type 3 is the one web drops are created with
        final List<Map> drops = SessionManager.getInstance().listSpacesByType((byte) 3);
        for (final Map map : drops) {
            // Each row gets the host, its own drop map and this panel.
            final WebDropRowPanel panel = new WebDropRowPanel(host, map, this);
            widgetList.addItem(panel);
        }
    }

    @Override
    public final void handle(final Object type, final Object param2) {
        // type must be an EventType or the cast throws ClassCastException; any event other than
        // REFRESH is ignored, and param2 is not used.
        final EventType eventType = (EventType) type;
        if (eventType == EventType.REFRESH) {
            loadWidgets();
        }
    }
}

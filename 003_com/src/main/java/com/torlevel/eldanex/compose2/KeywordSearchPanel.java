/*
 * Shows a keyword search bar above a scrolling result list, hands the bar the host, view,
 * selection set and list, and runs a first search during construction. As a listener it re-runs
 * the search when space 0 changes, and for a show-message event turns the given id into an item
 * and asks the host to open it. perform removes both listeners, undoing the constructor's
 * registration. onQueueEmpty queues a typing hint on the search field.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;
import com.jallevel.common.ui.ToolTipQueue;

public final class KeywordSearchPanel extends javax.swing.JPanel implements com.torlevel.eldanex.core.PairHandler, Action2, com.jallevel.common.ui.Finishable {

    private java.util.Collection selected = new java.util.HashSet();

    private PanelHost host;

    public KeywordSearchPanel(PanelHost h, java.util.Collection list, MainView c) {
        host = h;

        // The selection set starts holding byte 0, the same value handle compares space-change
        // data with.
        selected.add(Byte.valueOf((byte) 0));

        setBackground(new java.awt.Color(255, 255, 255));
        setLayout(new java.awt.BorderLayout(0, 5));

        contentPanel.setBackground(new java.awt.Color(255, 255, 255));
        add(contentPanel, java.awt.BorderLayout.CENTER);

        toolBar.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 5, 0, 5));
        toolBar.setRollover(true);
        add(toolBar, java.awt.BorderLayout.NORTH);

        toolBar.configure(host, c, selected, list, contentPanel, false);
        toolBar.search();
        Events.addListener(EventType.SPACECHANGED, this);
        Events.addListener(EventType.SHOWMESSAGE, this);
    }

    @Override
    public final void handle(Object event, final Object data) {
        if (event.toString().equalsIgnoreCase(EventType.SPACECHANGED.name())) {
            // The payload is compared as text, so changes to any space other than "0" are ignored,
            // as is a null payload.
            if (data != null && data.toString().equalsIgnoreCase(Byte.toString((byte) 0))) {
                toolBar.search();
            }
            return;
        } else if (event.toString().equalsIgnoreCase(EventType.SHOWMESSAGE.name())) {
            try {
                // A null payload throws here and, like any lookup failure, is dropped without
                // opening anything.
                String id = data.toString();
                FileSelection selection = com.torlevel.eldanex.data.ContactLoader.toItem(SessionManager.getInstance().getSummary(id));
                host.openItem(selection);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public final void perform() {
        Events.removeListener(EventType.SPACECHANGED, this);
        Events.removeListener(EventType.SHOWMESSAGE, this);
    }

    @Override
    public final void onQueueEmpty() {
        ToolTipQueue pQueue = new ToolTipQueue(false);
        pQueue.enqueue(toolBar.searchField, "Type keyword and press enter.");
        // The hint is queued either way but only shown while the showKeywordTips preference is on,
        // which defaults to true.
        if (Preferences.getBoolean(ProtocolKeys.showKeywordTips, true)) {
            pQueue.start();
        }
    }

    private VerticalListScrollPane contentPanel = new VerticalListScrollPane();

    private SearchBar toolBar = new SearchBar();
}

/*
 * Lists the default spaces, each as a MessagePanel holding that space's records, and rebuilds the
 * list on construction and on every space-change event until perform removes the listener. refresh
 * runs reload directly on the event thread and otherwise posts it there through
 * SpaceListRefresher, since reload changes Swing components. The loading flag makes a reload that
 * starts while another is running return at once.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicBoolean;

public final class SpaceListPanel extends javax.swing.JPanel implements com.torlevel.eldanex.core.PairHandler, Action2 {

    private MainView config;

    private AtomicBoolean loading = new AtomicBoolean(false);

    private VerticalListScrollPane listPanel = new VerticalListScrollPane();

    public SpaceListPanel(MainView mainView) {
        setLayout(new java.awt.BorderLayout());
        add(listPanel, java.awt.BorderLayout.CENTER);
        config = mainView;
        Events.addListener(EventType.SPACECHANGED, this);
        refresh();
    }

    @Override
    public final void handle(Object event, final Object data) {
        if (event.toString().equalsIgnoreCase(EventType.SPACECHANGED.name())) {
            refresh();
        }
    }

    @Override
    public final void perform() {
        Events.removeListener(EventType.SPACECHANGED, this);
    }

    private void refresh() {
        if (javax.swing.SwingUtilities.isEventDispatchThread()) {
            reload();
        } else {
            javax.swing.SwingUtilities.invokeLater(new SpaceListRefresher(this));
        }

    }

    final void reload() {
        if (!loading.get()) {
            loading.set(true);
            try {
                FileIcons.clearCache();
                // If this lookup fails, the old list has not been cleared yet, so the previous
                // panels stay shown and the failure is logged.
                java.util.List<FileSelection> list = com.torlevel.eldanex.data.ContactLoader.toItems(SessionManager.getInstance().findByIds(SessionManager.getDefaultSpaceTypes()));
                listPanel.removeAllItems();
                for (FileSelection fileSelection : list) {
                    // A space whose records fail to load is left out while the rest are still
                    // added.
                    try {
                        fileSelection.setItems(SessionManager.getInstance().listRecords(fileSelection.getSpaceId()));
                        listPanel.addItem(new MessagePanel(config, fileSelection));
                    } catch (Exception ignore) {
                    }
                }
            } catch (Exception e) {
                java.util.logging.Logger.getLogger(SpaceListPanel.class.getName()).log(java.util.logging.Level.WARNING, "Could not load the default spaces", e);
            } finally {
                // Cleared in finally so a failed load does not block later refreshes.
                loading.set(false);
            }
        }
    }
}

package com.torlevel.eldanex.ui.widgets;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import com.torlevel.eldanex.core.Preferences;

final class TabChangeListener implements ChangeListener {
    private ClosableTabbedPane tabPane;

    TabChangeListener(ClosableTabbedPane tabPane) {
        this.tabPane = tabPane;
    }

    @Override
    public final void stateChanged(ChangeEvent event) {

        // Once selectSavedTab has set a key, every selection change saves the selected title under
        // it.
        if (tabPane.selectionKey != null) {
            Preferences.put(tabPane.selectionKey, tabPane.getSelectedTitle());
        }

        // Fails when no tab is selected (index -1); ignored.
        try {
            tabPane.tabTitles.add(tabPane.getSelectedTitle());
        }
        catch (Exception ignored) {}
    }
}

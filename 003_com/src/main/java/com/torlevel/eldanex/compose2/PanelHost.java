package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.Action2;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Callbacks a panel uses to report item changes to the window holding it, and to open logs or new
 * tabs there.
 */
public interface PanelHost {
    void onItemAdded(FileSelection fileSelection);

    void onItemRemoved(FileSelection fileSelection);

    void onItemChanged(FileSelection fileSelection);

    void onItemSelected(FileSelection fileSelection);

    void showLogs(FileSelection fileSelection);

    void refresh();

    void addTab(String title, Icon icon, JComponent component, boolean closable, boolean select, Action2 onClose);
}

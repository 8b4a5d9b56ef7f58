package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.Action2;

import javax.swing.Icon;
import javax.swing.JComponent;

/**
 * Callbacks a panel uses to have the window holding it open, forward, reply to or delete an item,
 * and to open logs or new tabs there.
 */
public interface PanelHost {
    void openItem(FileSelection fileSelection);

    void forwardItem(FileSelection fileSelection);

    void replyToItem(FileSelection fileSelection);

    void deleteItem(FileSelection fileSelection);

    void showLogs(FileSelection fileSelection);

    void closeSelectedTab();

    void addTab(String title, Icon icon, JComponent component, boolean closable, boolean select, Action2 onClose);
}

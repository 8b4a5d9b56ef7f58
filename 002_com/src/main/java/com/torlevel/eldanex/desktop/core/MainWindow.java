package com.torlevel.eldanex.desktop.core;

import com.torlevel.eldanex.desktop.model.TransferItem;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 *
 * Main window interface with all main methods to show a Swing panel on the frame,
 * show results, tabs, status, error, add/remove an item and open a folder
 */
public interface MainWindow {

    void showPanel(JComponent panel);

    void refresh();

    void hidePanel(JComponent panel);

    void clearView();

    JFrame getFrame();

    void updateAll();

    void showResults(Map results, List transferFile);

    void addTab(String tabTitle, Icon icon, JComponent panel, boolean closeable, boolean addOnly);

    void showStatus(String title, String message);

    void showError(String title, String msg);

    void addItem(TransferItem item);

    void removeItem(TransferItem item);

    void openFolder(String folder);

    void showDetails(Map data, String con);
}

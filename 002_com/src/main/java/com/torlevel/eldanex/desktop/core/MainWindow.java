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

    void showWaitCursor(JComponent panel);

    void showWaitCursor();

    void hideWaitCursor(JComponent panel);

    void hideWaitCursor();

    JFrame getFrame();

    void updateAll();

    void showResults(Map results, List transferFile);

    void addTab(String tabTitle, Icon icon, JComponent panel, boolean closeable, boolean addOnly);

    void showStatus(String title, String message);

    void buildMainWindow(String title, String msg);

    void addItem(TransferItem item);

    void openDownload(TransferItem item);

    void openMessage(String folder);

    void showDetails(Map data, String con);
}

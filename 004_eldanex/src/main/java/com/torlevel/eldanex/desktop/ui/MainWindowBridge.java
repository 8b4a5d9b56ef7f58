package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.desktop.model.TransferItem;

import java.util.List;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;

/**
 * Lets the account, licence, download and report screens, written for the host interface
 * desktop.core.MainWindow, run on this client's MainWindow. The two interfaces name some
 * operations differently (the restart is updateAll there and refresh here).
 */
final class MainWindowBridge implements com.torlevel.eldanex.desktop.core.MainWindow {
    final MainWindow host;

    MainWindowBridge(MainWindow host) {
        this.host = host;
    }

    @Override
    public final void showWaitCursor(JComponent panel) {
        host.showWaitCursor(panel);
    }

    @Override
    public final void showWaitCursor() {
        host.showWaitCursor();
    }

    @Override
    public final void hideWaitCursor(JComponent panel) {
        host.hideWaitCursor(panel);
    }

    @Override
    public final void hideWaitCursor() {
        host.hideWaitCursor();
    }

    @Override
    public final JFrame getFrame() {
        return host.getFrame();
    }

    @Override
    public final void updateAll() {
        host.refresh();
    }

    /**
     * Not used by the screens joined here; this client opens compose tabs itself.
     */
    @Override
    public final void showResults(Map results, List transferFile) {
    }

    @Override
    public final void addTab(String tabTitle, Icon icon, JComponent panel, boolean closeable, boolean addOnly) {
        host.addTab(tabTitle, icon, panel, closeable, addOnly);
    }

    @Override
    public final void showStatus(String title, String message) {
        host.updateTitle(title, message);
    }

    /**
     * Builds the main window after a successful login with the given e-mail and password.
     */
    @Override
    public final void buildMainWindow(String title, String msg) {
        host.buildMainWindow(title, msg);
    }

    /**
     * Not used by the screens joined here; this client's messages are OutgoingTransfer items.
     */
    @Override
    public final void addItem(TransferItem item) {
    }

    @Override
    public final void openDownload(TransferItem item) {
    }

    /**
     * Opens the message with the given id.
     */
    @Override
    public final void openMessage(String folder) {
        host.openMessage(folder);
    }

    /**
     * Not used by the screens joined here; chats open from the client's MESSAGE events.
     */
    @Override
    public final void showDetails(Map data, String con) {
    }
}

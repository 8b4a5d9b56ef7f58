/*
 * Calls refresh on every tab component in the main window's tabbed pane that implements
 * Refreshable, and skips all other tabs.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Component;

final class TabRefreshTask implements Runnable {
    private MainWindow frame;

    TabRefreshTask(MainWindow frame) {
        this.frame = frame;
    }

    @Override
    public final void run() {
        // The tab count is read once, before the first iteration, rather than on every pass.
        for (int i = 0, count = this.frame.tabbedPane.getTabCount(); i < count; ++i) {
            Component c = this.frame.tabbedPane.getComponentAt(i);
            if (c instanceof Refreshable) {
                Refreshable r = Refreshable.class.cast(c);
                r.refresh();
            }
        }
    }
}

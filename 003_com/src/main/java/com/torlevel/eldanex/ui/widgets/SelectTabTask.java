/*
 * Runnable queued by ClosableTabbedPane.selectTab so that the title lookup and the selection run
 * later on the event dispatch thread.
 */
package com.torlevel.eldanex.ui.widgets;

final class SelectTabTask implements Runnable {

    private ClosableTabbedPane tabs;
    private String title;

    SelectTabTask (ClosableTabbedPane tabs, String title) {
        this.tabs = tabs;
        this.title = title;
    }

    @Override
    public final void run () {
        tabs.selectTabNow(title);
    }
}

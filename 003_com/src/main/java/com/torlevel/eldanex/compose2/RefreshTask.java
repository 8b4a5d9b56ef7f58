/*
 * Runnable that calls the mailbox panel's refreshContent, queued on the Swing event thread by
 * scheduleRefresh.
 */
package com.torlevel.eldanex.compose2;

final class RefreshTask implements Runnable {
    private MailboxPanel panel;

    RefreshTask(MailboxPanel panel) {
        this.panel = panel;
    }

    @Override
    public final void run() {
        this.panel.refreshContent();
    }
}

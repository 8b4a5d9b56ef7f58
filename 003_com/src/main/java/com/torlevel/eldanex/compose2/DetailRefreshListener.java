package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.PairHandler;

/**
 * Gets each page from navigationBar as a List and replaces the table rows with it.
 */
final class DetailRefreshListener implements PairHandler {

    private TransferDetailPanel panel;

    DetailRefreshListener(TransferDetailPanel p) {
        panel = p;
    }

    @Override
    public final void handle(Object event, final Object data) {
        java.util.List items = (java.util.List) data;
        panel.config.refresh();
        // If loading fails, the table keeps what was added so far. reset still runs in finally.
        try {
            panel.table.clearItems();
            panel.table.addItems(items);
        } catch (Exception ignore) {
        } finally {
            panel.config.reset();
        }
    }
}

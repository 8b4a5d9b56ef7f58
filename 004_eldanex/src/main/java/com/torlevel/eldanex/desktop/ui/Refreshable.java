package com.torlevel.eldanex.desktop.ui;

/**
 * Something whose data can be refreshed.
 */
public interface Refreshable {

    /**
     * Refresh data.
     */
    void refresh();
}

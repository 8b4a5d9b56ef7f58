package com.torlevel.eldanex.desktop.ui.contacts;

import com.torlevel.eldanex.core.Callback;

final class RefreshAfterImportCallback implements Callback {
    private ContactsBrowserPanel browserPanel;

    RefreshAfterImportCallback( ContactsBrowserPanel browserPanel ) {
        super();
        this.browserPanel = browserPanel;
    }

    /**
     * Reloads the browser tabs once an import completes; both arguments are ignored.
     */
    public void accept( Object obj, Object obj2 ) {
        RefreshAfterImportCallback callback = this;
        callback.browserPanel.reload();
    }
}

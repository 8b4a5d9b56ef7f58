package com.torlevel.eldanex.desktop.ui;

/**
 * Refreshes the contacts panel. It is queued on the event thread by AppEventListener.
 */
final class ContactStatusTask implements Runnable {

    private AppEventListener listener;

    ContactStatusTask(AppEventListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.panel.contactsPanel.refresh();
    }
}

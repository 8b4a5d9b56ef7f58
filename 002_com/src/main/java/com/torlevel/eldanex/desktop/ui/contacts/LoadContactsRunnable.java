package com.torlevel.eldanex.desktop.ui.contacts;

final class LoadContactsRunnable implements Runnable {
    private ContactsPanel panel;

    LoadContactsRunnable( ContactsPanel panel ) {
        this.panel = panel;
    }

    /**
     * Runs the contact reload on the event dispatch thread on behalf of refresh().
     */
    public final void run() {
        panel.reloadLinkedContacts();
    }
}

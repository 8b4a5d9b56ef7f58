package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.Preferences;

/**
 * Background thread that connects the support account.
 */
final class SupportConnectThread extends Thread {
    /**
     * Construct for the given frame.
     *
     * @param mainPanel
     *            owner frame
     */
    SupportConnectThread(MainPanel mainPanel) {
    }

    /**
     * Connect the support contact when the thread starts.
     */
    @Override
    public final void run() {
        // Runs on its own thread. Any exception from either call is caught and dropped, so a
        // failure leaves no visible trace.
        try {
            ContactManager.getInstance().updatePending("support@vendor.example", true);
            Preferences.put("SUPPORT_CONNECTED", Boolean.toString(true));
        } catch (Exception e) {
        }
    }
}

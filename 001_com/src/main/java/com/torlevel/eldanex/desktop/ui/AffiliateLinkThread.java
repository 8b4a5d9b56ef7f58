/*
 * Waits 300000 ms (five minutes), then queues OpenAffiliateLinkTask on the Swing event thread; an
 * interrupt during the wait skips it.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.swing.SwingUtilities;

final class AffiliateLinkThread extends Thread {
    AffiliateLinkThread(RegistrationPanel panel) {
    }

    @Override
    public final void run() {
        try {
            sleep(300000L);
            SwingUtilities.invokeLater(new OpenAffiliateLinkTask(this));
        } catch (Exception e) {
            ;
        }

    }
}

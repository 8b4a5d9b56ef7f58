/*
 * Sleeps 180000 ms, which is three minutes, then queues a promo-page opener on the Swing event
 * thread; interruption or any other exception quietly ends the thread.
 */
package com.torlevel.eldanex.desktop.ui;

import javax.swing.SwingUtilities;

final class DelayedPromoThread extends Thread {

    DelayedPromoThread(final MainPanel mainPanel) {
        
    }
    
    @Override
    public final void run() {
        try {
            sleep(180000l);
            SwingUtilities.invokeLater(new PromoBrowserOpener(this));
        } catch (Exception ignore) {}
    }
}

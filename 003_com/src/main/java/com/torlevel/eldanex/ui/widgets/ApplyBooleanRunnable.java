/*
 * Carries a boolean to MainPanel.applyIndeterminate, so that call can be handed off as a Runnable
 * and run later.
 */
package com.torlevel.eldanex.ui.widgets;

final class ApplyBooleanRunnable implements Runnable {

    private boolean flag;
    private MainPanel self;

    ApplyBooleanRunnable(MainPanel panel, boolean b) {
        self = panel;
        flag = b;
    }

    @Override
    public final void run() {
        self.applyIndeterminate(flag);
    }
}

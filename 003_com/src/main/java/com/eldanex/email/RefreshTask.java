package com.eldanex.email;

import java.util.TimerTask;

/**
 * Timer task that calls checkAccounts(false) on each run and swallows any Throwable, so one
 * failure does not end the Timer.
 */
final class RefreshTask extends TimerTask {
    private RefreshTask() {
    }

    @Override
    public final void run() {
        try {
            AccountManager.getInstance().checkAccounts(false);
        } catch (Throwable throwable) {
        }
    }

    RefreshTask(byte plainFlag) {
        this();
    }
}

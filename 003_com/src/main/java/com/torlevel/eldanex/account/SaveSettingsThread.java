/*
 * Runs AccountManager.checkAccounts(true) on its own thread while the host shows busy. The finally
 * block clears the busy state whether the call returns or throws.
 */
package com.torlevel.eldanex.account;

import com.eldanex.email.AccountManager;

final
class SaveSettingsThread extends Thread {
    private EmailAccountPanel panel;

    SaveSettingsThread(EmailAccountPanel panel) {
        this.panel = panel;
    }

    @Override
    public final
    void run() {
        try {
            panel.host.setBusy(true);
            AccountManager.getInstance().checkAccounts(true);
        }
        catch (Exception e) {

        }
        finally {
            panel.host.setBusy(false);
        }
    }
}

package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import com.torlevel.eldanex.transfer.EldanexClient;

final class LicenseRefreshListener implements ActionListener
{
    private LicensePanel owner;

    LicenseRefreshListener(LicensePanel paramLicensePanel)
    {
        this.owner = paramLicensePanel;
    }

    @Override
    public final void actionPerformed(ActionEvent paramEvent)
    {
        LicensePanel localLicensePanel = this.owner;
        try
        {
            // hideWaitCursor is in finally, so it pairs with showWaitCursor on every path. refreshInfo runs
            // only if reconnect returns without throwing.
            localLicensePanel.controller.showWaitCursor();
            EldanexClient.getInstance().reconnect();
            localLicensePanel.refreshInfo();
        }
        catch (Exception localException)
        {
        }
        finally
        {
            localLicensePanel.controller.hideWaitCursor();
        }
    }
}

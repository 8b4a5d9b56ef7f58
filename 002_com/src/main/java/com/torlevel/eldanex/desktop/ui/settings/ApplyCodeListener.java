/*
 * Redeems the promo code typed in the license panel through EldanexClient and reports the outcome
 * in a dialog. On success it also reloads the license summary. The button and the wait cursor are
 * restored in finally on every path, including when redeemPromo throws and no dialog appears.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import com.torlevel.eldanex.transfer.EldanexClient;

final class ApplyCodeListener implements ActionListener
{
    private LicensePanel owner;

    ApplyCodeListener(LicensePanel paramLicensePanel)
    {
        this.owner = paramLicensePanel;
    }

    @Override
    public final void actionPerformed(ActionEvent paramActionEvent)
    {
        LicensePanel localLicensePanel = this.owner;
        try
        {
            // Disabled while the request runs, so a second click cannot submit again; finally
            // turns it back on whatever happens.
            this.owner.applyButton.setEnabled(false);
            localLicensePanel.controller.showWaitCursor();
            String str1 = localLicensePanel.promoCodeField.getText();
            boolean bool = EldanexClient.getInstance().redeemPromo(str1);
            if (bool)
            {
                // The summary is reloaded before the modal confirmation opens, so the panel
                // already shows the new license while the user reads it.
                localLicensePanel.refreshInfo();
                JOptionPane.showMessageDialog(localLicensePanel, "Code applied.");
            }
            else
            {
                // Message type 0 is JOptionPane.ERROR_MESSAGE.
                JOptionPane.showMessageDialog(localLicensePanel, "Code is invalid or already applied.", "Error", 0);
            }
        }
        catch (Exception localException)
        {
        }
        finally
        {
            localLicensePanel.controller.hideWaitCursor();
            localLicensePanel.applyButton.setEnabled(true);
        }
    }
}

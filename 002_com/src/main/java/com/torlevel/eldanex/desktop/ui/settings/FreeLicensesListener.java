/*
 * Opens the free licenses page in the system browser for the Free Licenses button. If launching
 * fails, a dialog gives the address so the user can visit it by hand.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;

final class FreeLicensesListener implements ActionListener
{
    private LicensePanel owner;

    FreeLicensesListener(LicensePanel paramLicensePanel)
    {
        this.owner = paramLicensePanel;
    }

    @Override
    public final void actionPerformed(ActionEvent paramActionEvent)
    {
        LicensePanel localLicensePanel = this.owner;
        String str = "http://www.vendor.example/promotions";

        try
        {
            Desktop.getDesktop().browse(URI.create(str));
        }
        catch (Exception localException)
        {
            // Reached when Desktop is unsupported on this platform or browse throws.
            JOptionPane.showMessageDialog(localLicensePanel, "Failed to open browser. Please visit " + str);
        }
    }
}

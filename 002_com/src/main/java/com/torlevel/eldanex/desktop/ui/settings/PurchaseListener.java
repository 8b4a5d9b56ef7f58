/*
 * Opens the plans page in the system browser for the Purchase button. If that fails, a dialog
 * gives the address instead.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;
import javax.swing.JPanel;

final class PurchaseListener implements ActionListener
{
    private LicensePanel owner;

    PurchaseListener(LicensePanel paramLicensePanel)
    {
        this.owner = paramLicensePanel;
    }

    @Override
    public final void actionPerformed(ActionEvent paramActionEvent)
    {
        LicensePanel localLicensePanel = this.owner;
        JPanel localJPanel = this.owner;
        String str = "http://www.vendor.example/plans";
        try
        {
            Desktop.getDesktop().browse(URI.create(str));
        }
        catch (Exception localException)
        {
            // Desktop.getDesktop throws when desktop integration is unsupported, and browse throws
            // when the browser cannot be found or launched; both cases land here.
            JOptionPane.showMessageDialog(localJPanel, "Failed to open browser. Please visit " + str);
        }
    }
}

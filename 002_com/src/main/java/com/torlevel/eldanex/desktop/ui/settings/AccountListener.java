/*
 * Opens the account page in the system browser when the Account button is pressed. If the browser
 * cannot be launched, it shows a message giving the address instead.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.JOptionPane;

final class AccountListener implements ActionListener
{
    private LicensePanel owner;

    AccountListener(LicensePanel paramLicensePanel)
    {
        this.owner = paramLicensePanel;
    }

    @Override
    public final void actionPerformed(ActionEvent paramActionEvent)
    {
        LicensePanel localLicensePanel = this.owner;
        String str = "http://www.vendor.example/mypage";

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

/*
 * Saves the chosen profile image into the client's storage directory under the user's email plus
 * ".jpg", either as a thumbnail or as a plain copy. It then sets the button icon from
 * IconProvider.getUserIcon, starts polling and records the uPic preference as "true". Nothing
 * happens until a drop or the file chooser has set imageFile.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.ImageIcon;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.transfer.HttpMessenger;
import com.torlevel.eldanex.desktop.core.IconProvider;
import com.jallevel.common.util.MiscUtils;

final class ProfileUpdateListener implements ActionListener
{
    private ProfilePanel owner;

    ProfileUpdateListener(ProfilePanel paramProfilePanel)
    {
        this.owner = paramProfilePanel;
    }

    @Override
    public final void actionPerformed(ActionEvent paramActionEvent)
    {
        if (this.owner.imageFile == null)
            return;
        try
        {
            this.owner.controller.showWaitCursor();
            File localFile = new File(ClientManager.getInstance().getStorageDir(), ClientManager.getInstance().getUserEmail() + ".jpg");
            ImageIcon localImageIcon = new ImageIcon(this.owner.imageFile.toURL());
            // Only the width is compared with imageSize: a 100-pixel-wide image goes through
            // writeThumbnail with size 32, while a 20-pixel-wide one is passed to
            // MiscUtils.copyFile.
            if (localImageIcon.getIconWidth() > this.owner.imageSize)
            {
                OutputStream out = new FileOutputStream(localFile);
                try
                {
                    HttpMessenger.writeThumbnail(this.owner.imageFile, out, this.owner.imageSize);
                }
                finally
                {
                    // Closed even when writeThumbnail throws.
                    out.close();
                }
            }
            else
            {
                MiscUtils.copyFile(this.owner.imageFile, localFile);
            }
            this.owner.pictureButton.setIcon(IconProvider.getUserIcon(ClientManager.getInstance().getUserEmail(), true));
            this.owner.pictureButton.revalidate();
            this.owner.pictureButton.repaint();
            ClientManager.getInstance().startPolling();
            ClientManager.getInstance().setPreference(EldanexService.uPic, Boolean.toString(true));
        }
        catch (Exception localException)
        {
        }
        finally
        {
            this.owner.controller.hideWaitCursor();
        }
    }
}

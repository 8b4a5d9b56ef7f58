/*
 * Lets the user pick an image file for the profile picture through a file chooser and shows it on
 * the picture button. Saving it is left to the Update button.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

final class ProfilePictureListener implements ActionListener
{
    private ProfilePanel owner;

    ProfilePictureListener(ProfilePanel paramProfilePanel)
    {
        this.owner = paramProfilePanel;
    }

    @Override
    public final void actionPerformed(ActionEvent paramActionEvent)
    {
        JFileChooser localJFileChooser = new JFileChooser();
        // Only files can be selected.
        localJFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Cancel, closing the dialog or a chooser error returns here, with imageFile and the
        // preview untouched.
        if (localJFileChooser.showOpenDialog(this.owner.controller.getFrame()) != JFileChooser.APPROVE_OPTION)
            return;
        // A null selection stops here, and Update then does nothing.
        this.owner.imageFile = localJFileChooser.getSelectedFile();
        if (this.owner.imageFile == null)
            return;
        this.owner.refreshPicture();
    }
}

/*
 * Receives data dropped onto the profile picture button. The first file of a dropped list becomes
 * the panel's selected file, the preview is redrawn, and a preference records that a profile
 * picture was set.
 */
package com.torlevel.eldanex.ui.settings;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.StatCounter;
import com.torlevel.eldanex.transfer.DataHolder;

import java.io.File;
import java.util.List;

final class ProfileDropHandler implements DataHolder {

    private ProfilePicturePanel profilePanel;

    ProfileDropHandler(ProfilePicturePanel panel) {
        this.profilePanel = panel;
    }

    @Override
    public final void setValue(Object obj) {
        try {
            if (obj instanceof List) {
                List<?> list = (List<?>) obj;
                // An empty list or a first element that is not a File throws before this
                // assignment, and the exception is swallowed, so the old selection and preview
                // stay.
                profilePanel.selectedFile = (File) list.get(0);
                profilePanel.loadPreview();
                AccountManager.setPreference(StatCounter.PROFILE_PIC_SET.name(), "true");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final Object getValue() {
        return "";
    }
}

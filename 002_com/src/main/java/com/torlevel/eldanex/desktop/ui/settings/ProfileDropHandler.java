/*
 * Receives dropped data for the profile picture button and hands the first dropped file to
 * ProfilePanel for preview.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.io.File;
import java.util.List;

import com.torlevel.eldanex.desktop.ui.transfer.TransferDataProvider;

final class ProfileDropHandler implements TransferDataProvider
{
    private ProfilePanel owner;

    ProfileDropHandler(ProfilePanel paramProfilePanel)
    {
        this.owner = paramProfilePanel;
    }

    @Override
    public final void setData(Object paramObject)
    {
        try
        {
            // Other payloads are ignored. An empty list, or a first element that is not a File,
            // throws inside try and leaves imageFile unchanged.
            if ((paramObject instanceof List))
            {
                List localList = (List)paramObject;
                this.owner.imageFile = ((File)localList.get(0));
                this.owner.refreshPicture();
            }
        }
        catch (Exception localException)
        {
        }
    }

    @Override
    public final Object getData()
    {
        return "";
    }
}

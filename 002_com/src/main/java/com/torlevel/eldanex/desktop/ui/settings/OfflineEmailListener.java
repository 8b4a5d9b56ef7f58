package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;

final class OfflineEmailListener implements ItemListener
{
    private NotificationsPanel owner;

    OfflineEmailListener(NotificationsPanel paramNotificationsPanel)
    {
        this.owner = paramNotificationsPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent paramItemEvent)
    {
        try
        {
            // The preference is stored before connect runs. If setPreference throws, connect is
            // skipped, and hideWaitCursor in finally still pairs with showWaitCursor.
            this.owner.controller.showWaitCursor();
            ClientManager.getInstance().setPreference(EldanexService.sendDeviceOfflineEmail, Boolean.toString(this.owner.offlineEmailCheckBox.isSelected()));
            ClientManager.getInstance().connect();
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

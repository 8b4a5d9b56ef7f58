/*
 * Stores the display-notifications check box state as "true" or "false" under displayNotFn
 * whenever it changes. The panel's constructor also triggers it when a stored value differs from
 * the checked default.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;

final class NotificationsListener implements ItemListener
{
    private NotificationsPanel owner;

    NotificationsListener(NotificationsPanel paramNotificationsPanel)
    {
        this.owner = paramNotificationsPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent paramItemEvent)
    {
        ClientManager.getInstance().setPreference(EldanexService.displayNotFn, Boolean.toString(this.owner.notificationsCheckBox.isSelected()));
    }
}

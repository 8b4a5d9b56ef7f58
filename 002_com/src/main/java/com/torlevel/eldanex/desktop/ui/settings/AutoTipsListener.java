/*
 * Stores the auto-tips check box state as "true" or "false" under displayAutoTips each time the
 * box changes, reading the box itself rather than the event.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;

final class AutoTipsListener implements ItemListener
{
    private NotificationsPanel owner;

    AutoTipsListener(NotificationsPanel paramNotificationsPanel)
    {
        this.owner = paramNotificationsPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent paramItemEvent)
    {
        ClientManager.getInstance().setPreference(EldanexService.displayAutoTips, Boolean.toString(this.owner.autoTipsCheckBox.isSelected()));
    }
}

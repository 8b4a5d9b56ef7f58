/*
 * Writes the no-files warning check box state to the displayNoFilesWarn preference as "true" or
 * "false" on every change, including the change the panel makes when it loads a stored "false".
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;

final class WarningListener implements ItemListener
{
    private NotificationsPanel owner;

    WarningListener(NotificationsPanel paramNotificationsPanel)
    {
        this.owner = paramNotificationsPanel;
    }

    @Override
    public final void itemStateChanged(ItemEvent paramItemEvent)
    {
        ClientManager.getInstance().setPreference(EldanexService.displayNoFilesWarn, Boolean.toString(this.owner.warningCheckBox.isSelected()));
    }
}

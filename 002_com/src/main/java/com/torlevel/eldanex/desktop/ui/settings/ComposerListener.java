package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;

/**
 * Stores the composer preference. It can fire from the panel constructor, which loads this box
 * before removing it for accounts without a paid license.
 */
final class ComposerListener implements ItemListener
{
    private NotificationsPanel owner;

    ComposerListener(NotificationsPanel paramNotificationsPanel)
    {
        this.owner = paramNotificationsPanel;
    }

    /**
     * A select event stores "true" and a deselect event stores "false". The panel reads it back
     * with a default of false.
     */
    @Override
    public final void itemStateChanged(ItemEvent paramItemEvent)
    {
        // the composer check box is private to the panel, so its state is taken from the event
        ClientManager.getInstance().setPreference(EldanexService.displayNewMesg, Boolean.toString(paramItemEvent.getStateChange() == ItemEvent.SELECTED));
    }
}

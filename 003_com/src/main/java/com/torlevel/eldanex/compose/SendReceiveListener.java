/*
 * Starts a synchronisation through the ConversationManager singleton whenever the Send & Receive
 * button is clicked; the event itself is not used.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.core.ConversationManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SendReceiveListener implements ActionListener {

    private ConversationsPanel owner;

    SendReceiveListener(ConversationsPanel panel) {owner = panel;}

    @Override
    public final void actionPerformed(ActionEvent event) {ConversationManager.getInstance().runSync();}
}

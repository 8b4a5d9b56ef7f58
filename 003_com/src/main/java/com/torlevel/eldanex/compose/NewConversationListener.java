/*
 * Forwards every click on the New Conversation button to ConversationsPanel.addNewConversationTab,
 * ignoring the event itself.
 */
package com.torlevel.eldanex.compose;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class NewConversationListener implements ActionListener {

    private ConversationsPanel owner;

    NewConversationListener(ConversationsPanel panel) {owner = panel;}

    @Override
    public final void actionPerformed(ActionEvent event) {owner.addNewConversationTab();}
}

/*
 * Reacts to member-list events for a ConversationDetailPanel: additions and removals refresh the
 * space in the session manager, and every event then reloads the owner's conversation and member
 * views.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;

final class ConversationEventHandler implements PairHandler {

    private ConversationDetailPanel owner;

    ConversationEventHandler(ConversationDetailPanel detailPanel) {owner = detailPanel;}

    @Override
    public final void handle(Object event, Object payload) {
    	// The cast sits outside the try, so the event must be an EventType for the refresh in
    	// finally to be reached.
    	EventType eventType = (EventType)event;
        try {
        	switch(eventType) {
			case ADDED: case REMOVED: SessionManager.getInstance().refreshSpace(owner.space.getSpaceId());
				break;
			default:
				break;
			}        	
        }
        catch(Exception e) { return;
        }        
        finally {
        	// Runs even when the catch returns, so a failure in refreshSpace is dropped but the
        	// views are still redrawn.
        	owner.conversationPane.reloadConversation();
        	owner.memberView.refresh();
        }
    }
}

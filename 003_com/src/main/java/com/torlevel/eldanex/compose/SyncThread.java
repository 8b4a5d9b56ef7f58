/*
 * Runs a sync for the panel's conversation on its own thread. It fetches the summary for the
 * conversation's space and passes it to processRecord with the everything flag; any exception ends
 * the thread without notice.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.core.ConversationManager;
import com.torlevel.eldanex.core.SessionManager;

// Initiates communication sync.
final class SyncThread extends Thread {

    SyncThread(final ConversationPanel source, final boolean everything) { 
        this.source = source;
        this.everything = everything;
    }

    @Override
    public final void run() {
        try {
            ConversationManager.getInstance().processRecord(SessionManager.getInstance().getSummary(source.conversation.getSpaceId()), everything); 
        } catch (Exception ignored) {}
    }
    
    private ConversationPanel source;
    private boolean everything;
}

/*
 * Asks the client for its contact list and sends a profile request for each contact's user id and
 * device id. It then fires CONTACTSTATUSCHANGED with an empty payload and finally clears the
 * client's polling flag.
 */
package com.torlevel.eldanex.core;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/*
 * Updates the status of each contact and notifies listeners.
 */
final class ContactSyncThread extends Thread {

    private ClientManager client;

    ContactSyncThread(final ClientManager clientManager) {
        this.client = clientManager;
    }

    @Override
    public final void run() {
        try {
            List pairs = client.getContacts();
            Map pair;

            for (Iterator it = pairs.iterator(); it.hasNext();) {
                pair = (Map) it.next();
                try {
                    ClientManager.sendProfile(client, (String) pair.get(EldanexService.userId),
                            (String) pair.get(EldanexService.deviceId));
                } catch (Exception ex) {
                    // A failure for one contact is printed, and the loop moves on to the next one.
                    ex.printStackTrace();
                }
            }

            client.fireEvent(EventType.CONTACTSTATUSCHANGED, "");
        } catch (Throwable ex) {
            ex.printStackTrace();
        } finally {
            // Because this is in finally, the flag is reset even when getContacts or fireEvent
            // throws.
            ClientManager.resetPollingFlag(client, false);
        }
    }
}

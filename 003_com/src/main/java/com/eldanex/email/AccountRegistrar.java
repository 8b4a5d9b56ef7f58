/*
 * Stores fetched mail in the session store. A mail with no id or an already known id ends the
 * call, and unless keepOpen is set it also clears MailFetcher's running flag. Otherwise the
 * message is inserted, each extras entry and the account name are saved as properties under the
 * message id, and the counter is incremented.
 */
package com.eldanex.email;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles one fetched e-mail per call (MailFetcher's map: messageUuid, extras ...). Mails whose
 * id is already stored are skipped, and each inserted mail increments the shared success counter.
 */
final class AccountRegistrar implements PairHandler {
    /**
     * Saved under "OPT_EMAIL_ACCOUNT" for every inserted message.
     */
    private String account;
    private MailFetcher state;
    private AtomicInteger successCount;
    /**
     * When false, the first skipped mail stops the fetch through state.running.
     */
    private boolean keepOpen;

    AccountRegistrar(AccountManager accountManager, String account,
                     AtomicInteger successCount, boolean keepOpen, MailFetcher result) {
        this.account = account;
        this.successCount = successCount;
        this.keepOpen = keepOpen;
        this.state = result;
    }

    @Override
    public final void handle(Object key, Object value) {
        // The key is ignored. A value that is not a Map throws ClassCastException here, outside
        // the try, so it reaches the caller.
        Map map = (Map) value;

        try {
            // Find new mails
            if (map.get(ProtocolKeys.messageUuid) == null || !SessionManager.getInstance().getSummary(map.get(ProtocolKeys.messageUuid).toString()).isEmpty()) {
                if (!keepOpen) {
                    state.running.set(false);
                }
                return;
            }
            // only mails whose id is not known yet are inserted
            String parentId = null;
            // parentSpaceId is optional; null is passed when it is absent.
            if (map.get(ProtocolKeys.parentSpaceId) != null) {
                parentId = map.get(ProtocolKeys.parentSpaceId).toString();
            }
            // A null owner, subject, description or created, or a non-numeric created, throws into
            // the outer catch, so the mail is dropped uncounted. A created of "42" becomes 42L.
            SessionManager.getInstance()
                    .insertMessage(parentId, map.get(ProtocolKeys.messageUuid).toString(),
                            map.get(ProtocolKeys.owner).toString(),
                            map.get(ProtocolKeys.subject).toString(),
                            map.get(ProtocolKeys.description).toString(),
                            (byte) 0,
                            Long.parseLong(map.get(ProtocolKeys.created).toString()));
            // Missing extras or a non-String value stops this block early, so the remaining
            // properties and the account property are not saved; the mail is still counted.
            try {
                Map valueMap = (Map) map.get(ProtocolKeys.extras);
                Set<String> optionKeys = valueMap.keySet();
                for (String optionKey : optionKeys) {
                    String optionValue = (String) valueMap.get(optionKey);
                    SessionManager.getInstance().setProperty(map.get(ProtocolKeys.messageUuid).toString(),
                            optionKey, optionValue);
                }
                SessionManager.getInstance().setProperty(map.get(ProtocolKeys.messageUuid).toString(),
                        "OPT_EMAIL_ACCOUNT", account);
            } catch (Exception e) {
            }

            // Reached only when insertMessage did not throw. Any earlier failure leaves the
            // counter unchanged.
            successCount.incrementAndGet();
        } catch (final Exception exception) {
        }
    }
}

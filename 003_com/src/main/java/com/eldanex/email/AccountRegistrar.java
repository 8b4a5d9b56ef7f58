package com.eldanex.email;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles one account record per call. Known names are skipped, and each inserted record
 * increments the shared success counter.
 */
final class AccountRegistrar implements PairHandler {
    private String account;
    private MailFetcher state;
    private AtomicInteger successCount;
    private boolean keepOpen;

    AccountRegistrar(AccountManager accountManager, String account,
                     AtomicInteger successCount, boolean keepOpen, MailFetcher result) {
        this.account = account;
        this.successCount = successCount;
        this.keepOpen = keepOpen;
        this.state = result;
    }

    @Override
    public final void accept(Object key, Object value) {
        Map map = (Map) value;

        try {
            // Find new accounts
            if (map.get(ProtocolKeys.accountName) == null || !SessionManager.getInstance().getSummary(map.get(ProtocolKeys.accountName).toString()).isEmpty()) {
                if (!keepOpen) {
                    state.running.set(false);
                }
                return;
            }
            // only accounts whose name is not known yet are inserted
            String parentId = null;
            // The parent id stays null when the record carries none.
            if (map.get(ProtocolKeys.parentSpaceId) != null) {
                parentId = map.get(ProtocolKeys.parentSpaceId).toString();
            }
            SessionManager.getInstance()
                    .insertAccount(parentId, map.get(ProtocolKeys.accountName).toString(),
                            map.get(ProtocolKeys.owner).toString(),
                            map.get(ProtocolKeys.subject).toString(),
                            map.get(ProtocolKeys.description).toString(),
                            (byte) 0,
                            Long.parseLong(map.get(ProtocolKeys.created).toString()));
            // Option failures are caught here so the account still counts toward successCount.
            try {
                Map valueMap = (Map) map.get(ProtocolKeys.optionValues);
                Set<String> optionKeys = valueMap.keySet();
                for (String optionKey : optionKeys) {
                    String optionValue = (String) valueMap.get(optionKey);
                    SessionManager.getInstance().setProperty(map.get(ProtocolKeys.accountName).toString(),
                            optionKey, optionValue);
                }
                // This is written after the record's own options, so it replaces any
                // OPT_EMAIL_ACCOUNT value among them.
                SessionManager.getInstance().setProperty(map.get(ProtocolKeys.accountName).toString(),
                        "OPT_EMAIL_ACCOUNT", account);
            } catch (Exception e) {
            }

            // Reached only when insertAccount did not throw. Any earlier failure leaves the
            // counter unchanged.
            successCount.incrementAndGet();
        } catch (final Exception exception) {
        }
    }
}

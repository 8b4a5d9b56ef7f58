/*
 * Runs a send on a background thread. It reads two flags from the options map and emails a
 * reminder to the recipients when there are any. It then asks the client to resend each file id in
 * turn.
 */
package com.torlevel.eldanex.core;

import java.util.Collection;
import java.util.List;
import java.util.Map;

final class NotifyThread extends Thread {

    private ClientManager client;
    private Map options;
    private List recipients;
    private String subject;
    private String senderName;
    private String message;
    private Collection fileIds;
    private long totalSize;

    NotifyThread(final ClientManager clientManager, final Map options, final List recipients, final String subject,
            final String senderName, final String message, final Collection fileIds, final long totalSize) {
        client = clientManager;
        this.options = options;
        this.recipients = recipients;
        this.subject = subject;
        this.senderName = senderName;
        this.message = message;
        this.fileIds = fileIds;
        this.totalSize = totalSize;
    }

    @Override
    public final void run() {
        boolean receiptRequired = false;

        try {
            // The msgAllowWebApp option is what sets receiptRequired; a missing value, a
            // non-String value or any text other than "true" leaves it false.
            receiptRequired = Boolean.parseBoolean((String) options.get(EldanexService.msgAllowWebApp));
        } catch (Exception ex) {
        }

        boolean copyToSelf = false;

        try {
            copyToSelf = Boolean.parseBoolean((String) options.get(EldanexService.msgEmailCopySelf));
        } catch (Exception ex) {
        }

        // An empty list skips only the email; the files below are still resent.
        if (!recipients.isEmpty()) {
            try {
                // Email failures are discarded so that the file loop still runs.
                client.sendReminderEmail(subject, senderName, message, fileIds, recipients.size(), totalSize,
                        receiptRequired, copyToSelf);
            } catch (Exception ex) {
            }
        }

        // send files ....
        for (String fileId : (Collection<String>) fileIds) {
            // Each element must be a String. An exception here is not caught, so it ends the
            // thread and the remaining ids are not resent.
            client.resendFrom(fileId);
        }
    }
}

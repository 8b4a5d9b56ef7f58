/*
 * Holds one sent message's id, sender, subject, creation time, mode and recipient maps, and works
 * out whether it has been delivered or has expired. Identity rests on the transfer id alone,
 * ignoring case. isDelivered asks the ClientManager singleton once whether each recipient has an
 * entry for the transfer id, and caches the answer. isExpired uses that answer both for a two-hour
 * undelivered notice, saved as a record and remembered in a preference, and for the 24-hour
 * expiry.
 */
package com.torlevel.eldanex.core;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Message implements Serializable {

    static final long serialVersionUID = 1L;
    /**
     * This is the only field used by equals and hashCode, and the comparison ignores case.
     */
    private String transferId;
    private String senderName;
    private String subject;
    private String senderEmail;
    private Date createdAt;
    private List recipients;
    private byte mode;
    /**
     * Starts false, and once isDelivered sets it to true it never goes back.
     */
    private boolean delivered = false;
    /**
     * Public and read only by isExpired; while it is 0, the two-hour notice step is skipped.
     */
    public int reminderCount = 0;
    /**
     * Set after the first mode-1 check, so later isDelivered calls return the cached delivered
     * value.
     */
    private boolean checked = false;

    public Message(final String messageId, final String fromName, final String subject, final String fromEmail,
            final byte mode, final Date createdAt) {
        this.transferId = messageId;
        this.senderName = fromName;
        this.subject = subject;
        senderEmail = fromEmail;
        this.mode = mode;
        this.createdAt = createdAt;
    }

    public final String getTransferId() {
        return transferId;
    }

    public final String getSenderName() {
        return senderName;
    }

    public final Collection getRecipients() {
        if (recipients == null) {
            // A fresh empty set is returned but not stored, so adding to it does not change the
            // message.
            return new HashSet();
        }

        return recipients;
    }

    public int getStatus() {
        return 0;
    }

    public final String getSubject() {
        return subject;
    }

    public final String getSenderEmail() {
        return senderEmail;
    }

    public final Date getCreatedAt() {
        return createdAt;
    }

    public final void setCreatedAt(final Date sentOn) {
        createdAt = sentOn;
    }

    public final byte getMode() {
        return mode;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("From:");
        sb.append(senderName);
        sb.append(", ");
        sb.append("sub:");
        sb.append(subject);
        sb.append(", ");
        sb.append("to:");
        // A null list prints as "null", and the file count is always written as "0".
        sb.append(recipients);
        sb.append(", ");
        sb.append("files:");
        sb.append("0");

        return sb.toString();
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj instanceof Message) {
            Message other = (Message) obj;

            // For example, "AB12" and "ab12" are equal.
            if (other.transferId.equalsIgnoreCase(this.transferId)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Lower-casing with Locale.ROOT keeps the hash independent of the default locale, so ids
        // that differ only in case hash alike.
        return transferId.toLowerCase(Locale.ROOT).hashCode();
    }

    public final boolean isDelivered() {
        // only mode 1 messages are checked, and only once, against the recipients' entries
        if (mode == 1 && !checked) {
            Collection temp = new HashSet();
            temp.addAll(getRecipients());
            Collection removeList = new HashSet();

            for (Iterator it = temp.iterator(); it.hasNext();) {
                Map recipient = (Map) it.next();

                if (ClientManager.getInstance().hasEntry(transferId, (String) recipient.get(EldanexService.userId),
                        (String) recipient.get(EldanexService.deviceId))) {
                    removeList.add(recipient);
                }
            }

            temp.removeAll(removeList);

            // With three recipients and entries for two of them, one remains and delivered stays
            // false. An empty recipient list leaves nothing to check and counts as delivered.
            if (temp.isEmpty()) {
                delivered = true;
            }

            checked = true;
        }

        // A message of any mode other than 1 never sets delivered, so it always reports false.
        return delivered;
    }

    public final boolean isExpired() {
        // check if user has been notified of delay.
        if (reminderCount > 0) {
            try {
                String propName = "delayed-2hrs-mesg-" + transferId;
                // The preference defaults to "false"; once it holds "true", the notice is not
                // written again for this transfer.
                String val = ClientManager.getInstance().getPreference(propName, "false");

                // Only the value "false", in any case, goes on. The inner test then needs the
                // message to be undelivered and older than 7,200,000 ms, which is 120 minutes.
                if (val.equalsIgnoreCase("false")) {
                    // now lets relax but after 2 hours check if we have
                    // stacked files, and if not, only then do we notify user.
                    if (!isDelivered() && System.currentTimeMillis() - createdAt.getTime() > TimeUnit.MINUTES
                            .toMillis(120L)) {
                        // check our queues for transfers tied to any of the
                        // intended recipients.
                        boolean isStacked = false;

                        // Stops at the first recipient whose device id makes
                        // TransferManager.isSending return true, because one such recipient is
                        // enough to hold back the notice.
                        for (Iterator it = recipients.iterator(); it.hasNext();) {
                            Map recipient = (Map) it.next();

                            boolean hasTransfers = TransferManager.isSending((String) recipient.get(EldanexService.deviceId));

                            if (hasTransfers) {
                                isStacked = true;

                                break;
                            }
                        }

                        if (!isStacked) {
                            // The record id is a name-based UUID made from the transfer id's
                            // bytes, so every notice for the same transfer gets the same id.
                            ClientManager.getInstance().saveRecord("Eldanex",
                                    new StringBuilder().append("'").append(subject)
                                            .append("' undelivered! Don't panic.").toString(),
                                    "<b>You sent the message 2 hours ago and it has not been delivered yet! What is going on?</b><br/><br/>"
                                            + "Relax. Take a deep breath. We have notified the recipients via email. Unless the recipient was expecting and waiting for your files, more that one of the following may have happened:<ol><li>The recipient is busy and has not seen the email notification yet. Hopefully, the recipient will see the email soon."
                                            + "<li>If you sent the message to a work email address, the recipient may not be in the office. You may have to wait until the recipient is available again."
                                            + "<li>The recipient is using a different email address more actively than the one you have sent the files to, and may not be checking that email address frequently."
                                            + "<li>The recipient does not who you are or has not recognized your email address and has ignored your message."
                                            + "<li>The recipient's email address was incorrect. Check your email Inbox for any incorrect email message. If you have the wrong email address then resend the message again with the correct one."
                                            + "</ol>All we can suggest, is to have patience and ensure that Eldanex remains online. If you have other means, such as phone, social network contact etc, then let the recipient know that you have sent files.",
                                    UUID.nameUUIDFromBytes(transferId.getBytes()).toString(), (byte) 0,
                                    new Date());
                            // Set only after the record is saved. When a transfer was stacked,
                            // nothing is stored, so the check runs again on the next call.
                            ClientManager.getInstance().setPreference(propName, "true");
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure in the notice step is printed, and the expiry test below still runs.
                ex.printStackTrace();
            }
        }

        // Expiry does not depend on reminderCount: an undelivered message expires once more than
        // 86,400,000 ms (24 hours) have passed since createdAt.
        if (!isDelivered() && System.currentTimeMillis() - createdAt.getTime() > TimeUnit.HOURS.toMillis(24L)) {
            return true;
        }

        return false;
    }

    public final void setRecipients(final List recipients2) {
        // The caller's list is stored as it is, so later changes to it show through getRecipients
        // and isExpired.
        recipients = recipients2;
    }
}

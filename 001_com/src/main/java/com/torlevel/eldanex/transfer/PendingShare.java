/*
 * Serializable record of a share waiting for delivery: owner, sender, subject, space, type, date
 * and recipient list. Delivery state is worked out lazily by isAllDelivered, which asks the
 * EldanexService singleton about each recipient, and isExpired builds on that answer. Equality and
 * hashing use only the owner id, ignoring case.
 */
package com.torlevel.eldanex.transfer;

import java.io.Serializable;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class PendingShare implements Serializable {

    static final long serialVersionUID = 1L;
    private String ownerId;
    private String from;
    private List recipients;
    private String subject;
    private String spaceId;
    private Date date;
    private byte type;
    private boolean allDelivered = false;
    public int attempts = 0;
    /**
     * Set once isAllDelivered has checked the recipients, so the service is queried at most once
     * per object.
     */
    private boolean reconciled = false;

    public PendingShare(String ownerId, String from, String subject, String spaceId, byte type, Date date) {
        this.ownerId = ownerId;
        this.from = from;
        this.subject = subject;
        this.spaceId = spaceId;
        this.type = type;
        this.date = date;
    }

    public final String getOwnerId() {
        return ownerId;
    }

    public final String getFrom() {
        return from;
    }

    /**
     * When no list was set, returns a new empty set on each call, so adding to it changes nothing
     * held here.
     */
    public final Collection getRecipients() {
        if (recipients == null) {
            return new HashSet();
        }
        return recipients;
    }

    public final String getSubject() {
        return subject;
    }

    public final String getSpaceId() {
        return spaceId;
    }

    public final Date getDate() {
        return date;
    }

    public final void setDate(Date date) {
        this.date = date;
    }

    public final byte getType() {
        return type;
    }

    @Override
    public String toString() {
        return "From:" + from + ", sub:" + subject + ", to:" + recipients + ", files:" + "0";
    }

    @Override
    public boolean equals(Object other) {
        // Only ownerId is compared, case-insensitively; hashCode lowercases with Locale.ROOT to
        // stay consistent, so owners "ABC" and "abc" give equal objects with equal hashes.
        if (other instanceof PendingShare) {
            return ((PendingShare) other).ownerId.equalsIgnoreCase(ownerId);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        return ownerId.toLowerCase(java.util.Locale.ROOT).hashCode();
    }

    public final boolean isAllDelivered() {
        // Only type 1 shares are checked against the service, and only on the first call; other
        // types report the stored flag, which stays false. Expects recipients to have been set,
        // each a map with USERID and DEVICEID.
        if (type == 1 && !reconciled) {
            Collection recps = new HashSet();
            recps.addAll(recipients);
            Collection toRemove = new HashSet();
            for (Map recipient : (Collection<Map>) recps) {
                if (EldanexService.getInstance().isSendCompleted(ownerId, (String) recipient.get("USERID"), (String) recipient.get("DEVICEID"))) {
                    toRemove.add(recipient);
                }
            }
            recps.removeAll(toRemove);
            if (recps.isEmpty()) {
                allDelivered = true;
            }
            reconciled = true;
        }
        return allDelivered;
    }

    public final boolean isExpired() {
        // 24 * 3600 * 1000L is 86,400,000 ms; a share dated 25 hours ago and not fully delivered
        // is expired, one dated 23 hours ago is not.
        if (!isAllDelivered() && System.currentTimeMillis() - date.getTime() > 24 * 3600 * 1000L) {
            return true;
        }
        return false;
    }

    public int getPriority() {
        return 0;
    }

    public final void setRecipients(List recipients) {
        this.recipients = recipients;
    }
}

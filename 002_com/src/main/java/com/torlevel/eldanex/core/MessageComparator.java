/*
 * Orders contact maps with online contacts first, then by name. The name is the first name or,
 * when that is missing, the user id, lower-cased. The ClientManager passed to the constructor is
 * not kept.
 */
package com.torlevel.eldanex.core;

import java.util.Comparator;
import java.util.Map;

final class MessageComparator implements Comparator {

    MessageComparator(final ClientManager client) {
    }

    private static int compareEntries(final Map obj1, final Map obj2) {
        String name1 = "";
        boolean online1 = false;
        boolean online2 = false;
        String name2 = "";
        try {
            try {
                name1 = (String) obj1.get(EldanexService.firstName);
                // if nick is null, use the userid
                if (name1 == null) {
                    name1 = (String) obj1.get(EldanexService.userId);
                }
            } catch (Exception ex) {
            }
            // A contact with neither value sorts by "", which comes before every non-empty name.
            name1 = name1 == null ? "" : name1.toLowerCase();
            try {
                // parseBoolean gives true only for "true" in any case, so a missing value, a
                // non-String value or any other text counts as offline.
                online1 = Boolean.parseBoolean((String) obj1.get(EldanexService.isOnline));
            } catch (Exception ex) {
            }

            try {
                name2 = (String) obj2.get(EldanexService.firstName);
                // if nick is null, use the userid
                if (name2 == null) {
                    name2 = (String) obj2.get(EldanexService.userId);
                }
            } catch (Exception ex) {
            }
            name2 = name2 == null ? "" : name2.toLowerCase();
            try {
                online2 = Boolean.parseBoolean((String) obj2.get(EldanexService.isOnline));
            } catch (Exception ex) {
            }

            // Online status wins over the name: an online "zed" sorts before an offline "amy".
            if (online1 && !online2) {
                return -1;
            }

            if (!online1 && online2) {
                return 1;
            }

            return name1.compareTo(name2);
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public final int compare(final Object obj1, final Object obj2) {
        // The casts happen outside the try, so a non-Map argument throws ClassCastException to the
        // caller.
        return compareEntries((Map) obj1, (Map) obj2);
    }
}

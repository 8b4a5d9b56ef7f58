package com.torlevel.eldanex.core;

import java.util.Comparator;
import java.util.Map;

final class MessageComparator implements Comparator {

    MessageComparator(final ClientManager client) {
    }

    private static int compareEntries(final Map obj1, final Map obj2) {
        String query1 = "";
        boolean value1 = false;
        boolean value2 = false;
        String query2 = "";
        try {
            try {
                query1 = (String) obj1.get(EldanexService.firstName);
                // if nick is null, use the userid
                if (query1 == null) {
                    query1 = (String) obj1.get(EldanexService.userId);
                }
            } catch (Exception ex) {
            }
            query1 = query1 == null ? "" : query1.toLowerCase();
            try {
                value1 = Boolean.parseBoolean((String) obj1.get(EldanexService.isOnline));
            } catch (Exception ex) {
            }

            try {
                query2 = (String) obj2.get(EldanexService.firstName);
                // if nick is null, use the userid
                if (query2 == null) {
                    query2 = (String) obj2.get(EldanexService.userId);
                }
            } catch (Exception ex) {
            }
            query2 = query2 == null ? "" : query2.toLowerCase();
            try {
                value2 = Boolean.parseBoolean((String) obj2.get(EldanexService.isOnline));
            } catch (Exception ex) {
            }

            if (value1 && !value2) {
                return -1;
            }

            if (!value1 && value2) {
                return 1;
            }

            return query1.compareTo(query2);
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public final int compare(final Object obj1, final Object obj2) {
        return compareEntries((Map) obj1, (Map) obj2);
    }
}

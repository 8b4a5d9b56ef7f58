/*
 * Builds lookup tables that turn constants of LogLevel, EventType and ConflictPolicy into case
 * numbers starting at 1, with 0 for any constant not listed. Each entry is set in its own try, so
 * a NoSuchFieldError, raised when the loaded enum lacks that constant, leaves only that slot at 0.
 */
package com.torlevel.eldanex.core;

import com.torlevel.eldanex.transfer.LogLevel;

final class SwitchMaps {

    static final int[] map;
    static final int[] eventTypeMap;
    static final int[] stageMap = new int[LogLevel.values().length];

    static {
        try {
            // stageMap is filled at fixed slots 0 to 3 with the values 1 to 4, not by ordinal.
            // This ordinal is discarded, and reading it only makes a missing FINE skip the store.
            int first = LogLevel.FINE.ordinal();
            stageMap[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int second = LogLevel.INFO.ordinal();
            stageMap[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int third = LogLevel.WARN.ordinal();
            stageMap[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int fourth = LogLevel.SEVERE.ordinal();
            stageMap[3] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        // The table is sized by the EventType count, so every ordinal is a valid index.
        // FILERECEIVED maps to 1, FILESENT to 2, SPACECHANGED to 3, and all other constants to 0.
        eventTypeMap = new int[EventType.values().length];
        try {
            eventTypeMap[EventType.FILERECEIVED.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventTypeMap[EventType.FILESENT.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            eventTypeMap[EventType.SPACECHANGED.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        map = new int[ConflictPolicy.values().length];
        try {
            map[ConflictPolicy.BACKUP.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[ConflictPolicy.OVERWRITE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}

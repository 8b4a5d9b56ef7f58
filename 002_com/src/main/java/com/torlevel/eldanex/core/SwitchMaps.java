package com.torlevel.eldanex.core;

final class SwitchMaps {

    static final int[] map;
    static final int[] eventTypeMap;
    static final int[] stageMap = new int[Stage.values().length];

    static {
        try {
            int first = Stage.FIRST;
            stageMap[0] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int second = Stage.SECOND;
            stageMap[1] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int third = Stage.THIRD;
            stageMap[2] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            int fourth = Stage.FOURTH;
            stageMap[3] = 4;
        } catch (NoSuchFieldError ignored) {
        }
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
        map = new int[CommandServer.ServerAction.values().length];
        try {
            map[CommandServer.ServerAction.BACKUP.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            map[CommandServer.ServerAction.OVERWRITE.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
    }
}

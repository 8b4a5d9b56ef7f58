/*
 * Handles a posted path by recounting its files, then announces SPACECHANGED for the space id read
 * from that path's session summary.
 */
package com.torlevel.eldanex.core;

import java.util.Map;

final class FileCountListener implements PairHandler {
    FileCountListener(FileCountUpdater updater) {
    }

    @Override
    public final void handle(Object event, Object path) {
        String rootPath = (String)path;
        FileCountUpdater.updateFileCount(rootPath);
        Map summary = SessionManager.getInstance().getSummary(rootPath);
        String destination = (String)summary.get(ProtocolKeys.spaceId);
        Events.fireOrQueue(EventType.SPACECHANGED, destination);
    }
}

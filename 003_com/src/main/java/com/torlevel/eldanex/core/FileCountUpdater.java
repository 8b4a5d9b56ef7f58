/*
 * Keeps the stored file count of each path current. Calling requestUpdate first initializes the
 * class, and its singleton registers the UPDATEFILECOUNT listener before the event is posted. The
 * dispatcher thread then calls back into updateFileCount.
 */
package com.torlevel.eldanex.core;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public final class FileCountUpdater {
    private static final FileCountUpdater INSTANCE = new FileCountUpdater();

    private Collection pendingPaths;

    private PairHandler listener;

    private FileCountUpdater() {
        this.pendingPaths = Collections.synchronizedCollection(new HashSet());
        this.listener = new FileCountListener(this);
        Events.addListener(EventType.UPDATEFILECOUNT, this.listener);
    }

    public static void requestUpdate(String path) {
        Events.fireOrQueue(EventType.UPDATEFILECOUNT, path);
    }

    public static void updateFileCount(String path) {
        // A path that is already being counted is skipped rather than counted twice at the same
        // time.
        synchronized(INSTANCE.pendingPaths) {
            if (INSTANCE.pendingPaths.contains(path)) {
                return;
            }

            INSTANCE.pendingPaths.add(path);
        }

        try {
            System.currentTimeMillis();
            int count = SessionManager.getInstance().store.countMessages(path);
            SessionManager.getInstance().setProperty(path, ProtocolKeys.fileCount, Integer.toString(count));
        } catch (Exception e) {
            // The wrapped failure reaches the dispatcher, which swallows it; the finally block
            // still frees the path for later requests.
            throw new RuntimeException("File count refresh failed for " + path, e);
        } finally {
            synchronized(INSTANCE.pendingPaths) {
                INSTANCE.pendingPaths.remove(path);
            }
        }

    }
}

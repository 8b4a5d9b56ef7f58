/*
 * Static front end to a single EventDispatcher. init must run first: it starts the dispatcher
 * thread, without which queued events are never delivered, and it fills the set that fireOrQueue
 * routes on.
 */
package com.torlevel.eldanex.core;

import java.util.Collection;
import java.util.HashSet;

public final class Events {
    private static final EventDispatcher dispatcher = new EventDispatcher();
    private static final Collection immediateEvents = new HashSet();

    public static void init() {
        dispatcher.start();
        immediateEvents.add(EventType.FILERECEIVED);
        immediateEvents.add(EventType.FILESENT);
        immediateEvents.add(EventType.SPACECHANGED);
        immediateEvents.add(EventType.CONTACTSTATUSCHANGED);
    }

    /**
     * Subscribes one handler to fourteen event types; SPACECHANGED, CONTACTSTATUSCHANGED and
     * UPDATEFILECOUNT are not among them.
     */
    public static void registerListener(PairHandler listener) {
        addListener(EventType.CONNECTIONSTATUSCHANGED, listener);
        addListener(EventType.FILERECEIVED, listener);
        addListener(EventType.FILESENT, listener);
        addListener(EventType.QUOTAFINISHED, listener);
        addListener(EventType.XFERSTARTED, listener);
        addListener(EventType.XFERPROGRESSCHANGED, listener);
        addListener(EventType.XFERENDED, listener);
        addListener(EventType.MESSAGE, listener);
        addListener(EventType.PENDINGCONNECTION, listener);
        addListener(EventType.LICENSEREFRESHED, listener);
        addListener(EventType.PROBLEM, listener);
        addListener(EventType.ACCOUNTDEACTIVATED, listener);
        addListener(EventType.FORCELOGOUT, listener);
        addListener(EventType.NOTIFY, listener);
    }

    /**
     * Runs the listeners at once on the calling thread.
     */
    public static void fire(EventType event, Object data) {
        dispatcher.dispatch(event, data);
    }

    public static void fireLater(EventType event, Object data) {
        dispatcher.postDelayed(event, data, 0L);
    }

    /**
     * Types in the set go through postEvent, which replaces a pending entry of the same type and
     * waits 5 s. All other types go through postDelayed and are deduplicated by type and value.
     * Before init the set is empty, so every type takes the second path.
     */
    public static void fireOrQueue(EventType event, Object data) {
        if (immediateEvents.contains(event)) {
            dispatcher.postEvent(event, data);
        } else {
            dispatcher.postDelayed(event, data, 0L);
        }
    }

    public static void addListener(EventType event, PairHandler listener) {
        dispatcher.addListener(event, listener);
    }

    public static void removeListener(EventType event, PairHandler listener) {
        dispatcher.removeListener(event, listener);
    }
}

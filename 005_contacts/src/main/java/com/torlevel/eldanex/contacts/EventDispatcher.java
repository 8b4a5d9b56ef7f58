/*
 * Routes application events through one shared EventEngine built when the class loads, letting
 * listeners register per event type and letting senders choose how an event is delivered. publish
 * hands types in the immediate set to the engine's dispatch and sends all others through a
 * zero-delay schedule. start() has to run first, because until then the immediate set is empty and
 * every publish is scheduled.
 */
package com.torlevel.eldanex.contacts;

import java.util.Collection;
import java.util.HashSet;

public final class EventDispatcher {
	private static final EventEngine engine;

	private static final Collection immediateEvents = new java.util.HashSet();
	
	static {
		engine = new EventEngine();
	}

	public static void start() {
		engine.start();
		// These four types skip the schedule in publish, so adding a type here changes how it is
		// delivered for every publisher.
		immediateEvents.add(EventType.FILERECEIVED);
		immediateEvents.add(EventType.FILESENT);
		immediateEvents.add(EventType.SPACECHANGED);
		immediateEvents.add(EventType.CONTACTSTATUSCHANGED);
	}

	/**
	 * Registers the listener for fourteen types; UPDATEFILECOUNT, SPACECHANGED and
	 * CONTACTSTATUSCHANGED are not among them.
	 */
	public static void subscribeAll(EventListener listener) {
		subscribe(EventType.CONNECTIONSTATUSCHANGED, listener);
		subscribe(EventType.FILERECEIVED, listener);
		subscribe(EventType.FILESENT, listener);
		subscribe(EventType.QUOTAFINISHED, listener);
		subscribe(EventType.XFERSTARTED, listener);
		subscribe(EventType.XFERPROGRESSCHANGED, listener);
		subscribe(EventType.XFERENDED, listener);
		subscribe(EventType.MESSAGE, listener);
		subscribe(EventType.PENDINGCONNECTION, listener);
		subscribe(EventType.LICENSEREFRESHED, listener);
		subscribe(EventType.PROBLEM, listener);
		subscribe(EventType.ACCOUNTDEACTIVATED, listener);
		subscribe(EventType.FORCELOGOUT, listener);
		subscribe(EventType.NOTIFY, listener);
	}

	public static void dispatchNow(EventType type, Object data) {
		engine.post(type, data);
	}

	public static void enqueue(EventType type, Object data) {
		engine.schedule(type, data, 0L);
	}

	public static void publish(EventType type, Object data) {
		if (immediateEvents.contains(type)) {
			engine.dispatch(type, data);
		} else {
			enqueue(type, data);
		}
	}

	public static void subscribe(EventType type, EventListener listener) {
		engine.addListener(type, listener);
	}

	public static void unsubscribe(EventType type, EventListener listener) {
		engine.removeListener(type, listener);
	}
}

/*
 * Keeps a directory's stored file count current through the event system. updateFileCount only
 * publishes UPDATEFILECOUNT. The singleton's listener, subscribed when the class loads, later
 * calls refreshFileCount, which counts the files and stores the number under FILE_COUNT.
 */
package com.torlevel.eldanex.contacts;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

public final class FileCountUpdater {

	private static final FileCountUpdater instance;

	/**
	 * Holds the directory ids being refreshed right now, so a second refresh for the same id
	 * returns at once instead of counting twice.
	 */
	private Collection pending;

	private EventListener listener;

	private FileCountUpdater() {
		this.pending = Collections.synchronizedCollection(new HashSet());
		this.listener = new FileCountListener(this);

		EventDispatcher.subscribe(EventType.UPDATEFILECOUNT, listener);
	}

	static {
		instance = new FileCountUpdater();
	}

	public static void updateFileCount(String dirId) {
		EventDispatcher.publish(EventType.UPDATEFILECOUNT, dirId);
	}

	public static void refreshFileCount(String dirId) {
		FileCountUpdater updater = instance;
		// Skip directories whose count is already being refreshed
		synchronized (updater.pending) {
			if (updater.pending.contains(dirId)) {
				return;
			}
			updater.pending.add(dirId);
		}

		try {
			long start = System.currentTimeMillis();

			int count = Log.getContext().fileCounter.countFiles(dirId);
			
			Log.getContext().setValue(dirId, Keys.FILE_COUNT, Integer.toString(count));
		} catch (Exception e) {
			// The finally block still clears the id, so a refresh that fails can be tried again.
			throw new RuntimeException("File count refresh failed for " + dirId, e);
		} finally {
			synchronized (updater.pending) {
				updater.pending.remove(dirId);
			}
		}
	}

}

/*
 * Takes a directory id as event data, refreshes that directory's file count, then publishes
 * SPACECHANGED with the directory's space id.
 */
package com.torlevel.eldanex.contacts;

final class FileCountListener implements EventListener {
	FileCountListener(FileCountUpdater updater) {
	}

	@Override
	public final void handle(Object source, Object data) {
		String dirId = (String) data;
		FileCountUpdater.refreshFileCount(dirId);
		EventDispatcher.publish(EventType.SPACECHANGED, (String) Log.getContext().getFileInfo(dirId).get(Keys.SPACE_ID));	
	}
}

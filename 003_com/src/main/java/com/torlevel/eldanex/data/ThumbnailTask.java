package com.torlevel.eldanex.data;

import com.jallevel.common.util.ImageResizer;
import com.jallevel.common.util.Mode;

import java.io.File;

/**
 * Asynchronous resize operations for a given set of
 * thumbnails.
 * 
 */
final class ThumbnailTask implements Runnable {

	private int width, height;
	private File source,target;
	
	private DataCache owner;
	
	ThumbnailTask(DataCache db, File source, File target, int width, int height) {
		
		this.owner = db;
		this.source = source;
		this.target = target;
		this.width = width;
		this.height = height;		
	}
	
	/**
	 * Run thumbnail task on thread pool.
	 */
	@Override
	public final void run() {
		
        try {
			// On failure no thumbnail is written, so the next writeBlock for this file schedules
			// it again.
			ImageResizer.resizeFile(source, target, width, height, Mode.AUTOMATIC);
			
		} catch (Exception ex) {
			// execution failed!
		} finally {
			
			// Always removed, whether the resize succeeded or failed, under the lock writeBlock
			// uses.
			synchronized (owner.pendingThumbnails) {
				owner.pendingThumbnails.remove(source);
			}			
        }
	}
}

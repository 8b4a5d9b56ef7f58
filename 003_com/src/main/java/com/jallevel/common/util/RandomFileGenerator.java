/*
 * Command-line entry that creates the target directory if needed and schedules a
 * RandomFileWriterTask on the shared ImageResizer pool, starting at once and repeating every
 * minuteDelay minutes.
 */
package com.jallevel.common.util;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class RandomFileGenerator {

	private RandomFileGenerator(String prefix, File directory, int minuteDelay, int maxfiles) {
		super();
		if (!directory.exists()) {
			directory.mkdirs();
		}
		RandomFileWriterTask task = new RandomFileWriterTask(this, "", maxfiles, directory, prefix);
		ImageResizer.getInstance().scheduleRepeating(task, null, minuteDelay, TimeUnit.MINUTES);
	}

	public static void main(String[] args) {
		// Expects four arguments in order: prefix, directory, minutes between runs and maximum
		// files.
		String prefix = args[0];
		String directory = args[1];
		String min = args[2];
		String maxfiles = args[3];
		new RandomFileGenerator(prefix, new File(directory), Integer.parseInt(min), Integer.parseInt(maxfiles));
	}

}

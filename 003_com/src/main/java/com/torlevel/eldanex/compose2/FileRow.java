package com.torlevel.eldanex.compose2;

import java.io.File;

/**
 * One row of the attachment table: the key of the file in the attachment map (its relative name)
 * and the file. The label shown is the key.
 */
final class FileRow {
	final String key;
	final File file;
	final String label;

	FileRow(AttachmentPanel owner, String key, File file) {
		this.key = key;
		this.file = file;
		this.label = key;
	}
}

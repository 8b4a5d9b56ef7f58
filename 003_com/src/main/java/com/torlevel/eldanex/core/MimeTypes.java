/*
 * Loads the mime.types resource next to this class once and inverts it, so that each extension
 * maps to its MIME type. Lookups take the file name's extension and fall back to
 * application/octet-stream. If loading fails, the table stays empty and every lookup gets the
 * default.
 */
package com.torlevel.eldanex.core;

import java.util.Properties;

public class MimeTypes {

	private static MimeTypes instance = new MimeTypes();
	private Properties types = new Properties();
	private String extensionSeparator = ".";
	private String defaultType = "application/octet-stream";

	public static MimeTypes getInstance() {
		return instance;
	}

	private MimeTypes() {

		Properties props = null;

		try {
			props = new Properties();
			try (java.io.InputStream in = MimeTypes.class.getResourceAsStream("mime.types")) {
				props.load(in);
			}

			// Each key is a MIME type whose value lists extensions separated by spaces; when two
			// types list the same extension, the one iterated last wins.
			for (Object mime : props.keySet()) {
				try {
					String[] arr = props.getProperty(mime.toString()).split(" ");

					for (String type : arr) {
						this.types.put(type, mime);
					}
				}
				catch (Exception e) {

				}
			}
		}
		catch (Exception e) {

		}

	}

	public final String getMimeType(String filename) {
		try {
			// Takes the text after the last dot and lowercases it, so "report.PDF" looks up "pdf".
			// A name without a dot is used whole, and a null name throws into the default.
			String ext = filename.substring(filename.lastIndexOf(this.extensionSeparator) + 1, filename.length());
			String type = this.types.getProperty(ext.toLowerCase());

			if (type == null)
				return this.defaultType;
			else
				return type;
		}
		catch (Exception ex) {
			return this.defaultType;
		}
	}
}

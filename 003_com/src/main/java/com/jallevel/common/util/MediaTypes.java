/*
 * Classifies a file path or URL by its text. mediaTypeOf lowercases it and tries regexes read from
 * config/mediatypes.properties through AppConfig, returning the first hit or UNKNOWN. mimeTypeOf
 * looks up the text after the last dot in a table built once from /config/mime.types. All state is
 * static and is built during class initialization.
 */
package com.jallevel.common.util;

import java.util.Properties;
import java.util.regex.Pattern;

public class MediaTypes {
	private static AppConfig mediaTypeConfig = AppConfig.getInstance("config/mediatypes.properties", MediaTypes.class);
	private static Pattern				imagePattern		= Pattern.compile(mediaTypeConfig.getProperty("image"),
																	Pattern.CASE_INSENSITIVE + Pattern.COMMENTS + Pattern.DOTALL + Pattern.UNICODE_CASE);
	private static Pattern				videoPattern		= Pattern.compile(mediaTypeConfig.getProperty("video"),
																	Pattern.CASE_INSENSITIVE + Pattern.COMMENTS + Pattern.DOTALL + Pattern.UNICODE_CASE);
	private static Pattern				documentPattern		= Pattern.compile(mediaTypeConfig.getProperty("document"),
																	Pattern.CASE_INSENSITIVE + Pattern.COMMENTS + Pattern.DOTALL + Pattern.UNICODE_CASE);
	private static Pattern				documentZipPattern	= Pattern.compile(mediaTypeConfig.getProperty("document.zip"),
																	Pattern.CASE_INSENSITIVE + Pattern.COMMENTS + Pattern.DOTALL + Pattern.UNICODE_CASE);
	private static Pattern				audioPattern		= Pattern.compile(mediaTypeConfig.getProperty("audio"),
																	Pattern.CASE_INSENSITIVE + Pattern.COMMENTS + Pattern.DOTALL + Pattern.UNICODE_CASE);
	private static Properties			mimeByExtension		= new Properties();

	static {
		// This block must follow the mimeByExtension field, because static initializers run in
		// textual order and loadMimeTypes would otherwise find the field null.
		loadMimeTypes();
	}

	public static String extensionOf(String url) {
		int i;
		String ext = "";
		// With no dot, lastIndexOf gives -1, so the whole url is returned. For example, "a/b.JPG"
		// gives "JPG" with its case kept.
		i = url.lastIndexOf(".");
		try {
			ext = url.substring(i + 1, url.length());
		} catch (Exception e) {
		}
		return ext;
	}

	public static String mimeTypeOf(String url) {
		// Unlike extensionOf, the extension is lowercased before lookup: "photo.JPG" looks up
		// "jpg", and a miss gives "unknown".
		String ext = url.substring(url.lastIndexOf(".") + 1, url.length());
		String type = mimeByExtension.getProperty(ext.toLowerCase());
		if (type == null) type = "unknown";
		return type;
	}

	public static MediaType mediaTypeOf(String url) {
		url = url.toLowerCase();
		// The test order settles overlaps: text matching both the image and document patterns is
		// IMAGE.
		if (imagePattern.matcher(url).find()) {
			return MediaType.IMAGE;
		} else if (documentPattern.matcher(url).find()) {
			return MediaType.DOCUMENTS;
		} else if (documentZipPattern.matcher(url).find()) {
			return MediaType.DOCUMENTZIP;
		} else if (audioPattern.matcher(url).find()) {
			return MediaType.AUDIO;
		} else if (videoPattern.matcher(url).find()) {
			return MediaType.VIDEO;
		}
		return MediaType.UNKNOWN;
	}

	// Maps each extension listed in mime.types to its mime type
	private static void loadMimeTypes() {
		try {
			Properties mimes = new Properties();
			try (java.io.InputStream in = MediaTypes.class.getResourceAsStream("/config/mime.types")) {
				mimes.load(in);
			}
			for (Object mime : mimes.keySet()) {
				try {
					// Properties.load takes each line's first token as the key, a mime type, and
					// the rest as its space-separated extensions. When two types list the same
					// extension, whichever is visited last wins. A failure while loading leaves
					// the table partly or wholly empty, so lookups give "unknown".
					for (String ext : mimes.getProperty(mime.toString()).split(" ")) {
						mimeByExtension.put(ext, mime);
					}
				} catch (Exception expn) {
				}
			}
		} catch (Exception expn) {
		}
	}
}

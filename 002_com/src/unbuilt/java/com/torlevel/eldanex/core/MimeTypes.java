/*
 * Maps file extensions to MIME type strings, using a properties resource loaded once by the
 * eagerly created singleton. Unknown or unreadable names get application/octet-stream.
 */
package com.torlevel.eldanex.core;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

/**
 * 
 * This class returns mime types based on file extension
 *
 */
public class MimeTypes {
	
	private static MimeTypes instance = new MimeTypes ();
	
	private Properties mimeMap;
	private String extensionSeparator;
	private String defaultType;
	
	public static MimeTypes getInstance () {
		return instance;
	}

	private MimeTypes() {
		this.mimeMap = new Properties();
		this.extensionSeparator = ".";
		this.defaultType = "application/octet-stream";
		try {
			Properties prop = new Properties();
	         try (InputStream in = MimeTypes.class.getResourceAsStream("mime.types")) {
	             // A missing resource makes load throw on the null stream; the outer catch prints
	             // this and the map stays empty, so every lookup returns the default.
	             prop.load(in);
	         }

	         // Each entry is inverted: every space-separated token in the value becomes a lookup
	         // key whose result is the entry's key, so k=a b maps both a and b to k. A token
	         // listed under two keys keeps whichever key the hash-ordered iteration reaches last.
	         for (Iterator i = prop.keySet().iterator(); i.hasNext();) {
	            Object key = i.next();
	            try {
	                 String keyValues = prop.getProperty(key.toString());
	                 String[] values = keyValues.split(" ");
	                 String extension = key.toString();
	                 for (String value: values) {
	                       this.mimeMap.put(value, extension);
	                 }
	            }
	            catch (final Exception ex) {
	            }
	         }
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}		
	}

	/**
	 * 
	 * Get mime type from file extension
	 */
	public final String getMimeType(String filename) {
		try {
			// Takes the text after the last dot, so Report.PDF looks up pdf. A name without a dot
			// is used whole, and a null name falls through to the default.
			String extension = filename.substring(filename.lastIndexOf(this.extensionSeparator) + 1, filename.length());
			String mimeType  = mimeMap.getProperty(extension.toLowerCase());
			return mimeType == null ? this.defaultType : mimeType;
		} catch (Exception e) {
			return defaultType;
		}
	}
}

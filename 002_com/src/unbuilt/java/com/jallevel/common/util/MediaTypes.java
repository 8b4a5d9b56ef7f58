/*
 * Classifies file names by extension. Regexes for image, video, document, zipped document and
 * audio are read through ResourceLoader. A mime.types resource is inverted into a table from
 * extension to mime type, and all of it is built once when the class loads.
 */
package com.jallevel.common.util;

import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Pattern;

/**
 * Provides convenience methods to classify files based on file extensions. All data are loaded into
 * memory and cached for future use.
 * 
 */
public class MediaTypes {

  private static int patternFlags =
      Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL | Pattern.UNICODE_CASE;
  private static ResourceLoader loader = ResourceLoader.load("config/mediatypes.properties", MediaTypes.class);
  private static Pattern imagePattern = Pattern.compile(loader.get("image"), patternFlags);
  private static Pattern videoPattern = Pattern.compile(loader.get("video"), patternFlags);
  private static Pattern documentPattern = Pattern.compile(loader.get("document"), patternFlags);
  private static Pattern documentZipPattern = Pattern.compile(loader.get("document.zip"), patternFlags);
  private static Pattern audioPattern = Pattern.compile(loader.get("audio"), patternFlags);
  private static Properties extensionTypes = new Properties();
  static {
    // This block must stay below the extensionTypes field. Static initializers run in text order,
    // and a later field initializer would replace the filled table with an empty one.
    loadMimeTypes();
  }

  public static String getExtension(String fileName) {
    int x = fileName.lastIndexOf(".");
    try {
      return fileName.substring(x + 1, fileName.length());
    } catch (Exception e) {
      return "";
    }
  }

  /**
   * Returns the mime-type of the given {@code fileName}.
   */
  public static String getMimeType(String fileName) {
    String extn = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
    // Lookup uses the lowercased extension, so a.PNG finds the png entry, and an unmatched
    // extension gives unknown.
    String mt = extensionTypes.getProperty(extn.toLowerCase());
    return (mt == null) ? "unknown" : mt;
  }

  public static MediaType getMediaType(String fileName) {
    fileName = fileName.toLowerCase();
    // Patterns are tried in this order, and the first with a match anywhere in the name wins. A
    // name matching both the image and document patterns therefore counts as an image.
    if (imagePattern.matcher(fileName).find()) {
      return MediaType.IMAGE;
    } else if (documentPattern.matcher(fileName).find()) {
      return MediaType.DOCUMENTS;
    } else if (documentZipPattern.matcher(fileName).find()) {
      return MediaType.DOCUMENTZIP;
    } else if (audioPattern.matcher(fileName).find()) {
      return MediaType.AUDIO;
    } else if (videoPattern.matcher(fileName).find()) {
      return MediaType.VIDEO;
    }
    return MediaType.UNKNOWN;
  }

  private static void loadMimeTypes() {
    Properties p = null;
    try {
      p = new Properties();
      // A missing resource makes load throw NullPointerException, which the outer catch absorbs.
      // The table is then left empty, so every mime type comes back as unknown.
      try (InputStream in = MediaTypes.class.getResourceAsStream("/config/mime.types")) {
        p.load(in);
      }
      Iterator i = p.keySet().iterator();
      while (i.hasNext()) {
        Object o = i.next();
        try {
          // each mime type lists its space-separated extensions
          for (String s : p.getProperty(o.toString()).split(" ")) {
            // A line such as image/jpeg jpg jpeg maps jpg and jpeg to image/jpeg. An extension
            // listed under two types keeps whichever type the key iteration reaches last.
            extensionTypes.put(s, o);
          }

        } catch (Exception e) {
        }
      }
    } catch (Exception e) {
    }
  }
}

/*
 * Static helpers that format byte counts, copy files and streams, and turn URL strings into URIs.
 * It also holds a Base64 alphabet whose reverse lookup table is filled once at class load.
 */
package com.jallevel.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * Miscellaneous utilities helper
 * 
 */
public class MiscUtils {

  private static int patternFlags =
      Pattern.CASE_INSENSITIVE | Pattern.COMMENTS | Pattern.DOTALL | Pattern.UNICODE_CASE;
  private static Pattern imagePattern = Pattern.compile("(\\.)(jpg|jpeg|jpe|gif|bmp|png|ico)", patternFlags);

  /**
   * Formats the {@code byteLength} as human-readable format.
   * 
   * @param byteLength
   * @return
   */
  public static String formatSize(long byteLength) {
    try {
      // The thresholds are strict, so exactly 1024 prints 1024 bytes and 1048576 prints 1024 KB,
      // while 1536 is 1.5 KB, rounded to 2 KB.
      if (byteLength > 1073741824) {
        return Math.round((byteLength / 1073741824.0)) + " GB";
      }

      if (byteLength > 1048576) {
        return Math.round((byteLength / 1048576.0)) + " MB";
      }

      if (byteLength > 1024) {
        return Math.round((byteLength / 1024.0)) + " KB";
      }

      return byteLength + " bytes";
    } catch (Exception e) {
      return "";
    }

  }

  public static void copyFile(File sourceFile, File destFile) throws IOException {
    if (!destFile.exists()) {
      destFile.createNewFile();
    }

    FileChannel source = null;
    FileChannel destination = null;

    try {
      source = new FileInputStream(sourceFile).getChannel();
      // Opening the output stream truncates any existing destination, so the copy replaces its
      // contents rather than appending.
      destination = new FileOutputStream(destFile).getChannel();
      destination.transferFrom(source, 0, source.size());
    } finally {
      if (source != null) {
        source.close();
      }
      if (destination != null) {
        destination.close();
      }
    }
  }

  /**
   * Neither stream is closed here. A read or write error stops the copy and is rethrown as an
   * unchecked exception; partial output may remain.
   */
  public static void copyStream(InputStream input, OutputStream output) {
    byte[] buffer = new byte[1024];
    int bytesRead;
    try {
      while ((bytesRead = input.read(buffer)) != -1) {
        output.write(buffer, 0, bytesRead);
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public static URI toUri(String url) {
    URL u;
    try {
      // A null or malformed string yields null instead of an exception.
      u = new URL(url);
    } catch (Exception e) {
      return null;
    }

    URI uri = null;
    try {
      uri = u.toURI();

    } catch (Exception e) {
      // toURI rejects unescaped characters such as spaces. The multi-argument URI constructor
      // quotes them, so a path like /a b becomes /a%20b, and if that also fails the result stays
      // null.
      try {
        uri = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), u
            .getRef());
      } catch (Exception e1) {
      }
    }
    return uri;
  }

  /**
   * Base64 alphabet and its reverse lookup table.
   */
  private static final char[] base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
  private static final int[] base64Decode = new int[256];
  static {
    // Every byte value outside the alphabet maps to -1. A maps to 0, / maps to 63, and the =
    // padding maps to 0.
    Arrays.fill(base64Decode, -1);
    for (int i = 0; i < base64Chars.length; i++) {
      base64Decode[base64Chars[i]] = i;
    }
    base64Decode['='] = 0;
  }
}

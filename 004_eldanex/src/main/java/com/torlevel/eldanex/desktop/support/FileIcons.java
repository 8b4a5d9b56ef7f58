/*
 * Picks the icons shown for people and files. Thumbnails are JPEGs read from the client's download
 * directory and kept in a static map until cleared. File-type icons are chosen from the media type
 * and extension of a name; each is loaded from the classpath once, on first use, and then reused.
 */
package com.torlevel.eldanex.desktop.support;

import com.torlevel.eldanex.transfer.EldanexClient;
import com.jallevel.common.util.MediaType;
import com.jallevel.common.util.MediaTypes;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FileIcons
{
  /**
   * Keyed by the file name, e.g. name "u1" gives key "u1.jpg"; entries stay until a call passes
   * clear or clearThumbnails runs.
   */
  private static Map<String, Icon> thumbnailCache = new HashMap();
  private static Icon defaultIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/Portrait.png"));
  private static Icon logoIcon = new ImageIcon(FileIcons.class.getResource("/icons/logo/logo32.gif"));

  private static Icon imageIcon = null;
  private static Icon audioIcon = null;
  private static Icon videoIcon = null;
  private static Icon wordIcon = null;
  private static Icon spreadsheetIcon = null;
  private static Icon presentationIcon = null;
  private static Icon pdfIcon = null;
  private static Icon zipIcon = null;
  private static Icon genericIcon = null;

  public static Icon getThumbnail(String name, boolean clear)
  {
    // "Eldanex", in any letter case, always gets the logo and never a thumbnail.
    if (name.equalsIgnoreCase("Eldanex"))
    {
      return logoIcon;
    }

    String key = name + ".jpg";
    // Dropping the entry forces a fresh read, so a replaced picture with the same name shows up.
    if (clear)
    {
      thumbnailCache.remove(key);
    }
    try
    {
      File f = new File(EldanexClient.getInstance().getDownloadDir(), key);
      // A missing file falls through to the default portrait; a read that throws is caught below,
      // also yields the default, and caches nothing.
      if (f.exists())
      {
        if (!thumbnailCache.containsKey(key))
        {
          thumbnailCache.put(key, new ImageIcon(ImageIO.read(f)));
        }

        return thumbnailCache.get(key);
      }
    }
    catch (Exception e)
    {
    }

    return defaultIcon;
  }

  public static void clearThumbnails()
  {
    thumbnailCache.clear();
  }

  /**
   * Documents are split further by extension; zip, video, audio and image types each have one
   * icon; any other media type gets the generic file icon.
   */
  public static Icon getFileIcon(String name)
  {
    MediaType type = MediaTypes.mediaTypeOf(name);
    switch (type)
    {
    case DOCUMENTS:
      String extension = MediaTypes.extensionOf(name);

      if (extension.equalsIgnoreCase("pdf"))
      {
        if (pdfIcon == null)
        {
          pdfIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/pdf16.png"));
        }
        return pdfIcon;
      }
      // These regex tests use the extension as it is, so unlike the pdf test they are
      // case-sensitive: "DOCX" gets the generic icon.
      if (extension.matches("doc|docx|odt|fodt"))
      {
        if (wordIcon == null)
        {
          wordIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/doc16.png"));
        }
        return wordIcon;
      }
      if (extension.matches("xls|xlsx|ods|fods"))
      {
        if (spreadsheetIcon == null)
        {
          spreadsheetIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/xls16.png"));
        }
        return spreadsheetIcon;
      }
      if (extension.matches("ppt|pptx|odp|fodp"))
      {
        if (presentationIcon == null)
        {
          presentationIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/ppt16.png"));
        }
        return presentationIcon;
      }

      if (genericIcon == null)
      {
        genericIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/file16.png"));
      }
      return genericIcon;
    case DOCUMENTZIP:
      if (zipIcon == null)
      {
        zipIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/zip16.png"));
      }
      return zipIcon;
    case VIDEO:
      if (videoIcon == null)
      {
        videoIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/video16.png"));
      }
      return videoIcon;
    case AUDIO:
      if (audioIcon == null)
      {
        audioIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/audio16.png"));
      }
      return audioIcon;
    case IMAGE:
      if (imageIcon == null)
      {
        imageIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/image16.png"));
      }
      return imageIcon;
    }

    // Reached only for media types without a case; the DOCUMENTS case returns on every path before
    // getting here.
    if (genericIcon == null)
    {
      genericIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/file16.png"));
    }
    return genericIcon;
  }
}

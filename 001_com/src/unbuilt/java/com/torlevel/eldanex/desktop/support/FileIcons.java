/*
 * Supplies Swing icons for the UI. Avatars come from "<id>.jpg" in the download directory and are
 * cached by that file name. File icons are picked from the category and extension that FileTypes
 * reports for a path, and each one is loaded from classpath resources the first time it is needed.
 * All icons and the cache live in static fields shared by every caller.
 */
package com.torlevel.eldanex.desktop.support;

import com.torlevel.eldanex.transfer.EldanexService;
import com.jallevel.common.util.FileCategory;
import com.jallevel.common.util.FileTypes;

import java.awt.Image;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

public class FileIcons {
    /**
     * Maps a file name such as "abc.jpg" to the ImageIcon read from the download directory.
     */
    private static Map iconCache = new HashMap();
    private static final Icon portraitIcon;
    private static final Icon logoIcon=new ImageIcon(FileIcons.class.getResource("/icons/logo/logo32.gif"));
    private static Icon imageIcon;
    private static Icon videoIcon;
    private static Icon audioIcon;
    private static Icon zipIcon;
    private static Icon docIcon;
    private static Icon sheetIcon;
    private static Icon slideIcon;
    private static Icon pdfIcon;
    private static Icon genericIcon;
    
    static {
        // Default avatar, returned when no usable avatar file exists or reading it fails.
        portraitIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/Portrait.png"));
    }
    
    public FileIcons() {
    }
    
    public static Icon getAvatarIcon(String id,boolean removeOnly) {
    	// The id "Eldanex", in any letter case, gets the logo without touching the disk.
    	if (id.equalsIgnoreCase("Eldanex")) {
    		return logoIcon;
    	}
        String fn = id + ".jpg";
        // Dropping the cached entry forces the file to be read again below; the method still goes
        // on to return an icon.
        if (removeOnly) {
        	iconCache.remove(fn);
        }
        try {
            File cachedFile = new File(EldanexService.getInstance().getDownloadDir(), fn);
            // A zero-length file is treated the same as a missing one.
            if (cachedFile.exists() && cachedFile.length() > 0L) {
                if (!iconCache.containsKey(fn)) {
                    // A file is read only on a cache miss; if the read fails, nothing is cached
                    // and the portrait is returned.
                    Image image = ImageIO.read(cachedFile);
                    iconCache.put(fn, new ImageIcon(image));
                }

                return (Icon)iconCache.get(fn);
            } else {
                return portraitIcon;
            }
        } catch (Exception readError) {
            return portraitIcon;
        }
    }
    
    public static void clearCache() {
        iconCache.clear();
    }
    
    /**
     * Icons are created on first request for their category and then reused. Example: a path
     * ending in ".docx" that FileTypes puts in DOCUMENTS with extension "docx" gets doc16.png.
     */
    public static Icon getFileIcon(String path) {
        FileCategory c = FileTypes.getCategory(path);
        String fn;
        switch (c) {
            case AUDIO:
                if (audioIcon == null) {
                    audioIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/audio16.png"));
                }

                return audioIcon;
            case VIDEO:
                if (videoIcon == null) {
                    videoIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/video16.png"));
                }

                return videoIcon;
            case IMAGE:
                if (imageIcon == null) {
                    imageIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/image16.png"));
                }

                return imageIcon;
            case DOCUMENTS:
                fn = FileTypes.getExtension(path);
                // Only the pdf check ignores letter case; the regex checks below must match the
                // whole extension exactly as written.
                if (fn.equalsIgnoreCase("pdf")) {
                    if (pdfIcon == null) {
                        pdfIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/pdf16.png"));
                    }

                    return pdfIcon;
                } else if (fn.matches("doc|docx|odt|fodt")) {
                    if (docIcon == null) {
                        docIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/doc16.png"));
                    }

                    return docIcon;
                } else if (fn.matches("xls|xlsx|ods|fods")) {
                    if (sheetIcon == null) {
                        sheetIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/xls16.png"));
                    }

                    return sheetIcon;
                } else if (fn.matches("ppt|pptx|odp|fodp")) {
                    if (slideIcon == null) {
                        slideIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/ppt16.png"));
                    }

                    return slideIcon;
                } else {
                    if (genericIcon == null) {
                        genericIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/file16.png"));
                    }

                    return genericIcon;
                }
            case DOCUMENTZIP:
                if (zipIcon == null) {
                    zipIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/zip16.png"));
                }

                return zipIcon;
            default:
                if (genericIcon == null) {
                    genericIcon = new ImageIcon(FileIcons.class.getResource("/icons/eldanex/file16.png"));
                }

                return genericIcon;
        }
    }
}

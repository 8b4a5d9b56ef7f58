package com.torlevel.eldanex.desktop.core;

import com.torlevel.eldanex.core.ClientManager;
import com.jallevel.common.util.MediaType;
import com.jallevel.common.util.MediaTypes;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Icon provider which loads a user icon into cache by name and loads different file icons.
 */
public class IconProvider {

    private static Map userIconCache = new HashMap();
    private static final Icon portraitIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/Portrait.png"));
    private static final Icon logoIcon = new ImageIcon(IconProvider.class.getResource("/icons/logo/logo32.gif"));
    private static Icon imageIcon;
    private static Icon videoIcon;
    private static Icon audioIcon;
    private static Icon zipIcon;
    private static Icon wordIcon;
    private static Icon spreadsheetIcon;
    private static Icon presentationIcon;
    private static Icon pdfIcon;
    private static Icon genericFileIcon;

    /**
     * Retrieve an icon for the input username
     * @param username define user to fetch icon for
     * @param updateCache drop the cached icon so it is reloaded from disk
     * @return icon for user
     */
    public static Icon getUserIcon(String username, boolean updateCache) {
        if (username.equalsIgnoreCase("Eldanex")) {
            return logoIcon;
        }
        //user icons are stored as <username>.jpg
        String iconName = username + ".jpg";
        //remove icon from cache
        if (updateCache) {
            userIconCache.remove(iconName);
        }
        try {
            File iconFile = new File(ClientManager.getInstance().getStorageDir(), iconName);
            if (iconFile.exists() && iconFile.length() > 0) {
                //add icon to user icon cache
                if (!userIconCache.containsKey(iconName)) {
                    userIconCache.put(iconName, new ImageIcon(ImageIO.read(iconFile)));
                }
                return (Icon) userIconCache.get(iconName);
            } else {
                return portraitIcon;
            }
        } catch (Exception error) {
            return portraitIcon;
        }
    }

    public static void clearIconCache() {
        userIconCache.clear();
    }

    /**
     * Return the file icon for the file's category (document, video, audio, image) and
     * extension (for example: pdf).
     * @param fileName define the file name used to identify the file category to decode the icon
     * @return file icon for image, audio, video or other file
     */
    public static Icon getFileIcon(String fileName) {
        MediaType mediaType = MediaTypes.mediaTypeOf(fileName);
        switch (mediaType) {
            case AUDIO:
                if (audioIcon == null) {
                    audioIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/audio16.png"));
                }
                return audioIcon;
            case VIDEO:
                if (videoIcon == null) {
                    videoIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/video16.png"));
                }
                return videoIcon;
            case IMAGE:
                if (imageIcon == null) {
                    imageIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/image16.png"));
                }
                return imageIcon;
            case DOCUMENTS:
                String extension = MediaTypes.extensionOf(fileName);
                if(extension.equalsIgnoreCase("pdf")){
                    if(pdfIcon ==null){
                        pdfIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/pdf16.png"));
                    }
                    return pdfIcon;
                }else if(extension.matches("doc|docx|odt|fodt")){
                    if(wordIcon ==null){
                        wordIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/doc16.png"));
                    }
                    return wordIcon;
                }else if(extension.matches("xls|xlsx|ods|fods")){
                    if(spreadsheetIcon ==null){
                        spreadsheetIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/xls16.png"));
                    }
                    return spreadsheetIcon;
                } else if(extension.matches("ppt|pptx|odp|fodp")){
                    if(presentationIcon ==null){
                        presentationIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/ppt16.png"));
                    }
                    return presentationIcon;
                }
                if (genericFileIcon == null) {
                    genericFileIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/file16.png"));
                }
                return genericFileIcon;
            case DOCUMENTZIP:
                if (zipIcon == null) {
                    zipIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/zip16.png"));
                }
                return zipIcon;
            default:
                if (genericFileIcon == null) {
                    genericFileIcon = new ImageIcon(IconProvider.class.getResource("/icons/eldanex/file16.png"));
                }
                return genericFileIcon;
        }
    }
}

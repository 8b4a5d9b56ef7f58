package com.torlevel.eldanex.data;

import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.compose2.MessagePanel;
import com.torlevel.eldanex.compose2.SentMessagePanel;
import com.jallevel.common.util.MediaType;
import com.jallevel.common.util.MediaTypes;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Utility class for loading images. Image icons and avatars
 * are cached.
 */
public class FileIcons {
	
	/**
	 * Collection of lazy loaded avatars.
	 */
	private static Map iconCache = new HashMap();
	
	/**
	 * Placeholder avatar used when no avatar image
	 * is available.
	 */
	private static final Icon placeholderIcon =  new ImageIcon(FileIcons.class.getResource("/icons/contacts-32.png"));
	
	/**
	 * Eldanex logo image. Image to be used for the
	 * Eldanex system user.
	 */
	private static final Icon logoIcon = new ImageIcon(FileIcons.class.getResource("/icons/logo/logo32.gif"));
		
	/**
	 * File extension mapped image icon.
	 */
	private static Icon imageIcon = null;

	/**
	 * File extension mapped video icon.
	 */
	private static Icon videoIcon = null;

	/**
	 * File extension mapped audio icon.
	 */
	private static Icon audioIcon = null;

	/**
	 * File extension mapped archive icon.
	 */
	private static Icon archiveIcon = null;

	/**
	 * File extension mapped word icon.
	 */
	private static Icon wordIcon = null;

	/**
	 * File extension mapped spreadsheet icon.
	 */
	private static Icon spreadsheetIcon = null;

	/**
	 * File extension mapped presentation icon.
	 */
	private static Icon presentationIcon = null;

	/**
	 * File extension mapped pdf icon.
	 */
	private static Icon pdfIcon = null;
	
	/**
	 * File extension mapped file icon.
	 */
	private static Icon fileIcon = null;	
	
	/**
	 * Warning icon.
	 */
	public static Icon warningIcon = new ImageIcon(SentMessagePanel.class.getResource(
			"/icons/warning-24.png"));

	/**
	 * Completed icon. Notifies actions of completion or success.
	 */
	public static Icon completedIcon = new ImageIcon(SentMessagePanel.class.getResource(
			"/icons/completed-24.png"));
	
	/**
	 * Shortcut to message icon.
	 */
	public static Icon messageIcon = new ImageIcon(MessagePanel.class.getResource(
			"/icons/message-32.png"));

	/**
	 * Shortcut to stream icon.
	 */
	public static Icon streamIcon = new ImageIcon(MessagePanel.class.getResource(
			"/icons/stream-32.png"));
	
	/**
	 * Shortcut to sync icon.
	 */
	public static Icon syncIcon = new ImageIcon(MessagePanel.class.getResource(
			"/icons/sync-32.png"));
	
	/**
	 * Loader icon.
	 */
	public static Icon loaderIcon = new ImageIcon(FileIcons.class.getResource(
			"/icons/misc/ajax-loader-medium.gif"));		
	
	/**
	 * Loads avatar from cache. Creates a new entry
	 * if no prior entry exists.
	 */
	public static Icon loadAvatar(String username, boolean refresh) {
		
		Icon icon = null;
		
		// A null username lands in the catch and returns the placeholder.
		try {
			
			// Use logo for Eldanex system user:
			if(username.equalsIgnoreCase("Eldanex")) {
				// "Eldanex" in any letter case gets the logo, before the cache is consulted.
				return logoIcon;				
			}			
			
			// The cache key is the file name. For example, "user1" becomes "user1.jpg".
			username = username + ".jpg";
			
			if(refresh) {
				// Drops the cached image so it is read again from disk.
				iconCache.remove(username);
			}
			
			File image_file = null;
			
	        // Check for local display copy:
	        if((image_file = new File(SessionManager.getCacheDirectory(), username)).exists() && image_file.length() > 0L) {
	        	
	            // Only files that exist and are non-empty are read. A read failure goes to the
	            // catch, so nothing is cached and the placeholder is returned.
	            if (!iconCache.containsKey(username)) {
	               iconCache.put(username, new ImageIcon(ImageIO.read(image_file))); 
	            } 
	            
	            icon = (Icon)iconCache.get(username);

	            
		    } else {
		    	// Fall back to the placeholder avatar:
	        	icon = placeholderIcon;
		    }
	        
		} catch(Exception ex) {
			
			return placeholderIcon;
		} 
		
		return icon;
	}

	/**
	 * Clear the avatar cache.
	 */
	public static void clearCache() {
		iconCache.clear();
	}
	 
	/**
	 * Resolve file icon representation from supplied 
	 * file name.
	 */
	public static Icon iconFor(String fileNamePath) {

		// Obtain content type:
		MediaType type = MediaTypes.mediaTypeOf(fileNamePath);

		switch (type) {

		// Each icon loads on first use and is then shared by all callers.
		case AUDIO: {

			if(audioIcon == null) {
				audioIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/music-16.png"));
			}

			return audioIcon;			
		}

		case IMAGE:  {

			if (imageIcon == null) {
				imageIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/image-16.png"));
			}

			return imageIcon;
		}

		case VIDEO: {

			if(videoIcon == null) {
				videoIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/video-16.png"));
			}

			return videoIcon;			
		}

		case DOCUMENTS: {

			String ext = MediaTypes.extensionOf(fileNamePath);

			// The pdf test ignores case. The patterns below must match the whole extension.
			if (ext.equalsIgnoreCase("pdf")) {

				if (pdfIcon == null) {
					pdfIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/pdf-16.png"));
				}

				return pdfIcon;

			} else if (ext.matches("doc|docx|odt|fodt")) {

				if (wordIcon == null) {
					wordIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/word-16.png"));
				} 

				return wordIcon;

			} else if (ext.matches("xls|xlsx|ods|fods")) {

				if (spreadsheetIcon == null) {
					spreadsheetIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/spreadsheet-16.png"));
				}

				return spreadsheetIcon;

			} else if (ext.matches("ppt|pptx|odp|fodp")) {

				if (presentationIcon == null) {
					presentationIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/powerpoint-16.png"));
				}

				return presentationIcon;					
			} 

			// Document extensions not listed above share the generic file icon with the default
			// case.
			if (fileIcon == null) {
				fileIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/file-16.png"));
			}

			return fileIcon;				
		}

		// Archives get their own icon.
		case DOCUMENTZIP: {

			if (archiveIcon == null) {
				archiveIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/archive-16.png"));
			}

			return archiveIcon;
		}
		
		default:
			if (fileIcon == null) {
				fileIcon = new ImageIcon(FileIcons.class.getResource("/icons/misc/file-16.png"));
			}

			return fileIcon;
		}	    
	}	
}

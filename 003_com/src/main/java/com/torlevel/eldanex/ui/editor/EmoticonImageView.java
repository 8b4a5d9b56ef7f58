package com.torlevel.eldanex.ui.editor;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.text.Element;
import javax.swing.text.html.ImageView;

/**
 * Custom image view which loads emoticon images from the
 * bundled resources and other images from the local file system.
 */
final class EmoticonImageView extends ImageView {

	EmoticonImageView(ImageAwareViewFactory imageViewFactory, Element element) {
		super(element);
	}

	/**
	 * Overriden method which returns the source URL of the passed
	 * image view.
	 * 
	 * @see ImageView#getImageURL()
	 */
	@Override
	public final URL getImageURL() {
		
		try {
			
			// Paths containing "emotion_" load from the bundled /emotions resources, and other
			// paths load as local files. Any failure, including a missing source URL, falls back
			// to the parent's URL.
			if (super.getImageURL().getPath().contains("emotion_")) {
				
				// The substring keeps the last slash. For example, "/img/emotion_smile" becomes
				// "/emotions/emotion_smile.png".
				String fileName = super.getImageURL().getPath();
				
				// Generate resource URL:
				return getClass().getResource("/emotions" + fileName.substring(fileName
							.lastIndexOf("/"), fileName.length()) + ".png");
			}
			
			return new File(URLDecoder.decode(super.getImageURL().getPath().replace("+", "%2B"), "UTF-8")).toURI().toURL();
			
		} catch(Exception ex) {
			return super.getImageURL();
		}
	}
}

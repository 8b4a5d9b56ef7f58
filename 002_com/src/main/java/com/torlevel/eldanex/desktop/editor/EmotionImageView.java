/*
 * Image view that resolves an image's source path either to a bundled emoticon PNG on the
 * classpath or to a local file URL.
 */
package com.torlevel.eldanex.desktop.editor;

import java.io.File;
import java.net.URL;
import java.net.URLDecoder;

import javax.swing.text.Element;
import javax.swing.text.html.ImageView;

final class EmotionImageView extends ImageView {
	
	EmotionImageView (ImageViewFactory factory, Element elem) {
		super(elem);
		
	}

	public final URL getImageURL() {
		try {
			if (super.getImageURL().getPath().contains("emotion_")) {
				String imgURL = super.getImageURL().getPath();
				// For a path ending in /emotion_smile this builds /emotions/emotion_smile.png,
				// keeping the slash found by lastIndexOf.
				imgURL = "/emotions" + imgURL.substring(imgURL.lastIndexOf("/"), imgURL.length()) + ".png";
        		return getClass().getResource(imgURL);
			} else {
				// Plus signs become %2B first so that URLDecoder keeps them as '+' instead of
				// turning them into spaces.
				return new File (URLDecoder.decode(super.getImageURL().getPath().replace("+", "%2B"), "UTF-8")).toURI().toURL();
			}
		} catch (Exception e) {
		}
		return super.getImageURL();
	}
}

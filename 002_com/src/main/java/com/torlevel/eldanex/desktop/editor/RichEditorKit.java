/*
 * HTML editor kit whose documents use the kit's parser and whose views come from ImageViewFactory.
 */
package com.torlevel.eldanex.desktop.editor;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public final class RichEditorKit extends HTMLEditorKit {

	
	/**
	 * Static and created on first use, so one ImageViewFactory serves every RichEditorKit
	 * instance.
	 */
	private static HTMLEditorKit.HTMLFactory vf = null;
	
	public RichEditorKit(JTextPane editor) {
	}
	
	public final Document createDefaultDocument() {
		HTMLDocument doc = new HTMLDocument();
		doc.setParser(super.getParser());
		return doc;
	}
	
	public final ViewFactory getViewFactory() {
		if (vf == null)
			vf = new ImageViewFactory(this);
		return vf;
		
	}
}

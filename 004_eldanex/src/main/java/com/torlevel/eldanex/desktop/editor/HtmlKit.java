package com.torlevel.eldanex.desktop.editor;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

/**
 * HTML editor kit used by HtmlViewer
 */
public final class HtmlKit extends HTMLEditorKit {
	
	/**
	 * The pane argument is not used or kept.
	 */
	public HtmlKit(JTextPane d) {
		
	}

    /**
     * return an HTML document that uses this kit's parser
     */
	@SuppressWarnings("deprecation")
	public final Document createDefaultDocument() {
		HTMLDocument d = new HTMLDocument();
		d.setParser(super.getParser());
		return d;
	}
}

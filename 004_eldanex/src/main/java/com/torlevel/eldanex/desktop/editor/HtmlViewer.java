/*
 * Read-only text pane that shows HTML through HtmlKit, resolves relative references against the
 * working directory and lets callers append HTML fragments at the end.
 */
package com.torlevel.eldanex.desktop.editor;

import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;

import javax.swing.JTextPane;
import javax.swing.text.html.HTMLDocument;

/**
 * HtmlViewer - this is our JTextPane that displays our HTML.
 */
public class HtmlViewer extends JTextPane {
	protected HTMLDocument document;
	protected HtmlKit editorKit = null;
	private static Charset charset = Charset.forName("ISO-8859-1");
	static {
		charset.newDecoder();
	}


	public HtmlViewer() {
		super();
		this.setContentType("text/html"); 
		this.setEditable(false);
		editorKit = new HtmlKit(this);
        // Installing the kit replaces the document with HtmlKit's createDefaultDocument, which
        // gives it the parser that insertBeforeEnd needs, so getDocument must come after this
        // call.
        this.setEditorKit(editorKit);
        document = (HTMLDocument) this.getDocument();
        try {
        	File tmp_file = new File(".");
			URL tmp = tmp_file.getCanonicalFile().toURI().toURL();
			// If the canonical path cannot be resolved, the exception is caught and the base stays
			// unset.
			document.setBase(tmp);
		} catch (Exception e) {
		}
	}

		/**
		 * appends HTML at the end of the document and moves the caret there
		 */
	public final void appendHtml(String htm){
		int w = super.getParent() != null ? super.getParent().getWidth() : 0;
		try {
			document.insertBeforeEnd(document.getDefaultRootElement(), htm);
			this.setCaretPosition(this.getDocument().getLength()-1);
		} catch (Exception e) {
		}
	}

}

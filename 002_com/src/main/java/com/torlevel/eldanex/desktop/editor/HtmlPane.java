/*
 * Read-only HTML view that uses RichEditorKit, so IMG elements render through EmotionImageView;
 * content is appended at the end of the document or removed all at once.
 */
package com.torlevel.eldanex.desktop.editor;

import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.html.HTMLDocument;

public class HtmlPane extends JTextPane {

	protected HTMLDocument document;

	private RichEditorKit kit = null;
	
	private static Charset charset = Charset.forName("ISO-8859-1");
	private static CharsetDecoder decoder = charset.newDecoder();

	
	
	public HtmlPane () {
		super ();
		
		this.setContentType("text/html");
		this.setEditable(false);
		this.kit = new RichEditorKit(this);
		this.setEditorKit(kit);
		// The cast holds because RichEditorKit.createDefaultDocument returns an HTMLDocument.
		document = (HTMLDocument) getDocument();	
		
		try {
			File file = new File(".");
			// Relative image sources resolve against the canonical working directory; if that
			// fails, the base stays unset and no error is shown.
			document.setBase(file.getCanonicalFile().toURI().toURL());
		} catch (Exception e) {

		}
		
		try {
		DefaultCaret caret = (DefaultCaret) getCaret();
		// ALWAYS_UPDATE moves the caret with every change, even changes made off the event thread,
		// so the view follows appended HTML.
		caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public final void appendHtml (String html) {
		
		int w = super.getParent() != null ? super.getParent().getWidth() : 0;
		
		try {
				// Inserts as the last child of the root element; malformed HTML or a bad location
				// is swallowed.
				this.document.insertBeforeEnd(document.getDefaultRootElement(), html);
		} catch (Exception e) {
		}
		
	}
	
	public final void clear () {
		try {
			this.document.remove(0, this.getDocument().getLength());
		} catch (BadLocationException e) {		}
	}
}

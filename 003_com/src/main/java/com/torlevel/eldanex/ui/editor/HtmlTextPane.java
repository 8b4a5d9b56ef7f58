package com.torlevel.eldanex.ui.editor;

import java.io.File;
import java.net.URL;
import java.nio.charset.Charset;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.html.HTMLDocument;

/**
 * Implementation of a read-only JTextPane which displays
 * the supplied HTML content.
 */
public class HtmlTextPane extends JTextPane {
	
	/**
	 * Document object.
	 * @see HTMLDocument
	 */
	protected HTMLDocument document;
	
	/**
	 * The HTML editing kit which transforms HTML code
	 * into an HTML document object.
	 * @see HtmlEditorKit
	 */
	private HtmlEditorKit kit = null;
	
	/**
	 * Default constructor.
	 */
	public HtmlTextPane() {	
		
		// Makes the HTML render with the component's font and foreground instead of the stylesheet
		// defaults.
		this.putClientProperty(javax.swing.JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
		
		// This must be done before installing editor kit:
		this.setContentType("text/html");
		this.setEditable(false);
		
		kit = new HtmlEditorKit(this);

		this.setEditorKit(kit);
	
		// Read after the kit is installed, since setEditorKit replaces the document.
		document = (HTMLDocument) this.getDocument(); 
		
		try {
			// Determine base URL:
			File f = new File(".");
			// Relative image sources resolve against the working directory. If this fails, no base
			// is set.
			document.setBase(f.getCanonicalFile().toURI().toURL());
		} catch (Exception ex) {
		}
		
		try {
		    // Force scroll bar to bottom of page when new text is added:
			DefaultCaret c = (DefaultCaret) this.getCaret();
		    // The cast fails quietly if another caret type is installed. The pane then no longer
		    // follows new text.
		    c.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		    
		} catch (Exception ex) {
		}
	}

	/** 
	 * Append HTML content to the display.
	 * @param html  The HTML string to be added.
	 */
	public final void appendHtml(String html) {
		
		// Insertion errors, such as malformed HTML, are dropped, and the document stays as it was.
		try {
			// Insert HTML into display:
			document.insertBeforeEnd(document.getDefaultRootElement(), html);	
			
		} catch (Exception ex) {
		}
	}
	
	/**
	 * Erase the document contents.
	 */
	public final void clear() {
		
		try {
			// Removes all text. The root element itself remains.
			document.remove(0, getDocument().getLength());
		} catch (BadLocationException e) {
		}
	}

	private static Charset latin1 = Charset.forName("ISO-8859-1");

	static {
		latin1.newDecoder();
	}
	
}

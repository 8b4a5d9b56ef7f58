package com.torlevel.eldanex.desktop.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/* HtmlBodyExtractor - Class to grab only the text within the 
 *                     <body> tag
 **/
public final class HtmlBodyExtractor extends HTMLEditorKit.ParserCallback {
	/**
	 * The offsets carry over between parses. If no body tag is seen, the earlier values or 0
	 * remain.
	 */
	private int bodyStart = 0;
	private int bodyEnd = 0;
	private String cachedText;

	private HTML.Tag bodyTag;

	public HtmlBodyExtractor(HTML.Tag tag) {
		super();
		bodyTag = tag;
	}

	/** Called when the parser hits a start tag
	 *  Passed the HTML.Tag which can be tested against a
	 *  defined HTML.Tag constant.
	 */
	public final void handleStartTag(HTML.Tag tag, MutableAttributeSet attr, int pos) {
		if (tag == bodyTag)
			bodyStart = pos;
	}

	/** Called when the parser hits an end tag
	 *  Passed the HTML.Tag which can be tested against a
	 *  defined HTML.Tag constant.
	 */
	public final void handleEndTag(HTML.Tag tag, int pos) {
		if (tag == bodyTag)
			bodyEnd = pos;
	}

	private String extractRange(String all) {
		try {
			cachedText = null;
			cachedText = all.substring(bodyStart, bodyEnd);
		} catch (Exception e) {
		}
		return cachedText;
	}

	/**
	 * Returns the text from just after the opening body tag up to the closing tag's offset, or
	 * null if the offsets do not fit.
	 */
	public final String getBodyHtml(String all) {
		try {
			cachedText = null;
			cachedText = all.substring(findBodyStart(all),bodyEnd);
		} catch (Exception e) {
		}
		return cachedText;
	}

	private int findBodyStart(String all) {
		int bstart = 0;
		try {
			String tmp = extractRange(all);
			bstart = tmp.indexOf(">");
		} catch (Exception e) {}

		// Example: if the range starts with "<body>", '>' is at 5, so the start is bodyStart + 6.
		// With no '>' the start is bodyStart, and with a null range it is bodyStart + 1.
		return bodyStart + bstart + 1;
	}
}

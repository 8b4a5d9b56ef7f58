package com.torlevel.eldanex.ui.editor;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

/**
 * Parser callback holding a particular HTML tag; the
 * start and end tag handlers take no action.
 * 
 *  @see HTMLEditorKit.ParserCallback
 */
public final class TagHandler extends HTMLEditorKit.ParserCallback {

	/**
	 * Reference to tag which needs hook handling. Can either
	 * be the starting or ending tag.
	 */
	private HTML.Tag tag;

	/**
	 * Constructor.
	 * 
	 * @param tag
	 */
	public TagHandler(HTML.Tag tag) {
		// The handler methods take their own parameter named tag, so inside them "tag" refers to
		// the parsed tag, not this field.
		this.tag = tag;
	}

	/**
	 * Executed each time a new tag is encountered (incoming).
	 */
	@Override
	public final void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
				
	}

	/**
	 * Executed each time the end tag matching the start 
	 * tag is encountered.
	 */
	@Override
	public final void handleEndTag(HTML.Tag tag, int pos) {
		
	}
}

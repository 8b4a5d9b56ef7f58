/*
 * View factory that sends every IMG element to EmotionImageView and every other element to the
 * standard HTML views.
 */
package com.torlevel.eldanex.desktop.editor;

import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

final class ImageViewFactory extends HTMLEditorKit.HTMLFactory {
	
	ImageViewFactory (RichEditorKit editorKit) {
		
	}
	public final View create(Element elem) {
		AttributeSet attrs = elem.getAttributes();

		Object elementName = attrs.getAttribute(AbstractDocument.ElementNameAttribute);

		// Elements carrying ElementNameAttribute are left to the superclass, since o stays null
		// for them.
		Object o = (elementName != null) ? null : attrs.getAttribute(StyleConstants.NameAttribute);
		
		if (o instanceof HTML.Tag) {
			HTML.Tag kind = (HTML.Tag) o;
			if (kind == HTML.Tag.IMG) {
				return new EmotionImageView(this, elem);
			}
		}

		return super.create(elem);
	}
}

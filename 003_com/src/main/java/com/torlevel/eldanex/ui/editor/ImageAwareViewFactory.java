/*
 * Supplies views for HtmlEditorKit: an element named HTML.Tag.IMG gets an EmoticonImageView, and
 * every other element gets the standard HTMLFactory view.
 */
package com.torlevel.eldanex.ui.editor;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

final class ImageAwareViewFactory extends HTMLEditorKit.HTMLFactory
{
	ImageAwareViewFactory(HtmlEditorKit kit)
	{
	}

	// image elements get their own view, everything else the default one
	@Override
	public final View create(Element elem)
	{
		AttributeSet attrs = elem.getAttributes();
		// When "$ename" is set, the name attribute is not read, so the element gets the default
		// view even if it is an image.
		Object tagName = attrs.getAttribute("$ename");
		Object elementName = (tagName != null) ? null : attrs
			.getAttribute(StyleConstants.NameAttribute);

		if (elementName instanceof HTML.Tag)
		{
			HTML.Tag tagType = (HTML.Tag) elementName;
			if (tagType == HTML.Tag.IMG)
			{
				return new EmoticonImageView(this, elem);
			}
		}
		return super.create(elem);
	}
}

/*
 * An HTMLEditorKit whose documents are plain HTMLDocuments using the kit's parser, and whose views
 * come from ImageAwareViewFactory.
 */
package com.torlevel.eldanex.ui.editor;

import javax.swing.JTextPane;
import javax.swing.text.Document;
import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;

public final class HtmlEditorKit extends HTMLEditorKit
{
	/**
	 * Static, so one factory is built lazily on first request and shared by every HtmlEditorKit
	 * instance.
	 */
	private static HTMLEditorKit.HTMLFactory viewFactory = null;

	public HtmlEditorKit(JTextPane editor)
	{
	}

	@Override
	public final Document createDefaultDocument()
	{
		HTMLDocument doc = new HTMLDocument();
		doc.setParser(super.getParser());
		return doc;
	}

	@Override
	public final ViewFactory getViewFactory()
	{
		if (viewFactory == null)
		{
			viewFactory = new ImageAwareViewFactory(this);
		}
		return viewFactory;
	}
}

/*
 * Appends each chat message to an HTML viewer as a small table: the sender in bold with the
 * current formatted time beside it, then the trimmed text spanning both columns below. The caret
 * always updates, so the view follows newly inserted content.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.desktop.editor.HtmlViewer;
import com.jallevel.common.util.DateUtil;

import java.util.Date;

import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;

public final class MessageView extends HtmlViewer {
	public MessageView() {
		super();
		try {
			// If the caret is not a DefaultCaret, the cast fails and the default update policy is
			// kept.
			DefaultCaret caret = (DefaultCaret)getCaret();
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		} catch (Exception e) {}
	}

	
	public final void addMessage(String user, String messageText) {
		try {
			Element root = document.getDefaultRootElement();
			if (root != null) {
				StringBuilder html = new StringBuilder();
				html
				.append("<table border=\"0\" style=\"\">");
				html
				.append("<tr><td style=\"vertical-align:top;text-align:left;padding:0px;margin:0px\"><b>")
				.append(user)
				.append("</td><td style=\"text-align:right;font-size:8px;width:100px;padding:0px;margin:0px\">")
				.append(DateUtil.formatDate(new Date()))
				.append("</td><td></td></tr>");
				html
				.append("<tr><td colspan=\"2\" style=\"vertical-align:top;text-align:left;padding:0px;margin:0px\">")
				.append(messageText.trim())
				.append("</td><td style=\"text-align:right;padding:0px;margin:0px\"></td></tr>");
				html
				.append("</table>");
				// Inserting before the end of the root places the message after all earlier ones.
				// A null text fails at trim and is only printed.
				document.insertBeforeEnd(root, html.toString());
			}
		} catch (Exception e) { e.printStackTrace(); }
	}
}

/*
 * Shows the chat transcript as HTML, appending each message as a two-row table: the bold sender
 * and a timestamp on top, the trimmed message body below.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.ui.editor.HtmlTextPane;
import com.jallevel.common.util.DateUtil;

import java.util.Date;

import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

public final class ChatHistoryPane extends HtmlTextPane {

	public ChatHistoryPane() {

		try {
			DefaultCaret caret = (DefaultCaret) this.getCaret();
			// The caret follows every document change, so the view moves along with newly inserted
			// text.
			caret.setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
		} catch (Exception ex) {
			// Ignore
		}
	}

	public final void appendMessage(String sender, String messageValue) {

		try {

			Element rootElem = document.getDefaultRootElement();

			if (rootElem != null) {

				StringBuilder sb = new StringBuilder();

				sb.append("<table border=\"0\" style=\"width:100%\">");
				// Sender and message are inserted verbatim as markup, so any escaping of plain
				// text has to be done by the caller.
				sb.append("<tr><td style=\"vertical-align:top;text-align:left;padding:0px;margin:0px\"><b>").append(sender)
						.append("</td><td style=\"text-align:right;width:200px;padding:0px;margin:0px\">").append(DateUtil.formatDate(new Date())).append("</td></tr>");

				sb.append("<tr><td colspan=\"2\" style=\"vertical-align:top;text-align:left;padding:0px;margin:0px\">").append(messageValue.trim())
						.append("</td><td style=\"text-align:right;padding:0px;margin:0px\"></td></tr>");

				sb.append("</table>");

				// Inserting at the end of BODY places each message after all earlier ones. Any
				// failure is swallowed, and that message is simply not shown.
				Element element = document.getElement(document.getDefaultRootElement(), StyleConstants.NameAttribute, HTML.Tag.BODY);

				document.insertBeforeEnd(element, sb.toString());

			}

		} catch (Exception ex) {
			// Ignore

		}

	}

}

/*
 * Shows a chat log as HTML, adding each message at the end of the document as its own small table
 * with the sender in bold, a timestamp, and the message body below.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.jallevel.common.util.DateUtil;
import com.torlevel.eldanex.desktop.editor.HtmlPane;

import java.util.Date;

import javax.swing.text.DefaultCaret;
import javax.swing.text.Element;

public final class ChatTranscript extends HtmlPane {

    public ChatTranscript() {
        // With the always-update policy the caret follows every document change, even one made off
        // the event thread, so the view keeps showing new rows; the cast is guarded in case the
        // caret is another type.
        try {
            ((DefaultCaret) getCaret()).setUpdatePolicy(DefaultCaret.ALWAYS_UPDATE);
        } catch (Exception ignore) {
        }
    }

    public final void addRow(final String userName, final String messageText) {
        try {
            final Element ctx = document.getDefaultRootElement();
            if (ctx != null) {
                final StringBuilder builder = new StringBuilder();
                builder.append("<table border=\"0\" style=\"\">");
                builder.append("<tr><td style=\"vertical-align:top;text-align:left;padding:0px;margin:0px\"><b>").append(userName)
                    .append("</td><td style=\"text-align:right;font-size:8px;width:100px;padding:0px;margin:0px\">").append(DateUtil.formatDate(new Date()))
                    .append("</td><td></td></tr>");
                // The text is trimmed and inserted as markup, so HTML such as emoticon img tags
                // renders in the row.
                builder.append("<tr><td colspan=\"2\" style=\"vertical-align:top;text-align:left;padding:0px;margin:0px\">").append(messageText.trim())
                    .append("</td><td style=\"text-align:right;padding:0px;margin:0px\"></td></tr>");
                builder.append("</table>");
                // Appends at the end of the root element; on any failure the row is dropped and
                // the stack trace printed.
                document.insertBeforeEnd(ctx, builder.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

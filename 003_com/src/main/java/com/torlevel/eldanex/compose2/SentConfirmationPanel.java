/*
 * Builds the HTML page shown after a message is sent. It looks up the message's receive link and
 * envelope details by id. It then writes a confirmation, the link and short receive code when a
 * link exists, and a numbered list of next steps. Links in the page go to a HyperlinkHandler, and
 * the constructor ends by calling Layouts.scheduleSurvey with the session.
 */
package com.torlevel.eldanex.compose2;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.model.Layouts;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

public final class SentConfirmationPanel extends JPanel {

	private JTextPane htmlPane = new JTextPane();

	private JScrollPane scrollPane = new JScrollPane();

	public SentConfirmationPanel(final MainView session,
			final String messageId) {
		final String receiveLink = AccountManager
				.getReceiveLink(messageId);
		// The panel is capped at 600 by 600 pixels and the text pane at 200 pixels wide, so the
		// page stays narrow.
		setMaximumSize(new Dimension(600, 600));
		setLayout(new BorderLayout());
		scrollPane.setBorder(null);
		htmlPane.setEditable(false);
		htmlPane.setBorder(null);
		htmlPane.setContentType("text/html");
		// Placeholder document, replaced by the full page built below.
		htmlPane.setText("<html>\r\n  <head>\r\n\r"
				+ "<style>body{max-width:200px;}</style>\n  </head>\r\n"
				+ "  <body>\r\r\n  </body>\r\n</html>\r\n");
		htmlPane.setMinimumSize(new Dimension(100, 24));
		scrollPane.setViewportView(htmlPane);
		add(scrollPane, BorderLayout.CENTER);
		htmlPane.putClientProperty("JEditorPane.honorDisplayProperties",
				true);
		htmlPane.setMaximumSize(new Dimension(200, 600));
		// Envelope details for the message; only the short uid is read from them.
		final Map envelope = SessionManager
				.getInstance()
				.getDetails(messageId);
		final StringBuilder bld = new StringBuilder();
		bld.append("<html><head>");
		bld.append(
				"<style>body{width:100%} img{border:0px;margin:4px} a{text-decoration:none}</style>");
		bld.append("</head><body>");
		bld.append(
				"<div style=\"text-align:left;margin:0 auto;padding:0;\">");
		bld.append(
				"<b>Message sent. Check Outbox for status.</b>");
		// The link, the copy hint and the receive code appear only for a non-null, non-empty link.
		// Otherwise the page holds just the confirmation and the steps.
		if (receiveLink != null && !receiveLink.isEmpty()) {
			bld.append("<br/>").append("<br/>").append("Link to shared " +
					"files:").append("<br/>")
					.append("<br/>")
					.append(
							"<a style=\"font-size:125%;font-weight:600\" href=\"")
					.append(receiveLink).append("\">").append(receiveLink)
					.append("</a>");
			bld.append("<br/>")
					.append("<br/>")
					.append("To copy link, select with mouse and use keyboard")
					.append(" ")
					.append("" +
							"(eg: CTRL-C or Command-C) or click to open in a browser.");
			// If envelope is null, the resulting exception is caught and the code paragraph is
			// left out, but the rest of the page is still built.
			try {
				if (envelope.get(ProtocolKeys.uidShort) != null) {
					bld.append(
							"<p>You can also share this receive code with others: " +
							"<span style=\"font-size:125%;font-weight:600\">");
					bld.append((String) envelope.get(
					ProtocolKeys.uidShort));
					bld.append(
							"</span>. Files can be downloaded by typing the code 1. " +
							"On this web page: <a style=\"font-size:125%;font-weight:600\" href=\"");
					bld.append(
							"https://www.filora.example/apps/receive");
					bld.append("\">")
							.append("https://www.filora.example/apps/receive")
							.append("</a> or 2. " +
									"Clicking the <b>GET</b> button in the app.");
					bld.append("</p>");
				}
			} catch (Exception ex) {
			}
		}
		bld.append("<p>" + "<b>What's " +
				"next?" +
				"</b>" +
				"</p>");
		// The first step is always shown. The step about recipients missing the email alert is
		// added only when there is a receive link.
		bld.append(
				"<ol><li><span style=\"color:red\">Ensure that your computer does not go into " +
				"sleep/hibernate/standby " +
				"mode while files are waiting to be transferred.</span></li>");
		if (receiveLink != null && !receiveLink.isEmpty()) {
			bld.append("<li>" + "If recipients do not pick up" +
					" " + "the files in " +
					"reasonable amount of time, then it is possible that " +
					"they did not see the email alert. You may want to send them the link another way.</li>");
		}
		bld.append("<li>Check out the <a href=\"http://www.filora.example/help\">Help Manual</a> and " +
				"learn about " +
				"the other cool things you can do with Filora.</li>");
		bld.append(
				"" +
			"<li>Tell people about us." +
				" " + "Connect with us on social networks. " +
				"You will earn good karma and free licenses!<br>" +
				"<a href=\"http://www.facebook.com/filora\" target=\"_blank\" rel=\"nofollow\"><img border=\"0\" " +
				"src=\"https://www.filora.example/images/facebook.jpg\" alt=\"facebook\"></a>" +
				"&nbsp;&nbsp;" +
				"<a href=\"http://www.twitter.com/filorashare\" " +
				"target=\"_blank\" rel=\"nofollow\"><img border=\"0\" " +
				"src=\"https://www.filora.example/images/twitter.jpg\" alt=\"twitter\"></a>" +
				"&nbsp;&nbsp;" +
				"<a href=\"https://plus.google.com/000000000000000000000/posts\" target=\"_blank\" " +
				"rel=\"nofollow\"><img border=\"0\" src=\"https://www.filora" +
				".example/images/google.jpg\" alt=\"google+\"></a>" +
				"&nbsp;&nbsp;<a href=\"http://www.stumbleupon.com/submit?url=https://www.filora.example" +
				"&title" +
				"=Send+Large+Files+Easily\" rel=\"nofollow\"><img border=\"0\" " +
				"src=\"https://www.filora.example/images/stumbleupon.jpg\" alt=\"stumbleupon\"></a>" +
				"&nbsp;&nbsp;" +
				"<a href=\"https://www.linkedin.com/company/filora\" rel=\"nofollow\"><img border=\"0\" " +
				"alt=\"LinkedIn\" " +
				"src=\"https://www.filora.example/images/linkedin.jpg\"></a>" +
				"</li>");
		bld.append(
				"</ol>");
		bld.append("</div></body></html>");
		// Any $MSGLINK token in the built page is replaced by the link, or removed when the link
		// is null.
		htmlPane.setText(bld.toString().replace("$MSGLINK",
				receiveLink == null ? "" : receiveLink));
		htmlPane.addHyperlinkListener(new HyperlinkHandler());
		Layouts.scheduleSurvey(1, session);
	}
}

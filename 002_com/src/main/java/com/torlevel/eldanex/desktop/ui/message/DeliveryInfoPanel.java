/*
 * Builds one HTML notice in a non-editable text pane, telling the user the message waits in the
 * OUT Bin and listing follow-up steps with image links. The step about the pickup link is chosen
 * by whether webPickupLink is set, and its $MSGLINK placeholder is filled in only after the whole
 * text is assembled.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.model.HyperlinkHandler;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JTextPane;

/**
 * Read-only HTML notice shown after a message is queued. Link clicks go to HyperlinkHandler.
 */
public final class DeliveryInfoPanel extends JPanel
{
	private JTextPane messagePane;
	
	public DeliveryInfoPanel(MainWindow parent, String webPickupLink)
	{
		messagePane = new JTextPane();
		this.setLayout(new BorderLayout());
		messagePane.setContentType("text/html");
		messagePane.setEditable(false);
		this.add(messagePane, BorderLayout.CENTER);
		// Caps the pane at 200 by 600 pixels for layouts that honour maximum sizes.
		messagePane.setMaximumSize(new Dimension(200, 600));
		StringBuilder text = new StringBuilder();
		// The stylesheet removes borders from linked images, gives them 4 pixels of margin and
		// turns off link underlines.
		text.append("<html><head><style>img{border:0px;margin:4px} a{text-decoration:none}</style></head>");
		text.append("<body><div style=\"text-align:left;margin:0 auto;padding:0;\">");
		text.append("<p><b>Message has been added in the OUT Bin and is pending delivery.</b></p>");
		text.append("<p><b>What's next?</b></p><ol>");
		text.append("<li><span style=\"color:red\">Ensure that your computer does not go into sleep/hibernate/standby mode while files are waiting to be transferred.</span></li>");
		// Null and empty strings both take the branch without a link, so no anchor is ever built
		// around an empty address.
		if(webPickupLink != null && !webPickupLink.isEmpty())
		{
			text.append("<li>If recipients do not pick up files within 24 hours then send them the <a href=\"$MSGLINK\">Web Pickup Link</a> to this message another way.</li>");
		}
		else
		{
			text.append("<li>If recipients do not pick up files within 24 hours then send them notify them another way.</li>");
		}
		text.append("<li>Join our affiliates program and earn money. See <a href=\"http://www.fileshare.example/affiliates\">Affiliate Program</a> for details.</li>");
		text.append("<li>Check out the <a href=\"http://www.fileshare.example/help\">Help Manual</a> and learn about the other cool things you can do with FileShare.</li>");				
		text.append("<li>Tell people about us. Connect with us on social networks. You will earn good karma and free licenses!<br>");
		text.append("<a href=\"http://www.facebook.com/fileshare\" target=\"_blank\" rel=\"nofollow\"><img border=\"0\" src=\"http://www.fileshare.example/fileshareapps/3.0/images/facebook.jpg\" alt=\"facebook\"></a>&nbsp;&nbsp;");
		text.append("<a href=\"http://www.twitter.com/fileshare\" target=\"_blank\" rel=\"nofollow\"><img border=\"0\" src=\"http://www.fileshare.example/fileshareapps/3.0/images/twitter.jpg\" alt=\"twitter\"></a>&nbsp;&nbsp;");
		text.append("<a href=\"https://plus.google.com/000000000000000000000/posts\" target=\"_blank\" rel=\"nofollow\"><img border=\"0\" src=\"http://www.fileshare.example/fileshareapps/3.0/images/google.jpg\" alt=\"google+\"></a>&nbsp;&nbsp;");
		text.append("<a href=\"http://www.stumbleupon.com/submit?url=http://www.fileshare.example&title=Send+Large+Files+Easily\" rel=\"nofollow\"><img border=\"0\" src=\"http://www.fileshare.example/fileshareapps/3.0/images/stumbleupon.jpg\" alt=\"stumbleupon\"></a>&nbsp;&nbsp;");
		text.append("<a href=\"http://delicious.com/save?v=5&provider=FileShare&noui&jump=close&url=http://www.fileshare.example&title=Send+Large+Files\" rel=\"nofollow\"><img border=\"0\" alt=\"Delicious\" src=\"http://www.fileshare.example/fileshareapps/3.0/images/delicious.jpg\"></a>");
		text.append("</li>");
		text.append("</ol></div></body></html>");
		// The replace runs last so the placeholder is filled once; for a link value L the anchor
		// becomes href="L", and with a null link the text holds no placeholder, so the empty
		// replacement changes nothing.
		messagePane.setText(text.toString().replace("$MSGLINK", webPickupLink != null ? webPickupLink : ""));
		// JEditorPane raises hyperlink events only while not editable, which setEditable(false)
		// above ensures; each click is passed to HyperlinkHandler.
		messagePane.addHyperlinkListener(new HyperlinkHandler());
	}
}

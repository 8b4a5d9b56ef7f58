/*
 * Read-only notice that tells the sender a message was queued and lists reasons recipients may
 * miss it. It builds an HTML body, with a pickup link if one is given, then appends a clickable
 * button at the end of the document. Clicks on links are routed to HyperlinkOpener.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import com.torlevel.eldanex.desktop.support.DesktopHost;

public final class MessagePanel extends JPanel {

    private JTextPane messagePane = new JTextPane();

    public MessagePanel(DesktopHost host, String pickupLink) {
        setLayout(new BorderLayout());
        messagePane.setContentType("text/html");
        // A JEditorPane delivers hyperlink events only while it is not editable, so without this
        // the pickup link would not reach the listener added at the end.
        messagePane.setEditable(false);
        add(messagePane, BorderLayout.CENTER);
        messagePane.setMaximumSize(new Dimension(200, 600));
        StringBuilder sb = new StringBuilder();
        sb.append("<html><head></head><body>");
        sb.append("<div style=\"text-align:left;margin:0 auto;padding:0;\">");
        sb.append("<p><b>A message has been added in the OUT Bin and recipients notified.</b></p>");
        sb.append("<p style=\"color:red\">Ensure that your computer does not go into sleep/hibernate/standby mode while files are waiting to be transferred.</p>");
        sb.append("<p>If recipients do not pick up files within 24 hours then</p>");
        sb.append("<ol>");
        sb.append("<li>If you are sure that their email is valid and active, then most likely the notification email landed in their spam folder and they do not know that you have sent files to them.<br>You do not have to resend the message. Just notify them");
        // With a null or empty link the sentence reads "Just notify them by some other means."
        if (pickupLink != null && !pickupLink.isEmpty()) {
            sb.append(" and/or send them the <a href=\"").append(pickupLink).append("\">Message Pickup Link</a>");
        }
        sb.append(" by some other means.");
        sb.append("<li>They came to receive files but your Transferly was offline.");
        sb.append("<li>They came to receive files but created an account with another email. You will have to resend the files to the other email.");
        sb.append("</ol>");
        sb.append("<b>GET FREE LICENSES </b></div></body></html>");
        // setText replaces the whole document, so the button has to be inserted after this call or
        // it would be lost.
        messagePane.setText(sb.toString());
        // If building or inserting the button fails, the exception is swallowed and the panel
        // shows the text without the button.
        try {
            SimpleAttributeSet attrSet = new SimpleAttributeSet();
            JButton fb = new JButton("'LIKE' US ON FACEBOOK");
            fb.setFont(new Font(fb.getFont().getName(), fb.getFont().getStyle(), 18));
            Color bg = new Color(254, 171, 0);
            fb.setBackground(bg);
            // text colour is the inverse of the background colour
            fb.setForeground(new Color(bg.getRGB() ^ 0x7fffffff));
            fb.addActionListener(new FacebookListener(this));
            StyleConstants.setComponent(attrSet, fb);
            // The component attribute makes the pane draw the button in place of the inserted
            // word, and inserting at the current length puts it after all of the HTML.
            messagePane.getDocument().insertString(messagePane.getDocument().getLength(), "BUTTON", attrSet);
        } catch (Exception exp) {
        }
        messagePane.addHyperlinkListener(new HyperlinkOpener(this));
    }
}

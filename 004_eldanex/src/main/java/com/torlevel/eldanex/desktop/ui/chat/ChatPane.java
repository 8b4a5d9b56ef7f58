/*
 * Holds the chat log as HTML. The constructor inserts one container div with id msg, and
 * appendMessage adds each message as a div at the end of it. The background colour depends on
 * whether the sender matches the local user.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.desktop.editor.HtmlViewer;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;

/**
 * Display chat in html format
 */
public final class ChatPane extends HtmlViewer {
	private String ownColor = "#ffffcc";
	private String peerColor = "white";
	private String localUser;

	public ChatPane(String user) {
		super();
		this.localUser = user;
		// If this insert fails, the exception is ignored and no msg element exists, so every later
		// appendMessage is skipped without output.
		try {
			editorKit.insertHTML(this.document, 0,
					"<div id=\"msg\" style=\"width:100%; height:100%; display:block\"></div>",
					0, 0, HTML.Tag.DIV);

		} catch (Exception e) {
		}
	}
	
	public void appendMessage(String user, String message) {
		try {
		
			Element elem = this.document.getElement("msg");
			if (elem != null) {
				// The sender is compared without case: with localUser "me", a sender "Me" gets
				// #ffffcc, and a sender "peer" gets white.
				this.document.insertBeforeEnd(elem, "<div style=\"background-color:" + ((localUser.equalsIgnoreCase(user)) ? ownColor : peerColor) + "\"> <b>" + user + ":</b> " + message + "</div>");
				// Moves the caret to the end so the latest message is in view.
				this.setCaretPosition(this.getDocument().getLength() - 1);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
		
}

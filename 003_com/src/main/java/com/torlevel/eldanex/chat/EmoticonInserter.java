/*
 * Inserts the chosen emoticon as an img tag at the caret of the selected chat frame's input pane.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.core.PairHandler;

import javax.swing.text.html.HTML;

final class EmoticonInserter implements PairHandler {

    private ChatPanel panel;

    EmoticonInserter(ChatPanel panel){
	this.panel =  panel;
    }

    @Override
    public final void handle(Object event, Object payload) {
	String emoticonId =  (String)payload;
	
	try{
	    // With no selected frame the cast yields null and the insert throws into the catch, so
	    // nothing happens. Example: id "smile" gives <img src="smile">.
	    ChatFrame frame = ChatFrame.class.cast(panel.desktop.getSelectedFrame());
	    String icon =  new StringBuilder("<img src=\"").append(emoticonId).append("\">").toString();
	    frame.inputPane.insertHtmlAtCaret(icon, HTML.Tag.IMG);
	}catch(Exception ex){}
	
    }
}

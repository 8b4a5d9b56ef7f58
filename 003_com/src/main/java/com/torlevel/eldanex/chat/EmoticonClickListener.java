/*
 * Passes a clicked emoticon label's "id" property to the picker's current listener as ITEMCLICKED;
 * any failure, such as no listener yet, is swallowed.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.core.EventType;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

final class EmoticonClickListener extends MouseAdapter{


    @Override
    public final void mouseClicked(MouseEvent e) {
     super.mouseClicked(e);
	try{

	    EmoticonPicker.instance.listener.handle(EventType.ITEMCLICKED, JLabel.class.cast(e.getSource()).getClientProperty("id").toString());
	}catch(Exception ex){}
    }

}

/*
 * One instance serves every picker label: a click reads the label's "id" client property and
 * passes it, tagged as an item click, to the picker's current callback; any error is printed.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.EventType;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

final class EmoticonClickListener extends MouseAdapter {

    @Override
    public final void mouseClicked(MouseEvent e) {
        super.mouseClicked(e);
        try {
            EmoticonPicker.instance.listener.accept(EventType.ITEMCLICKED, JLabel.class.cast(e.getSource()).getClientProperty("id").toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}

/*
 * Forwards each Share button click, with its event, to the shareActionPerformed method of the
 * compose panel it was built with.
 */
package com.torlevel.eldanex.compose2;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * User share listener
 *
 */
final class ShareButtonListener2 implements ActionListener {

    private MessageComposePanel2 panel;
	
	ShareButtonListener2(MessageComposePanel2 panel) {
		this.panel = panel;
	}
	
	/**
	 * share action
	 */
	@Override
	public final void actionPerformed(ActionEvent e) {
        panel.shareActionPerformed(e);
    }
    
}

package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the reset password panel
 * 
 */
final class ResetPasswordLinkListener extends MouseAdapter {

	private WelcomePanel panel;

	ResetPasswordLinkListener(WelcomePanel panel){
		this.panel = panel;
	}

	/**
	 * Shows reset password panel on mouse click of reset password link
	 * 
	 * @see MouseAdapter#mouseClicked(MouseEvent)
	 */
	@Override
	public final void mouseClicked(MouseEvent evt) {
		if(this.panel.resetPasswordPanel == null) {
			this.panel.resetPasswordPanel = new PasswordResetPanel(this.panel.owner, this.panel.session);
		}
		this.panel.cardPanel.removeAll();
		this.panel.cardPanel.add(this.panel.resetPasswordPanel, BorderLayout.CENTER);
		this.panel.cardPanel.updateUI();
    	this.panel.guiHelper.clearTips();
		this.panel.resetPasswordPanel.onComplete();
	}

	/**
	 * Changes the cursor on mouse enter
	 * 
	 * @see MouseAdapter#mouseEntered(MouseEvent)
	 */
	@Override
	public final void mouseEntered(MouseEvent evt) {
		this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Changes the cursor on mouse exit
	 * 
	 * @see MouseAdapter#mouseExited(MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent evt) {
		this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}

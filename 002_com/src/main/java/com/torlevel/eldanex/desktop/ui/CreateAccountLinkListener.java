package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows the create account panel
 * 
 */
final class CreateAccountLinkListener extends MouseAdapter {

	private WelcomePanel panel;

	CreateAccountLinkListener(WelcomePanel panel){
		this.panel = panel;
	}

	/**
	 * Shows create account panel on mouse click on the create account link
	 * 
	 * @see MouseAdapter#mouseClicked(MouseEvent)
	 */
	@Override
	public final void mouseClicked(MouseEvent evt) {
		if(this.panel.createAccountPanel == null) {
			this.panel.createAccountPanel = new CreateAccountPanel(this.panel.owner, this.panel.session);
		}
		this.panel.cardPanel.removeAll();
		this.panel.cardPanel.add(this.panel.createAccountPanel, BorderLayout.CENTER);
		this.panel.cardPanel.updateUI();
    	this.panel.guiHelper.clearTips();
		this.panel.createAccountPanel.onComplete();
	}

	/**
	 * Change cursor on mouse enter
	 * 
	 * @see MouseAdapter#mouseEntered(MouseEvent)
	 */
	@Override
	public final void mouseEntered(MouseEvent evt) {
		this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
	}

	/**
	 * Changes cursor on mouse exit
	 * 
	 * @see MouseAdapter#mouseExited(MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent evt) {
		this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}

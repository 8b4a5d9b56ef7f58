package com.torlevel.eldanex.desktop.ui;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Shows LoginPanel on form. 
 * 
 */
final class LoginLinkListener extends MouseAdapter {

	private WelcomePanel panel;

	LoginLinkListener(WelcomePanel panel){
		this.panel = panel;
	}

	/**
	 * Listens for mouse click on login link and shows login form
	 * 
	 * @see MouseAdapter#mouseClicked(MouseEvent)
	 */
	@Override
	public final void mouseClicked(MouseEvent evt) {
		if(this.panel.loginPanel == null) {
			this.panel.loginPanel = new LoginPanel(this.panel.owner, ((MainWindowBridge) this.panel.session).host);
		}
		this.panel.cardPanel.removeAll();
		this.panel.cardPanel.add(this.panel.loginPanel, BorderLayout.CENTER);
		this.panel.loginPanel.updateUI();
    	this.panel.guiHelper.clearTips();
		this.panel.loginPanel.onComplete();		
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
	 * Changes the csursor on mouse exit
	 * 
	 * @see MouseAdapter#mouseExited(MouseEvent)
	 */
	@Override
	public final void mouseExited(MouseEvent evt) {
		this.panel.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
	}
}

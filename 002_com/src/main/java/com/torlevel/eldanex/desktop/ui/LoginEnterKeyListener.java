package com.torlevel.eldanex.desktop.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Listens for Enter key pressed to initiate a login attempt.
 * 
 */
final class LoginEnterKeyListener extends KeyAdapter {

	private LoginPanel owner;

	LoginEnterKeyListener(LoginPanel owner){
		this.owner = owner;
	}

	/**
	 * Listens to keyPressed event
	 * 
	 * @see KeyAdapter#keyPressed(KeyEvent)
	 */
	@Override
	public final void keyPressed(final KeyEvent keyEvent) {
		if(keyEvent.getKeyCode() == KeyEvent.VK_ENTER) {
			owner.attemptLogin();
		}
	}

}

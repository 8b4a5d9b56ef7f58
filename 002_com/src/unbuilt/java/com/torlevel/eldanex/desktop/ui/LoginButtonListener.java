package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens to a click event on the Login button
 * 
 */
final class LoginButtonListener implements ActionListener {

	private LoginPanel owner;

	LoginButtonListener(final LoginPanel owner){
		this.owner = owner;
	}

	/**
	 * Listens to actionPerformed event
	 * 
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		this.owner.login();
	}

}

package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Listens for action on Remember check box click
 * 
 */
final class RememberCheckListener implements ActionListener {

	private LoginPanel owner;

	RememberCheckListener(final LoginPanel owner){
		this.owner = owner;
	}

	/**
	 * Listens to actionPerformed event
	 * 
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public final void actionPerformed(ActionEvent event) {
		//noop
	}

}

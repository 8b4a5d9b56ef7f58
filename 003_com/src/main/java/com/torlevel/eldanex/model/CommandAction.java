/*
 * Swing Action that stores its command under the "ACTION" key and, when fired, passes that command
 * and whatever is stored under "DATA" to a PairHandler.
 */
package com.torlevel.eldanex.model;

import com.torlevel.eldanex.core.PairHandler;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public final class CommandAction extends AbstractAction {

	private PairHandler		handler;

	public CommandAction(String command, PairHandler handler) {
		putValue( "ACTION", command);
		this.handler	= handler;
	}

	/* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	@Override
	public final void actionPerformed( ActionEvent event) {
		// Nothing here sets "DATA", so the handler gets null unless a caller stores a value under
		// that key.
		handler.handle( getValue( "ACTION").toString(), getValue( "DATA"));
	}

}

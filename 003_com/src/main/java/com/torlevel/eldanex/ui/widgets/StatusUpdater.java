/*
 * Refreshes the connection indicator from a status payload. The text OFFLINE, in any case, sets
 * the offline icon and an offline tooltip, and any other text picks an icon from the session's
 * connection type. Every run that gets past the payload read then sets the tooltip and refreshes
 * usage.
 */
package com.torlevel.eldanex.ui.widgets;

import com.torlevel.eldanex.core.SessionManager;
import com.jallevel.common.util.Constants;

import javax.swing.ImageIcon;

final class StatusUpdater implements Runnable {


	private ClientEventDispatcher owner;
	private Object payload;

	StatusUpdater(ClientEventDispatcher dispatcher, Object payload) {
		
		this.owner = dispatcher;
		this.payload = payload;
		
	}

	@Override
	public final void run() {
		
		// A null payload throws here before anything changes.
		final String message = this.payload.toString();
		int m = Constants.DEFAULT_TYPE;
		
		// The online tooltip is the default; only the offline branch replaces it.
		String tooltip = SessionManager.buildConnectionMessage(true);
		
		if (message.equalsIgnoreCase("OFFLINE")) {
			
			this.owner.frame.connectionLabel.setIcon(new ImageIcon(getClass().getResource("/icons/offline-32.png")));				//$NON-NLS-1$

			tooltip = SessionManager.buildConnectionMessage(false);
			
			m = Constants.ALT_TYPE;
			
		} else {
			
			try {
				
				final int connectionType = SessionManager.getInstance().getConnectionType();
				
				// Type 2 picks the super icon and any other type the online icon; if reading the
				// type fails, the previous icon stays.
				switch (connectionType){
				case 2:
					this.owner.frame.connectionLabel.setIcon(new ImageIcon(getClass().getResource("/icons/super-32.png")));			//$NON-NLS-1$
					break;
	
				default:
					this.owner.frame.connectionLabel.setIcon(new ImageIcon(getClass().getResource("/icons/online-32.png")));			//$NON-NLS-1$
					break;
					
				}
				
			} catch (Exception e) {}
			
		}
		
		this.owner.frame.connectionLabel.setToolTipText(tooltip);

		this.owner.frame.updateUsage();
		
	}

	
	
}

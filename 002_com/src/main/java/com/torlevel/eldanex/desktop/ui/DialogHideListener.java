package com.torlevel.eldanex.desktop.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Hides source only while target.noListener is set. The flag is read at click time.
 */
final class DialogHideListener implements ActionListener 
{
	private ConfirmDialog source;
	private ConfirmDialog target;

	DialogHideListener(ConfirmDialog target, ConfirmDialog source)
	{
		this.target = target;
		this.source = source;
	}

	@Override
	public final void actionPerformed(ActionEvent event) 
	{
		if(target.noListener)
		{
			source.setVisible(false);
		}
	}
}

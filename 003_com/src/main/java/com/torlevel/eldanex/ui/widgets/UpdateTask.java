/*
 * Runnable that calls refreshUsage on the given MainPanel when run.
 */
package com.torlevel.eldanex.ui.widgets;

final class UpdateTask implements Runnable {

	private MainPanel panel;
	
	UpdateTask(MainPanel panel) {
		
		super();
		this.panel = panel;
		
	}

	@Override
	public final void run() {
		
		this.panel.refreshUsage();
		
	}

	
	
}

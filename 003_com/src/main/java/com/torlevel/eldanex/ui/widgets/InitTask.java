/*
 * Runnable that calls showTransfers on the given MainPanel when run.
 */
package com.torlevel.eldanex.ui.widgets;

final class InitTask implements Runnable {

	private MainPanel target;
	
	InitTask(MainPanel frame) {
		
		this.target = frame;
		
	}

	@Override
	public final void run() {
		
		this.target.showTransfers();
		
		
	}

	
}

/*
 * Runnable that raises its thread to maximum priority and passes its stored name and value to
 * TransferManager.startPendingReceive, discarding any exception.
 */
package com.torlevel.eldanex.core;

final class BackgroundRunner implements Runnable {
	
	private String name;
	private String value;
	
	BackgroundRunner(String name, String value) {
		this.name = name;
		this.value = value;
	}

	@Override
	public final void run() {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		try {
			TransferManager.startPendingReceive(this.name, this.value);
		} catch (Exception e) {
			
		}
	}

}

/*
 * Queued by DeviceTask through invokeLater, it passes the task's params map to the messages
 * panel's composeTo.
 */
package com.torlevel.eldanex.dashboard;

final class DeviceRunnable implements Runnable {
	private DeviceTask task;
	DeviceRunnable(DeviceTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		this.task.navigator.messagesPanel.composeTo(this.task.params);
	}

}

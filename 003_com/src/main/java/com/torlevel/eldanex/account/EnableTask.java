package com.torlevel.eldanex.account;

/**
 * The Class EnableTask.
 */
final class EnableTask implements Runnable {

	
	/** The thread. */
	private RefreshThread thread;

	/**
	 * Instantiates a new enable task.
	 *
	 * @param thread the thread
	 */
	EnableTask(RefreshThread thread) {
		this.thread = thread;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public final void run() {
		// Runs on the event thread and undoes the three changes made in sendReceive, reopening the
		// button for the next run.
		this.thread.panel.app.setBusy(false);
		this.thread.panel.busy.set(false);
		this.thread.panel.sendReceiveButton.setEnabled(true);
	}
}

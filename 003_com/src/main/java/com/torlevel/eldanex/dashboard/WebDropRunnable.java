package com.torlevel.eldanex.dashboard;

final class WebDropRunnable implements Runnable {
	private WebDropTask task;
	WebDropRunnable(WebDropTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// Expects showWebDrop to have set webDropPanel already. If it is null, this throws.
		this.task.navigator.webDropPanel.addWebDrop();
	}

}

package com.torlevel.eldanex.dashboard;

final class StreamRunnable implements Runnable {
	private StreamTask task;
	StreamRunnable(StreamTask task) {
		this.task = task;
	}

	@Override
	public final void run() {
		// Expects showStreams to have set streamsPanel already. If it is null, this throws.
		this.task.navigator.streamsPanel.addStream();
	}

}

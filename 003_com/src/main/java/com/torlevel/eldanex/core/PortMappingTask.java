package com.torlevel.eldanex.core;

/**
 * This class provides implementation to run an upload task.
 */
final class PortMappingTask implements Runnable {
	private FileTransfer config;
	private long deadline;
	private String name, value;
	
	/**
	 * Constructor, for internal use.
	 * @param config the FileTransfer.
	 * @param deadline the time value passed on to the transfer.
	 */
	PortMappingTask(FileTransfer config, long deadline, String name, String value) {
		this.config = config;
		this.deadline = deadline;
		this.name = name;
		this.value = value;
	}


	
	/* (non-Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	@Override
	public final void run() {
		try {
			// The raised priority stays on the current thread after run returns. Any failure of
			// the upload is swallowed, so the caller gets no signal.
			Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
			TransferManager.uploadFile(this.config, this.deadline, this.name, this.value);
		}
		catch (Exception e) {
			//Ignore
		}
	}
}

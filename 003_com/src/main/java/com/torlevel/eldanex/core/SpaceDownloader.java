package com.torlevel.eldanex.core;

/**
 * Takes a space a contact device sends for download (message type 11), once the quota allows it,
 * off the push thread.
 */
final class SpaceDownloader extends Thread {
	private final XmlDocument doc;

	SpaceDownloader(XmlDocument doc) {
		super();
		this.doc = doc;
	}

	@Override
	public final void run() {
		try {
			ContactRequest.handle(doc);
		}
		catch (Exception e) {
		}
	}
}

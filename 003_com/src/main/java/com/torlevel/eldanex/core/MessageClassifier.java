package com.torlevel.eldanex.core;

/**
 * Sorts incoming messages into "General" or "Important". Messages from known contacts are marked
 * Important by SessionManager itself; every other message is General.
 */
public final class MessageClassifier {
	private static final MessageClassifier instance = new MessageClassifier();

	public static MessageClassifier getInstance() {
		return instance;
	}

	public final ClassificationResult classify(String text) {
		return new ClassificationResult("General");
	}

	public final void flush() {
	}

	public final void shutdown() {
	}
}

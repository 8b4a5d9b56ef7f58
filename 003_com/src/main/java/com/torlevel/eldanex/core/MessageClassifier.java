package com.torlevel.eldanex.core;

/**
 * Sorts incoming messages into the categories the user has filed messages in (BayesFilter's word
 * counts). Messages from known contacts are marked Important by SessionManager itself; a message
 * is General while nothing is trained. BayesFilter stores its counts as it trains.
 */
public final class MessageClassifier {
	private static final MessageClassifier instance = new MessageClassifier();

	public static MessageClassifier getInstance() {
		return instance;
	}

	public final ClassificationResult classify(String text) {
		String category = BayesFilter.getInstance().classify(text);
		return new ClassificationResult(category == null ? "General" : category);
	}

	public final void flush() {
	}

	public final void shutdown() {
	}
}

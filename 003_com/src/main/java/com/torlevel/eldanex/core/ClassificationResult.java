package com.torlevel.eldanex.core;

/**
 * The category MessageClassifier gives a message.
 */
public final class ClassificationResult {
	private final Object category;

	ClassificationResult(Object category) {
		this.category = category;
	}

	public final Object getCategory() {
		return this.category;
	}
}

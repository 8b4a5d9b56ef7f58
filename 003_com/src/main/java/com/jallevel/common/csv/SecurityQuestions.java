/*
 * Holds six fixed security-question prompts as one shared constant array.
 */
package com.jallevel.common.csv;

public abstract interface SecurityQuestions {
	public static final String[]	QUESTIONS	= {
			"What is your father's middle name?", "What is your phone number?", "What is your library card number?",
			"What is your primary frequent flyer number?", "What was your first pet's name?", "What was your first teacher's name?" };
}

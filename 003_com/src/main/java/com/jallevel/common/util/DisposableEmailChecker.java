/*
 * Loads the resource /config/disposableemail.list once, when the class initializes, and joins its
 * lines with | into one case-insensitive regex. isDisposable reports whether that regex occurs
 * anywhere in the given address.
 */
package com.jallevel.common.util;

import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DisposableEmailChecker {
	private static DisposableEmailChecker	instance	= new DisposableEmailChecker();

	private Pattern							pattern;
	private String							separator;

	// Joins the lines of the list into one alternation pattern
	private DisposableEmailChecker() {
		separator = "|";
		Scanner scr = new Scanner(getClass().getResourceAsStream("/config/disposableemail.list"));
		StringBuilder patternText = new StringBuilder();
		while (scr.hasNextLine()) {
			patternText.append(scr.nextLine());
			if (scr.hasNextLine()) {
				patternText.append(separator);
			}
		}
		scr.close();
		pattern = Pattern.compile(patternText.toString(), Pattern.UNIX_LINES + Pattern.CASE_INSENSITIVE + Pattern.DOTALL);
	}

	public static boolean isDisposable(String email) {
		Matcher match = instance.pattern.matcher(email);
		// find matches a substring, so a list entry need not span the whole address.
		return match.find();
	}
}

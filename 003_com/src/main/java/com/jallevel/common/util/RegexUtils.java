/*
 * Tests whether a pattern occurs anywhere in a string, compiling expressions with DOTALL,
 * CASE_INSENSITIVE and UNIX_LINES. compilePattern uses the same flags, so a precompiled Pattern
 * behaves like the string form.
 */
package com.jallevel.common.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class RegexUtils {

	static {
		// e-mail address
		Pattern.compile(
				"[a-z0-9\\-_\\.]++@[a-z0-9\\-]++(\\.[a-z0-9\\-]++)++",
				Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNIX_LINES);

		// URL with scheme or www prefix
		Pattern
				.compile(
						"\\b((http://|http://www|www|https://|https://www)[a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,3})\\b",
						Pattern.DOTALL | Pattern.CASE_INSENSITIVE
								| Pattern.UNIX_LINES);

		// host name
		Pattern.compile(
				"([a-zA-Z0-9\\-\\.]+\\.[a-zA-Z]{2,})", Pattern.DOTALL
						| Pattern.CASE_INSENSITIVE | Pattern.UNIX_LINES);

		new StringBuilder("(").append(System.getProperty("line.separator")).append("|\n|\n\r)");

		new StringBuilder("(").append(System.getProperty("line.separator")).append("|\\s{2,})");

		new StringBuilder("(").append(System.getProperty("line.separator")).append("|\\s|\n|\n\r)");
	}

	private static boolean containsMatch(String content, Pattern pattern) {
		Matcher matcher = pattern.matcher(content);
		// find looks for any matching substring, so "abc123" with "\d+" is true even though the
		// whole string is not digits.
		return matcher.find();
	}

	public static boolean matches(String content, String patternExpression) {
		// Compiles on every call; a Pattern from compilePattern avoids recompiling in loops.
		Pattern pattern = Pattern.compile(patternExpression, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNIX_LINES);
		return containsMatch(content, pattern);
	}
	
	/**
	 * Uses whatever flags the given Pattern was built with.
	 */
	public static boolean matches(String content, Pattern pattern) {
		return containsMatch(content, pattern);
	}
	
	public static Pattern compilePattern(String expression) {
		return Pattern.compile(expression, Pattern.DOTALL | Pattern.CASE_INSENSITIVE | Pattern.UNIX_LINES);
	}
	
	// end class
}

// end class RegexUtils.java

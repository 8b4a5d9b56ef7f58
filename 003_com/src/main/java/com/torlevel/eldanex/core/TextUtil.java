/*
 * Shortens long strings, marking the cut with an ellipsis.
 */
package com.torlevel.eldanex.core;

public final class TextUtil
{
	private static String ellipsis="...";

	public static String truncate(String s,int startPos,int len)
	{
		if (s==null||s.isEmpty()) {
			return s;
		}
		// Example: "abcdefgh", 0, 6 gives "abc...".
		if (s.length()>len) {
			String limited=s.substring(startPos,startPos+len-3);
			return limited.concat(ellipsis);
		}
		return s;
	}
}

package com.torlevel.eldanex.transfer;

import java.util.Comparator;
import java.util.Map;

/**
 * User name comparator
 */
final class NameComparator implements Comparator {
	/**
	 * The client argument is not kept.
	 */
	NameComparator(EldanexClient client) {} //Pass the client
	
	/**
	 * Online users sort before offline ones, then by lower-cased FNAME, falling back to USERID
	 * when FNAME is null. If both are null, the name sorts as empty.
	 */
	private static int compareNames(Map user1, Map user2) {
		try {
			String fname1 = "";
			try {
				fname1 = (String) user1.get("FNAME");
			} catch (Exception e) {
			} finally {
				if (fname1 == null) {
					fname1 = (String) user1.get("USERID");
				}
				fname1 = fname1 == null ? "" : fname1.toLowerCase();
			}
			boolean expr1 = false;
			try {
				expr1 = Boolean.parseBoolean((String) user1.get("ISONLINE"));
			} catch (Exception e) { }
			
			String fname2 = "";
			try {
				fname2 = (String) user2.get("FNAME");
			} catch (Exception e) {
			} finally {
				if (fname2 == null) {
					fname2 = (String) user2.get("USERID");
				}
				fname2 = fname2 == null ? "" : fname2.toLowerCase();
			}
			boolean expr2 = false;
			try {
				expr2 = Boolean.parseBoolean((String) user2.get("ISONLINE"));
			} catch (Exception e) { }
			
			if (expr1 && !expr2) {
				return -1;
			}
			if (!expr1 && expr2) {
				return 1;
			}
			return fname1.compareTo(fname2);
		} catch (Exception e) {
		}
		return 0;
	}
	
	@Override
	public final int compare(Object obj1, Object obj2) {
		return compareNames((Map) obj1, (Map) obj2);
	}
}

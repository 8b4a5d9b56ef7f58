package com.torlevel.eldanex.transfer;

import java.util.Comparator;
import java.util.Map;

/**
 * Performs comparison between users: online users first, then by name.
 *
 */
final class UserComparator implements Comparator {
	
	private static int compareUsers(Map u1, Map u2) {
		try {

			String t1 = "";
			try {
				t1 = (String) u1.get("FNAME");
			} catch (Exception ignored) {
			} finally {
				if (t1 == null) {
					t1 = (String) u1.get("USERID");
				}
				t1 = t1 == null ? "" : t1.toLowerCase();
			}
	
			boolean c1 = false;
			try {
				c1 = Boolean.parseBoolean((String) u1.get("ISONLINE"));
			} catch (Exception ignored) {
			}
	
			String t2 = "";
			try {
				t2 = (String) u2.get("FNAME");
			} catch (Exception ignored) {
			} finally {
				if (t2 == null) {
					t2 = (String) u2.get("USERID");
				}
				t2 = t2 == null ? "" : t2.toLowerCase();
			}
	
			boolean c2 = false;
			try {
				c2 = Boolean.parseBoolean((String) u2.get("ISONLINE"));
			} catch (Exception ignored) {
			}
	
			if (c1 && !c2) {
				return -1;
			}
			if (!c1 && c2) {
				return 1;
			}
			try {
				return t1.compareTo(t2);
			} catch (Exception e) {
				return 0;
			}
		} catch (Exception e) {
			return 0;
		}
	}
	
	UserComparator(EldanexService owner) {
		
		
	}

	
	@Override
	public int compare(Object u1, Object u2) {
		return compareUsers((Map) u1, (Map) u2);
	}
}

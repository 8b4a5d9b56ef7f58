/*
 * Orders user maps so that entries whose ISONLINE parses to true come first, then by lower-cased
 * FNAME, falling back to USERID and then to an empty string. If a USERID cast or the comparison
 * itself throws, the pair counts as equal.
 */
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

			String name1 = "";
			try {
				name1 = (String) u1.get("FNAME");
			} catch (Exception ignored) {
			} finally {
				// A null FNAME falls back to USERID, for example FNAME null and USERID Bob gives
				// bob.
				if (name1 == null) {
					name1 = (String) u1.get("USERID");
				}
				name1 = name1 == null ? "" : name1.toLowerCase();
			}
	
			boolean online1 = false;
			try {
				online1 = Boolean.parseBoolean((String) u1.get("ISONLINE"));
			} catch (Exception ignored) {
			}
	
			String name2 = "";
			try {
				name2 = (String) u2.get("FNAME");
			} catch (Exception ignored) {
			} finally {
				if (name2 == null) {
					name2 = (String) u2.get("USERID");
				}
				name2 = name2 == null ? "" : name2.toLowerCase();
			}
	
			boolean online2 = false;
			try {
				online2 = Boolean.parseBoolean((String) u2.get("ISONLINE"));
			} catch (Exception ignored) {
			}
	
			// Online status decides before name, so an online Zed sorts before an offline amy.
			if (online1 && !online2) {
				return -1;
			}
			if (!online1 && online2) {
				return 1;
			}
			try {
				return name1.compareTo(name2);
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

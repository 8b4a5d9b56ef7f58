package com.torlevel.eldanex.contacts;

import java.util.Comparator;
import java.util.Map;

/**
 * Compare two contacts
 */
final class ContactComparator implements Comparator {

	/**
	 * @param first
	 * @param second
	 * @return negative if first before second, 0 if equal, positive if first after second
	 */
	private static int compare(Map first, Map second) {
		// A failure, such as a map with neither a display name nor a name, makes the pair compare
		// equal.
		int         value           = 0;
		
		try {
			String      nameA           = "";
			boolean     sticky1         = false;
			
			try {
				nameA = (String)first.get(Keys.DISPLAY_NAME);
			}
			catch (Exception ex) {}
			finally {
				if (nameA == null) {
					// The display name, if present, takes precedence over NAME.
					nameA = (String)first.get(Keys.NAME);
				}
				nameA   = nameA.toLowerCase();
			}
			
			try {
				sticky1 = Boolean.parseBoolean((String)first.get(Keys.ACCEPTED));
			}
			catch (Exception ex) {}
			
			String      nameB           = "";
			boolean     sticky2         = false;
			
			try {
				nameB = (String)second.get(Keys.DISPLAY_NAME);
			}
			catch (Exception ex) {}
			finally {
				if (nameB == null) {
					nameB = (String)second.get(Keys.NAME);
				}
				nameB   = nameB.toLowerCase();
			}
			
			try {
				sticky2 = Boolean.parseBoolean((String)second.get(Keys.ACCEPTED));
			}
			catch (Exception ex) {}
			
			// Place accepted contacts at the head of the list.
			if (sticky1 && !sticky2) {
				return -1;
			}
			else if (!sticky1 && sticky2) {
				return 1;
			}
			
			// Equal acceptance falls back to lowercase name order, e.g. "alice" before "Bob".
			value = nameA.compareTo(nameB);
		}
		catch (Exception ex) {
			
		}
		
		return value;
	}
	
	/**
	 * @param obj0
	 * @param obj1
	 * @return negative if obj0 before obj1, 0 if equal, positive if obj0 after obj1
	 */
	@Override
	public final int compare(Object obj0, Object obj1) {
		return compare((Map)obj0, (Map)obj1);
	}
}

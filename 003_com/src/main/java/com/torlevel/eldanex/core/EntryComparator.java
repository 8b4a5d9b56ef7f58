package com.torlevel.eldanex.core;

import java.util.Comparator;
import java.util.Map;

/**
 * Orders contact maps: accepted contacts first, then by display name (or name), ignoring case.
 * A pair that cannot be compared counts as equal.
 */
final class EntryComparator implements Comparator {

	private static String nameOf(Map contact) {
		String name = (String) contact.get(ProtocolKeys.displayName);
		if (name == null) {
			name = (String) contact.get(ProtocolKeys.name);
		}
		return name.toLowerCase();
	}

	@Override
	public final int compare(Object obj0, Object obj1) {
		try {
			Map first = (Map) obj0;
			Map second = (Map) obj1;
			boolean sticky1 = Boolean.parseBoolean((String) first.get(ProtocolKeys.enabledElement));
			boolean sticky2 = Boolean.parseBoolean((String) second.get(ProtocolKeys.enabledElement));
			if (sticky1 && !sticky2) {
				return -1;
			}
			if (!sticky1 && sticky2) {
				return 1;
			}
			return nameOf(first).compareTo(nameOf(second));
		}
		catch (Exception ex) {
			return 0;
		}
	}
}

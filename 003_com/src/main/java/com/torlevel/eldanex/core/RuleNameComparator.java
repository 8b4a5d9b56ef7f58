/*
 * Orders rule maps by subject using case-sensitive String.compareTo, so Zeta sorts before alpha.
 */
package com.torlevel.eldanex.core;

import java.util.Comparator;
import java.util.Map;

final class RuleNameComparator implements Comparator{
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public final int compare(Object o1, Object o2) {
		return compareNames((Map)o1, (Map)o2);
	}
	
	private static int compareNames(Map node1, Map node2) {
		
		// A missing or null subject becomes an empty string, which sorts before any named rule.
		String name1 = ""; try{name1 = node1.get(ProtocolKeys.subject).toString();}catch(Exception e){}
		String name2 = ""; try{name2 = node2.get(ProtocolKeys.subject).toString();}catch(Exception e){}
		
		return name1.compareTo(name2);
	}

}

/*
 * Orders rule maps by their modified time, newest first.
 */
package com.torlevel.eldanex.core;

import java.util.Comparator;
import java.util.Map;

final class RuleTimeComparator implements Comparator{
	
	/* (non-Javadoc)
	 * @see java.util.Comparator#compare(java.lang.Object, java.lang.Object)
	 */
	public final int compare(Object o1, Object o2) {
		return compareLastRun((Map)o1, (Map)o2);
	}
	
	private static int compareLastRun(Map node1, Map node2) {
		
		// A missing or non-numeric time counts as 0.
		long lastRun1 = 0; try{lastRun1 = Long.parseLong(node1.get(ProtocolKeys.modified).toString());}catch(Exception e){}
		long lastRun2 = 0; try{lastRun2 = Long.parseLong(node2.get(ProtocolKeys.modified).toString());}catch(Exception e){}
		
		// The arguments are swapped to sort in descending order: 200 comes before 100, and a rule
		// counted as 0 comes after any positive time.
		return Long.compare(lastRun2, lastRun1);
	}
	
}

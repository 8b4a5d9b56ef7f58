/*
 * The two kinds of change to an item: added or removed.
 */
package com.torlevel.eldanex.compose2;

public enum ItemChange {
	ADDED, REMOVED
}

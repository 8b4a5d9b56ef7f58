package com.torlevel.eldanex.model;

/**
 * Event enum for tables
 */

public enum TableEvent {

	/**
	 * Table has resized a column. 
	 */
	RESIZED

}

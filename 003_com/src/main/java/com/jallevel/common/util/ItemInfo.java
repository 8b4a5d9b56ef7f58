/*
 * Plain holder for a name, a path and a count, all exposed as public mutable fields.
 */
package com.jallevel.common.util;

import java.util.Date;

public final class ItemInfo {
	public String name;
	public String path;
	public int count;

	public ItemInfo(String name, String path, int count) {
		new Date();
		this.name = name;
		this.path = path;
		this.count = count;
	}
}

// End ItemInfo.java

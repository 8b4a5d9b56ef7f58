/*
 * Access-ordered LinkedHashMap that, after each insertion, drops its least recently used entry
 * once its size exceeds the owner's maxSize field.
 */
package com.jallevel.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

final class LruMap extends LinkedHashMap {

	private static final long serialVersionUID = 1L;
	private LruCache owner;

	LruMap(LruCache owner, int capacity, float initialCapacity,
			boolean maxPoolSize) {
		super(capacity, .75F, true);
		this.owner = owner;
	}

	@Override
	protected final boolean removeEldestEntry(Map.Entry eldest) {
		return this.size() > owner.maxSize;
	}
}


// End LruMap.java

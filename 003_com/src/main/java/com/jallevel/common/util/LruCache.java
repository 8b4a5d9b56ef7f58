/*
 * Thread-safe wrapper over an access-ordered LruMap; get and put share this object's lock, and a
 * get counts as a use for eviction.
 */
package com.jallevel.common.util;

import java.util.LinkedHashMap;

public final class LruCache {
	private LinkedHashMap cache;
	int maxSize = 40;

	public LruCache(int maxSize) {
		int capacity = (int) Math.ceil(this.maxSize / .75F) + 1;
		cache = new LruMap(this, capacity, 0.75F, true);
	}

	public final synchronized Object get(Object key){
		return cache.get(key);
	}
	
	public final synchronized void put(Object key, Object value){
		cache.put(key, value);
	}
}


// End LruCache.java

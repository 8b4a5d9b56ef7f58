/*
 * Hands out one shared instance that lazily creates a bounded MessageQueue for each queue name and
 * returns the same queue for later requests with that name. Because the map is static, every
 * Connection2 object shares it.
 */
package com.torlevel.eldanex.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Connection2
{
	private int capacity = 20;
	
	/** holds connection queues by queue name */
	final private static Map queues = new ConcurrentHashMap();
	
	private final static Connection2 instance = new Connection2();
	
	Connection2() {
		
	}
	
	public final static Connection2 getInstance() {
		return instance;
	}
	
	/**
	 * Null names are rejected before the lookup. An unknown name gets a new queue sized by the
	 * current capacity, which is 20 unless changed, and the queue is stored under that name.
	 */
	public final MessageQueue getQueue(String qName) {
		if (qName == null) {
			throw new NullPointerException("qName is NULL");
		}
		MessageQueue q = (MessageQueue)queues.get(qName);
		if (q == null) {
			q = new MessageQueue(this, qName, capacity);
			queues.put(qName, q);
		}
		return q;
	}
}

/*
 * Accepts one named value at a time through a single put callback.
 */
package com.jallevel.common.util;

public interface KeyValueSink {

  void put(String key, Object value);
}

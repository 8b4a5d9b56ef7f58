/*
 * Callback interface taking one untyped key and one untyped value per handle call, returning
 * nothing.
 */
package com.torlevel.eldanex.core;

public interface PairHandler {
	void handle(Object key, Object value);
}

/*
 * Single-method interface, so a lambda can implement it; both arguments are untyped Objects.
 */
package com.torlevel.eldanex.contacts;

public interface EventListener {
	
	void handle(Object source, Object messageData);
}

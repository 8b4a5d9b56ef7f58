/*
 * Checked exception that carries only a text reason as its message.
 */
package com.torlevel.eldanex.contacts;

public final class AppException extends Exception {
	public AppException(String reason) {
		super(reason);
	}
}

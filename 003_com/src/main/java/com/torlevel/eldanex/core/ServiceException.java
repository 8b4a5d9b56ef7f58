/*
 * Checked exception carrying only a message and no cause.
 */
package com.torlevel.eldanex.core;

public final class ServiceException extends Exception {
    public ServiceException(String message) {
        super(message);
    }
}

package com.jallevel.common.ui;

/**
 * This method must be implemented by a callback function.
 */
public interface Callback {
    /**
     * An object is passed into this method by a caller.
     * @param object object to be passed into this method
     */
    public void accept(Object object);
}

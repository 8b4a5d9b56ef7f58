package com.torlevel.eldanex.core;

/**
 * Receives a pair of values.
 */
public interface Callback {

    /**
     * Both arguments are typed Object, so receivers must cast them.
     */
    void accept(Object first, Object second);

}

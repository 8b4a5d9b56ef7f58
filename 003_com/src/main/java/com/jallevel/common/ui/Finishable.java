package com.jallevel.common.ui;

/**
 * Any class implementing this interface must be able to take action once
 * one or more tooltip queues are cleared of tooltips.
 */
public interface Finishable {
    /**
     * Does whatever when tooltip queues are empty.
     */
    public void onQueueEmpty();
}

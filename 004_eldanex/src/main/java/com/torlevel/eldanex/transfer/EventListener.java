package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

/**
 * Receives the client's events; TaskScheduler calls it off the caller's thread.
 */
public interface EventListener {

    void onEvent(EventType type, Object event);
}

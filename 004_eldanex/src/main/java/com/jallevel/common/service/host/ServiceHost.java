package com.jallevel.common.service.host;

/**
 * Host of the client's background services. Nothing in the client starts one, so there is
 * nothing to stop.
 */
public final class ServiceHost {

    private static final ServiceHost instance = new ServiceHost();

    private ServiceHost() {
    }

    public static ServiceHost getInstance() {
        return instance;
    }

    public void stop() {
    }
}

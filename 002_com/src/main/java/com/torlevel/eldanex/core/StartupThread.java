package com.torlevel.eldanex.core;

/*
 * Runs the client's startup steps in the background.
 */
final class StartupThread extends Thread {

    private ClientManager client;

    StartupThread(final ClientManager clientManager) {
        client = clientManager;
    }

    @Override
    public final void run() {
        client.checkPendingConnections();

        // notify listeners that the license info was refreshed.
        client.fireEvent(EventType.LICENSEREFRESHED, "");
        try {
            client.startClient();
        } catch (Exception e) {
        }
        client.startPolling();
    }
}

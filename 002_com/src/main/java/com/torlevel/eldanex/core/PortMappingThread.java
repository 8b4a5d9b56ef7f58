/*
 * Tries to open a UPnP mapping on a random port. If the port is then reachable, it restarts the
 * client's services on that port at connection level 2 and announces the new connection state. A
 * PortMapper that finds no gateway throws, and the outer catch ends the thread with nothing
 * changed.
 */
package com.torlevel.eldanex.core;

final class PortMappingThread extends Thread {

    private ClientManager client;

    PortMappingThread(final ClientManager clientManager) {
        this.client = clientManager;
    }

    @Override
    public final void run() {
        try {
            int port = client.getRandomPort();
            PortMapper mapper = new PortMapper();
            boolean mapped = false;

            // Up to ten ports are tried, 100 apart: a start of 40000 tries 40000, 40100 and so on
            // up to 40900.
            for (int i = 0; i < 10; i++) {
                try {
                    mapped = mapper.mapPort(port);
                } catch (Exception ex) {
                }

                if (mapped) {
                    break;
                }

                port = port + 100;
            }

            // Both conditions must hold; otherwise nothing changes and the client keeps its
            // current port.
            if (mapped && client.isPortReachable(port)) {
                client.setPort(port);
                client.setConnectionLevel((byte) 2);
                HttpUtil.closeAll();
                ClientManager.stopServices();
                try {
                    client.startClient();
                    client.connect();
                } catch (Exception restartExc) {
                    // the services are stopped, so a failed restart leaves the client offline
                    ClientManager.getInstance().fireEvent(EventType.CONNECTIONSTATUSCHANGED, "OFFLINE");
                    // The rethrown exception reaches the outer catch and is discarded, after
                    // OFFLINE has already been fired.
                    throw restartExc;
                }
                // ONLINE is sent only after both startClient and connect succeed.
                ClientManager.getInstance().fireEvent(EventType.CONNECTIONSTATUSCHANGED, "ONLINE");

            }
        } catch (Exception ex) {
        }
    }
}

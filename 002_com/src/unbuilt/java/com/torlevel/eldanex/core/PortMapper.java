/*
 * Wraps UPnP discovery: the constructor throws when no gateway is found. mapPort asks the current
 * gateway to forward one TCP port to the same port on this host's address.
 */
package com.torlevel.eldanex.core;

import java.net.InetAddress;
import java.util.Map;

public final class PortMapper {

    private UpnpDiscovery gateways = new UpnpDiscovery();
    private GatewayDevice mapping;

    public PortMapper() throws Exception {
        Map map = gateways.discover();

        if (map.isEmpty()) {
            throw new Exception("UPNP.no gateways found");
        }

        mapping = gateways.findGateway();

    }

    public final boolean mapPort(final int port) {
        try {
            mapping = gateways.findGateway();
            boolean mapped = false;
            InetAddress ladr = mapping.getLocalHost();

            // The external and internal ports are equal, and the description names the port, so
            // 40100 is mapped as "Eldanex-40100".
            mapped = mapping.addPortMapping(port, port, ladr.getHostAddress(),
                    "TCP", "Eldanex-"+port);

            return mapped;
        } catch (Exception ex) {
            // Exceptions are printed and other Throwables are dropped; in both cases the false
            // result lets PortMappingThread try its next port.
            ex.printStackTrace();

            return false;
        } catch (Throwable ex) {
            return false;
        }
    }
}

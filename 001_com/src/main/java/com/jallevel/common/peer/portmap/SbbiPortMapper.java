package com.jallevel.common.peer.portmap;

import java.net.InetAddress;

import net.sbbi.upnp.impls.InternetGatewayDevice;

final class SbbiPortMapper {

    private int timeout = 30000;

    public SbbiPortMapper() {
    }

    public final boolean mapPort(int port) {
        boolean ok = false;
        try {
            // Waits up to 30 s for gateways, and only the first one found is used.
            // Under the setting upnp.ssdp.target discovery stays on that address; sbbi's listener
            // joins the multicast group on the default interface, so it does not search then.
            InternetGatewayDevice[] IGDs = System.getProperty(UpnpPortMapper.SSDP_TARGET) == null ? InternetGatewayDevice.getDevices(timeout) : null;
            if (IGDs != null) {
                InternetGatewayDevice gateway = IGDs[0];

                String localIPAddress = InetAddress.getLocalHost().getHostAddress();
                // The result of the existing-entry lookup is not used. addPortMapping alone
                // decides the outcome, with the description "Win" plus the port and lease 0
                // (argument order of upnp.jar: description, protocol, remote host, external
                // port, client, internal port, lease).
                gateway.getSpecificPortMappingEntry(null, port, "TCP");
                ok = gateway.addPortMapping(new StringBuilder("Win").append(port).toString(), "TCP", null, port, localIPAddress, port, 0);
            }
        } catch (Exception ex) {
        }

        return ok;
    }
}

/*
 * Uses UPnP discovery to find a connected gateway and ask it to forward a TCP port to this host.
 * The constructor fails when discovery finds no gateway; mapPort looks up the connected gateway
 * again on each call and returns false on any error.
 */
package com.torlevel.eldanex.core;

import java.net.InetAddress;
import java.util.Map;

public final class PortMapper {
  public PortMapper() throws Exception {
    Map gateways = upnpControl.discover();
    if (gateways.isEmpty()) {
      throw new Exception("UPNP.no gateways found");
    }
    gateway = upnpControl.findConnected();    
  }

  public final boolean mapPort(int port) {
    boolean ok = false;
    try {
      gateway = upnpControl.findConnected();
      final InetAddress localHost = gateway.getLocalAddress();
      // Maps the same external and internal port to this host's address on the gateway's
      // interface; port 9500 gets the description "Sharebox-9500".
      ok = gateway.addPortMapping(port, port, localHost.getHostAddress(), "TCP", "Sharebox-" + port);
    } catch (Exception ex) {
    } catch (Throwable t) {
    }
    return ok;
  }
  private UpnpDiscovery upnpControl = new UpnpDiscovery();
  private UpnpGateway gateway;
}

/*
 * Maps a TCP port on a UPnP internet gateway through the cybergarage control point. The
 * constructor starts the control point and blocks in discover, polling the device list until any
 * device appears. map then walks the gateway devices, their services and embedded devices for an
 * AddPortMapping action and posts it through addMapping. map always unlocks and stops the control
 * point and closes any search socket in its finally block, so an instance serves a single map
 * call. Under the upnp.ssdp.target setting, search sends its request from a private socket to the
 * configured host and port.
 */
package com.jallevel.common.peer.portmap;

import java.net.InetAddress;

import org.cybergarage.upnp.Action;
import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.DeviceList;
import org.cybergarage.upnp.Service;
import org.cybergarage.upnp.ServiceList;
import org.cybergarage.net.HostInterface;
import org.cybergarage.upnp.ssdp.SSDPSearchRequest;
import org.cybergarage.upnp.ssdp.SSDPSearchResponseSocket;

final class UpnpPortMapper extends ControlPoint {

    /**
     * Set true only by addMapping after a successful post; once true, scanDevices and addMapping
     * post nothing further.
     */
    private boolean mapped = false;
    private int port;
    /**
     * Set by discover when at least one device of any type is listed, not only when a gateway is
     * seen.
     */
    private boolean gatewayFound = false;
    private DeviceList devices;
    /**
     * Holds the last AddPortMapping action looked up; each lookup in scanDevices overwrites it.
     */
    private Action addPortAction = null;
    /**
     * Setting (system property) "host:port", e.g. 127.0.0.1:1900: discovery binds only to host and
     * sends its M-SEARCH to host:port instead of the 239.255.255.250 multicast group.
     */
    static final String SSDP_TARGET = "upnp.ssdp.target";
    /**
     * Read once per instance at construction; null means ordinary multicast discovery.
     */
    private String target = System.getProperty(SSDP_TARGET);
    /**
     * Created by the first targeted search and reused for later ones; map stops and closes it.
     */
    private SSDPSearchResponseSocket searchSocket;

    UpnpPortMapper() {
        if (target != null) {
            HostInterface.setInterface(target.substring(0, target.lastIndexOf(':')));
        }
        super.start();
        // With no device answering, this blocks the constructor for about 100 seconds (20 waits of
        // 5 s).
        discover();

    }

    public final boolean map(int iPort) {
        try {
            this.port = iPort;
            // Without a device from discover there is nothing to scan, so map returns false.
            if (gatewayFound) {
                this.scanDevices(devices);
            } else {
                this.mapped = false;
            }
        } catch (Exception ex) {
        } finally {
            // Runs on success as well as failure, so discovery ends with this call.
            super.unlock();
            super.stop();
            if (searchSocket != null) {
                searchSocket.stop();
                searchSocket.close();
            }
        }

        return this.mapped;
    }

    @Override
    public void search(String st, int mx) {
        // Without a target, the control point's normal multicast search is used.
        if (target == null) {
            super.search(st, mx);
            return;
        }
        String host = target.substring(0, target.lastIndexOf(':'));
        // Bound to the host on an ephemeral port (0) so replies come back to this control point.
        if (searchSocket == null) {
            searchSocket = new SSDPSearchResponseSocket(host, 0);
            searchSocket.setControlPoint(this);
            searchSocket.start();
        }
        searchSocket.post(host, Integer.parseInt(target.substring(target.lastIndexOf(':') + 1)), new SSDPSearchRequest(st, mx));
    }

    // Polls the device list up to 20 times, 5 seconds apart, until a device shows up.
    private void discover() {
        if (gatewayFound) {
            return;
        }

        int deviceCount;
        
        devices = super.getDeviceList();
        deviceCount = devices.size();
        int seen = 0;
        // seen++ < 20 runs the body 20 times; a device present on entry ends the loop at once,
        // otherwise each pass sleeps 5 s and re-reads, and the re-read after the 20th sleep is
        // judged only by the check below.
        while (seen++ < 20) {
            if (deviceCount > 0) {
                gatewayFound = true;
                break;
            } else {
                try {
                    Thread.sleep(5000);
                    devices = super.getDeviceList();
                    deviceCount = devices.size();
                } catch (Exception ex) {
                }
            }
        }
        if (deviceCount > 0) {
            gatewayFound = true;
            return;
        }
        gatewayFound = false;
    }

    /**
     * Recursive: for each gateway device it tries the device-level action, then each service's
     * action, then its embedded devices, and returns at the next gateway once a mapping has
     * succeeded.
     */
    private void scanDevices(DeviceList devices) {
        int c = devices.size();
        if (c > 0) {
            gatewayFound = true;
        }

        for (int i = 0; i < c; i++) {
            try {
                Device device = devices.getDevice(i);
                // Matched by substring of the device type, so any version of the type matches;
                // other devices, and devices embedded in them, are skipped.
                if (device.getDeviceType().contains("InternetGatewayDevice")) {
                    if (!mapped) {
                        addPortAction = device.getAction("AddPortMapping");
                        if (addPortAction != null) {
                            addMapping(addPortAction);
                        }
                    }

                    if (!mapped) {
                        ServiceList sl = device.getServiceList();
                        int sc = sl.size();
                        for (int si = 0; si < sc; si++) {
                            Service s = null;
                            try {
                                s = sl.getService(si);
                                if (!mapped) {
                                    addPortAction = s.getAction("AddPortMapping");
                                    if (addPortAction != null) {
                                        addMapping(addPortAction);
                                    }
                                }
                                if (mapped) {
                                    break;
                                }
                            } catch (Exception ex) {
                            }
                        }

                        // Descends even after a service has mapped the port; the mapped checks
                        // there then keep it from posting again.
                        scanDevices(device.getDeviceList());
                    } else {
                        return;
                    }
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Maps the same port externally and internally for TCP to this host's local address, with
     * lease 0 and a description such as "Eldanex-8080". mapped is set only when postControlAction
     * reports success.
     */
    private void addMapping(Action addPortAction) {

        // Keeps a later action found during the scan from posting a second mapping.
        if (mapped) {
            return;
        }

        try {
            // External and internal port are the same number, e.g. 8080 on the gateway forwards to
            // 8080 on this host.
            addPortAction.setArgumentValue("NewExternalPort", port);
            addPortAction.setArgumentValue("NewProtocol", "TCP");
            addPortAction.setArgumentValue("NewInternalPort", port);
            addPortAction.setArgumentValue("NewInternalClient", InetAddress.getLocalHost().getHostAddress());
            addPortAction.setArgumentValue("NewEnabled", 1);
            addPortAction.setArgumentValue("NewPortMappingDescription", new StringBuilder("Eldanex-").append(port).toString());
            // A lease of 0 requests a mapping with no expiry, as UPnP IGD defines a zero duration.
            addPortAction.setArgumentValue("NewLeaseDuration", 0);
            // Blocks on the gateway's reply and reports whether the control action succeeded.
            boolean posted = addPortAction.postControlAction();
            if (posted) {
                mapped = true;
            } else {
                addPortAction.getStatus();
                mapped = false;
            }
        } catch (Exception ex) {
        }
    }
}

/*
 * Finds UPnP gateway devices by SSDP multicast search. discover tries each search target in turn,
 * starting one SearchThread per local IPv4 address and waiting for all of them. It stops after the
 * first target that leaves the devices map non-empty. findGateway then returns the first stored
 * device that reports itself connected.
 */
package com.torlevel.eldanex.core;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class UpnpDiscovery {

	private static final String DEFAULT_TARGETS[];

	String searchTargets[];

	/**
	 * Returned by discover and iterated by findGateway, which casts its values to GatewayDevice.
	 */
	final Map devices;

	public UpnpDiscovery() {
		this(DEFAULT_TARGETS);
	}

	private UpnpDiscovery(String searchTargets[]) {
		this.devices = new HashMap();
		this.searchTargets = searchTargets;
	}

	@SuppressWarnings("unchecked")
	public final Map discover() {
		// The address list is collected once and reused for every search target.
		Collection localAddresses = localIpv4Addresses(
				true, false, false);
		for (int r = 0; r < searchTargets.length; r++) {
			StringBuffer sb = new StringBuffer();
			sb.append("M-SEARCH * HTTP/1.1\r\n");
			sb.append("HOST: 239.255.255.250:1900\r\n");
			sb.append("ST: " + searchTargets[r] + "\r\n");
			sb.append("MAN: \"ssdp:discover\"\r\n");
			// MX 2 asks devices to answer within 2 seconds, inside each SearchThread's 3-second
			// receive timeout.
			sb.append("MX: 2\r\n");
			sb.append("\r\n");
			String searchMessage = sb.toString();
			Collection searchThreads = new ArrayList();
			for (Iterator i = localAddresses.iterator(); i.hasNext();) {
				InetAddress ia = (InetAddress) i.next();
				SearchThread searchThread = new SearchThread(this, ia, searchMessage);
				searchThreads.add(searchThread);
				searchThread.start();
			}

			for (Iterator i = searchThreads.iterator(); i.hasNext();) {
				Thread searchThread = (Thread) i.next();
				try {
					// Waits for every thread before results are checked; an interrupt only skips
					// the wait for that one thread.
					searchThread.join();
				} catch (InterruptedException ie) {
				}
			}

			// Once a target yields a device, later targets are not searched; if the first finds
			// nothing and the second succeeds, the third is never sent.
			if (!devices.isEmpty())
				break;
		}

		return devices;
	}

	public final GatewayDevice findGateway() {
		for (Iterator i = devices.values().iterator(); i.hasNext();) {
			GatewayDevice device = (GatewayDevice) i.next();
			try {
				// A device whose isConnected throws is skipped like a disconnected one; null means
				// no device qualified.
				if (device.isConnected()) {
					return device;
				}
			} catch (Exception ex) {
			}
		}

		return null;
	}

	private static List localIpv4Addresses(boolean discludeLoopback,
			boolean discludePPP, boolean discludeVM) {
		List addresses = new ArrayList();
		Enumeration networkInterfaces;
		try {
			networkInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException se) {
			return addresses;
		}
		if (networkInterfaces == null)
			return addresses;
		do {
			if (!networkInterfaces.hasMoreElements())
				break;
			NetworkInterface networkInterface = (NetworkInterface) networkInterfaces
					.nextElement();
			try {
				// Loopback, point-to-point, virtual and down interfaces are skipped whatever the
				// arguments, as is any interface whose flags cannot be read.
				if (networkInterface.isLoopback()
						|| networkInterface.isPointToPoint()
						|| networkInterface.isVirtual()
						|| !networkInterface.isUp())
					continue;
			} catch (SocketException se) {
				continue;
			}
			Enumeration inetAddresses = networkInterface.getInetAddresses();
			if (inetAddresses == null)
				continue;
			do {
				if (!inetAddresses.hasMoreElements())
					break;
				InetAddress inetAddress = (InetAddress) inetAddresses
						.nextElement();
				int insertAt = addresses.size();
				// Only IPv4 addresses are kept, each appended in enumeration order.
				if (Inet4Address.class.isInstance(inetAddress)) {
					addresses.add(insertAt, inetAddress);
				}
			} while (true);
		} while (true);
		return addresses;
	}

	static {
		// Searched in this order: the gateway device type first, then the IP and PPP WAN
		// connection services.
		DEFAULT_TARGETS = (new String[] {
				"urn:schemas-upnp-org:device:InternetGatewayDevice:1",
				"urn:schemas-upnp-org:service:WANIPConnection:1",
				"urn:schemas-upnp-org:service:WANPPPConnection:1" });
	}
}

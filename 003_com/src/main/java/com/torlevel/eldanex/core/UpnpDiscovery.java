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

/**
 * This class provides functionality to discover the UPnP compliant gateway in
 * the LAN environment.
 */
final class UpnpDiscovery {
	/**
	 * Targets are tried in this order, and discovery stops after the first target that finds any
	 * gateway.
	 */
	private static final String[] DEFAULT_TARGETS = { // search targets
		"urn:schemas-upnp-org:device:InternetGatewayDevice:1",
		"urn:schemas-upnp-org:service:WANIPConnection:1",
		"urn:schemas-upnp-org:service:WANPPPConnection:1",
    };
	final Map gateways = new HashMap();  //Gateway Devices
	String[] searchTargets;

	/**
	 * constructor.
	 */
	public UpnpDiscovery() {
		this(DEFAULT_TARGETS);
	}
	
	/**
	 * constructor.
	 */
	private UpnpDiscovery(String[] targets) {
		this.searchTargets = targets;
	}
	
	/**
	 * Creates a list of discovered devices
	 * @return list of discovered devices
	 */
	public final Map discover() {
		// One search thread is started per local IPv4 address for each target.
		Collection hosts = localIpv4Addresses(true, false, false);
		
		for (int i = 0; i < this.searchTargets.length; i++) {
			StringBuilder sb = new StringBuilder();
			// MX 2 lets devices delay their reply up to 2 s, which fits inside the 3 s receive
			// timeout of SsdpSearchThread.
			sb.append("M-SEARCH * HTTP/1.1\r\n")
				.append("HOST: 239.255.255.250:1900\r\n")
				.append("ST: ").append(this.searchTargets[i]).append("\r\n")
				.append("MAN: \"ssdp:discover\"\r\n")
				.append("MX: 2\r\n") 
				.append("\r\n");
			String searchMsg = sb.toString();
			Collection threadList = new ArrayList();
			for (Iterator it1 = hosts.iterator(); it1.hasNext();) {
				InetAddress host = InetAddress.class.cast(it1.next());
				SsdpSearchThread locThread = new SsdpSearchThread(this, host, searchMsg);
				threadList.add(locThread);
				locThread.start();
			}
			for (Iterator it2 = threadList.iterator(); it2.hasNext();) {
				try {
					SsdpSearchThread locTask = SsdpSearchThread.class.cast(it2.next());
					// Every thread is joined before gateways is checked. If the join is
					// interrupted, waiting for that thread is skipped.
					locTask.join();
				}
				catch (InterruptedException ie) {
					// Ignore
				}
			}
			if (!this.gateways.isEmpty()) break;
		}
		// Returns the live map, keyed by local address, holding at most one gateway per address.
		return gateways;
	}
	
	/**
	 * Returns the first discovered gateway that reports being connected.
	 * @return the connected gateway, or null if there is none
	 */
	public final UpnpGateway findConnected() {
		// HashMap order is unspecified, so "first" is not stable. A gateway whose status call
		// fails is skipped.
		for (Iterator it = gateways.values().iterator(); it.hasNext();) {
			try {
				UpnpGateway gw = UpnpGateway.class.cast(it.next());
				if (!gw.isConnected()) continue;
				return gw;
			}
			catch (Exception ioe) {
				// Ignore
			}
		}
		return null;
	}
	
	/**
	 * Lists the IPv4 addresses of the interfaces that are up and neither
	 * loopback, point-to-point nor virtual.
	 */
	private static List localIpv4Addresses(boolean acceptLoopBack, boolean acceptP2p, boolean acceptVirtual) {
		List result = new ArrayList();
		Enumeration ifaces;
		try {
			ifaces = NetworkInterface.getNetworkInterfaces();
		}
		catch (SocketException se) {
			// An empty list here means discover starts no threads and returns an empty map.
			return result;
		}
		if (ifaces == null) return result;
		while (ifaces.hasMoreElements()) {
			NetworkInterface iface = NetworkInterface.class.cast(ifaces.nextElement());
			try {
				if (iface.isLoopback() || iface.isPointToPoint() || iface.isVirtual() || !iface.isUp()) {
					continue;
				}
			}
			catch (SocketException se) {
				continue;
			}
			Enumeration addrs = iface.getInetAddresses();
			if (addrs == null) {
				continue;
			}
			while (addrs.hasMoreElements()) {
				InetAddress addr = InetAddress.class.cast(addrs.nextElement());
				int index = result.size();
				if (Inet4Address.class.isInstance(addr)) {
					result.add(index, addr);
				}
			}
		}
		return result;
	}
}

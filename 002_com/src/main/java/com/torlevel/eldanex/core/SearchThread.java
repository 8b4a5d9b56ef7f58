/*
 * Runs one SSDP search from a single local IPv4 address. It sends the M-SEARCH message to the
 * multicast group, then reads replies until none arrives for 3 seconds or a matching device is
 * found. Each reply is parsed into a UpnpGateway from its LOCATION and ST headers, and its
 * description is loaded. If its search target is one the owning UpnpDiscovery asked for, the
 * device is stored in the owner's gateways map under this local address. Any other exception ends
 * the thread silently after the socket is closed.
 */
package com.torlevel.eldanex.core;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.StringTokenizer;

final class SearchThread extends Thread {

	private InetAddress localAddress;

	private UpnpDiscovery owner;

	private String searchMessage;

	SearchThread(UpnpDiscovery discovery, InetAddress inetaddress,
			String message) {
		super();
		owner = discovery;
		localAddress = inetaddress;
		searchMessage = message;
	}

	public final void run() {
		DatagramSocket socket = null;
		try {
			// The socket is bound to the given local address with a system-chosen port, and
			// replies to the search come back to it.
			InetSocketAddress is = new InetSocketAddress(localAddress, 0);
			socket = new DatagramSocket(is);
			byte sendBuff[] = searchMessage.getBytes();
			DatagramPacket soapRequest = new DatagramPacket(sendBuff,
					sendBuff.length);
			soapRequest.setAddress(InetAddress.getByName("239.255.255.250"));
			soapRequest.setPort(1900);
			socket.send(soapRequest);
			// Set after sending, so only the receives are limited: each waits up to 3000 ms, and a
			// timeout ends the loop through socketClosed.
			socket.setSoTimeout(3000);
			boolean socketClosed = false;
			do {
				if (socketClosed)
					break;
				DatagramPacket receivePacket = new DatagramPacket(
						new byte[1536], 1536);
				try {
					socket.receive(receivePacket);
					byte packetData[] = new byte[receivePacket.getLength()];
					System.arraycopy(receivePacket.getData(), 0, packetData, 0,
							receivePacket.getLength());
					UpnpGateway device = new UpnpGateway();
					String location = null;
					String response = new String(packetData);
					StringTokenizer st = new StringTokenizer(response, "\n");
					do {
						if (!st.hasMoreTokens())
							break;
						String line = st.nextToken();
						line = line.trim();
						// Status lines and lines without a colon are skipped; "ST: urn:a:b" splits
						// at the first colon into name ST and value "urn:a:b".
						if (!line.isEmpty() && !line.startsWith("HTTP/1.")
								&& !line.startsWith("NOTIFY *")
								&& line.indexOf(':') >= 0) {
							String name = line
									.substring(0, line.indexOf(':'));
							// A line that ends right after the colon gets a null value.
							String value = line.length() > (name.length() + 1) ? line
									.substring(name.length() + 1) : null;
							name = name.trim();
							if (value != null)
								value = value.trim();
							if (name.compareToIgnoreCase("location") == 0) {
								location = value;
								device.setLocation(value);
								continue;
							}
							if (name.compareToIgnoreCase("st") == 0)
								device.setSearchTarget(value);
						}
					} while (true);
					// A reply is dropped if its LOCATION is not http or https or its host does not
					// resolve to the sender's address; a reply with no LOCATION still goes on to
					// loadDescription.
					if (location != null
							&& !isSenderLocation(location,
									receivePacket.getAddress()))
						continue;
					device.setLocalAddress(localAddress);
					device.loadDescription();
					if (Arrays.asList(owner.searchTargets).contains(
							device.getSearchTarget())) {
						synchronized (owner.gateways) {
							owner.gateways.put(localAddress, device);
						}
						// The first matching device ends this thread's search, and later replies
						// are not read.
						break;
					}
				} catch (SocketTimeoutException ste) {
					socketClosed = true;
				}
			} while (true);
		} catch (Exception ex) {
		} finally {
			if (socket != null)
				socket.close();
		}
	}

	private static boolean isSenderLocation(String location, InetAddress sender) {
		try {
			URL url = new URL(location);
			String protocol = url.getProtocol();
			if (!"http".equalsIgnoreCase(protocol)
					&& !"https".equalsIgnoreCase(protocol))
				return false;
			return InetAddress.getByName(url.getHost()).equals(sender);
		} catch (IOException e) {
			return false;
		}
	}
}

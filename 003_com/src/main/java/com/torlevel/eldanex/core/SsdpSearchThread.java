package com.torlevel.eldanex.core;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.StringTokenizer;

/**
 * This class provides functionality to discover the UPnP Services.
 */
final class SsdpSearchThread extends Thread {
	private InetAddress localAddress;  // it is the local PC address
	private String searchMessage;   //M-SEARCH message
	private UpnpDiscovery owner;
		
	/**
	 * Constructor, to be used by this package only.
	 * @param owner the owner UpnpDiscovery
	 * @param address the local address.
	 * @param message the search message.
	 */
	SsdpSearchThread(UpnpDiscovery owner, InetAddress address, String message) {
		super();
		this.owner = owner;
		this.localAddress = address;
		this.searchMessage = message;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
		byte[] responseData = null;
		DatagramSocket ssdpSocket = null;
		
		try {
			
			// Binding to the local address on an ephemeral port sends the search out of that
			// interface and receives replies on this socket.
			ssdpSocket = new DatagramSocket(new InetSocketAddress(this.localAddress, 0));
			byte[] sendData = this.searchMessage.getBytes();
			// Send the search message to the SSDP multicast group
			DatagramPacket ssdpPacket = new DatagramPacket(sendData, sendData.length);
			ssdpPacket.setAddress(InetAddress.getByName("239.255.255.250")); // SSDP multicast addr
			ssdpPacket.setPort(1900); // SSDP port
			ssdpSocket.send(ssdpPacket);
			boolean running = true;
			// Each receive waits up to 3 s. The thread ends after a silent 3 s or at the first
			// matching gateway.
			ssdpSocket.setSoTimeout(3000);
			while(running) {	
				try {
					
					// A datagram longer than 1536 bytes is truncated.
					DatagramPacket receivePacket = new DatagramPacket(new byte[1536], 1536);
					ssdpSocket.receive(receivePacket);
					responseData = new byte[receivePacket.getLength()];
					System.arraycopy(receivePacket.getData(), 0, responseData, 0, receivePacket.getLength());
					UpnpGateway device = new UpnpGateway();  //Gateway device
					StringTokenizer st = new StringTokenizer(new String(responseData), "\n");
					
					while (st.hasMoreTokens()) {
						String line = st.nextToken().trim();
						if (line.isEmpty() || line.startsWith("HTTP/1.") || line.startsWith("NOTIFY *") || line.indexOf(':') < 0) continue;
						int p = line.indexOf(':');
						String varName = line.substring(0, p);
						String varValue = (line.length() > (varName.length() + 1)) ? line.substring(varName.length() + 1) : null;
						String tagName = varName.trim();
						if (varValue != null) varValue = varValue.trim();
						if (tagName.compareToIgnoreCase("location") == 0) {
							device.setLocation(varValue);
						}
						else if (tagName.compareToIgnoreCase("st") == 0) {
							device.setSearchTarget(varValue);
						}
					}
					device.setLocalAddress(this.localAddress);  //Set local PC address
					// Any exception here other than a timeout leaves the loop and ends this
					// thread.
					device.loadDescription();
					
					// A reply for a target not being searched is dropped, and reading continues.
					if (Arrays.asList(this.owner.searchTargets).contains(device.getSearchTarget())) {
						// Search threads for several addresses write to the shared map
						// concurrently.
						synchronized (owner.gateways) {
							owner.gateways.put(this.localAddress, device);
						}	
						break;
					}
				}
				catch (SocketTimeoutException ste) {
					running = false;
				}
			}
		}
		catch (Exception ioex) { // Ignore
		}
		finally {
			// The socket is closed on every path, including timeouts and errors.
			if (ssdpSocket != null) ssdpSocket.close();
		}
	}

}

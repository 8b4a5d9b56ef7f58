package com.torlevel.eldanex.core;

/**
 * Where a transfer with one contact device goes: straight to the device when it is reachable
 * (connection type 2: its own server's sdx/rdx), else through the device's relay (sfx/rfx).
 */
final class ConnectionSettings {
	final String host;
	final String port;
	final String sendKey;
	final String receiveKey;
	/** The peer must be told of the transfer first (a type 2 message) before data flows. */
	final boolean useSsl;
	final boolean pollEnabled;

	ConnectionSettings(String owner, String deviceId) {
		ContactManager contacts = ContactManager.getInstance();
		boolean direct = "2".equals(contacts.getField(owner, deviceId, ProtocolKeys.connectionTypeKey));
		String peerHost = contacts.getField(owner, deviceId, ProtocolKeys.externalIp);
		String peerPort = contacts.getField(owner, deviceId, ProtocolKeys.httpPort);
		if (direct && peerHost != null && !peerHost.isEmpty() && peerPort != null && !peerPort.isEmpty()) {
			this.host = peerHost;
			this.port = peerPort;
			this.sendKey = "sdx";
			this.receiveKey = "rdx";
		} else {
			String relayHost = contacts.getHost(owner, deviceId);
			String relayPort = contacts.getPort(owner, deviceId);
			this.host = (relayHost == null || relayHost.isEmpty()) ? contacts.getServerHost() : relayHost;
			this.port = (relayPort == null || relayPort.isEmpty()) ? contacts.getServerPort() : relayPort;
			this.sendKey = "sfx";
			this.receiveKey = "rfx";
		}
		this.useSsl = !direct;
		this.pollEnabled = true;
	}
}

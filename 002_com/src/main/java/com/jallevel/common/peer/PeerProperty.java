/*
 * Keys for a peer's property map; PeerInfo looks values up by each constant's name.
 */
package com.jallevel.common.peer;

public enum PeerProperty {

  ISHTTPOPEN, ISTCPOPEN,

  TCPPORT, HTTPPORT,

  INTERNALIP, EXTERNALIP, PEERID, PEER_TYPE,

  HOSTNAME, HOSTUSERNAME,

  CONNTYPE, MAC,

  BINVER, ENCRYPTED;

}

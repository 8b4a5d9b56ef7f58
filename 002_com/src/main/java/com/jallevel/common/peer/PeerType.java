/*
 * Kinds of peer; PeerInfo parses the stored PEER_TYPE text into these and falls back to OFFLINE.
 */
package com.jallevel.common.peer;

public enum PeerType {

  BASIC, SUPER, OFFLINE, WEBPROXY

}

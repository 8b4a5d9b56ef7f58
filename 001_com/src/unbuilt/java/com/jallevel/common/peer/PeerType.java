/*
 * Kinds of peer; PeerInfo reports OFFLINE when the stored type can't be read.
 */
package com.jallevel.common.peer;

public enum PeerType {

    BASIC, SUPER, OFFLINE, WEBPROXY;
}

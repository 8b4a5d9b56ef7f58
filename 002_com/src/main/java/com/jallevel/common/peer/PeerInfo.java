/*
 * Holds one peer's attributes in an ItemBean property map keyed by PeerProperty names. Private
 * getters read that map back, parse the stored text and fall back to a default whenever reading or
 * parsing throws. Equality and hashing use only the internal IP, compared without case, and the
 * HTTP port. clone goes through copy to build a fresh instance with the same entries.
 */
package com.jallevel.common.peer;

import com.jallevel.common.util.ItemBean;

import java.io.Serializable;
import java.util.Locale;

public final class PeerInfo implements Serializable {

  static final long serialVersionUID = 1;
  private ItemBean details;
  private PeerInfo link = null;

  public PeerInfo() {
    details = new ItemBean();
  }

  /**
   * Any failure reading or parsing HTTPPORT gives -1, so equals treats two peers whose ports
   * cannot be read as sharing port -1.
   */
  private int getHttpPort() {
    try {
      return Integer.parseInt(details.getProperty(PeerProperty.HTTPPORT.toString()).toString());
    }
    catch (Exception iep) {
      return -1;
    }
  }

  /**
   * parseBoolean is true only for the text "true" in any case, so "yes" or "1" read as false.
   */
  private boolean isHttpOpen() {
    try {
      return Boolean.parseBoolean(details.getProperty(PeerProperty.ISHTTPOPEN.toString()).toString());
    }
    catch (Exception iep) {
      return false;
    }
  }

  /**
   * Unlike the other getters, no exception is caught here; a failure reaches equals and
   * hashCode.
   */
  private String getInternalIp() {
    return details.getProperty(PeerProperty.INTERNALIP.toString()).toString();
  }

  /**
   * valueOf needs the exact constant name, so "basic" or an unreadable value falls back to
   * OFFLINE.
   */
  private PeerType getPeerType() {
    try {
      return PeerType.valueOf(details.getProperty(PeerProperty.PEER_TYPE.toString()).toString());
    }
    catch (Exception iep) {
      return PeerType.OFFLINE;
    }
  }

  /**
   * Falls through USERID, then EMAIL, then the bean's name; the fixed text is returned only when
   * all three throw.
   */
  private String getUserId() {
    try {
      return details.getProperty("USERID").toString();
    }
    catch (Exception iep) {
    }
    try {
      return details.getProperty("EMAIL").toString();
    }
    catch (Exception iep) {
    }
    try {
      return details.getName();
    }
    catch (Exception iep) {
      return "UNKNOWN USER ID";
    }
  }

  private PeerInfo copy() {
    try {
      final PeerInfo replacement = new PeerInfo();
      // The replacement's map is emptied first so it holds exactly the source entries; putAll
      // copies references, so the values themselves are shared.
      synchronized (details) {
        replacement.details.getProperties().clear();
        replacement.details.getProperties().putAll(details.getProperties());

      }
      return replacement;
    }
    catch (Exception e) {
      // If copying fails, clone hands back this same instance rather than a copy.
      return this;
    }
  }

  /**
   * @see java.lang.Object#equals(java.lang.Object)
   */
  public final boolean equals(Object val) {
    if (!(val instanceof PeerInfo)) {
      return false;
    }
    PeerInfo sentBy = (PeerInfo) val;
    if (sentBy.getInternalIp().equalsIgnoreCase(getInternalIp())) {
      if (sentBy.getHttpPort() == this.getHttpPort()) {
        return true;
      }
    }
    return false;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public final int hashCode() {
    // Lowercasing with Locale.ROOT keeps the hash consistent with the case-blind equals: IP "Host"
    // with port 80 hashes the string "host80", the same as "HOST" with port 80.
    return 301 + (this.getInternalIp().toLowerCase(Locale.ROOT) + this.getHttpPort()).hashCode();
  }

  /**
   ** @see java.lang.Object#toString()
   */
  public final String toString() {
    return "[EP-id:" + getUserId() + ", eip:" + details.getProperty(PeerProperty.EXTERNALIP.toString()) + ", hp:" + getHttpPort() + ", hpOpen:" + isHttpOpen()
        + ", t:" + getPeerType() + ", iip" + details.getProperty(PeerProperty.INTERNALIP.toString()) + ", mac:" + details.getProperty(PeerProperty.MAC.toString()) + "]-REP:" + "null";
  }

  public final Object clone() {
    return this.copy();
  }
}

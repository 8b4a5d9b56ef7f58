/*
 * Stores a peer's attributes in an ItemBean keyed by PeerProperty names and reads them back as
 * typed values, most getters falling back to a default when a read or parse throws. Identity is
 * the internal IP, compared ignoring case, plus the HTTP port: equals and hashCode both use only
 * these, so peers differing in other properties are equal. copy and clone duplicate the property
 * map under a lock on the bean.
 */
package com.jallevel.common.peer;

import com.jallevel.common.util.ItemBean;

import java.io.Serializable;

public final class PeerInfo implements Serializable {

    static final long serialVersionUID = 1L;
    private ItemBean properties;
    private PeerInfo parent = null;

    public PeerInfo() {
        properties = new ItemBean();
    }

    /**
     * Any failure reading or parsing the port, e.g. a value "80a", gives -1.
     */
    private int getHttpPort() {
        try {
            return Integer.parseInt(properties.getProperty(PeerProperty.HTTPPORT.toString()).toString());
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Boolean.parseBoolean is true only for "true" in any case; anything else, such as "yes", or a
     * read failure gives false.
     */
    private boolean isHttpOpen() {
        try {
           return Boolean.parseBoolean(properties.getProperty(PeerProperty.ISHTTPOPEN.toString()).toString());
        } catch (Exception ex) {
            return false;
        }
    }

    private String getInternalIp() {
        return properties.getProperty(PeerProperty.INTERNALIP.toString()).toString();
    }

    /**
     * A stored name outside BASIC, SUPER, OFFLINE and WEBPROXY, or a read failure, gives OFFLINE.
     */
    private PeerType getPeerType() {
        try {
            return PeerType.valueOf(properties.getProperty(PeerProperty.PEER_TYPE.toString()).toString());
        } catch (Exception ex) {
            return PeerType.OFFLINE;
        }
    }


    /**
     * Falls back from USERID to EMAIL to the bean's name and then to a fixed text, each step taken
     * only when the one before throws.
     */
    private String getUserId() {
        try {
            return properties.getProperty("USERID").toString();
        } catch (Exception ex) {
            try {
                return properties.getProperty("EMAIL").toString();
            } catch (Exception ex1) {
                try {
                    return properties.getName();
                } catch (Exception ex2) {
                    return "UNKNOWN USER ID";
                }
            }
        }
    }

    /**
     * Fills a fresh bean's map while holding this bean's lock, so code locking the same bean can't
     * change the map mid-copy; values are shared, not cloned, and on any failure this instance
     * itself is returned.
     */
    private PeerInfo copy() {
        try {
            PeerInfo c = new PeerInfo();
            synchronized (this.properties) {
                c.properties.getProperties().clear();
                c.properties.getProperties().putAll(this.properties.getProperties());
            }

            return c;
        } catch (Exception ex) {
        return this;
        }
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof PeerInfo) {
            PeerInfo other = (PeerInfo) o;

                // Peers with equal IPs whose ports both fail to read (-1 each) also count as
                // equal.
                if (other.getInternalIp().equalsIgnoreCase(this.getInternalIp())
                        && (other.getHttpPort() == this.getHttpPort())) {
                    return true;
                } else {
                        return false;
                    }
        } else {
            return false;
    }
    }

    @Override
    public final int hashCode() {
        // The result is 43 * 7 = 301 plus the string's hash, wrapping on int overflow;
        // lower-casing keeps IPs that equals treats as equal on the same hash.
        int hash = 7;
        // Hashes the lower-cased IP and port joined as one string. For example, "host1" with port 80 hashes
        // "host180".
        hash = 43 * hash + (getInternalIp().toLowerCase(java.util.Locale.ROOT) + getHttpPort()).hashCode();
        return hash;
    }

    @Override
    public final String toString() {
        // sb1 to sb9 all refer to this one builder, so the parts append in order, e.g. "[EP-id:u1,
        // eip:ext, hp:80, hpOpen:true, t:SUPER, iiphost1, mac:m1]-REP:null".
        StringBuilder sb = new StringBuilder();
        StringBuilder sb1 = sb.append("[EP-id:");
        String str = getUserId();
            sb1.append(str);
        StringBuilder sb2 = sb.append(", eip:");
        String str1 = properties.getProperty(PeerProperty.EXTERNALIP.toString()).toString();
            sb2.append(str1);
        StringBuilder sb3 = sb.append(", hp:");
        StringBuilder sb4 = sb3.append(getHttpPort());
        StringBuilder sb5 = sb.append(", hpOpen:");
        StringBuilder sb6 = sb5.append(isHttpOpen());
        StringBuilder sb7 = sb.append(", t:");
        String str2 = getPeerType().name();
            sb7.append(str2);
        StringBuilder sb8 = sb.append(", iip");
        String str3 = getInternalIp();
            sb8.append(str3);
        StringBuilder sb9 = sb.append(", mac:");
        Object localObject = properties.getProperty(PeerProperty.MAC.toString());
            sb9.append(localObject);
        sb.append("]-REP:").append("null");
        return sb.toString();
    }

    /**
     * @see java.lang.Object#clone()
     */
    @Override
    public final Object clone() {
        // Delegates to copy instead of Object.clone, so no CloneNotSupportedException arises
        // although Cloneable is not implemented.
        return this.copy();
    }
}

package com.jallevel.common.util;

/**
 * Names of ItemBean properties (the key is the name's toString()).
 */
public enum ItemProperty {
    URI, FNAME, USERID, SIZE, LASTMODIFIED, OWNER, UID
}

/*
 * Lists twenty-one notification kinds as enum constants; ordinal() follows declaration order, so
 * inserting or reordering constants shifts the ordinals of those after.
 */
package com.torlevel.eldanex.core;

/**
 * Kinds of notification events.
 */
public enum EventType {
    CONNECTIONSTATUSCHANGED,
    FILERECEIVED,
    FILESENT,
    QUOTAFINISHED,
    VERSIONMISMATCH,
    CONTACTSTATUSCHANGED,
    XFERPROGRESSCHANGED,
    XFERENDED,
    SPACECHANGED,
    PROXYSPACESENT,
    ITEMCLICKED,
    MESSAGE,
    REMOVED,
    PENDINGCONNECTION,
    LICENSEREFRESHED,
    WEBDROPDISABLED,
    PROBLEM,
    ACCOUNTDEACTIVATED,
    FORCELOGOUT,
    CHECKUPDATE,
    NOTIFY
}

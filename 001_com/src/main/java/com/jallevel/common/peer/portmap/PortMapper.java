/*
 * Tries the cybergarage UPnP mapper first and, only when it fails or throws, the sbbi gateway
 * mapper; every throwable is swallowed and false returned.
 */
package com.jallevel.common.peer.portmap;

public final class PortMapper {

    public static boolean mapPort(int iPort) {
        boolean mapped = false;
            try {
                mapped = (new UpnpPortMapper()).map(iPort);
            } catch (Throwable t) {
            }
            try {
                if (!mapped) {
                    mapped = (new SbbiPortMapper()).mapPort(iPort);
            }
            } catch (Throwable t) {
            }

            return mapped;
        }
}

package com.jallevel.common.peer.portmap;

public final class PortMapper {

    /**
     * Tries the UPnP control point first and falls back to the SBBI mapper only if that fails. Any
     * Throwable counts as failure.
     */
    public static boolean mapPort(int iPort) {
        boolean can = false;
            try {
                can = (new UpnpPortMapper()).map(iPort);
            } catch (Throwable t) {
            }
            try {
                if (!can) {
                    can = (new SbbiPortMapper()).mapPort(iPort);
            }
            } catch (Throwable t) {
            }

            return can;
        }
}

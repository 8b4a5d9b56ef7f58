/*
 * Runs one contact-status pass on its own thread: pings every device the service lists as online,
 * then fires a CONTACTSTATUSCHANGED event with an empty payload.
 */
package com.torlevel.eldanex.transfer;

import com.torlevel.eldanex.core.EventType;

import java.util.List;
import java.util.Map;

final class ContactSyncThread extends Thread {

    private EldanexService service;

    ContactSyncThread(EldanexService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            List<Map> ipList = service.listOnlineDevices();
            for (Map deviceIp : ipList) {
                // A failing ping is printed and skipped, so the remaining devices are still tried.
                try {
                    service.pingDevice((String) deviceIp.get("USERID"), (String) deviceIp.get("DEVICEID"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            service.notifyEventHandler(EventType.CONTACTSTATUSCHANGED, "");
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            // Runs even when listing or notifying throws, so the ping-running state is cleared
            // after every pass.
            EldanexService.clearPingRunning(service, false);
        }

    }

}

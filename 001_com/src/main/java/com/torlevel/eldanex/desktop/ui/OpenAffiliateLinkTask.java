package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.transfer.EldanexService;
import com.torlevel.eldanex.transfer.FileUtil;

import java.awt.Desktop;
import java.net.URI;

final class OpenAffiliateLinkTask implements Runnable {
    OpenAffiliateLinkTask(AffiliateLinkThread thread) {
    }

    @Override
    public final void run() {
        try {
            // The user id is encrypted and URL-encoded and sent as the p parameter in the
            // system browser. Any failure is ignored.
            Desktop.getDesktop().browse(URI.create("http://www.service.example/backend/af?p=" + com.torlevel.eldanex.core.StreamUtils.urlEncodeEncrypted("a=af2&u=" + EldanexService.getInstance().getUserId())));
        } catch (Exception e) {
            ;
        }

    }
}

/*
 * Opens the system browser at a promo page whose query parameter carries the current user's email,
 * encoded by the stream utilities; failures, such as missing desktop browse support, are only
 * printed.
 */
package com.torlevel.eldanex.desktop.ui;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.StreamUtils;

import java.awt.Desktop;
import java.net.URI;

final class PromoBrowserOpener implements Runnable {

    PromoBrowserOpener(DelayedPromoThread thread) {

    }

    @Override
    public final void run() {
        try {
            Desktop.getDesktop().browse(URI.create("http://www.vendor.example/app/act?p=" + StreamUtils.urlEncodeEncrypted("a=af2&u=" + ClientManager.getInstance().getUserEmail())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

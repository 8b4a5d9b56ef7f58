/*
 * Sets the host's WEB_DROP_MANAGE property to an empty value; SaveButtonListener queues this after
 * a new drop is saved.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.ui.widgets.NavigationTarget;

final class ShowManagerTask implements Runnable {
    private NewWidgetPanel panel;
    ShowManagerTask(NewWidgetPanel panel) {
        this.panel = panel;
    }
    public final void run() {
        panel.host.setProperty(NavigationTarget.WEB_DROP_MANAGE.name(), "");
    }
}

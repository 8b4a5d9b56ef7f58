/*
 * Runnable that asks the captured DynamicTabbedPane to select the tab identified by the stored
 * text.
 */
package com.torlevel.eldanex.desktop.ui;

final class TextActionTask implements Runnable {
    private DynamicTabbedPane owner;
    private String text;

    TextActionTask(DynamicTabbedPane owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        this.owner.selectTab(this.text);
    }
}

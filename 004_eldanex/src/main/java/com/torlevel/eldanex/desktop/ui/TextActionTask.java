package com.torlevel.eldanex.desktop.ui;

/**
 * Runnable that selects the owner's tab whose title equals the given text.
 */
final class TextActionTask implements Runnable {
    private UniqueTitleTabbedPane owner;
    private String text;

    TextActionTask(UniqueTitleTabbedPane owner, String text) {
        this.owner = owner;
        this.text = text;
    }

    @Override
    public final void run() {
        this.owner.selectTabByTitle(this.text);
    }
}

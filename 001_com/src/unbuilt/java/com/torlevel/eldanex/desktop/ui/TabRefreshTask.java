/*
 * Refreshes every tab of the frame whose component is a RefreshablePanel and skips the others; the
 * tab count is read once before the loop.
 */
package com.torlevel.eldanex.desktop.ui;

import java.awt.Component;

final class TabRefreshTask implements Runnable {
	private MainFrame frame;

	TabRefreshTask(final MainFrame anInstance) {
		this.frame = anInstance;
	}

	public final void run() {
		int count = this.frame.tabs.getTabCount();
		for (int i = 0; i < count; i++) {
			Component cmp;
			if ((cmp = this.frame.tabs.getComponentAt(i)) instanceof RefreshablePanel) {
				((RefreshablePanel) RefreshablePanel.class.cast(cmp)).refresh();
			}
		}
	}
}

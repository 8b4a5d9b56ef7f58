package com.torlevel.eldanex.desktop.ui;

import java.util.List;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JFrame;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.model.TransferItem;
import com.torlevel.eldanex.desktop.support.DesktopHost;
import com.torlevel.eldanex.desktop.transfer.OutgoingTransfer;

/**
 * Lets the contacts and transfers panels, written for the host interface DesktopHost, run on a
 * host written for desktop.core.MainWindow (MainPanel). The two interfaces name some operations
 * differently (the restart is refresh there and updateAll here).
 */
public final class DesktopHostBridge implements DesktopHost {
	private final MainWindow host;

	public DesktopHostBridge(MainWindow host) {
		this.host = host;
	}

	public final void showWaitCursor(JComponent panel) {
		host.showWaitCursor(panel);
	}

	public final void showWaitCursor() {
		host.showWaitCursor();
	}

	public final void hideWaitCursor(JComponent panel) {
		host.hideWaitCursor(panel);
	}

	public final void hideWaitCursor() {
		host.hideWaitCursor();
	}

	public final JFrame getFrame() {
		return host.getFrame();
	}

	public final void refresh() {
		host.updateAll();
	}

	public final void addTab(String tabname, Icon tabIcon, JComponent c, boolean isSelected, boolean addmessages) {
		host.addTab(tabname, tabIcon, c, isSelected, addmessages);
	}

	public final void buildMainWindow(String alert, String subtitle) {
		host.buildMainWindow(alert, subtitle);
	}

	/** The contacts of the account. */
	public final List getContacts() {
		return ClientManager.getInstance().getContacts();
	}

	public final void addMessage(OutgoingTransfer messageBean) {
		host.addItem(toItem(messageBean));
	}

	public final void openDownload(OutgoingTransfer messageBean) {
		host.openDownload(toItem(messageBean));
	}

	/** Opens the message with the given id. */
	public final void openMessage(String tabname) {
		host.openMessage(tabname);
	}

	public final void updateTitle(String tabname, String title) {
		host.showStatus(tabname, title);
	}

	private static TransferItem toItem(OutgoingTransfer transfer) {
		return new TransferItem(transfer.getKey(), transfer.getFrom(), transfer.getSubject(),
				transfer.getLocation(), transfer.getFlags(), transfer.getDate());
	}
}

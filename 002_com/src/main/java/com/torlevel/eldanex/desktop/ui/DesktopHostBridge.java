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
 * host written for desktop.core.MainWindow (MainPanel). The two interfaces name the same
 * operations differently (refresh is the restart there and the wait cursor here), so one class
 * cannot implement both.
 */
public final class DesktopHostBridge implements DesktopHost {
	private final MainWindow host;

	public DesktopHostBridge(MainWindow host) {
		this.host = host;
	}

	public final void showWaitCursor(JComponent panel) {
		host.showPanel(panel);
	}

	public final void showWaitCursor() {
		host.refresh();
	}

	public final void hideWaitCursor(JComponent panel) {
		host.hidePanel(panel);
	}

	public final void hideWaitCursor() {
		host.clearView();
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
		host.showError(alert, subtitle);
	}

	/** The contacts of the account. */
	public final List getContacts() {
		return ClientManager.getInstance().getContacts();
	}

	public final void addMessage(OutgoingTransfer messageBean) {
		host.addItem(toItem(messageBean));
	}

	public final void openDownload(OutgoingTransfer messageBean) {
		host.removeItem(toItem(messageBean));
	}

	/** Opens the message with the given id. */
	public final void openMessage(String tabname) {
		host.openFolder(tabname);
	}

	public final void updateTitle(String tabname, String title) {
		host.showStatus(tabname, title);
	}

	private static TransferItem toItem(OutgoingTransfer transfer) {
		return new TransferItem(transfer.getKey(), transfer.getFrom(), transfer.getSubject(),
				transfer.getLocation(), transfer.getFlags(), transfer.getDate());
	}
}

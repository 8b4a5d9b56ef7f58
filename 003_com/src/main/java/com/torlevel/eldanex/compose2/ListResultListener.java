/*
 * Takes a result through setValue and ignores it unless it is a List. A List goes to
 * AttachmentPanel.addFiles while the account is marked busy, and the finally block clears busy
 * even if adding fails.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.transfer.DataHolder;

import java.util.List;

final class ListResultListener implements DataHolder {
	private AttachmentPanel actions;

	ListResultListener(final AttachmentPanel panel) {
		actions = panel;
	}

	@Override
	public void setValue(final Object arg0) {
		if (arg0 instanceof List) {
			List items = (List) arg0;
			actions.account.setBusy(true);
			try {
				actions.addFiles(items);
			} catch (Exception ex) {
			} finally {
				actions.account.setBusy(false);
			}
		}
	}

	@Override
	public Object getValue() {
		return "";
	}
}

/*
 * A DataHolder for GroupPanel's transfer handler. setValue passes a transferred List to
 * SessionManager.addGroupDevices under the group's subject and ignores other data. getValue
 * supplies an empty string.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ProtocolKeys;
import java.util.List;

import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.transfer.DataHolder;

final class GroupTransferListener implements DataHolder {
	private GroupPanel panel;


	GroupTransferListener(GroupPanel panel) {
		this.panel = panel;
	}


	/**
	 * Adds the transferred list of contacts to this group.
	 */
	@Override
	public final void setValue(Object data) {
		if (data instanceof List) {
			List contacts = (List) data;
			// The key passed here is the subject value from the group map.
			SessionManager.getInstance().addGroupDevices((String) this.panel.group.get(ProtocolKeys.subject), contacts);
		}
	}


	@Override
	public final Object getValue() {
		return "";
	}
}

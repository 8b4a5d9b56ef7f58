/*
 * Forwards a List handed to setValue to the panel's sendFiles; any other value is ignored, and
 * getValue supplies an empty string.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.transfer.DataHolder;

import java.util.List;

final class ContactDropCallback implements DataHolder {
	private ContactPanel2 panel;
	
	ContactDropCallback(ContactPanel2 panel) {
		this.panel = panel;
	}

	@Override
	public final void setValue(Object value) {
		if (value instanceof List) {
			List files = (List) value;
			panel.sendFiles(files);
		}
	}

	@Override
	public final Object getValue() {
		return "";
	}
}

/*
 * Handles the import dialog's confirm action. It creates a group named from the name field and
 * adds each checked row whose "E-mail" value passes isValidEmail. The source panel is shown while
 * this runs and is hidden in the finally block whatever happens. On success the dialog is hidden
 * and the listener gets MESSAGE with "Imported". On any uncaught failure, an error dialog appears
 * and the import dialog stays open.
 */
package com.torlevel.eldanex.contacts.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.UUID;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.CheckableTablePanel;

final class ImportContactsListener implements ActionListener {
	private PairHandler listener;
	private MainView mainWindow;
	private CheckableTablePanel source;
	private JTextField nameField;
	private JDialog dialog;


	ImportContactsListener(MainView mainWindow, CheckableTablePanel source, JTextField nameField, JDialog dialog, PairHandler listener) {
		this.mainWindow = mainWindow;
		this.source = source;
		this.nameField = nameField;
		this.dialog = dialog;
		this.listener = listener;
	}


	@Override
	public final void actionPerformed(ActionEvent arg0) {
		try {
			this.mainWindow.showPanel(this.source);
			String groupName;
			Collection addresses = this.source.getCheckedItems();
			if ((groupName = this.nameField.getText()).isEmpty()) {
				// A blank name falls back to a fixed default, so the group always has a name.
				groupName = "Imported Contacts";
			}
			// The id is a name-based UUID of the UTF-8 group name. Two imports with the field left
			// blank both hash "Imported Contacts" and so target the same group id.
			String groupId = UUID.nameUUIDFromBytes(groupName.getBytes(java.nio.charset.StandardCharsets.UTF_8)).toString();
			SessionManager.getInstance().insertMessage(null, groupId,
			    SessionManager.getInstance().getUserId(), groupName, groupName, (byte) 2, new Date().getTime());
			for (Object field : addresses) {
				try {
					String email = null;
					// A row without an "E-mail" key yields null. That row is skipped by the
					// validity check or by the empty catch, and the loop carries on.
					email = (String) ((Map) field).get("E-mail");
					if (SessionManager.isValidEmail(email)) {
						SessionManager.getInstance().putRecord(groupId, email, "default");
					}
				} catch (Exception e1) {
				}
			}
			this.dialog.setVisible(false);
			// listener must not be null; if this call throws, the catch shows the error dialog
			// even though the records were already stored.
			this.listener.handle(EventType.MESSAGE, "Imported");
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this.dialog, "Import failed: " + e.getMessage(), "Import Contacts",
			    JOptionPane.ERROR_MESSAGE);
		} finally {
			this.mainWindow.hidePanel(this.source);
		}

	}

}

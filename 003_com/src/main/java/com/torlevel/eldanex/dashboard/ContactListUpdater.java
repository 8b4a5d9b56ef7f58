/*
 * Rebuilds the dashboard's "Online Contacts" and "My Devices" sections on the Swing event thread
 * from a contact snapshot that DashboardPanel.relayout takes just before posting it. Each entry is
 * skipped if it is this device or not connected. The rest become device buttons with an OS icon
 * when they belong to the current user, or chat buttons with an avatar and tooltip for everyone
 * else. A section that gets no button shows a hint label instead. The finally block clears the
 * dashboard's refreshing flag, which is what lets the next relayout call post another rebuild.
 */
package com.torlevel.eldanex.dashboard;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.StreamUtils;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.model.ButtonFactory;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;

final class ContactListUpdater implements Runnable {

	/**
	 * The list is read later, when run executes on the event thread, not when the updater is
	 * created.
	 */
	ContactListUpdater(DashboardPanel p, List<Map<String, String>> ct) {
		this.dashboard = p;
		this.contacts = ct;
	}

	@Override
	public final void run() {
		long st = System.currentTimeMillis();
		try {
			// Contacts online
			boolean devicesAdded = false;
			boolean contactsAdded = false;
			// Both sections are emptied first so each run replaces their content; without this,
			// every contact status event would append a second copy of each button.
			dashboard.devicesPanel.removeAll();

			dashboard.contactsPanel.removeAll();

			for (Map<String, String> m : contacts) {
				// The try is per entry: a map missing the device id or user id makes
				// equalsIgnoreCase throw, and only that contact is dropped while the loop goes on.
				try {
					// Exclude current deviceId
					if (m.get(ProtocolKeys.deviceId).equalsIgnoreCase(SessionManager.getInstance().getDeviceId())) {
						continue;
					}
					// Contact must be online
					if (!ContactManager.getInstance().isConnected(m.get(ProtocolKeys.userId), m.get(ProtocolKeys.deviceId))) {
						continue;
					}
					// If another device and current user, add in my devices
					if (m.get(ProtocolKeys.userId).equalsIgnoreCase(SessionManager.getInstance().getUserId())) {
						// Assign Icon
						String iconResource = "/icons/misc/windows-32.png";
						// The default is the Windows icon; it changes only if the OS name contains
						// "Mac" or "Linux", case-sensitively, so "Mac OS X" gives osx-32 and an
						// unrecognised name such as "FreeBSD" keeps the Windows icon.
						if (!m.get(ProtocolKeys.sysOsName).contains("Windows")) {
							if (m.get(ProtocolKeys.sysOsName).contains("Mac")) {
								iconResource = "/icons/misc/osx-32.png";
							} else if (m.get(ProtocolKeys.sysOsName).contains("Linux")) {
								iconResource = "/icons/misc/linux-32.png";
							}
						}
						// Compute text
						StringBuilder sb = new StringBuilder();
						sb.append(m.get(ProtocolKeys.deviceName)).append("<br>");
						// Free space is parsed as a long and formatted by StreamUtils; when it is
						// missing or not numeric the label is just the device name and a trailing
						// line break.
						try {
							sb.append(StreamUtils.formatSize(Long.parseLong(m.get(ProtocolKeys.sysFreeSpace))));
						} catch (Exception exc) {
						}
						JButton button = ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered(sb.toString()), iconResource,
								NavigationTarget.DEVICE.name(), dashboard.controller);
						// The contact map is attached to the button's action under the key "DATA",
						// alongside the DEVICE target name given to the controller.
						button.getAction().putValue("DATA", m);
						// Add to panel
						dashboard.devicesPanel.add(button);
						devicesAdded = true;
					} else {
						// Compute text
						StringBuilder sb = new StringBuilder();
						// The first label line is the display name ContactManager gives for the
						// user id, not the raw id.
						sb.append(ContactManager.getInstance().getDisplayName(m.get(ProtocolKeys.userId))).append("<br>");
						String deviceName = m.get(ProtocolKeys.deviceName);
						// A null or empty device name adds no line, so such a contact shows only
						// its display name and free space.
						if (deviceName != null && !deviceName.isEmpty()) {
							sb.append(deviceName).append("<br>");
						}
						try {
							sb.append(StreamUtils.formatSize(Long.parseLong(m.get(ProtocolKeys.sysFreeSpace))));
						} catch (Exception exc) {
						}
						JButton button = ButtonFactory.createButton(ButtonFactory.wrapHtmlCentered(sb.toString()), null,
								NavigationTarget.CHAT.name(), dashboard.controller);
						Dimension d = button.getPreferredSize();
						// Keeps the preferred width and adds 20 pixels of height, so a 90x60
						// button becomes 90x80.
						button.setPreferredSize(new Dimension((int) d.getWidth(), (int) d.getHeight() + 20));
						// The tooltip starts with ContactManager.describe for the contact, and any
						// tooltip the factory already set is appended after ". ".
						sb = ContactManager.describe(m);
						if (button.getToolTipText() != null) {
							sb.append(". ").append(button.getToolTipText());
						}
						button.setToolTipText(sb.toString());
						// The avatar replaces the null icon passed to createButton above.
						button.setIcon(FileIcons.loadAvatar(m.get(ProtocolKeys.userId), false));
						button.getAction().putValue("DATA", m);
						// Add to panel
						dashboard.contactsPanel.add(button);
						contactsAdded = true;
					}
				} catch (Exception exc) {

				}
			}

			// The hint labels are added only when the loop put no button in that section, so an
			// empty section still shows text.
			if (!devicesAdded) {
				dashboard.devicesPanel.add(new JLabel("Install Eldanex and login from your other devices to see them here."));
			}
			if (!contactsAdded) {
				dashboard.contactsPanel.add(new JLabel("<html>Online contacts are shown here.<br>Send a message to connect with new contacts.</html>"));
			}
			// Layout is requested once, after both sections are complete.
			dashboard.requestRelayout();
		} catch (Exception exc) {
		} finally {
			// Complete dash contact list load
			dashboard.refreshing.set(false);

		}
	}

	/*
	 * ATTRIBUTES
	 */
	private DashboardPanel dashboard;
	private List<Map<String, String>> contacts;

}

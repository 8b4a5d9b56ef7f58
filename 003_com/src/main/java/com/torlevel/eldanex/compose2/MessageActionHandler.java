/*
 * Turns actions on a FileSelection into tabs in a ClosableTabbedPane, and also sends messages.
 * openItem picks a panel by item type. forwardItem and replyToItem open an edited copy in
 * ComposePanel2. deleteItem removes the item's space after the user confirms, and showLogs puts a
 * LogPanel at index 1. The MainView owns every dialog and works as a busy indicator: refresh()
 * runs before slow work and reset() runs in finally. The static sendMessage either asks
 * SessionManager for a reminder or emails each record of the space through a named account.
 */
package com.torlevel.eldanex.compose2;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.compose.ConversationDetailPanel;
import com.torlevel.eldanex.ui.history.LogPanel;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JOptionPane;

/**
 * Opens messages, drafts, logs and conversations as tabs. currentView holds the panel most
 * recently opened by openItem.
 */
public final class MessageActionHandler implements PanelHost {
	private ClosableTabbedPane tabManager;
	/**
	 * Its getFrame() owns every dialog shown here, and refresh()/reset() bracket slow work; reset
	 * sits in finally so it runs even when that work throws.
	 */
	private MainView busyIndicator;

	JComponent currentView = null;

	@Override
	public final void openItem(final FileSelection item) {
		// Kept so a failed open can put currentView back, leaving it on the last panel that really
		// opened.
		JComponent previousView = currentView;
		try {
			// type 1 opens with the OUT bin icon, type 8 as a conversation
			if (item.getType() == 1) {
				currentView = new SentMessagePanel2(item, this, busyIndicator);
				tabManager.addTab(
						item.getSubject(),
						new ImageIcon(getClass().getResource("/icons/outbin-24.png")),
						currentView, true, true, null);
			} else {
				if (item.getType() == 8) {
					ConversationDetailPanel panel = new ConversationDetailPanel(
							item, this, busyIndicator);
					currentView = panel;
					String title = item.getSubject();

					// Flagged conversations are titled with the first recipient's display name. If
					// the recipient set is empty (iterator().next() throws) or a cast fails, the
					// subject stays as the title.
					if (item.getProperties().containsKey(
							ProtocolKeys.conversationFlag)) {
						try {
							Map recipient = (Map) item.getRecipients()
									.iterator().next();
							title = "Conversation with "
									+ ContactManager.getInstance()
									.getDisplayName(
											(String) recipient
											.get(ProtocolKeys.userId));
						} catch (Exception ignored) {
						}
					}

					tabManager.addTab(title, new ImageIcon(getClass()
							.getResource("/icons/conv-24.png")), panel, true, true,
							panel);
				} else {
					// Any other type is inserted at index 0 with insertTab, ahead of existing
					// tabs, rather than added with addTab.
					currentView = new MessageViewPanel(item, this, busyIndicator);
					tabManager
					.insertTab(
							0,
							item.getSubject(),
							new ImageIcon(getClass().getResource("/icons/inbin-24.png")),
							currentView, true, true, null);
				}
			}
		} catch (Exception ex) {
			currentView = previousView;
			// If a panel constructor threw, addTab was never reached, so the tab pane is unchanged
			// and only the warning shows.
			JOptionPane.showMessageDialog(busyIndicator.getFrame(),
					ex.getMessage(), "Failed to open",
					JOptionPane.WARNING_MESSAGE);
		}
	}

	@Override
	public final void forwardItem(final FileSelection item) {
		try {
			busyIndicator.refresh();
			FileSelection forward = item.copy2();
			try {
				// The separator and formatted date are prefixed only to a non-empty body. A null
				// body throws in length(), and the catch leaves the body as it was.
				if (forward.getBody().length() > 0) {
					String date = SessionManager.formatDate(new Date(forward
							.getTimestamp()));
					forward.setBody("<br>>>>>>>>>><br>" + date + "<br>"
							+ forward.getBody());
				}
			} catch (Exception ignored) {
			}
			forward.setSubject("Fw:" + forward.getSubject());
			// A forward keeps its files but starts with no recipients; a reply keeps its
			// recipients and drops files through setFileCount(0).
			forward.getRecipients().clear();
			tabManager.addTab(forward.getSubject(), new ImageIcon(getClass()
					.getResource("/icons/forward-24.png")), new ComposePanel2(
							busyIndicator, forward, DeliveryMode.MODE_PRIMARY, null),
							true, true, null);
		} finally {
			busyIndicator.reset();
		}
	}

	@Override
	public final void replyToItem(final FileSelection item) {
		try {
			busyIndicator.refresh();
			FileSelection reply = item.copy2();
			try {
				if (reply.getBody().length() > 0) {
					String date = SessionManager.formatDate(new Date(reply
							.getTimestamp()));
					reply.setBody("<br>>>>>>>>>><br>" + date + "<br>"
							+ reply.getBody());
				}
			} catch (Exception ignored) {
			}
			reply.setSubject("Re:" + reply.getSubject());
			reply.setFileCount(0);
			tabManager.addTab(
					reply.getSubject(),
					new ImageIcon(getClass().getResource("/icons/reply-24.png")),
					new ComposePanel2(busyIndicator, reply,
							DeliveryMode.MODE_SECONDARY, null), true, true, null);
		} finally {
			busyIndicator.reset();
		}
	}

	@Override
	public final void deleteItem(final FileSelection item) {
		// Only Yes deletes; No, Cancel and closing the dialog do nothing.
		if (JOptionPane
				.showConfirmDialog(
						busyIndicator.getFrame(),
						"<html>Are you sure you want to delete the selected message?</html>") == JOptionPane.YES_OPTION) {
			busyIndicator.refresh();
			try {
				// If removeItems throws, deleteMessageSpace is skipped and the error is shown.
				AccountManager.removeItems(item.getSpaceId(), false);
				SessionManager.getInstance().deleteMessageSpace(item.getSpaceId());
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(busyIndicator.getFrame(),
						ex.getMessage(), "Failed to delete",
						JOptionPane.WARNING_MESSAGE);
			} finally {
				busyIndicator.reset();
				try {
					// The selected tab is closed whether or not deletion succeeded, and any
					// exception from closing it is discarded.
					tabManager.removeTabAt(tabManager.getSelectedIndex());
				} catch (Exception exception) {
				}
			}
		}
	}

	@Override
	public final void showLogs(final FileSelection row) {
		LogPanel comp = new LogPanel(row.getSpaceId());
		// Uses the fixed index 1 instead of adding a new tab as the other methods do.
		tabManager.replaceTab(1, "Logs", new ImageIcon(getClass()
				.getResource("/icons/reports-24.png")), comp, true, true, null);
	}

	@Override
	public final void closeSelectedTab() {
		tabManager.removeSelectedTab();
	}

	@Override
	public final void addTab(final String title, final Icon icon,
			final JComponent panel, final boolean closable,
			final boolean minimizable, final Action2 action) {
		tabManager.addTab(title, icon, panel, true, true, null);
	}

	/**
	 * With no OPT_EMAIL_ACCOUNT, only a reminder is requested. Otherwise each record of the space
	 * gets its own email through that account. An exception while sending ends the loop and skips
	 * refreshSpace.
	 */
	public static void sendMessage(final FileSelection item) throws Exception {
		String accountName = (String) item.getProperties().get(
				"OPT_EMAIL_ACCOUNT");
		if ((accountName == null) || accountName.isEmpty()) {
			SessionManager.getInstance().sendReminder(item.getSpaceId());
		} else {
			String mid = item.getSpaceId();
			String subject = item.getSubject();
			String body = item.getBody();
			Collection recipients = SessionManager.getInstance().listRecords(
					item.getSpaceId());
			int count = SessionManager.getInstance().countMessages(item.getSpaceId());

			StringBuilder message = new StringBuilder();
			message.append(body);
			Map properties = SessionManager.getInstance().getDetails(mid);

			// The share block needs a count above zero and a non-empty uidShort code. For example,
			// a count of 3 gives a link labelled "3 file(s)" built from the code.
			if (count > 0) {
				String code = (String) properties.get(ProtocolKeys.uidShort);
				if ((code != null) && !code.isEmpty()) {
					String link = "https://www.filedrop.example/apps/receive?code="
							+ code;
					message.append("<br><hr>");
					message.append(ContactManager.getInstance().getLabel(
							SessionManager.getInstance().getUserId()));
					message.append(" has shared <span "
							+ "style=\"font-size:24px; font-weight:700\">"
							+ "<a href=\"");
					message.append(link);
					message.append("\" target=\"_blank\">").append(count);
					message.append(" file(s)</a></span> with you via FileDrop.");
					message.append("<br><br>FileDrop is a new way of communicating securely and sharing large files "
							+ "without uploading on external servers. "
							+ "Files transfer directly from sender to receiver, privately and securely. "
							+ "<span style=\"font-size:18px; font-weight:500\"><a href=\"http://www.filedrop.example/tour\" "
							+ "target=\"_blank\">"
							+ "Learn more"
							+ "</a></span>.");
				}
			}

			boolean sendCopy = false;
			try {
				// parseBoolean gives false for null or any text other than "true" (case ignored).
				// A non-String value throws ClassCastException and leaves sendCopy false.
				sendCopy = Boolean.parseBoolean((String) properties
						.get(ProtocolKeys.sendCopy));
			} catch (Exception ignored) {
			}
			Iterator iterator = recipients.iterator();
			while (iterator.hasNext()) {
				Map recipient = (Map) iterator.next();
				AccountManager.getInstance().sendMessage(accountName, subject,
						message.toString(),
						(String) recipient.get(ProtocolKeys.userId), sendCopy);
				// With no files, each recipient's status is set right after its email, from its
				// userId and displayName.
				if (count == 0) {
					SessionManager.getInstance().setStatus(
							mid,
							(String) recipient.get(ProtocolKeys.userId),
							(String) recipient.get(ProtocolKeys.displayName));
				}
			}
		}
		SessionManager.getInstance().refreshSpace(item.getSpaceId());
	}

	public MessageActionHandler(final ClosableTabbedPane pane,
			final MainView mainView) {
		tabManager = pane;
		busyIndicator = mainView;
	}
}

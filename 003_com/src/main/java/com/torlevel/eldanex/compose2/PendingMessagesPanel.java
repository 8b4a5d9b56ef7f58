/*
 * Lists the messages of the session's visible space types as MessagePanel entries, and warns at
 * most once if any has expired. It reloads on construction and on every SPACECHANGED event, and
 * the reload always runs on the Swing event thread. perform undoes the listener registration made
 * in the constructor.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class PendingMessagesPanel extends JPanel implements PairHandler, Action2 {

	private MainView session;

	/**
	 * Set on the first expired message found, so the reminder dialog appears at most once per
	 * panel.
	 */
	private boolean alertShown = false;

	/**
	 * While a reload is running, another call to loadEntries does nothing.
	 */
	private AtomicBoolean refreshing = new AtomicBoolean(false);

	private VerticalListScrollPane entryList = new VerticalListScrollPane();

	public PendingMessagesPanel(final MainView session) {
		setLayout(new BorderLayout());
		add(entryList, BorderLayout.CENTER);
		this.session = session;
		Events.addListener(EventType.SPACECHANGED, this);
		refresh();
	}

	@Override
	public final void handle(final Object event, final Object data) {
		// Any SPACECHANGED event triggers a reload, whatever data it carries.
		boolean refresh = false;
		if (event.toString().equalsIgnoreCase(
				EventType.SPACECHANGED.name())) {
			refresh = true;
		}
		if (refresh) {
			refresh();
		}
	}

	@Override
	public final void perform() {
		Events.removeListener(EventType.SPACECHANGED, this);
	}

	private void refresh() {
		// Off the event thread, the reload is queued through PendingRefreshTask because it
		// rebuilds Swing components.
		if (SwingUtilities.isEventDispatchThread()) {
			loadEntries();
		} else {
			SwingUtilities.invokeLater(new PendingRefreshTask(this));
		}
	}

	final void loadEntries() {
		if (!refreshing.get()) {
			refreshing.set(true);
			try {
				final List<FileSelection> files = ContactLoader.toItems(
						SessionManager.getInstance().findByIds(SessionManager.getVisibleSpaceTypes()));
				// Old entries are cleared only after the message list has loaded, so a failed
				// lookup leaves the previous list on screen.
				entryList.removeAllItems();
				boolean reminder = false;
				for (FileSelection file : files) {
					// A message whose records cannot be listed gets no entry, and the remaining
					// messages still load.
					try {
						file.setItems(SessionManager
								.getInstance()
								.listRecords(file.getSpaceId()));
						if (!reminder) {
							// reminder becomes true at the first expired message, and later
							// messages cannot reset it.
							reminder = file.isExpired();
						}
						entryList.addItem(new MessagePanel(session, file));
					} catch (Exception ex) {
					}
				}
				if (reminder && !alertShown) {
					alertShown = true;
					// The dialog is queued rather than shown here, so it runs only after this
					// reload has finished.
					SwingUtilities.invokeLater(
							new PendingReminderDialog(this));
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				// Cleared in finally, so a reload that throws does not block later reloads.
				refreshing.set(false);
			}
		}
	}

}

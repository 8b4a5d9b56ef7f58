/*
 * SwingWorker that counts today's items of space type 0 off the event thread and shows the number
 * on the MESSAGE_SHOW button. The background step publishes the list size, or 0 on any Throwable.
 * process applies the first published value on the event thread, and done clears the dashboard's
 * inboxLoading flag so updateInbox can start another worker.
 */
package com.torlevel.eldanex.dashboard;

import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.model.ButtonFactory;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;

import java.util.HashSet;
import java.util.List;

import javax.swing.JButton;
import javax.swing.SwingWorker;

final class InboxCountWorker extends SwingWorker {

	InboxCountWorker(DashboardPanel p) {
		this.dashboard = p;
	}

	private Boolean countInbox() {
		try {
			HashSet<Byte> spaceTypes = new HashSet<Byte>();
			spaceTypes.add((byte) 0);

			List<FileSelection> llItems = ContactLoader.loadTodayItems(spaceTypes, 1);
			publish(llItems.size());
		} catch (Throwable thr) {
			publish(0);
		}
		return true;
	}

	@Override
	protected final void process(List chunks) {
		try {
			JButton button = ButtonFactory.getButton(NavigationTarget.MESSAGE_SHOW.name());

			button.setText(ButtonFactory.wrapHtmlCentered(new StringBuilder("Inbox<br>").append(chunks.get(0)).append(" today").toString()));
		} catch (Exception exc) {
		}
	}

	@Override
	protected final void done() {
		super.done();
		dashboard.inboxLoading.set(false);
	}

	@Override
	protected final Object doInBackground() {
		return countInbox();
	}

	/*
	 * ATTRIBUTES
	 */
	private DashboardPanel dashboard;

}

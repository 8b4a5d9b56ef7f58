/*
 * SwingWorker that counts today's items of space type 1 off the event thread and writes the number
 * on the MESSAGE_SHOW_OUTBOX button. The count step publishes the list size, or 0 when anything is
 * thrown. process formats the first published value on the event thread. done clears the
 * dashboard's outboxLoading flag, which re-enables updateOutbox.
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

final class OutboxCountWorker extends SwingWorker {

	OutboxCountWorker(DashboardPanel p) {
		this.dashboard = p;
	}

	private Boolean countOutbox() {
		try {

			HashSet<Byte> spaceTypes = new HashSet<Byte>();
			spaceTypes.add((byte) 1);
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
			JButton button = ButtonFactory.getButton(NavigationTarget.MESSAGE_SHOW_OUTBOX.name());

			button.setText(ButtonFactory.wrapHtmlCentered(new StringBuilder("Outbox<br>").append(chunks.get(0)).append(" today").toString()));
		} catch (Exception exc) {
		}
	}

	@Override
	protected final void done() {
		super.done();
		dashboard.outboxLoading.set(false);
	}

	@Override
	protected final Object doInBackground() {
		return countOutbox();
	}

	/*
	 * ATTRIBUTES
	 */
	private DashboardPanel dashboard;

}

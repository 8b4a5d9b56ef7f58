/*
 * Calls relayout on its scroll pane, and is queued with invokeLater to run it on the event
 * dispatch thread.
 */
package com.torlevel.eldanex.ui.widgets;

final class RelayoutTask 
implements Runnable
{
	private VerticalListScrollPane scrollPane;
	
	RelayoutTask(final VerticalListScrollPane pane){
		this.scrollPane=pane;
	}
	@Override
	public final void run() {
		this.scrollPane.relayout();
	}
}

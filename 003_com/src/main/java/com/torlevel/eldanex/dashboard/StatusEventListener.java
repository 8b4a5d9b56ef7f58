/*
 * Forwards dashboard events to DashboardPanel's update methods. SPACECHANGED picks a method by
 * numeric space type, CONTACTSTATUSCHANGED rebuilds the contact sections, and both transfer events
 * refresh the transfer count.
 */
package com.torlevel.eldanex.dashboard;

import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;

final class StatusEventListener implements PairHandler {

	/**
	 * Constructor
	 */
	StatusEventListener(DashboardPanel p) {
		this.dashboard = p;
	}

	/*
	 * Event Handlers
	 */
	@Override
	public final void handle(Object input1, Object input2) {
		EventType et = (EventType) input1;
		try {

			switch (et) {
			case SPACECHANGED:
				// The second argument's text must parse as a byte: "8" runs updateConversations,
				// while "abc" or "300" throws and the event is ignored, as are values other than
				// 0, 1, 6 and 8.
				byte spaceType = Byte.parseByte(input2.toString());
				switch (spaceType) {
				case 0:
					dashboard.updateInbox();
					break;
				case 1:
					dashboard.updateOutbox();
					break;
				case 6:
				case 8:
					dashboard.updateConversations();
					break;
				}
				break;
			// A contact's status has changed
			case CONTACTSTATUSCHANGED:
				dashboard.relayout();
				break;
			case XFERSTARTED:
			case XFERENDED:
				dashboard.updateTransfers();
				break;
			}

		} catch (Exception exc) {
		}
	}

	/*
	 * ATTRIBUTES
	 */
	private DashboardPanel dashboard;

}

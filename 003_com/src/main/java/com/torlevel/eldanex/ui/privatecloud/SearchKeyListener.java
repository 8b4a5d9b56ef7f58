package com.torlevel.eldanex.ui.privatecloud;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * Filters on Enter. Clearing the field reapplies at once, so the full list returns without
 * pressing Enter.
 */
final class SearchKeyListener extends KeyAdapter {
	/** Members panel*/
	private MembersPanel membersPanel;
	
	/**
	 * Default constructor
	 * @param membersPanel
	 */
	SearchKeyListener(MembersPanel membersPanel) {
		this.membersPanel = membersPanel;
	}
	
	/**
	 * KeyReleased handler to apply search filter
	 */
	@Override
	public void keyReleased(KeyEvent ke) {
		if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
			//apply the filter
			membersPanel.applyFilter();
		}
		else {
			try {
				//check text cleared?
				if (membersPanel.jSearchField.getText().isEmpty()) {
					//apply the changes
					membersPanel.applyFilter();
				}
			}
			catch (Exception ex) {/* */}
		}
	}
}

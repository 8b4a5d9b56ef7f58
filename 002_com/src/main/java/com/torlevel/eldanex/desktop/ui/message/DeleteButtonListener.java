/*
 * Asks the user to confirm deleting one message row, then passes the row's transfer id to
 * ClientManager.setFlag with a flag telling whether files go too. The dialog's choices depend on
 * the message mode. The wait cursor is shown for the call and cleared in finally, and any failure
 * appears in a warning dialog.
 */
package com.torlevel.eldanex.desktop.ui.message;

import com.torlevel.eldanex.core.ClientManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class DeleteButtonListener implements ActionListener {
	private MessageRowPanel rowPanel;

	DeleteButtonListener(MessageRowPanel rowPanel) {
		this.rowPanel = rowPanel;
	}

	@Override
	public final void actionPerformed(ActionEvent arg0) {
		String confirmMessage = "";
		Object[] options = null;
		if(rowPanel.message.getMode()==0) {
			confirmMessage="<html>Are you sure you want to delete the selected message?</html>";
			options = new Object[]{"Delete Message & Files", "Delete Only Message"};
		} else if(rowPanel.message.getMode()==1) {
			confirmMessage = "<html>Are you sure you want to delete the selected message?<br>" +
					"Contacts who have not yet received this message will no longer be able to do so.</html>";
			options = new Object[]{"Delete"};
		}
		
		int delete = JOptionPane.showOptionDialog(rowPanel.owner.getFrame(), 
				confirmMessage, "Delete Messages", JOptionPane.DEFAULT_OPTION, 
				JOptionPane.WARNING_MESSAGE, null, options, options[0]);
		
		// Choice index 0 equals OK_OPTION, so deleteFiles is true for "Delete Message & Files" in
		// mode 0 and for the single "Delete" in mode 1; "Delete Only Message" returns 1,
		// NO_OPTION.
		boolean deleteFiles = delete==JOptionPane.OK_OPTION;
		// Closing the dialog returns CLOSED_OPTION, -1, which fails both tests, so nothing is
		// changed.
		if(delete==JOptionPane.OK_OPTION || delete==JOptionPane.NO_OPTION) {
			rowPanel.owner.showWaitCursor();
			try {
				ClientManager.getInstance().setFlag(rowPanel.message.getTransferId(),deleteFiles);
			} catch (Exception e) {
				e.printStackTrace();
				JOptionPane.showMessageDialog(rowPanel.owner.getFrame(),
						e.getMessage(),
						"Failed to delete",
						JOptionPane.WARNING_MESSAGE);
			}
			finally {
				rowPanel.owner.hideWaitCursor();
			}
		}
	}
}

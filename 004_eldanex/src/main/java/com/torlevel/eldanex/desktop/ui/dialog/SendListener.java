/*
 * Checks the compose form and sends it as a space through EldanexClient, then replaces the panel's
 * content with a MessagePanel that shows the pickup link. Any check or send failure is shown in an
 * error dialog, and the outer finally clears the wait cursor on every path, including the early
 * return.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.JOptionPane;

final class SendListener implements ActionListener {
	private SendMessagePanel panel;

	SendListener(SendMessagePanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent event) {
		try {
			panel.mainWindow.showWaitCursor();
			
			try {
				Collection<String> recipients = panel.getRecipients();
				
				if(recipients.isEmpty()) {
					throw new Exception("'To' cannot be empty");
				}
							
				if(panel.subjectField.getText().length() <= 0) {
					throw new Exception("'Subject' cannot be empty");
				}
				
				// When there are no files and the DISPLAYNOFILESWARN preference is unset or true,
				// the user must confirm; No aborts, and any other answer, including closing the
				// dialog, sends with web pickup turned off.
				if(panel.fileTablePanel.getItems().size() <= 0 && Boolean.parseBoolean(EldanexClient.getInstance().getPref("DISPLAYNOFILESWARN", "true"))) {
					int answer = JOptionPane.showConfirmDialog(
							panel,
							"You have not added any files!\n" +
							"Email alerts will not be sent.\n"+
							"Do you want to send a message without any files?",
							"No Files",
							JOptionPane.YES_NO_OPTION,
							JOptionPane.WARNING_MESSAGE
					);
					
					if(answer == JOptionPane.NO_OPTION) 	return;
					else panel.webPickupCheck.setSelected(false);
				}
				
				// When the total size is over the remaining bandwidth, nothing is sent and no
				// error is raised here; checkLicenseLimit has already disabled Send and warned the
				// first time.
				if(panel.checkLicenseLimit()) {
					List files = new LinkedList();
					
					for(String fileName : (Set<String>) panel.attachments.keySet()) {
						File f = (File) panel.attachments.get(fileName);
						
						Map fileProps = new HashMap();
						
						fileProps.put("FILENAME", fileName);
						fileProps.put("URI", f.getAbsolutePath());
						fileProps.put("SIZE", Long.toString(f.length()));
						fileProps.put("CREATED", Long.toString(f.lastModified()));				
						// A name-based UUID of the absolute path, so the same path gives the same
						// FILEID.
						fileProps.put("FILEID", UUID.nameUUIDFromBytes(f.getAbsolutePath().getBytes()).toString());				
						fileProps.put("OWNER", EldanexClient.getInstance().getUserId());

						files.add(fileProps);
					}
					
					Map spaceProperties = new HashMap();
					spaceProperties.put("MSGOPT_ALLOWWEBAPP", Boolean.toString(panel.webPickupCheck.isSelected()));
					spaceProperties.put("MSGOPT_ALLOWBROWSERAPP", Boolean.toString(panel.browserPickupCheck.isSelected()));
					spaceProperties.put("MSGOPT_EMAILCOPYSELF", Boolean.toString(panel.copySelfCheck.isSelected()));
										
					String spaceKey = EldanexClient.getInstance().sendSpace(panel.subjectField.getText(), panel.messageEditor.getHtml(), recipients, files, spaceProperties);
							
					// The form is replaced in place by the result panel, so after a successful
					// send this panel no longer shows the form.
					panel.removeAll();
					panel.setLayout(new BorderLayout());
					panel.add(new MessagePanel(panel.mainWindow, EldanexClient.getInstance().getPickupUrl(spaceKey)), BorderLayout.CENTER);
					panel.revalidate();
					panel.repaint();
														
					// Counted only after a successful send.
					if(files.isEmpty()) {
						EldanexClient.getInstance().incrementCounter("U_NOFILESMSG", 1);
					}
				}				
			} catch(Exception e) {
				JOptionPane.showMessageDialog(panel.mainWindow.getFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
			}
		} finally {
			panel.mainWindow.hideWaitCursor();
		}
	}
}

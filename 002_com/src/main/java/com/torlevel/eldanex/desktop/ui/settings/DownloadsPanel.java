/*
 * Builds a settings panel for two choices: the download folder, and what happens to an existing
 * file when a new version of it is received. The Change button opens a directory chooser and
 * writes and deletes a probe file in the chosen folder. Only if that write succeeds does it store
 * the path as the DOWNLOADPATH preference, show it in the field and refresh the free-space label.
 * The combo box writes the chosen ConflictPolicy into the receivePolicy preference on each
 * selection, and construction fills the field, the free space and the combo from EldanexClient.
 */
package com.torlevel.eldanex.desktop.ui.settings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ConflictPolicy;
import com.torlevel.eldanex.transfer.EldanexClient;
import com.torlevel.eldanex.transfer.FileUtil;
import com.jallevel.common.util.FileUtils;
import com.torlevel.eldanex.desktop.core.MainWindow;

public final class DownloadsPanel extends JPanel {

	public DownloadsPanel(MainWindow mainWindow) {
		this.owner = mainWindow;
		this.contentPanel = new JPanel();
        this.descriptionLabel = new JLabel();
        this.locationField = new JTextField();
        this.changeButton = new JButton();
        this.freeSpaceLabel = new JLabel();
        this.modeLabel = new JLabel();
        this.modeCombo = new JComboBox<String>();

        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new BorderLayout());

        this.contentPanel.setBackground(new Color(255, 255, 255));
        this.contentPanel.setBorder(BorderFactory.createTitledBorder("Downloads"));

        this.descriptionLabel.setText("Change the download location for files."); // NOI18N

        this.locationField.setEditable(false);
        this.locationField.setToolTipText("Current location where files will be downloaded"); // NOI18N
        this.locationField.setOpaque(false);

        this.changeButton.setText("Change"); // NOI18N
        this.changeButton.setToolTipText("Click this button to change the download location"); // NOI18N
        this.changeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
        		
        		JFileChooser fc = new JFileChooser();
        		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        		// Cancelling or closing the chooser returns without touching the stored path or
        		// the field.
        		if(fc.showOpenDialog(DownloadsPanel.this.owner.getFrame()) != JFileChooser.APPROVE_OPTION)
        			return;
        		File selectedFolder = fc.getSelectedFile();
        		if(null == selectedFolder)
        			return;

        		// Write a probe file to check that the folder is writable
        		boolean accessible = false;
        		// The current millisecond count goes into the name so each probe gets a fresh
        		// name; a count of 5000, for example, gives test-5000.txt.
        		File testFile = new File(selectedFolder,"test-"+ new Date().getTime()+".txt");
        		// Any exception skips the remaining steps and leaves accessible false, so the
        		// warning is shown. If the probe write fails, nothing is saved; if setPref fails,
        		// the field and the free-space label keep their old text.
        		try {
                	FileUtils.writeStringToFile("test", testFile);
					EldanexClient.getInstance().setPref("DOWNLOADPATH", selectedFolder.getAbsolutePath());
	        		locationField.setText(selectedFolder.getAbsolutePath());
	        		updateFreeSpace();
	        		accessible = true;

				} catch (Exception e) {
					
				} finally {
					// Runs whether or not the probe was written; delete returns false for a file
					// that was never created, and its own exceptions are dropped so the warning
					// check still runs.
					try {
						testFile.delete();
					} catch (Exception e) {
					}
				}
        		if(!accessible)
        			JOptionPane.showMessageDialog(DownloadsPanel.this, "Unable to use this location. Please select one where you have permission.", "Invalid location", JOptionPane.WARNING_MESSAGE);
            }
        });

        this.modeLabel.setText("What to do with original file if a new version is sent?"); // NOI18N

        this.modeCombo.setModel(new DefaultComboBoxModel(new String[] { "Backup previous and get new.", "Overwrite previous with new." }));
        this.modeCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent evt) {

            	// JComboBox sends DESELECTED for the old item and SELECTED for the new one, so the
            	// preference is written once per change. Index 0 maps to BACKUP and 1 to
            	// OVERWRITE, matching the order of the model's two strings.
            	if (evt.getStateChange() == ItemEvent.SELECTED) {
                    switch(modeCombo.getSelectedIndex()){
                    	case 0:
                    		EldanexClient.getInstance().setPref(EldanexService.receivePolicy, ConflictPolicy.BACKUP.toString());
	            			break;
                    	case 1:
	                		EldanexClient.getInstance().setPref(EldanexService.receivePolicy, ConflictPolicy.OVERWRITE.toString());
	                		break;               	
                	}
                }
            }
        });

        // The description and free-space labels share a row above the location field, and that
        // column sits left of the Change button; the policy label and combo form a second block,
        // and zero-minimum gaps take spare width.
        GroupLayout contentPanelLayout = new GroupLayout(this.contentPanel);
        this.contentPanel.setLayout(contentPanelLayout);
        contentPanelLayout.setHorizontalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(contentPanelLayout.createSequentialGroup()
                                .addComponent(descriptionLabel)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(freeSpaceLabel)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addComponent(locationField))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(changeButton))
                    .addGroup(contentPanelLayout.createSequentialGroup()
                        .addComponent(modeLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(modeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically there are three baseline-aligned rows: the labels, the field with its button,
        // and the policy label with its combo.
        contentPanelLayout.setVerticalGroup(
            contentPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(contentPanelLayout.createSequentialGroup()
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(descriptionLabel)
                    .addComponent(freeSpaceLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(locationField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(changeButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(contentPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(modeLabel)
                    .addComponent(modeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
        );

        add(this.contentPanel, BorderLayout.CENTER);
        
        this.locationField.setText(EldanexClient.getInstance().getDownloadDir().getAbsolutePath());
        updateFreeSpace();
        try {
        	// Starts as OVERWRITE, which is also getPref's default. A stored BACKUP selects index
        	// 0, while a missing value selects index 1. An unknown string such as xyz makes
        	// valueOf throw, so it keeps OVERWRITE and also selects index 1.
        	String savedValue = ConflictPolicy.OVERWRITE.name();
        	try{
        		savedValue = ConflictPolicy.valueOf(EldanexClient.getInstance().getPref(EldanexService.receivePolicy, ConflictPolicy.OVERWRITE.toString())).name();
        	}catch(Exception e){ }
        	// The item listener is already attached, so selecting index 1 here fires SELECTED and
        	// writes OVERWRITE back. Index 0 is the model's initial selection, so choosing it
        	// fires nothing.
        	if(savedValue.equalsIgnoreCase(ConflictPolicy.BACKUP.name()))
        		this.modeCombo.setSelectedIndex(0);
        	else if(savedValue.equalsIgnoreCase(ConflictPolicy.OVERWRITE.name()))
        		this.modeCombo.setSelectedIndex(1);
        	else if(savedValue.equalsIgnoreCase(ConflictPolicy.OVERWRITE.name()))
        		this.modeCombo.setSelectedIndex(2);
		} catch (Exception e) {
		}
	}    
    
    /**
     * Used only as the parent of the folder chooser opened by Change.
     */
    MainWindow owner;
    private JButton changeButton;
    JComboBox modeCombo;
    private JLabel descriptionLabel;
    private JLabel freeSpaceLabel;
    private JPanel contentPanel;
    private JLabel modeLabel;
    JTextField locationField;
	
	/**
	 * Shows the free space of EldanexClient's download directory; File.getFreeSpace returns 0 when
	 * the path names no partition, and any failure leaves the previous text.
	 */
	void updateFreeSpace(){
		try {
			// The leading space separates the size from the description label on the same row; if
			// formatSize returns S, the label reads " S free.".
			this.freeSpaceLabel.setText(" " + FileUtil.formatSize(EldanexClient.getInstance().getDownloadDir().getFreeSpace()) + " free.");
		} catch (Exception e) {
		}
	}
}

/*
 * Lays out a file picker beside a list of picked files: an embedded JFileChooser on the left, add
 * and remove buttons in the middle, and the list on the right. The chooser, the selectedFiles
 * model and fileList are package-private so AddFilesListener and RemoveFilesListener can move
 * files between chooser selection and model, and ConfirmFilesListener can read the final model.
 * The list displays selectedFiles directly, so any change to the model shows at once.
 */
package com.torlevel.eldanex.desktop.ui.message;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public final class FileSelectionPanel extends JPanel
{
	/**
	 * Built at field initialisation, before either constructor body runs, so the constructor can
	 * configure it and place it in chooserPanel.
	 */
	JFileChooser chooser = new JFileChooser();
    /**
     * Holds File objects; AddFilesListener keeps duplicates out with its contains check.
     */
    DefaultListModel selectedFiles = new DefaultListModel();
    private JPanel chooserPanel;
    private JButton addButton;
    private JButton removeButton;
    private JLabel placeholderLabel;
    JList fileList;
    private JPanel buttonPanel;
    private JPanel selectedPanel;
    private JScrollPane selectedScrollPane;
	
    public FileSelectionPanel()
    {
    	super();
    	this.chooserPanel = new JPanel();
        this.buttonPanel = new JPanel();
        this.placeholderLabel = new JLabel();
        this.addButton = new JButton();
        this.removeButton = new JButton();
        this.selectedPanel = new JPanel();
        this.selectedScrollPane = new JScrollPane();
        this.fileList = new JList();
    	
    	this.setLayout(new GridBagLayout());
    	
    	this.chooserPanel.setBorder(BorderFactory.createTitledBorder("Select Files"));
        this.chooserPanel.setMinimumSize(new Dimension(300, 300));
        this.chooserPanel.setPreferredSize(new Dimension(300, 300));
        this.chooserPanel.setLayout(new BorderLayout());
        // Cell 0,0 with both weights at 1 lets the chooser panel take a share of any extra width
        // and height.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0D;
        gridBagConstraints1.weighty = 1.0D;
        add(this.chooserPanel, gridBagConstraints1);
        this.buttonPanel.setLayout(new GridBagLayout());
        this.placeholderLabel.setPreferredSize(new Dimension(100, 100));
        // The placeholder has the default RELATIVE cell and is added first, so it takes row 0
        // above the buttons in rows 1 and 2 and pushes them down by its 100-pixel height.
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.fill = GridBagConstraints.BOTH;
        gridBagConstraints4.weightx = 1.0D;
        gridBagConstraints4.weighty = 1.0D;
        gridBagConstraints4.insets = new Insets(0, 0, 2, 0);
        this.buttonPanel.add(this.placeholderLabel, gridBagConstraints4);
        this.addButton.setFont(new Font("Tahoma", Font.BOLD, 14));
        this.addButton.setText(">>");
        this.addButton.setName("importContentAddIButton");
        this.addButton.addActionListener(new AddFilesListener(this));
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 1;
        gridBagConstraints5.insets = new Insets(2, 0, 2, 0);
        this.buttonPanel.add(this.addButton, gridBagConstraints5);
        this.removeButton.setFont(new Font("Tahoma", Font.BOLD, 14));
        this.removeButton.setText("<<");
        this.removeButton.setName("importContentRemoveIButton");
        this.removeButton.addActionListener(new RemoveFilesListener(this));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.insets = new Insets(2, 0, 0, 0);
        this.buttonPanel.add(this.removeButton, gridBagConstraints3);
        // Column 1 without fill or weight, so the button column stays at its preferred size while
        // the side panels absorb resizing.
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.insets = new Insets(0, 5, 0, 5);
        this.add(this.buttonPanel, gridBagConstraints2);
        this.selectedPanel.setBorder(BorderFactory.createTitledBorder("Selected Files"));
        this.selectedPanel.setMinimumSize(new Dimension(200, 200));
        this.selectedPanel.setPreferredSize(new Dimension(200, 200));
        this.selectedPanel.setLayout(new BoxLayout(this.selectedPanel, BoxLayout.Y_AXIS));
        this.selectedScrollPane.setBorder(null);
        this.selectedScrollPane.setMinimumSize(new Dimension(100, 200));
        this.selectedScrollPane.setPreferredSize(new Dimension(100, 200));
        this.fileList.setName("importContentSelectedFile");
        this.selectedScrollPane.setViewportView(this.fileList);
        this.selectedPanel.add(this.selectedScrollPane);
        // Column 2 with weights of 1, matching the chooser panel, so both sides grow equally.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0D;
        gridBagConstraints.weighty = 1.0D;
        this.add(this.selectedPanel, gridBagConstraints);
        
        // Directories can be picked too unless the int constructor changes the mode afterwards.
        chooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
    	// Needed for getSelectedFiles in AddFilesListener to return more than one file.
    	chooser.setMultiSelectionEnabled(true);
    	chooser.setAcceptAllFileFilterUsed(true);
    	chooserPanel.add(chooser, "Center");
    	fileList.setModel(selectedFiles);
    	// Hides the chooser's approve and cancel buttons; files leave the chooser only through the
    	// add button.
    	chooser.setControlButtonsAreShown(false);
    	chooser.setName("filechooser");
    }
    
    /**
     * Runs the default constructor first, then sets the chooser's selection mode to type.
     */
    public FileSelectionPanel(int type)
    {
    	this();
    	// type must be one of JFileChooser's FILES_ONLY, DIRECTORIES_ONLY or
    	// FILES_AND_DIRECTORIES; any other value makes setFileSelectionMode throw
    	// IllegalArgumentException after the panel is already built.
    	chooser.setFileSelectionMode(type);
    }
}

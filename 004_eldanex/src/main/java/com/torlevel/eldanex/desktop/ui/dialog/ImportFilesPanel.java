/*
 * Two-sided picker with an embedded file chooser on the left, add and remove buttons in the middle
 * and a list of chosen files on the right. The add button's AddFilesListener2 copies the chooser's
 * selection into fileListModel, and RemoveFilesListener2 deletes the entries selected in
 * selectedList. Both listeners reach these package-private fields directly. The list model is the
 * record of the user's choice, and getFiles copies it out for callers.
 */
package com.torlevel.eldanex.desktop.ui.dialog;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JPanel;

public final class ImportFilesPanel extends JPanel {
    
    /**
     * Package-private so the add listener can read its selection; it is embedded in filesPanel
     * rather than opened as a dialog.
     */
    JFileChooser fileChooser = new JFileChooser();
    
    /**
     * Holds the chosen File objects in the order they were added; it backs selectedList and is
     * edited by the two listeners.
     */
    DefaultListModel fileListModel = new DefaultListModel();
    
    /** Creates new form ImportFilesPanel */
    public ImportFilesPanel(int selectionMode) {
        // Runs the default constructor first so the components exist, then replaces its
        // FILES_AND_DIRECTORIES mode with the given one, for example JFileChooser.FILES_ONLY.
        this();
        fileChooser.setFileSelectionMode(selectionMode);
    }

    public final List getFiles() {
        // Returns a new list, so callers may change it without touching the panel; each element is
        // cast to File, which matches what the add listener stores.
        List files = new ArrayList();
        for(Enumeration e = fileListModel.elements(); e.hasMoreElements();) {
            files.add((File)e.nextElement());
        }
        return files;
    }
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        filesPanel = new javax.swing.JPanel();
        buttonPanel = new javax.swing.JPanel();
        spacerLabel = new javax.swing.JLabel();
        addButton = new javax.swing.JButton();
        removeButton = new javax.swing.JButton();
        selectedPanel = new javax.swing.JPanel();
        listScroll = new javax.swing.JScrollPane();
        selectedList = new javax.swing.JList();

        // Three grid columns: the chooser panel at x 0 and the selected-files panel at x 2 both
        // have weight 1 and share the extra space, while the button column at x 1 keeps its
        // preferred size.
        setLayout(new java.awt.GridBagLayout());

        filesPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Select Files"));
        filesPanel.setMinimumSize(new java.awt.Dimension(300, 300));
        filesPanel.setPreferredSize(new java.awt.Dimension(300, 300));
        filesPanel.setLayout(new java.awt.BorderLayout());
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(filesPanel, gridBagConstraints1);

        buttonPanel.setLayout(new java.awt.GridBagLayout());

        // The spacer takes the first cell of the button panel and, with weighty 1, absorbs the
        // extra height, so the two buttons sit beneath it.
        spacerLabel.setPreferredSize(new java.awt.Dimension(100, 100));
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.weighty = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(0, 0, 2, 0);
        buttonPanel.add(spacerLabel, gridBagConstraints2);

        addButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
        addButton.setText(">>");
        addButton.setName("importContentAddIButton");
        // The listener needs this panel's chooser and list model, and those already exist here
        // because field initializers run before the constructor body.
        addButton.addActionListener(new AddFilesListener2(this));
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new java.awt.Insets(2, 0, 2, 0);
        buttonPanel.add(addButton, gridBagConstraints3);

        removeButton.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14));
        removeButton.setText("<<");
        removeButton.setName("importContentRemoveIButton");
        removeButton.addActionListener(new RemoveFilesListener2(this));
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.insets = new java.awt.Insets(2, 0, 0, 0);
        buttonPanel.add(removeButton, gridBagConstraints4);

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.insets = new java.awt.Insets(0, 5, 0, 5);
        add(buttonPanel, gridBagConstraints5);

        selectedPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Selected Files"));
        selectedPanel.setMinimumSize(new java.awt.Dimension(200, 200));
        selectedPanel.setPreferredSize(new java.awt.Dimension(200, 200));
        selectedPanel.setLayout(new javax.swing.BoxLayout(selectedPanel, javax.swing.BoxLayout.Y_AXIS));

        listScroll.setBorder(null);
        listScroll.setMinimumSize(new java.awt.Dimension(100, 200));
        listScroll.setPreferredSize(new java.awt.Dimension(100, 200));
        selectedList.setName("importContentSelectedFile");
        listScroll.setViewportView(selectedList);

        selectedPanel.add(listScroll);

        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.weighty = 1.0;
        add(selectedPanel, gridBagConstraints6);

    }
    
    private javax.swing.JButton addButton;
    private javax.swing.JPanel buttonPanel;
    private javax.swing.JPanel filesPanel;
    private javax.swing.JScrollPane listScroll;
    private javax.swing.JButton removeButton;
    /**
     * Package-private so RemoveFilesListener2 can read the user's selection in the right-hand
     * list.
     */
    JList selectedList;
    private javax.swing.JPanel selectedPanel;
    private javax.swing.JLabel spacerLabel;
    
    /** Creates new form ImportFilesPanel */
    public ImportFilesPanel() {
        // initComponents must come first, because the lines below use filesPanel and selectedList,
        // which stay null until it runs.
        initComponents();
        fileChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setAcceptAllFileFilterUsed(true);
        filesPanel.add(fileChooser, BorderLayout.CENTER);
        selectedList.setModel(fileListModel);
        // With its approve and cancel buttons hidden, the chooser's selection is picked up when
        // the add button is pressed.
        fileChooser.setControlButtonsAreShown(false);
        fileChooser.setName("filechooser");
    }
}

/*
 * Form for creating a new conversation: a subject field and an Add button on the top row, and
 * below them a tab pane with an HTML description editor and a checkable members table. The
 * no-argument constructor builds the layout only. The two-argument constructor also stores the
 * view and the listener and fills the table with every contact. ProjectAddListener reads the
 * package-private subjectField, descriptionEditor, memberModel, spaceContext and eventListener
 * when Add is pressed.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.contacts.ui.ContactsTableModel;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.torlevel.eldanex.ui.widgets.CheckableTablePanel;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class ProjectCreatePanel extends JPanel {

	/**
	 * Declared before membersTable because field initializers run in order and the table is built
	 * around this model.
	 */
	ContactsTableModel memberModel = new ContactsTableModel();
	private CheckableTablePanel membersTable = new CheckableTablePanel(memberModel);
	MainView spaceContext;
	/**
	 * Receives CLOSE_SELECTED_TAB after a successful add; when it is null, the view is updated
	 * instead.
	 */
	PairHandler eventListener;
	private JButton addButton;
	private JPanel membersPanel;    
	private ClosableTabbedPane tabPane;
	HtmlEditorPanel descriptionEditor;
    JTextField subjectField;

	public ProjectCreatePanel() {
		subjectField = new JTextField();
        addButton = new JButton();
        tabPane = new ClosableTabbedPane();
        descriptionEditor = new HtmlEditorPanel();
        membersPanel = new JPanel();

        setBackground(new Color(255, 255, 255));
        setLayout(new GridBagLayout());

        // Enlarges the font by 7 points over its current size, so a 12-point font becomes 19.
        subjectField.setFont(subjectField.getFont().deriveFont(subjectField.getFont().getSize()+7f));
        subjectField.setText("Project Name");
        subjectField.setToolTipText("Enter a subject for this message. This field is required.");
        subjectField.setBorder(BorderFactory.createTitledBorder("Subject"));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        add(subjectField, gridBagConstraints);

        addButton.setFont(addButton.getFont().deriveFont(addButton.getFont().getSize()+7f));
        addButton.setText("Add");
        addButton.setHorizontalTextPosition(SwingConstants.CENTER);
        addButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        addButton.addActionListener(new ProjectAddListener(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.LINE_END;
        add(addButton, gridBagConstraints);

        tabPane.addTab("Description", descriptionEditor);

        membersPanel.setBackground(new Color(255, 255, 255));
        membersPanel.setLayout(new BorderLayout());
        tabPane.addTab("Members", membersPanel);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Spans both columns and is the only component with vertical weight, so it takes all extra
        // height.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(tabPane, gridBagConstraints);
	}

	public ProjectCreatePanel(MainView context, PairHandler listener) {
		this();
		spaceContext = context;
		eventListener = listener;
		// Caps the first column at 50 pixels, then sizes it to fit its header, keeping it narrow
		// beside the other columns.
		membersTable.table.getColumnModel().getColumn(0).setMaxWidth(50);
		membersTable.table.getColumnModel().getColumn(0).sizeWidthToFit();
        membersPanel.add(membersTable, BorderLayout.CENTER);
		List contactList = ContactManager.getInstance().getAllContacts();
		contactList.isEmpty();
		// Every contact is added, so the Members tab offers all known contacts for selection.
		memberModel.addRows(contactList);
		
	}
}

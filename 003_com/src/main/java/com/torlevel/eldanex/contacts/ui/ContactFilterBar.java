/*
 * Builds a white, fixed toolbar with a filter text field, a "Show Online" check box and Refresh,
 * Import Contacts and New Contact buttons. Filtering reaches the outside through the PairHandler
 * in listener. Releasing a key in the field goes through FilterKeyAdapter to applyFilter, which
 * sends the field text under the CONTACT_FILTER_KEYWORD name. A click on the check box goes
 * through OnlineToggleListener, which sends the selection under CONTACT_FILTER_ONLINE. No action
 * listeners are attached to the three buttons here, and three of them are protected fields.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.ui.widgets.NavigationTarget;

@SuppressWarnings("serial")
final public class ContactFilterBar extends javax.swing.JToolBar {

	protected javax.swing.JButton newContactButton;
	protected javax.swing.JButton importButton;
	javax.swing.JCheckBox onlineCheckBox;
	protected javax.swing.JButton refreshButton;
	javax.swing.JTextField filterField;
	/**
	 * Receives filter events as (enum name, value) pairs. It is only set by the one-argument
	 * constructor, and both the field and the check box read it when an event arrives.
	 */
	PairHandler listener;


	/**
	 * Creates new form ContactFilterBar
	 */
	public ContactFilterBar() {
		// This constructor leaves listener null, so typing Enter in the field or clicking the
		// check box reaches a null handler unless listener is set some other way.
		initComponents();
	}


	/**
	 * This method is called from within the constructor to
	 * initialize the form.
	 */
	@SuppressWarnings("unchecked")
    private void initComponents() {

        filterField = new javax.swing.JTextField();
        onlineCheckBox = new javax.swing.JCheckBox();
        refreshButton = new javax.swing.JButton();
        importButton = new javax.swing.JButton();
        newContactButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(null);
        setFloatable(false);

        filterField.setColumns(10);
        filterField.setToolTipText("Type search keyword and press enter.");
        // Width is capped at 300 pixels and height is unbounded, so the field
        // does not stretch across the whole toolbar.
        filterField.setMaximumSize(new java.awt.Dimension(300, Integer.MAX_VALUE));
        filterField.addActionListener(new com.torlevel.eldanex.contacts.ui.FilterFieldListener(this));
        // The adapter calls applyFilter when Enter is released, or when any key release leaves the
        // field empty, so clearing the text also resets the filter.
        filterField.addKeyListener(new com.torlevel.eldanex.contacts.ui.FilterKeyAdapter(this));
        add(filterField);

        onlineCheckBox.setBackground(new java.awt.Color(255, 255, 255));
        // setSelected fires no ActionEvent, so the handler is not told about this initial checked
        // state and only learns the state on the first click.
        onlineCheckBox.setSelected(true);
        onlineCheckBox.setText("Show Online");
        onlineCheckBox.setToolTipText("Check to show online contacts only");
        onlineCheckBox.setFocusable(false);
        onlineCheckBox.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        onlineCheckBox.addActionListener(new com.torlevel.eldanex.contacts.ui.OnlineToggleListener(this));
        add(onlineCheckBox);

        refreshButton.setBackground(new java.awt.Color(255, 255, 255));
        // getResource returns null if the icon is not on the classpath at this path, and the
        // ImageIcon cannot then be built, so the whole toolbar fails to construct.
        refreshButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/sendreceive-24.png"))); // NOI18N
        refreshButton.setText("Refresh");
        refreshButton.setToolTipText("");
        refreshButton.setFocusable(false);
        refreshButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        add(refreshButton);

        importButton.setBackground(new java.awt.Color(255, 255, 255));
        importButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/add-24.png"))); // NOI18N
        importButton.setText("Import Contacts");
        importButton.setFocusable(false);
        importButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        add(importButton);

        newContactButton.setBackground(new java.awt.Color(255, 255, 255));
        newContactButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/contactsadd-24.png"))); // NOI18N
        newContactButton.setText("New Contact");
        newContactButton.setFocusable(false);
        newContactButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        add(newContactButton);
    }


	/**
	 * The listener is assigned after initComponents, which is fine because every child listener
	 * reads bar.listener only when an event fires, not when it is built.
	 */
	public ContactFilterBar(PairHandler listener) {
		initComponents();
		this.listener = listener;
	}


	/**
	 * Filter the list using the text in filter field.
	 */
	final void applyFilter() {
		// Sends the enum's name as a String, not the enum itself, together with the raw text,
		// which may be empty.
		this.listener.handle(NavigationTarget.CONTACT_FILTER_KEYWORD.name(), this.filterField.getText());
	}
}

/*
 * Builds a white form for one web drop: a name field, an HTML description editor, an area of
 * upload option controls, a single-file size limit in megabytes and two buttons that copy the
 * drop's link or embed code to the system clipboard. The no-argument constructor gives a blank
 * form with default upload options and without the copy buttons. The map constructor fills the
 * name and description from the drop map, makes both read-only, preselects the stored size limit
 * and builds the options from the settings map. Both constructors call initComponents first, since
 * every component field is null until it runs.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.compose2.FormPanel;
import com.torlevel.eldanex.core.FileUploadFeature;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.eldanex.email.AccountManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

public final class WebDropFormPanel extends JPanel {

	/**
	 * Drop map set by the map constructor; the copy buttons read its ruleId at click time, so it
	 * stays null in the blank form, which removes those buttons.
	 */
	Map	data;
	private JButton	copyEmbedButton;
	private JButton copyLinkButton;

	public WebDropFormPanel() {
		super();

		initComponents();
		new UploadOptionsBuilder().addDefaultOptions( uploadArea);

		// Decides editability after initComponents, which always makes the box editable. Without
		// the feature only the listed values from 2048 down to 1 can be picked; with it the user
		// may type any value, such as 4096.
		if( AccountManager.hasFeatureEnabledNow( FileUploadFeature.FileUpload_SetOver2GBLimit.name())) {
			limitComboBox.setEditable( true);
		}
		else {
			limitComboBox.setEditable( false);
		}

		// data stays null in this form, and these two buttons' listeners are the only code here
		// that reads it.
		buttonPanel.remove( copyEmbedButton);
		buttonPanel.remove( copyLinkButton);
	}

	/**
	 * dropData must hold subject and may hold description. settings supplies sizeLimit and the
	 * upload options. mainFrame is not used.
	 */
	public WebDropFormPanel(final Map dropData, final Map settings, final MainView mainFrame) {
		super();

		initComponents();
		data = dropData;
		// The subject must be a String; any other type throws ClassCastException, which is not
		// caught here.
		nameField.setText( (String) data.get( ProtocolKeys.subject));
		nameField.setEditable( false);
		// Any exception from the cast or from setText is swallowed, so a missing or non-String
		// description leaves the editor as it was.
		try {
			descriptionPanel.setText( (String) data.get( ProtocolKeys.description));
		}
		catch( final Exception ignored) {}
		descriptionPanel.textPane.setEditable( false);
		// Removing the toolbar hides the formatting controls, which have no use once the text is
		// read-only.
		descriptionPanel.remove( descriptionPanel.toolBar);
		try {
			// Runs while the box is still editable from initComponents, so a stored value outside
			// the list, such as "300", is still shown as the selection. A value that is not a
			// String is stored in the model as it is, and any exception is ignored.
			limitComboBox.setSelectedItem( settings.get( ProtocolKeys.sizeLimit));
		}
		catch( final Exception ignored){}

		// Same feature rule as the blank form; turning editing off afterwards keeps the item
		// already selected.
		new UploadOptionsBuilder().addOptions( uploadArea, settings, true);

		if( AccountManager.hasFeatureEnabledNow( FileUploadFeature.FileUpload_SetOver2GBLimit.name())) {
			limitComboBox.setEditable( true);
		}
		else {
			limitComboBox.setEditable( false);
		}
	}

    /**
     * Lays out a GridBagLayout: row 0 is the label and field, row 1 the description across both
     * columns, row 2 the upload area, then the limit and button panels. Only the upload area has a
     * nonzero weighty (0.5), so it takes all extra vertical space.
     */
    private void initComponents() {
        nameLabel = new JLabel();
        nameField = new JTextField();
        descriptionPanel = new HtmlEditorPanel();
        uploadArea = new FormPanel();
        limitPanel = new JPanel();
        limitLabel = new JLabel();
        limitComboBox = new JComboBox<>();
        unitLabel = new JLabel();
        buttonPanel = new JPanel();
        copyLinkButton = new JButton();
        copyEmbedButton = new JButton();

        //======== this ========
        setBackground(new Color(255, 255, 255));
        setPreferredSize(new Dimension(400, 200));
        setLayout(new GridBagLayout());

        //---- nameLabel ----
        nameLabel.setText("Name");
        add(nameLabel, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0,
            GridBagConstraints.LINE_START, GridBagConstraints.NONE,
            new Insets(0, 4, 0, 4), 0, 0));
        add(nameField, new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //======== descriptionPanel ========
        {
            descriptionPanel.setBorder(BorderFactory.createTitledBorder("Description"));
            descriptionPanel.setMinimumSize(new Dimension(300, 100));
            descriptionPanel.setPreferredSize(new Dimension(300, 150));
        }
        add(descriptionPanel, new GridBagConstraints(0, 1, 2, 1, 1.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 0, 0), 0, 0));
        add(uploadArea, new GridBagConstraints(0, 2, 2, 1, 1.0, 0.5,
            GridBagConstraints.CENTER, GridBagConstraints.BOTH,
            new Insets(0, 0, 5, 0), 0, 0));

        //======== limitPanel ========
        {
            limitPanel.setBackground(new Color(255, 255, 255));
            limitPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

            //---- limitLabel ----
            limitLabel.setText("Limit single file size to");
            limitPanel.add(limitLabel);

            //---- limitComboBox ----
            limitComboBox.setEditable(true);
            // Sizes in megabytes, largest first; a DefaultComboBoxModel built from an array
            // selects its first item, so "2048" is chosen until a limit is set.
            limitComboBox.setModel(new DefaultComboBoxModel<>(new String[] {
                "2048",
                "1024",
                "500",
                "100",
                "80",
                "60",
                "40",
                "20",
                "10",
                "5",
                "1"
            }));
            limitComboBox.setToolTipText("Type a number in megabytes.");
            limitPanel.add(limitComboBox);

            //---- unitLabel ----
            unitLabel.setText("MB");
            limitPanel.add(unitLabel);
        }
        // A gridy of RELATIVE places this panel in the row below the upload area, and the button
        // panel below it.
        add(limitPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0.0, 0.0,
            GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 5, 0), 0, 0));

        //======== buttonPanel ========
        {
            buttonPanel.setBackground(new Color(255, 255, 255));
            buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT));

            //---- copyLinkButton ----
            copyLinkButton.setIcon(new ImageIcon(getClass().getResource("/icons/link-20.png")));
            copyLinkButton.setText("Copy Link");
            copyLinkButton.setToolTipText("<html>You can send the link to other contacts or post it somewhere.<br>Click this button to copy the link to your system clipboard.</html>");
            copyLinkButton.setFocusable(false);
            copyLinkButton.setHorizontalTextPosition(SwingConstants.RIGHT);
            copyLinkButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        // The ruleId is read from data only on click; any failure, including a
                        // clipboard that is unavailable, is ignored. The null owner means no
                        // notice is sent when the clipboard contents are later replaced.
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(AccountManager.getSendLink((String) data.get(ProtocolKeys.ruleId))), null);
                    } catch(Exception ex) {}
                }
            });
            buttonPanel.add(copyLinkButton);

            //---- copyEmbedButton ----
            copyEmbedButton.setIcon(new ImageIcon(getClass().getResource("/icons/code-20.png")));
            copyEmbedButton.setText("Copy Embed Code");
            copyEmbedButton.setToolTipText("<html>You can show the web drop widget on any web page.<br>Click this button to copy the code to your system clipboard.</html>");
            copyEmbedButton.setFocusable(false);
            copyEmbedButton.setHorizontalTextPosition(SwingConstants.RIGHT);
            copyEmbedButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try {
                        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(AccountManager.buildWebDropEmbed((String) data.get(ProtocolKeys.ruleId))), null);
                    } catch(Exception ex) {}
                }
            });
            buttonPanel.add(copyEmbedButton);
        }
        // WEST anchor with no fill keeps the buttons at their natural width on the left.
        add(buttonPanel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 2, 1, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 0, 0, 0), 0, 0));
    }

    private JLabel nameLabel;
    /**
     * The name field, description editor, upload area, limit box and button panel are public,
     * while the labels and limit panel stay private.
     */
    public JTextField nameField;
    public HtmlEditorPanel descriptionPanel;
    public FormPanel uploadArea;
    private JPanel limitPanel;
    private JLabel limitLabel;
    public JComboBox limitComboBox;
    private JLabel unitLabel;
    public JPanel buttonPanel;
}

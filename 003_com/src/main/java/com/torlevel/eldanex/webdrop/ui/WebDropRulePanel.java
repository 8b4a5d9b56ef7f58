/*
 * Shows one web drop rule as a row: its name, a one-line summary of its session settings, its
 * match count and a toolbar that is hidden until hover, with buttons to copy the link or embed
 * code, edit and delete. Settings come from SessionManager by the rule's ruleId. A click marks the
 * rule selected in the session and in Preferences, highlights this row through the static
 * selectedPanel and passes the rule to the WebDropActions callback. Edit and delete go to the same
 * callback. At most one row is highlighted at a time, since select clears the previous row before
 * setting the new one.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.core.FileUploadFeature;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.eldanex.email.AccountManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class WebDropRulePanel extends JPanel implements HoverAware {

	/**
	 * Rule map; at least subject and ruleId are read from it, and click handlers read it at event
	 * time.
	 */
	Map	rule;
	private Map	settings;
	private JButton	copyEmbedButton;
	private JLabel summaryLabel;
	private JButton deleteButton;
	private JButton editButton;
	private JLabel messageCountLabel;
	/**
	 * Shared by every instance: the row now highlighted, null until the first select.
	 */
	private static WebDropRulePanel selectedPanel;
	WebDropActions callback;
	private JButton copyLinkButton;
	JLabel nameLabel;
    private JLabel iconLabel;
    private JToolBar toolBar;

	public WebDropRulePanel() {
		initComponents();
	}

	/**
	 * initComponents must run before any label is set, since it creates them; the rule must hold a
	 * String subject, or the cast or toString call fails.
	 */
	public WebDropRulePanel(Map rule, WebDropActions callback, MainView mainView) {
		super();
		
		this.rule = rule;
		this.callback = callback;
		initComponents();

		nameLabel.setText(((String) rule.get( ProtocolKeys.subject)).toString());

		StringBuilder stringBuilder;
		// Each summary part sits in its own try, so a null settings map or a value that is not a
		// String drops only that part; with no settings at all the label is just "<html></html>".
		settings = SessionManager.getInstance().getDetails( (String)rule.get( ProtocolKeys.ruleId));
		stringBuilder = new StringBuilder();
		stringBuilder.append( "<html>");
		try {
			// A missing enabled value reads as "Disabled.", while a missing showEmail or
			// showComment adds nothing. For example enabled "true", showEmail "false" and
			// sizeLimit "100" give "Enabled. Hide Email. Limit: 100 MB."
			if (settings.get( ProtocolKeys.enabled) != null) {
				stringBuilder.append( ((String)settings.get( ProtocolKeys.enabled)).equalsIgnoreCase( "true") ? "Enabled. " : "Disabled. ");
			}
			else {
				stringBuilder.append( "Disabled. ");
			}
		}
		catch( Exception ex) {}
		try {
			if (settings.get( ProtocolKeys.uidShort) != null) {
				stringBuilder.append( "Web Drop Code: ").append((String)settings.get( ProtocolKeys.uidShort)).append( ". ");
			}
		}
		catch( Exception ex) {}
        try {
        	if (settings.get( ProtocolKeys.showEmail) != null) {
        		stringBuilder.append( ((String)settings.get( ProtocolKeys.showEmail)).equalsIgnoreCase( "true") ? "Show Email. " : "Hide Email. ");
        	}
        }
        catch( Exception ex) {}
        try {
        	if (settings.get( ProtocolKeys.showComment) != null) {
        		stringBuilder.append( ((String)settings.get( ProtocolKeys.showComment)).equalsIgnoreCase( "true") ? "Show Comment. " : "Hide Comment. ");
        	}
        }
        catch( Exception ex) {}
        try {
        	// Empty password and size limit strings are skipped just like missing ones.
        	if (settings.get( ProtocolKeys.sharePassword) != null && !((String)settings.get( ProtocolKeys.sharePassword)).isEmpty()) {
        		stringBuilder.append( "Password: ").append((String)settings.get( ProtocolKeys.sharePassword)).append( ". ");
        	}
        }
        catch( Exception ex) {}
        try {
        	if (settings.get( ProtocolKeys.sizeLimit) != null && !((String)settings.get( ProtocolKeys.sizeLimit)).isEmpty()) {
        		stringBuilder.append( "Limit: ").append( (String)settings.get( ProtocolKeys.sizeLimit)).append( " MB. ");
        	}
        }
        catch( Exception ex) {}
        stringBuilder.append( "</html>");
        summaryLabel.setText( stringBuilder.toString());

        // The toolbar starts hidden; only hoverEntered and hoverExited change its visibility after
        // this.
        addMouseListener( HoverTracker.getInstance());
		toolBar.setVisible(false);
		

		boolean	selected = false;
        try {
        	// parseBoolean ignores case and returns false for null, and a failed lookup or cast
        	// also leaves selected false.
        	selected = Boolean.parseBoolean( (String)settings.get( ProtocolKeys.selected));
        } catch(Exception ex) {}
		// rules that were already opened are shown in plain font, the others in bold
		final Font	defaultFont = new JLabel().getFont();
		if( selected) {
			nameLabel.setFont( new Font( defaultFont.getFamily(), Font.PLAIN, defaultFont.getSize() + 3));
		} 
		else {
			nameLabel.setFont( new Font( defaultFont.getFamily(), Font.BOLD, defaultFont.getSize() + 3));
		}

		// The count shown is countMatches, e.g. 4 matches displays "4".
		messageCountLabel.setText(""+ SessionManager.getInstance().countMatches( (String)rule.get( ProtocolKeys.ruleId)));
		
		// Disabled rather than removed, so the button stays visible in the toolbar but cannot be
		// clicked.
		if( !AccountManager.hasFeatureNow( FileUploadFeature.FileUpload_EmbedCode.name())) {
			copyEmbedButton.setEnabled( false);
		}
	}

    @Override
	public final void hoverExited() {
		toolBar.setVisible(false);
	}

    @Override
	public final void hoverEntered() {
		toolBar.setVisible(true);
	}

	/**
	 * Resets the previous row to white before painting the new one light grey (204); panel must be
	 * non-null. Selecting the row that is already selected first whitens it, then greys it again,
	 * so it stays highlighted.
	 */
	public static void select( final WebDropRulePanel panel) {
		if( selectedPanel != null) {
			selectedPanel.setBackground( new Color( 255, 255, 255));
		}
		selectedPanel = panel;
		panel.setBackground( new Color( 204, 204, 204));
	}

    private void initComponents() {
        iconLabel = new JLabel();
        nameLabel = new JLabel();
        summaryLabel = new JLabel();
        toolBar = new JToolBar();
        copyLinkButton = new JButton();
        copyEmbedButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        messageCountLabel = new JLabel();

        //======== this ========
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setMinimumSize(new Dimension(350, 75));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Records the selection in the session first, so rows built later for this rule
                // use the plain font. The last selected ruleId is also saved to Preferences before
                // the callback runs.
                SessionManager.getInstance().setProperty( (String)rule.get( ProtocolKeys.ruleId), ProtocolKeys.selected, "true");
                Preferences.put( SettingKey.FILEUPLOAD_LASTSELECTED.name(), (String)rule.get( ProtocolKeys.ruleId));
                select( WebDropRulePanel.this);
                final Font  defaultFont = new JLabel().getFont();
                // Switches to plain at once, matching what the constructor would show for an
                // already selected rule.
                nameLabel.setFont( new Font( defaultFont.getFamily(), Font.PLAIN, defaultFont.getSize() + 3));
                callback.showDrop( rule);
            }
        });
        setLayout(new GridBagLayout());

        //---- iconLabel ----
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/icons/webdrop-32.png")));
        add(iconLabel, new GridBagConstraints(0, 0, 1, 2, 0.0, 0.0,
            GridBagConstraints.WEST, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 5), 0, 0));

        //---- nameLabel ----
        nameLabel.setFont(nameLabel.getFont().deriveFont(nameLabel.getFont().getSize() + 3f));
        nameLabel.setText("Rule Name");
        add(nameLabel, new GridBagConstraints(1, 0, 2, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 0, 0), 0, 0));

        //---- summaryLabel ----
        summaryLabel.setText("jLabel1");
        add(summaryLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 5, 0, 0), 0, 0));

        //======== toolBar ========
        {
            toolBar.setBackground(new Color(255, 255, 255));
            toolBar.setFloatable(false);
            toolBar.setDoubleBuffered(true);

            //---- copyLinkButton ----
            copyLinkButton.setBackground(new Color(255, 255, 255));
            copyLinkButton.setIcon(new ImageIcon(getClass().getResource("/icons/link-20.png")));
            copyLinkButton.setToolTipText("Copy link.");
            copyLinkButton.setDoubleBuffered(true);
            copyLinkButton.setFocusable(false);
            copyLinkButton.setHorizontalTextPosition(SwingConstants.CENTER);
            copyLinkButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            copyLinkButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try { 
                    Clipboard clipboard = Toolkit.getDefaultToolkit ().getSystemClipboard (); 
                    clipboard.setContents (new StringSelection ( com.eldanex.email.AccountManager.getSendLink((String)rule.get( com.torlevel.eldanex.core.ProtocolKeys.ruleId))), null);
                    } catch(Exception ex) {}        
                }
            });
            toolBar.add(copyLinkButton);

            //---- copyEmbedButton ----
            copyEmbedButton.setBackground(new Color(255, 255, 255));
            copyEmbedButton.setIcon(new ImageIcon(getClass().getResource("/icons/code-20.png")));
            copyEmbedButton.setToolTipText("Copy embed code.");
            copyEmbedButton.setDoubleBuffered(true);
            copyEmbedButton.setFocusable(false);
            copyEmbedButton.setHorizontalTextPosition(SwingConstants.CENTER);
            copyEmbedButton.setVerticalTextPosition(SwingConstants.BOTTOM);
            copyEmbedButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    try { 
                    Clipboard clipboard = Toolkit.getDefaultToolkit ().getSystemClipboard (); 
                    clipboard.setContents (new StringSelection ( com.eldanex.email.AccountManager.buildWebDropEmbed((String)rule.get( com.torlevel.eldanex.core.ProtocolKeys.ruleId))), null);
                    } catch(Exception ex) {}        
                }
            });
            toolBar.add(copyEmbedButton);

            //---- editButton ----
            editButton.setBackground(new Color(255, 255, 255));
            editButton.setIcon(new ImageIcon(getClass().getResource("/icons/misc/file-20.png")));
            editButton.setToolTipText("Edit.");
            editButton.setDoubleBuffered(true);
            editButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    callback.showEditDialog(rule);
                }
            });
            toolBar.add(editButton);

            //---- deleteButton ----
            deleteButton.setBackground(new Color(255, 255, 255));
            deleteButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete-20.png")));
            deleteButton.setToolTipText("Delete.");
            deleteButton.setDoubleBuffered(true);
            deleteButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    callback.deleteDrop(rule);
                }
            });
            toolBar.add(deleteButton);
        }
        // Column 3 across both rows keeps the toolbar on the right of the name, summary and count.
        add(toolBar, new GridBagConstraints(3, 0, 1, 2, 0.0, 0.0,
            GridBagConstraints.EAST, GridBagConstraints.HORIZONTAL,
            new Insets(0, 0, 0, 0), 0, 0));

        //---- messageCountLabel ----
        messageCountLabel.setText("0");
        messageCountLabel.setToolTipText("Messages.");
        // Sits in column 2 of row 1, under the right part of the name label, which spans columns 1
        // and 2.
        add(messageCountLabel, new GridBagConstraints(2, 1, 1, 1, 0.0, 0.0,
            GridBagConstraints.SOUTHEAST, GridBagConstraints.NONE,
            new Insets(0, 5, 0, 5), 0, 0));
    }

}

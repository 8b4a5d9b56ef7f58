/*
 * A wizard page that edits one email account's SMTP sending and POP3 receiving settings and tests
 * them before they are kept. The constructor builds the form, fills it from two settings maps and,
 * when asked, loads the provider list that LookupClickListener uses. The fields are
 * package-private because the listener classes and ConnectionTester read and write them directly.
 * Moving to the next step calls runTest, whose worker sets testPassed; canGoNext and
 * isFinishEnabled follow that flag, and onFinish starts SaveSettingsThread only once it is true. A
 * toolbar with test and delete buttons stays hidden until hoverEntered shows it.
 */
package com.torlevel.eldanex.account;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;
import com.torlevel.eldanex.tour.TourPanel;
import com.eldanex.email.AccountManager;
import com.eldanex.email.SearchOption;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final
class EmailAccountPanel extends TourPanel implements HoverAware {
	/**
	 * Null for a new account; when set, the constructor locks the name field, and
	 * DeleteButtonListener deletes by this value.
	 */
	String accountName;
	/**
	 * Held by reference, not copied: LookupClickListener merges lookup results into these maps, so
	 * they must be mutable and non-null for a lookup to work.
	 */
	Map popSettings, smtpSettings;
	/**
	 * Notified with EventType.REFRESH after a successful delete; may be null, which
	 * DeleteButtonListener checks.
	 */
	PairHandler listener;

	/**
	 * Written by ConnectionTester on its worker thread and read by canGoNext, isFinishEnabled,
	 * onFinish and the tester's done. After a pass it stays true until a later test returns false.
	 */
	boolean testPassed = false;
	JTextField accountNameField;
	private JButton deleteButton;
	JTextField downloadCountField;

	private JButton lookupButton;
    /**
     * Package-private so that LookupClickListener can read the chosen or typed domain.
     */
    JComboBox providerCombo;
    private JLabel personalNameLabel;
    private JLabel smtpPortLabel;
    private JLabel accountNameLabel;
    private JLabel downloadCountLabel;
    private JLabel lookupLabel;
    private JLabel smtpLoginLabel;
    private JLabel popServerLabel;
    private JLabel smtpServerLabel;
    private JLabel popLoginLabel;
    private JLabel popPasswordLabel;
    private JLabel popPortLabel;
    private JLabel smtpPasswordLabel;
    private JLabel spacerLabel;
    private JPanel smtpPanel;
    private JPanel popPanel;
    private JPanel lookupPanel;
    private JTextArea infoArea;
    private JToolBar toolBar;
    JTextField popLoginField;
    JPasswordField popPasswordField;
    JTextField popPortField;
    JCheckBox popSslCheck;
    JTextField popServerField;
    private JButton saveButton;
    JTextField smtpLoginField;
    JPasswordField smtpPasswordField;
    JTextField smtpPortField;
    JCheckBox smtpSslCheck;
    JTextField smtpServerField;
    JTextField personalNameField;

    public
    EmailAccountPanel(MainView host, String accountName, Map smtpSettings, Map popSettings, PairHandler listener, boolean showProviders) {
	    super(host);
        this.popSettings = popSettings;
        this.smtpSettings = smtpSettings;
        this.accountName = accountName;
		this.listener = listener;

	    // initComponents must run first, because every field used below is null until it creates
	    // them.
	    initComponents();

	    try {
            // An existing account keeps its name, so the field is made read-only and the name
            // becomes the border title.
            if(accountName != null) {
				accountNameField.setText(accountName);
				accountNameField.setEditable(false);
				setBorder(BorderFactory.createTitledBorder(accountName));
			}
	    }
	    catch(Exception e) {
	    }

	    // A null map is tolerated here: each lookup inside the loaders sits in its own try, so the
	    // fields keep their defaults.
	    loadPopSettings(popSettings);
	    loadSmtpSettings(smtpSettings);

	    // The toolbar starts hidden; hoverEntered and hoverExited toggle it, and HoverTracker is
	    // registered below as this panel's mouse listener.
	    toolBar.setVisible(false);

	    addMouseListener(HoverTracker.getInstance());
	    if(showProviders) {
		    // Replaces the four hard-coded domains set in initComponents with the domains that
		    // AccountManager supports.
		    providerCombo.setModel(new DefaultComboBoxModel<>(AccountManager.getInstance().getSupportedDomains().toArray()));
	    }
	    else {
		    // Without providers the lookup controls are removed, but smtpLoginField stays, because
		    // it shares lookupPanel with them.
		    lookupPanel.remove(lookupLabel);
		    lookupPanel.remove(providerCombo);
		    lookupPanel.remove(lookupButton);
	    }
    }

	public final
	void hideToolBar() {
		// Removes the toolbar from the panel instead of hiding it, so later hover calls to
		// setVisible no longer bring it back.
		remove(toolBar);
	}

	/**
	 * Copies one POP3 map into the fields. Each key has its own try, so a missing map, a
	 * non-String value or a failing setter skips only that field. The port keeps its current text
	 * unless the map holds a non-empty value: a missing mail.pop3.port leaves 110, or whatever the
	 * SSL box last set. LookupClickListener calls this again after each merge.
	 */
	void loadPopSettings(Map popSettings) {
        try{
            popServerField.setText((String)popSettings.get("mail.host"));
        }
        catch(Exception e){
		}
        try{
	        if(popSettings.get("mail.pop3.port")!=null && !((String)popSettings.get("mail.pop3.port")).isEmpty())
	            popPortField.setText((String)popSettings.get("mail.pop3.port"));
        }
        catch(Exception e){
		}
        try{
            popLoginField.setText((String)popSettings.get("mail.user"));
        }
        catch(Exception e){
		}
        try{
            popPasswordField.setText((String)popSettings.get("mail.password"));
        }
        catch(Exception e){
		}
        try{
            // parseBoolean returns false for null and for anything other than "true" in any letter
            // case, so a missing key unchecks SSL. setSelected does not fire the box's
            // ActionListener, so the port is left as it is.
            popSslCheck.setSelected(Boolean.parseBoolean((String)popSettings.get("mailx.pop3.ssl")));
        }
        catch(Exception e){
		}
        
        // The download count falls back to 50 when the key is missing or empty, when the value is
        // not a String, or when the map is null. A failed cast leaves the preset 50 in downloadCount.
        String downloadCount = "50";
        try{
            downloadCount= (String)popSettings.get(SearchOption.DOWNLOADCOUNT.name());
            if(downloadCount==null || downloadCount.isEmpty())
                downloadCount = "50";
        }
        catch(Exception e){
		}
        if(downloadCount==null || downloadCount.isEmpty())
            downloadCount = "50";
        // Unlike the other fields, this one is overwritten even when the map has no value: if the
        // map lacks DOWNLOADCOUNT, a typed 200 becomes 50 after a lookup.
        downloadCountField.setText(downloadCount);

	}

	/**
	 * Uses the same per-key pattern as loadPopSettings, for the SMTP map. A missing or empty
	 * mail.smtp.port keeps the current port, for example the initial 587.
	 */
	final
	void loadSmtpSettings(Map smtpSettings) {
         try{
            personalNameField.setText((String)smtpSettings.get("mailx.smtp.personal"));
        }
        catch(Exception e){
		}
        try{
            smtpServerField.setText((String)smtpSettings.get("mail.smtp.host"));
        }
        catch(Exception e){
		}
        try{
            if(smtpSettings.get("mail.smtp.port")!=null && !((String)smtpSettings.get("mail.smtp.port")).isEmpty())
                smtpPortField.setText((String)smtpSettings.get("mail.smtp.port"));

        }
        catch(Exception e){
		}

        try{
            smtpLoginField.setText((String)smtpSettings.get("mail.smtp.user"));
        }
        catch(Exception e){
		}
        try{
            smtpPasswordField.setText((String)smtpSettings.get("mail.smtp.password"));
        }
        catch(Exception e){
		}
        try{
            // setSelected does not fire the checkbox's ActionListener, so SmtpSslListener leaves
            // the port loaded above in place.
            smtpSslCheck.setSelected(Boolean.parseBoolean((String)smtpSettings.get("mailx.smtp.ssl")));
        }
        catch(Exception e){
		}

    }

	@Override
	public final
	void hoverExited() {
		toolBar.setVisible(false);
	}

	@Override
	public final
	void hoverEntered() {
		toolBar.setVisible(true);
	}

	final
	void runTest() {
		// Marks the page busy before starting, and ConnectionTester.done clears it. A new worker
		// is made on each call because a SwingWorker runs only once.
		setBusy(true);
		(new ConnectionTester(this)).execute();
	}

	@Override
	protected final
	TourPanel getNextPage() {
		// Moving forward runs the test instead of returning a page; the result comes back later
		// through testPassed and refreshButtons.
		runTest();
        return null;
	}

	@Override
    protected final
	boolean canGoBack() {
        return true;
    }

	@Override
    protected final
	boolean canGoNext() {
		// Next is offered only while the test has not passed, and Finish only once it has, so
		// these two methods never enable both at the same time.
		if(!testPassed)
            return true;
		else
	        return false;
    }

	@Override
    protected final
	boolean isFinishEnabled() {
        return testPassed;
    }

	@Override
    protected final
	String getTitle() {
        return "Detailed Email Account Setup";
    }

	@Override
	public final
	void onShow() {}

	@Override
    protected final
	void onFinish() {
        // Saving runs on a separate thread and only after a passing test; SaveSettingsThread calls
        // AccountManager.checkAccounts and does not read the fields.
        if(testPassed){
            (new SaveSettingsThread(this)).start();
        }
    }

    /**
     * Builds the form. The panel's grid has the info text on top, the toolbar at column 2 of row
     * 0, then the name row, the SMTP and POP3 boxes, and a spacer that takes the spare height.
     */
    private
    void initComponents() {
	    infoArea = new JTextArea();
	    accountNameLabel = new JLabel();
	    accountNameField = new JTextField();
	    smtpPanel = new JPanel();
	    smtpLoginLabel = new JLabel();
	    lookupPanel = new JPanel();
	    smtpLoginField = new JTextField();
	    lookupLabel = new JLabel();
	    providerCombo = new JComboBox<>();
	    lookupButton = new JButton();
	    smtpPasswordLabel = new JLabel();
	    smtpPasswordField = new JPasswordField();
	    personalNameLabel = new JLabel();
	    personalNameField = new JTextField();
	    smtpServerLabel = new JLabel();
	    smtpServerField = new JTextField();
	    smtpSslCheck = new JCheckBox();
	    smtpPortLabel = new JLabel();
	    smtpPortField = new JTextField();
	    popPanel = new JPanel();
	    popLoginLabel = new JLabel();
	    popLoginField = new JTextField();
	    popPasswordLabel = new JLabel();
	    popPasswordField = new JPasswordField();
	    popServerLabel = new JLabel();
	    popServerField = new JTextField();
	    popSslCheck = new JCheckBox();
	    popPortLabel = new JLabel();
	    popPortField = new JTextField();
	    downloadCountLabel = new JLabel();
	    downloadCountField = new JTextField();
	    toolBar = new JToolBar();
	    saveButton = new JButton();
	    deleteButton = new JButton();
	    spacerLabel = new JLabel();

	    setBackground(new Color(255, 255, 255));
	    setBorder(BorderFactory.createTitledBorder(""));
	    setLayout(new GridBagLayout());

	    infoArea.setEditable(false);
	    // Makes the text one point larger than the default font.
	    infoArea.setFont(infoArea.getFont().deriveFont(infoArea.getFont().getSize() + 1f));
	    infoArea.setLineWrap(true);
	    infoArea.setRows(4);
	    infoArea.setText("Connect your email account with FileCourier. This will allow you to send and receive emails and files directly with FileCourier. " +
			                 "Your account information is not sent anywhere. It stays on this computer.");
	    infoArea.setWrapStyleWord(true);
	    // Rows come from gridx alone: gridy is left RELATIVE, so each component goes to the first
	    // free row of its columns. A label at column 0 therefore shares a row with the field added
	    // next at column 1.
	    GridBagConstraints gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridwidth = 2;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
	    add(infoArea, gridBagConstraints);

	    accountNameLabel.setText("Name for this account");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 10, 0, 0);
	    add(accountNameLabel, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.weightx = 1;
	    gridBagConstraints.insets = new Insets(5, 5, 5, 5);
	    add(accountNameField, gridBagConstraints);

	    // The SMTP box has its own GridBagLayout, so its label and field columns are independent
	    // of the outer grid.
	    smtpPanel.setBackground(new Color(255, 255, 255));
	    smtpPanel.setBorder(BorderFactory.createTitledBorder("SMTP (Sending)"));
	    smtpPanel.setLayout(new GridBagLayout());

	    smtpLoginLabel.setText("Login Id");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    smtpPanel.add(smtpLoginLabel, gridBagConstraints);

	    lookupPanel.setBackground(new Color(255, 255, 255));
	    // The login field and the lookup controls share this FlowLayout row; the constructor
	    // removes the lookup controls when providers are turned off.
	    lookupPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));

	    // This single login field is also the text that LookupClickListener copies into both
	    // mail.user and mail.smtp.user.
	    smtpLoginField.setColumns(30);
	    lookupPanel.add(smtpLoginField);

	    lookupLabel.setText("Lookup provider settings");
	    lookupPanel.add(lookupLabel);

	    // Editable so that a domain not in the list can be typed; LookupClickListener reads
	    // whichever item or text is current.
	    providerCombo.setEditable(true);
	    providerCombo.setModel(new DefaultComboBoxModel<>(new String[] {"aol.com", "live.com", "outlook.com", "yahoo.com" }));
	    lookupPanel.add(providerCombo);

	    lookupButton.setText("Lookup");
	    lookupButton.addActionListener(new LookupClickListener(this));
	    lookupPanel.add(lookupButton);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.weightx = 1;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    smtpPanel.add(lookupPanel, gridBagConstraints);

	    smtpPasswordLabel.setText("Password");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    smtpPanel.add(smtpPasswordLabel, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.insets = new Insets(0, 5, 5, 0);
	    smtpPanel.add(smtpPasswordField, gridBagConstraints);

	    personalNameLabel.setText("First and last name");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    smtpPanel.add(personalNameLabel, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
	    gridBagConstraints.weightx = 1;
	    gridBagConstraints.insets = new Insets(0, 5, 5, 0);
	    smtpPanel.add(personalNameField, gridBagConstraints);

	    smtpServerLabel.setText("Server");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    smtpPanel.add(smtpServerLabel, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.insets = new Insets(0, 5, 5, 0);
	    smtpPanel.add(smtpServerField, gridBagConstraints);

	    smtpSslCheck.setBackground(new Color(255, 255, 255));
	    smtpSslCheck.setText("Requires secure connection(SSL)");
	    // Toggling this box rewrites the port field and discards any custom port.
	    smtpSslCheck.addActionListener(new SmtpSslListener(this));
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridwidth = 2;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    smtpPanel.add(smtpSslCheck, gridBagConstraints);

	    smtpPortLabel.setText("Port");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    smtpPanel.add(smtpPortLabel, gridBagConstraints);

	    // Matches the unchecked value in SmtpSslListener, so the field starts out consistent with
	    // the cleared SSL box.
	    smtpPortField.setText("587");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.weightx = 1;
	    gridBagConstraints.insets = new Insets(0, 5, 5, 0);
	    smtpPanel.add(smtpPortField, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridwidth = 2;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
	    add(smtpPanel, gridBagConstraints);

	    popPanel.setBackground(new Color(255, 255, 255));
	    popPanel.setBorder(BorderFactory.createTitledBorder("POP3 (Receiving)"));
	    popPanel.setLayout(new GridBagLayout());

	    popLoginLabel.setText("Login Id");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    popPanel.add(popLoginLabel, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.insets = new Insets(0, 5, 5, 0);
	    popPanel.add(popLoginField, gridBagConstraints);

	    popPasswordLabel.setText("Password");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    popPanel.add(popPasswordLabel, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.insets = new Insets(0, 5, 5, 0);
	    popPanel.add(popPasswordField, gridBagConstraints);

	    popServerLabel.setText("Server");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    popPanel.add(popServerLabel, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.weightx = 1;
	    gridBagConstraints.insets = new Insets(0, 5, 5, 0);
	    popPanel.add(popServerField, gridBagConstraints);

	    popSslCheck.setBackground(new Color(255, 255, 255));
	    popSslCheck.setText("Requires secure connection(SSL)");
	    popSslCheck.addActionListener(new PopSslListener(this));
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridwidth = 2;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    popPanel.add(popSslCheck, gridBagConstraints);

	    popPortLabel.setText("Port");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 0, 5, 0);
	    popPanel.add(popPortLabel, gridBagConstraints);

	    // Matches the unchecked value in PopSslListener.
	    popPortField.setText("110");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.weightx = 1;
	    gridBagConstraints.insets = new Insets(0, 5, 5, 0);
	    popPanel.add(popPortField, gridBagConstraints);

	    downloadCountLabel.setText("Download count");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    popPanel.add(downloadCountLabel, gridBagConstraints);

	    // The same default that loadPopSettings falls back to.
	    downloadCountField.setText("50");
	    downloadCountField.setToolTipText("Set the number of messages that should be downloaded.");
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 1;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = GridBagConstraints.WEST;
	    popPanel.add(downloadCountField, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridwidth = 2;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = GridBagConstraints.LINE_START;
	    gridBagConstraints.insets = new Insets(0, 5, 0, 5);
	    add(popPanel, gridBagConstraints);

	    toolBar.setBackground(new Color(255, 255, 255));
	    toolBar.setFloatable(false);
	    toolBar.setDoubleBuffered(true);

	    saveButton.setBackground(new Color(255, 255, 255));
	    saveButton.setIcon(new ImageIcon(getClass().getResource("/icons/save-20.png")));
	    saveButton.setToolTipText("Test and save");
	    saveButton.setFocusable(false);
	    saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
	    saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
	    // Through TestButtonListener, the save button runs the same test as the next step.
	    saveButton.addActionListener(new TestButtonListener(this));
	    toolBar.add(saveButton);

	    deleteButton.setBackground(new Color(255, 255, 255));
	    deleteButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete-20.png")));
	    deleteButton.setToolTipText("Delete");
	    deleteButton.setFocusable(false);
	    deleteButton.setHorizontalTextPosition(SwingConstants.CENTER);
	    deleteButton.setVerticalTextPosition(SwingConstants.BOTTOM);
	    deleteButton.addActionListener(new DeleteButtonListener(this));
	    toolBar.add(deleteButton);

	    // Placed at column 2, row 0, to the right of the info text, and anchored east.
	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 2;
	    gridBagConstraints.gridy = 0;
	    gridBagConstraints.gridheight = GridBagConstraints.RELATIVE;
	    gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
	    gridBagConstraints.anchor = GridBagConstraints.EAST;
	    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
	    add(toolBar, gridBagConstraints);

	    gridBagConstraints = new GridBagConstraints();
	    gridBagConstraints.gridx = 0;
	    gridBagConstraints.gridwidth = 2;
	    gridBagConstraints.fill = GridBagConstraints.BOTH;
	    gridBagConstraints.weightx = 1;
	    gridBagConstraints.weighty = 1;
	    // A weighty of 1 lets this empty label absorb extra height, which keeps the form at the
	    // top.
	    add(spacerLabel, gridBagConstraints);
    }
}

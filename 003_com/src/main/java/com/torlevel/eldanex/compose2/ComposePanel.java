/*
 * Builds the numbered compose screen: a subject field and a send button on the top row, with a
 * tabbed area below for files, description and options. File changes reach handle, which renames
 * the subject from the attached files until the user types in the subject field and
 * SubjectKeyListener clears autoSubject. SendButtonListener reads the subject, files, description
 * and options from this panel and calls checkLicenseLimit before creating the message. The host
 * constructor must be used for sending, because the listener calls refresh and reset on host.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.FileSharingFeature;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.core.HttpClient;
import com.eldanex.email.AccountManager;
import com.jallevel.common.ui.ToolTipQueue;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.HashMap;

import javax.swing.BorderFactory;

/**
 * An advanced compose panel to compose files, sending options of a message.
 */
public final class ComposePanel extends javax.swing.JPanel implements PairHandler {
    
    /**
     * Main view that owns this panel; only the host constructor sets it, and after a send it is
     * passed on to SentConfirmationPanel.
     */
    MainView host;
    /**
     * While true, handle overwrites the subject with a name derived from the files;
     * SubjectKeyListener sets it false on the first typed key, so the user's own subject is kept.
     */
    boolean autoSubject = true;
    
    private javax.swing.JButton sendButton = new javax.swing.JButton();
    private javax.swing.JPanel subjectPanel = new javax.swing.JPanel();
    private javax.swing.JPanel footerPanel = new javax.swing.JPanel();
    /**
     * Package-visible so SendButtonListener can read and validate the subject when sending.
     */
    javax.swing.JTextField subjectField = new javax.swing.JTextField();
    /**
     * Holds the files, description and options tabs; the send listener reads all three through
     * this field.
     */
    MessageComposePanel tabs = new MessageComposePanel();
            
    /** Creates new form ComposePanel */
    public ComposePanel() {
        // Layout runs first; the placeholder button text it sets is then replaced by the numbered
        // label set below.
        initComponents();
        
        this.tabs.optionsTab.addCheckBox("Skinny Mode", ProtocolKeys.skinnyMode, false, "Shows Web Pickup in skinny mode.", true);
        
        // The password field is added in both branches under ProtocolKeys.password; when the
        // license feature is off, it gets false as its last argument and a tooltip stating the
        // restriction.
        if(AccountManager.hasFeatureEnabledNow(FileSharingFeature.FileSharing_WebPickup_Password.name())) {
            this.tabs.optionsTab.addTextField("Password", ProtocolKeys.password, "", "Set password to access this share.", true);
        } else {
            this.tabs.optionsTab.addTextField("Password", ProtocolKeys.password, "", "<html>Set password to access this share.<br><b>License does not allow this feature.</b></html>", false);
        }
        
        // Indexes 0 to 2 must already exist in the tabbed pane, or setTitleAt throws
        // IndexOutOfBoundsException; the titles continue the numbering that starts with the
        // subject border's "1." and ends with the button's "5.".
        this.tabs.tabs.setTitleAt(0, "2. Add files");
        this.tabs.tabs.setTitleAt(1, "3. Type description");
        this.tabs.tabs.setTitleAt(2, "4. Set options");
        this.sendButton.setText("5. Send");
                
        /* set clue messages */
        ToolTipQueue queue = new ToolTipQueue(false);
        // Each enqueue pairs a component with its clue text; the queue is started only when the
        // showTips preference is on.
        queue.enqueue(this.subjectField, "Type a subject for this message.");
        queue.enqueue(this.tabs, "Type description, add files and set options for this message.");
        queue.enqueue(this.sendButton, "Click to send this message.");
        if(Preferences.getBoolean(ProtocolKeys.showTips, true))  queue.start();  // true by default
    }
    
    /**
     * A message compose panel supporting the following functionality:
     *  - Type subject
     *  - Add attachments
     *  - Type the content of the message
     *  - Set options
     *  - Send message.
     */
    public ComposePanel(MainView host) {
        // Delegating to the no-argument constructor builds the whole UI before host is stored and
        // before this panel is registered with filesTab as its handler, so handle finds
        // subjectField and tabs already built when file changes arrive.
        this();
        this.host = host;
        this.tabs.filesTab.attach(host, this);
    }
    
    // initialize
    private void initComponents() {
        this.setBackground(new java.awt.Color(255,255,255));
        this.setLayout(new GridBagLayout());
        GridBagConstraints gc = null;
                // send button
                {
                    
                    // The font grows by 7 points, so 12 becomes 19; the "Add" text is a
                    // placeholder that the constructor replaces.
                    this.sendButton.setFont(this.sendButton.getFont().deriveFont(sendButton.getFont().getSize() + 7.0F)); // bigger font
                    this.sendButton.setText("Add");
                    this.sendButton.setHorizontalTextPosition(this.sendButton.CENTER);
                    this.sendButton.setVerticalTextPosition(this.sendButton.BOTTOM);
                    // Each click runs the whole send path in SendButtonListener.
                    this.sendButton.addActionListener(new SendButtonListener(this));
                    
                    gc = new GridBagConstraints();
                    // Column 1 of the top row, filling its cell so the button is as tall as the
                    // subject panel beside it.
                    gc.gridx= 1; gc.gridy = 0;
                    gc.fill = gc.BOTH;
                    
                    this.add(this.sendButton, gc);
                }
                
                // subject panel
                {
                    this.subjectPanel.setBackground(new java.awt.Color(255,255,255));
                    this.subjectPanel.setBorder(BorderFactory.createTitledBorder("1. Type subject of this message"));
                    this.subjectPanel.setLayout(new java.awt.BorderLayout());
                    
                    this.subjectField.setFont(this.subjectField.getFont().deriveFont(subjectField.getFont().getSize() + 7.0F)); // bigger font
                    this.subjectField.setText("Files");
                    this.subjectField.setToolTipText("Enter a subject for this message. This field is required.");
                    // The listener switches off the automatic subject as soon as the user types
                    // here.
                    this.subjectField.addKeyListener(new SubjectKeyListener(this));
                    
                    this.subjectPanel.add(this.subjectField, BorderLayout.CENTER);
                    
                    gc = new GridBagConstraints();
                    gc.gridx = 0; gc.gridy = 0;
                    gc.fill = gc.HORIZONTAL; gc.anchor = gc.NORTHWEST;
                    // With weightx 1, this column takes all spare width, so the button column
                    // keeps only its preferred width.
                    gc.weightx = 1;
                    
                    this.add(this.subjectPanel, gc);
                }
                
                // footer panel
                {
                    this.footerPanel.setBackground(new java.awt.Color(255,255,255));
                    this.footerPanel.setLayout(new GridBagLayout());
                    
                    gc = new GridBagConstraints();
                    gc.gridx = 0; 
                    gc.fill = gc.HORIZONTAL; gc.anchor = gc.NORTHWEST;
                    
                    this.add(this.footerPanel, gc);
                }
                
                // tabs
                {
                    gc = new GridBagConstraints();
                    gc.gridx = 0; gc.gridy = 1;
                    // The tabs span both columns in row 1 and, with both weights at 1, take all
                    // spare height; the insets leave 2 pixels on the left and right.
                    gc.gridwidth = 2;
                    gc.fill = gc.BOTH;
                    gc.weightx = 1; gc.weighty = 1;
                    gc.insets = new java.awt.Insets(0, 2, 0, 2);
                    
                    this.add(this.tabs, gc);
            }

    }
    
    
    // any file changes should call this to name the subject field for this panel.
    @Override
    public final void handle(Object arg, Object subject){
        // Derives the subject from every file currently in filesTab, so the name covers the whole
        // set after each change that calls this.
        if(this.autoSubject)
            this.subjectField.setText(SessionManager.deriveName(this.tabs.filesTab.files.values()));
    }
    
    /**
     * Returns true when quota remains, and also when the quota check itself throws, because allow
     * starts true and the outer catch keeps that value. It returns false only after hasQuotaLeft
     * returns false, and fileCount is used only in the report.
     */
    boolean checkLicenseLimit(long fileSize, long fileCount) {

        boolean allow = true;
        try {
            allow = SessionManager.getInstance().hasQuotaLeft(fileSize);
            
            if (!allow) {

                javax.swing.JTextPane message = new javax.swing.JTextPane();
                
                // The pane renders its HTML in the component's own font; at 340 by 340 pixels, the
                // limit text wraps inside the dialog, and HyperlinkHandler receives its link
                // events.
                message.putClientProperty("JEditorPane.honorDisplayProperties", true);        
                message.setContentType("text/html");
                message.setEditable(false);        
                message.setText(AccountManager.getLimitMessage());
                Dimension size = new Dimension(340, 340);
                message.setMaximumSize(size);
                message.setPreferredSize(size);
                message.setOpaque(true);        
                message.addHyperlinkListener(new HyperlinkHandler());
                
                // showMessageDialog blocks until the dialog is closed, so the report and browser
                // steps run only after the user dismisses the warning.
                javax.swing.JOptionPane.showMessageDialog(this, message, "License limit reached!", javax.swing.JOptionPane.WARNING_MESSAGE);
                
                // report the reached limit to the server
                try {
                    // The report carries the total size under "s", the user id under "u", the file
                    // count under "c", and the fixed values "1" and "0"; any failure is ignored so
                    // the refusal still stands.
                    HashMap data = new HashMap();
                    data.put("lgr", "1");
                    data.put("s", Long.toString(fileSize));
                    data.put("u", SessionManager.getInstance().getUserId());
                    data.put("c", Long.toString(fileCount));
                    data.put("tc", Integer.toString(0));
                    
                    HttpClient.get("http://www.fileshare.example/b4/stats",
                            new HashMap(), data, 5000);
                } catch (Exception ignore) {
                }
                
                // open browser
                try {
                    // Which page opens depends on a LicenseManager check; a failure to open a
                    // browser is ignored, and the method still returns false.
                    if(LicenseManager.isMicrosoft())
                        Desktop.getDesktop().browse(new java.net.URL("https://www.microsoft.com/en-us/store/p/fileshare/APP_ID_PLACEHOLDER").toURI());
                    else
                        Desktop.getDesktop().browse(new java.net.URL("http://www.fileshare.example/plans").toURI());
                } catch (Exception ignore) {
                }
            }
        } catch (Exception ignore) {
        }
        
        return allow;
    }
    
}

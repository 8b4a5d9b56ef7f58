/*
 * Builds the simple share screen: a file list filling the top, then the subject, a message editor,
 * and a row with options and a Share button. handle renames the subject from the attached files on
 * every file change. ShareButtonListener wraps share, which validates, builds records through
 * SessionManager.buildFileRecord, checks the quota, creates the message and replaces the panel
 * with a confirmation. The host constructor is needed before sharing, since share and the listener
 * both use host.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.HttpClient;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.BorderFactory;

/**
 * A simple share panel allowing you to type message and specify options to send a message and attach files to it. 
 */
public final class SharePanel extends javax.swing.JPanel implements PairHandler {
    
	/**
	 * Main view, set by the host constructor; the listener calls refresh and reset on it, and
	 * share passes it to SentConfirmationPanel.
	 */
	MainView host;
	/**
	 * Editor for the optional message; the text of its textPane becomes the description.
	 */
	private HtmlEditorPanel message = new HtmlEditorPanel(null);
    /**
     * Holds the attached files keyed by name; share walks its files map to build the records.
     */
    private AttachmentPanel fileList = new AttachmentPanel();
    private javax.swing.JPanel subjectPanel = new javax.swing.JPanel();
    private javax.swing.JTextField subjectField = new javax.swing.JTextField();
    private javax.swing.JPanel messagePanel = new javax.swing.JPanel();
    private javax.swing.JPanel buttonPanel = new javax.swing.JPanel();
    /**
     * Options form whose collected values become the message parameters.
     */
    private FormPanel options = new FormPanel();
    private javax.swing.JButton shareButton = new javax.swing.JButton();

    /** Creates new form SharePanel */
    public SharePanel() {
        initComponents();
        
        // initComponents has already given messagePanel the BorderLayout this placement relies on.
        this.messagePanel.add(this.message, BorderLayout.CENTER);
        
        // The third argument is true here, where ComposePanel passes false.
        this.options.addCheckBox("Skinny Mode", ProtocolKeys.skinnyMode, true, "Shows Web Pickup in skinny mode.", true);

    }
    
    /**
     * 
     * This class provides that graphical necessary for a user to compose, attach and send a message.
     * @param host the main view
     */
    public SharePanel(MainView host) {
        // The UI is built first, then host is stored and the panel is registered with fileList, so
        // handle finds the subject field ready.
        this();
        this.host = host;
        this.fileList.attach(host, this);
    }

    

    // any file changes should call this to name the subject field for this panel.
    @Override
    public final void handle(Object arg, Object subject){
        // No flag guards this, so each file change replaces whatever subject is in the field,
        // typed or not.
        this.subjectField.setText(SessionManager.deriveName(fileList.files.values()));
    }
    
    // Initialize
    private void initComponents() {
        this.setBackground(new java.awt.Color(255,255,255));
        this.setLayout(new GridBagLayout());
        GridBagConstraints gc  = null;
                // file List
                {
                    // Added first with the default relative position, the list lands in the first
                    // cell; both weights at 1 make it take all spare space above the rows below.
                    gc = new GridBagConstraints();
                    gc.fill = gc.BOTH;
                    gc.weightx =  1;
                    gc.weighty = 1;
                    
                    this.add(this.fileList, gc);
                }
                
                // subject Panel
                {
                    subjectPanel.setBackground(new java.awt.Color(255,255,255));
                    subjectPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
                    // The font grows by 7 points, so 12 becomes 19.
                    subjectField.setFont(subjectField.getFont().deriveFont(subjectField.getFont().getSize() + 7.0F)); // bigger font
                    subjectField.setText("Files");
                    subjectField.setToolTipText("Enter a subject for this message. This field is required.");
                    
                    // Horizontally the field stretches from a preferred 410 pixels to any width;
                    // vertically it keeps its preferred height, and the growable gap below pins it
                    // to the top.
                    javax.swing.GroupLayout subjectPanelLayout = new javax.swing.GroupLayout(this.subjectPanel);
                    this.subjectPanel.setLayout(subjectPanelLayout);
                    subjectPanelLayout.setHorizontalGroup(
                            subjectPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(subjectField, javax.swing.GroupLayout.DEFAULT_SIZE, 410, Short.MAX_VALUE)
                            );
                    subjectPanelLayout.setVerticalGroup(
                            subjectPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(subjectPanelLayout.createSequentialGroup()
                                    .addComponent(subjectField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                                    .addGap(0, 0, Short.MAX_VALUE))
                            );
                    
                    gc = new GridBagConstraints();
                    // Rows 2, 3 and 4 stack the subject, message and button panels below the file
                    // list.
                    gc.gridy = 2;
                    gc.fill = gc.HORIZONTAL; gc.anchor = gc.NORTHWEST;
                    
                    this.add(subjectPanel, gc);
                }
                
                // messagePanel
                {
                    this.messagePanel.setBackground(new java.awt.Color(255,255,255));
                    this.messagePanel.setBorder(javax.swing.BorderFactory.createTitledBorder("Message (optional)"));
                    
                    // Width 12 is only a floor, because fill HORIZONTAL stretches the panel to the
                    // column, while the height stays at 150.
                    this.messagePanel.setMinimumSize(new java.awt.Dimension(12, 150));
                    this.messagePanel.setPreferredSize(new java.awt.Dimension(12, 150));
                    this.messagePanel.setLayout(new java.awt.BorderLayout());
                    
                    gc = new GridBagConstraints();
                    gc.gridx = 0;  gc.gridy = 3;
                    gc.fill = gc.HORIZONTAL;  gc.anchor = gc.NORTHWEST;
                    
                    this.add(this.messagePanel, gc);
                }
                
                // buttonPanel
                {
                    this.buttonPanel.setBackground(new java.awt.Color(255,255,255));
                    this.buttonPanel.setLayout(new GridBagLayout());
                    
                    // Null sizes make the options form report sizes computed from its contents
                    // again.
                    this.options.setMinimumSize(null);
                    this.options.setPreferredSize(null);
                    
                    gc = new GridBagConstraints();
                    gc.gridx = 0; gc.gridy = 0;
                    gc.fill = gc.BOTH; gc.anchor = gc.NORTHWEST;
                    gc.weightx = 1;
                    
                    this.buttonPanel.add(this.options, gc);
                    
                    this.shareButton.setFont(this.shareButton.getFont().deriveFont(shareButton.getFont().getSize() + 7.0F)); // bigger font
                    this.shareButton.setText("Share");
                    // Minimum, preferred and maximum all fix the button at 100 by 75; the
                    // SOUTHEAST anchor keeps it at the bottom right of its cell.
                    this.shareButton.setMaximumSize(new java.awt.Dimension(100, 75));
                    this.shareButton.setMinimumSize(new java.awt.Dimension(100, 75));
                    this.shareButton.setPreferredSize(new java.awt.Dimension(100, 75));
                    this.shareButton.addActionListener(new ShareButtonListener(this));
                    
                    gc = new GridBagConstraints();
                    gc.gridx = 1; gc.gridy = 0;
                    gc.anchor = gc.SOUTHEAST;
                    
                    this.buttonPanel.add(this.shareButton, gc);

                
                gc = new GridBagConstraints();
                gc.gridx = 0;  gc.gridy = 4;
                gc.fill = gc.HORIZONTAL;  gc.anchor = gc.NORTHWEST;
                
                this.add(this.buttonPanel, gc);
            }

    }
    
    /**
     * Throws for an empty subject, for no files, or for a file whose record can't be built. It
     * returns quietly, with nothing created, when the quota is refused. On success the panel's
     * children are replaced by a confirmation for the new id.
     */
    public final void share() throws Exception {

        if (this.subjectField.getText().length() <= 0) {
            throw new Exception("'Subject' cannot be empty");
        }

        if (this.fileList.files.size() <= 0) {
            throw new Exception("'Files' cannot be empty");
        }

        // This random id is shared by createMessage and the confirmation panel.
        String id = UUID.randomUUID().toString();

        // prepare file records
        List files = new LinkedList();
        long totalFileSize = 0;
        long totalFiles = 0;

        Iterator iFiles = this.fileList.files.keySet().iterator();
            while (iFiles.hasNext()) {
                // A file whose record can't be built stops the share with an error naming it, so
                // nothing is sent without it.
                String filename = (String) iFiles.next();
                try {
                    File file = (File) this.fileList.files.get(filename);

                    files.add(SessionManager.buildFileRecord(filename, file));

                    totalFiles++;
                    // The totals feed checkLicenseLimit; files of 1000 and 2500 bytes give 2 and
                    // 3500.
                    totalFileSize += file.length();
                }
                catch (Exception e) {
                    throw new Exception("The file '" + filename + "' could not be attached", e);
                }
            }

        if (!checkLicenseLimit(totalFileSize, totalFiles)) {
            return;
        }
        

        Map parameters = options.collectValues();
        // Set after collecting the options, so it overrides any webPickup value from the form.
        parameters.put(ProtocolKeys.webPickup, ProtocolKeys.trueString);
        
        String description = message.textPane.getText();

        // Passes false where SendButtonListener passes true in the same position.
        SessionManager.getInstance().createMessage(null, id, SessionManager.getInstance().getUserId(),
                this.subjectField.getText(), description, new LinkedList<String>(), files, parameters, (byte) 1,
                new java.util.Date().getTime(), false, false);

        // Children change after the panel is shown, so revalidate and repaint are needed to show
        // the confirmation.
        this.removeAll();
        this.setLayout(new BorderLayout());
        this.add(new SentConfirmationPanel(this.host, id), BorderLayout.CENTER);
        this.revalidate();
        this.repaint();
        // subjectField is detached but still holds its text.
        this.host.setStatus("New Message", this.subjectField.getText());
    }
    
    /**
     * Returns true when quota remains or when the check throws. It returns false only after
     * hasQuotaLeft returns false, once the warning is closed and the report and browser steps have
     * been tried; totalFiles is used only in the report and the page parameters.
     */
    private boolean checkLicenseLimit(long fileSize, long totalFiles) {

        boolean allow = true;
        try {
            allow = SessionManager.getInstance().hasQuotaLeft(fileSize);
            
            if (!allow) {

                javax.swing.JTextPane message = new javax.swing.JTextPane();
                
                message.putClientProperty("JEditorPane.honorDisplayProperties", true);        
                message.setContentType("text/html");
                message.setEditable(false);        
                message.setText(AccountManager.getLimitMessage());
                Dimension size = new Dimension(340, 340);
                message.setMaximumSize(size);
                message.setPreferredSize(size);
                message.setOpaque(true);        
                message.addHyperlinkListener(new HyperlinkHandler());
                
                // The dialog is modal, so the report and browser steps wait until the user closes
                // it.
                javax.swing.JOptionPane.showMessageDialog(this, message, "License limit reached!", javax.swing.JOptionPane.WARNING_MESSAGE);
                
                // report the reached limit to the server
                try {
                    // The report has the same fields as ComposePanel's: total size, user id, file
                    // count and the fixed values "1" and "0"; failures are ignored.
                    HashMap data = new HashMap();
                    data.put("lgr", "1");
                    data.put("s", Long.toString(fileSize));
                    data.put("u", SessionManager.getInstance().getUserId());
                    data.put("c", Long.toString(totalFiles));
                    data.put("tc", Integer.toString(0));
                    
                    HttpClient.get("http://www.fileshare.example/b4/stats",
                            new HashMap(), data, 5000);
                } catch (Exception ignore) {
                }
                
                // open browser
                try {
                    // The same page always opens, with the size, user id, file count and a 0
                    // appended as query parameters; any failure is ignored.
                    java.awt.Desktop.getDesktop().browse(new java.net.URL("http://www.fileshare.example/plans?" + "s=" + fileSize + "&u=" + SessionManager.getInstance().getUserId() + "&c=" + totalFiles + "&tc=" + 0).toURI());
                } catch (Exception ignore) {
                }
            }
        } catch (Exception ignore) {
        }
        
        return allow;
    }
    
    public final void addFiles(List files) {
        // The list is handed straight to the attachment panel.
        this.fileList.addFiles(files);
    }
    
    public final String getSubject() {
        // Reads the field's current text on each call.
        return this.subjectField.getText();
    }
    
}

/*
 * Builds a Swing form for sharing files (recipients, attachment list, subject, optional HTML body,
 * share options and a Share button) and turns it into a sent message when Share is pressed. The
 * constructors chain: the no-argument one lays out the widgets, the MainView one wires recipients
 * and attachments to the host, and the FileSelection one prefills from a dropped selection. A
 * press reaches shareActionPerformed through ShareButtonListener2. It validates input, builds one
 * record per attached file, checks quota and already-sent files through SessionManager, then calls
 * createMessage. On success the panel's contents are replaced by a confirmation panel, and
 * host.reset runs after every attempt.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.HttpClient;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.FileSharingFeature;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.contacts.ui.RecipientsPanel;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.eldanex.email.AccountManager;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;

public class MessageComposePanel2 extends JPanel implements PairHandler {

    /**
     * Set only by the constructors that take a MainView; shareActionPerformed calls it without a
     * null check, so a panel built with the no-argument constructor alone cannot share.
     */
    MainView host;
    public RecipientsPanel recipients = new RecipientsPanel();
    /**
     * Its files map is keyed by file id with File values, and shareActionPerformed and handle read
     * that map directly.
     */
    AttachmentPanel attachments = new AttachmentPanel();
    private JPanel subjectPanel = new JPanel();
    JTextField subjectField = new JTextField();
    HtmlEditorPanel messageBody = new HtmlEditorPanel();
    private JPanel buttonPanel = new JPanel();
    /**
     * Its controls are added only when private cloud mode is off, and collectValues turns their
     * current values into the control map sent with the message.
     */
    FormPanel options = new FormPanel();
    private JButton shareButton = new JButton();
    
    /**
     * constructor
     */
    public MessageComposePanel2() {  	
        this.setBackground(new Color(255, 255, 255));
        this.setLayout(new GridBagLayout());
      
        
        // Every section uses gridx 0 with the default relative gridy, so the sections stack top to
        // bottom in the order they are added.
        GridBagConstraints constraints1 = new GridBagConstraints();
        constraints1.gridx=0;
        constraints1.fill=GridBagConstraints.HORIZONTAL;
        constraints1.weightx=1.0;  
        this.add(recipients, constraints1);
         
        // Only the attachment list has a vertical weight, so it alone absorbs extra height when
        // the panel grows.
        GridBagConstraints constraints5 = new GridBagConstraints();
        constraints5.gridx=0;
        constraints5.fill=GridBagConstraints.BOTH;
        constraints5.weightx=1.0;
        constraints5.weighty=1.0;
        this.add(attachments, constraints5);
        
        subjectPanel.setBackground(new Color(255, 255, 255));
        subjectPanel.setBorder(BorderFactory.createTitledBorder(
            "Subject"));
        subjectPanel.setLayout(new BorderLayout());

        subjectField.setFont(subjectField.getFont().deriveFont(subjectField.getFont().getSize() + 7.0F));
        // Default subject; handle overwrites it with a name derived from the attached files.
        subjectField.setText("Files");
        subjectField.setToolTipText("Enter a subject for this message. This field is required.");
        subjectPanel.add(subjectField, BorderLayout.CENTER);
        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.gridx=0;
        constraints2.fill=GridBagConstraints.HORIZONTAL; 
        constraints2.anchor=GridBagConstraints.NORTHWEST;  
        this.add(subjectPanel, constraints2);
                
        messageBody.setBorder(BorderFactory.createTitledBorder(
            "Message (optional)"));
        // Preferred and minimum size are pinned to 300 by 120, and with no vertical weight the
        // body keeps that height while fill stretches its width.
        messageBody.setMaximumSize(new Dimension(300, 120));
        messageBody.setMinimumSize(new Dimension(300, 120));
        messageBody.setPreferredSize(new Dimension(300, 120));
        GridBagConstraints constraints3 = new GridBagConstraints();
        constraints3.gridx=0;
        constraints3.fill=GridBagConstraints.HORIZONTAL;   
        this.add(messageBody, constraints3);
      
        buttonPanel.setBackground(new Color(255, 255, 255));
        buttonPanel.setLayout(new GridBagLayout());
        
          // Clearing these lets the form's size come from its own contents instead of a fixed
          // value.
          options.setMinimumSize(null);
        options.setPreferredSize(null);

        GridBagConstraints constraints6 = new GridBagConstraints();
        constraints6.gridx=0;  
        constraints6.gridy=0;   
        
        // The options take all extra width (weightx 1), which pushes the Share button in column 1
        // to the right edge.
        constraints6.fill = GridBagConstraints.BOTH;
    	constraints6.anchor=GridBagConstraints.NORTHWEST;
    	constraints6.weightx = 1;
    	
        buttonPanel.add(options, constraints6);
        shareButton.setFont(shareButton.getFont().deriveFont(shareButton.getFont().getSize() + 7.0F));
        shareButton.setText("Share");
        shareButton.setMaximumSize(new Dimension(100, 75));
        shareButton.setMinimumSize(new Dimension(100, 75));
        shareButton.setPreferredSize(new Dimension(100, 75));
        shareButton.addActionListener(new ShareButtonListener2(this));
        GridBagConstraints constraints4 = new GridBagConstraints();
        constraints4.gridx=1;  
        constraints4.gridy=0;  
        constraints4.anchor=GridBagConstraints.SOUTHEAST;
        buttonPanel.add(shareButton, constraints4); 
       
        GridBagConstraints constraints7 = new GridBagConstraints();
        constraints7.gridx=0;   
        constraints7.fill=GridBagConstraints.HORIZONTAL;  
        constraints7.anchor=GridBagConstraints.NORTHWEST;  
        this.add(buttonPanel, constraints7);
        
        // In private cloud mode the options form stays empty, so collectValues has none of these
        // keys to read.
        if( !PrivateCloud.isEnabled() ){
         options.addCheckBox(
                "Enable Web Pickup(allows receive without an account)",
                ProtocolKeys.webPickupKey, 
                true, 
                "<html>No registration or installation.<br>Available for 100 files or less. <br><b>Not recommended for files larger than 2GB.</b> </html>", 
                true);
        
         options.addCheckBox(
                "Skinny Mode",
                ProtocolKeys.skinnyModeKey,
                true, 
                "Shows Web Pickup in skinny mode.",
                true);         
         //add password field
          boolean pwdEnable = AccountManager.hasFeatureEnabledNow(FileSharingFeature.FileSharing_WebPickup_Password.name());
          String lowQualitypwdMsg = "<html>Set password to access this share.<br><b>License does not allow this feature.</b></html>";
          String pwdMsg = "Set password to access this share.";
          options.addTextField("Password",
               ProtocolKeys.passwordKey,
               "", 
               (pwdEnable? pwdMsg : lowQualitypwdMsg),
                pwdEnable);
         
       }
    }
    
    
    /**
     * constructor
     */
    public MessageComposePanel2(MainView m) {  	
        // Builds the full layout first, so recipients and attachments exist before they are wired
        // to the host.
        this();
        this.host = m;
        recipients.setContext(m);
        // Passes this panel along with the host; as a PairHandler its handle method rewrites the
        // subject from the files.
        attachments.attach(m, this);
    }
    
    /**
     * constructor
     * @param dragged is a file set and a partial message
     */
    public MessageComposePanel2(MainView m, FileSelection dragged) {
        this(m);
        recipients.addRecipients(dragged.getRecipients());
        subjectField.setText(dragged.getSubject());
        attachments.putFiles(dragged.toFileMap());
        // A null body throws here and is ignored, leaving the editor empty; a body "hi" becomes
        // "<br>>>>>>>>>><br>hi", quoted below a separator line.
        try {
            if( dragged.getBody().length() > 0 ){
                StringBuilder sb = new StringBuilder();
                sb.append("<br>>>>>>>>>>><br>").append(dragged.getBody());
                messageBody.textPane.setText(sb.toString());
            }
        }
        catch (Exception ignoreBody) {}
    }
    
    
    /**
     * 
     * @param totalBytes
     * @param fileCount
     * @return false if not in limit and a dialog is presented
     */
    private boolean checkLicenseLimit(long totalBytes, long fileCount){
        // Starts true, so if the quota lookup throws, the catch below lets the share continue.
        boolean ok = true;
       	try{
            //license check
            ok = SessionManager.getInstance().hasQuotaLeft(totalBytes);
            //if not in limit, tell user and send stats
            if( !ok ){
                Collection recipients = this.recipients.getRecipients();

                //present user a message
                JTextPane msgPane = new JTextPane();
                // Makes the HTML pane render with the component's own font and colour instead of
                // the HTML default.
                msgPane.putClientProperty("JEditorPane.honorDisplayProperties", Boolean.TRUE);
                msgPane.setContentType("text/html");
                msgPane.setEditable(false);
                
                int totalRecipients = recipients.size();
                String text = AccountManager.getLimitMessage();
                
                msgPane.setText(text);
                // Fixes the message pane at 340 by 340 pixels.
                Dimension size = new Dimension(330 + 10, 330 + 10);
                msgPane.setMaximumSize(size);
                msgPane.setPreferredSize(size);
                msgPane.setOpaque(true);
                msgPane.addHyperlinkListener(new HyperlinkHandler());
                // The modal dialog blocks until dismissed; only then are the report and the
                // browser page opened.
                JOptionPane.showMessageDialog(
                    MessageComposePanel2.this,
                    msgPane,
                    "License limit reached!",
                    JOptionPane.WARNING_MESSAGE);
                
                // Failures of the report are swallowed so they cannot change the result; the query
                // carries total bytes, user id, file count and recipient count.
                try{
                    Map args = new HashMap();
                    args.put("lgr", "1");
                    args.put("s", Long.toString(totalBytes));
                    args.put("u", SessionManager.getInstance().getUserId());
                    args.put("c", Long.toString(fileCount));
                    args.put("tc", Integer.toString(recipients.size()));
                    HttpClient.get("http://www.filehub.example/b4/stats", new HashMap(), args, 5000);
                }
                catch(Exception ignore){}
          
                try{
                    // Opens the browser with the same figures in the query string; any failure,
                    // such as no desktop support, is ignored.
                    Desktop.getDesktop().browse(new URL(new StringBuilder("http://www.filehub.example/plans?").
                        append("s=").append(totalBytes).append("&u=").
                        append(SessionManager.getInstance().getUserId()).append("&c=").
                        append(fileCount).
                        append("&tc=").append(recipients.size()).
                        toString()).toURI());
                } catch (Exception ignoreMailError) { }
            }
        }
        catch(Exception ignore){}
        // False only when hasQuotaLeft answered no; the caller then abandons the share.
        return ok;
    }
    
    /**
     * 
     * @param recipients
     * @param records 
     * @return true if duplicates are evaluated and we can continue to send message
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
	private boolean confirmDuplicates(Collection recipients, List records){
        boolean ok = true;
        try{
            //check for duplicates
            Collection duplicates = SessionManager.getInstance().filterNew(recipients, records);
            if( !duplicates.isEmpty() ){
                String message = 
                        "<html>" +
                            "Some files in this message are already included in an OUT Bin message<br>" +
                            "They are either delivered or pending delivery.<br>" +
                            "Unless they have changed, there is no need to send them again.<br>" +
                            "<b>Would you like to remove them?</b>" +
                        "</html>";
                int r = JOptionPane.showConfirmDialog(
                        MessageComposePanel2.this, 
                        message, 
                        "Already sent files detected", 
                        JOptionPane.YES_NO_OPTION, 
                        JOptionPane.WARNING_MESSAGE);
                // On Yes, every duplicate whose id matches a record (ignoring case) is removed
                // from the attachments and false is returned, so the share stops and the user can
                // review the list and press Share again; No or closing the dialog continues with
                // all files.
                if( r == JOptionPane.YES_OPTION ){
                    // A set, so a file matching several records is removed once.
                    Collection<File> selected = new HashSet<File>();
                    for(Map dup : (Collection<Map>)duplicates){
                        for(Map s : (List<Map>)records){
                            if( ((String)dup.get(ProtocolKeys.fileId)).equalsIgnoreCase((String)s.get(ProtocolKeys.fileId))){
                                selected.add(new File((String)dup.get(ProtocolKeys.uri)));
                            }
                        }
                    }
                    attachments.removeSelected(selected);
                    ok = false;
                    attachments.updateTotals();
                }
            }
        }
        catch(Exception ignore){}
        // An exception thrown before ok is set to false returns true and lets the share proceed.
        return ok;
    }
    
    
    
    /**
     * add files to the existing ones
     */
    public final void addFiles(List newFiles) {
        attachments.addFiles(newFiles);
    }
    
    
    /**
     * Both arguments are ignored; each call recomputes the subject from the current attachments,
     * replacing anything the user typed.
     */
    @Override
    public final void handle(Object to, Object from) {
        //rename subject
        subjectField.setText(SessionManager.deriveName(attachments.files.values()));
    }

	/**
	 * share action
	 */
	@SuppressWarnings("unchecked")
	void shareActionPerformed(ActionEvent e) {
       try {
            // Paired with host.reset in the finally block; an exception from refresh is not caught
            // by the inner catch and leaves this method.
            host.refresh();
            try {
                // Prepare the message.
                Collection recipients = this.recipients.getRecipients();
                // Each validation failure is thrown with the text that the catch below shows in an
                // error dialog.
                if ( recipients.isEmpty() ) {
                    throw new Exception("'To' cannot be empty");
                }

                // Only the length is checked, so a subject of spaces passes.
                if ( subjectField.getText().length() <= 0 ) {
                    throw new Exception("'Subject' cannot be empty");
                }
                
                //CHECK EMPTY BIN
                if ( attachments.files.size() <= 0 ) {
                    // The preference is stored as text; a missing value counts as true, and any
                    // value other than "true" in any case counts as false.
                    boolean sendalerts =  Boolean.parseBoolean(Preferences.get(ProtocolKeys.emailAlertsKey, "true"));
                    if( sendalerts ){
                        int r = JOptionPane.showConfirmDialog(
                            this, 
                            "You have not added any files!\nEmail alerts will not be sent.\n" +
                            "Do you want to send a message without any files?", 
                            "No Files", 
                            JOptionPane.YES_NO_OPTION, 
                            JOptionPane.WARNING_MESSAGE);
                        // Only an explicit No cancels; closing the dialog returns CLOSED_OPTION
                        // and continues as if Yes.
                        if( r == JOptionPane.NO_OPTION ){
                            return;
                        }
                        else {
                            // With no files, Web Pickup and skinny mode are always forced off
                            // before collectValues reads the options.
                            options.setCheckBoxValue(ProtocolKeys.webPickupKey, false);
                            options.setCheckBoxValue(ProtocolKeys.skinnyModeKey, false);
                        }
                    }
                    else {
                        // With alerts off, the options are forced off without asking.
                        options.setCheckBoxValue(ProtocolKeys.webPickupKey, false);
                        options.setCheckBoxValue(ProtocolKeys.skinnyModeKey, false);
                    }
                }

                // For two files of 1,000 and 2,500 bytes the loop ends with count 2 and totalsize
                // 3,500, which go to the quota check.
                List fileRecords = new LinkedList();
                long totalsize = 0;
                long count = 0;
                // A file whose record cannot be built stops the share with an error naming it.
                // A missing file's length is 0.
                for(String fileId : (Set<String>)attachments.files.keySet()){
                     try{
                         //add file record
                         File file = (File)attachments.files.get(fileId);
                         Map fileRec = SessionManager.buildFileRecord(fileId, file);
                         fileRecords.add(fileRec);
                         count ++;
                         totalsize += file.length();
                     }
                     catch(Exception recordError){
                         // The wrapper names the file, and the error dialog shows only this outer
                         // message.
                         throw new Exception("Cannot attach file: " + attachments.files.get(fileId), recordError);
                     }
                }

                
                // The quota is checked before any recipient list is changed, so an abort here
                // leaves the recipient maps as they were.
                if (!checkLicenseLimit(totalsize, count)) {
                    return;
                }
                
                //add these recipients to collection
                Map control = options.collectValues();
                // Merges typed addresses into the recipient maps, matching ignoring case, so
                // "Bob@x" is skipped when "bob@x" is present; entries added here stay if a later
                // step aborts.
                for(String r : (Collection<String>)recipients){
                    boolean found = false;
                    //dont add dups; or self
                    for(Map entry : (Collection<Map>)this.recipients.recipients){
                        if( r.equalsIgnoreCase((String)entry.get(ProtocolKeys.recipient)) ){
                            found = true;
                            break;
                        }
                    }
                    if(!found){
                        // Only new addresses are checked against the user id; an address already
                        // in the maps is not.
                        if( r.equalsIgnoreCase(SessionManager.getInstance().getUserId()) ){
                            throw new Exception("Cannot send to self");
                        }
                        Map rec = new HashMap();
                        rec.put(ProtocolKeys.recipient, r);
                        rec.put(ProtocolKeys.role, "default");
                        this.recipients.recipients.add(rec);
                    }
                }

                //check recipients for files already sent
                //let user know
                if( !confirmDuplicates(this.recipients.recipients, fileRecords) ){
                    return;
                }
                
                //send the message
                String messageId = UUID.randomUUID().toString();
                // Sends the editor's HTML text as the body, an empty list and the current time in
                // milliseconds.
                String id = SessionManager.getInstance()
                    .createMessage(null, 
                        messageId, 
                        SessionManager.getInstance().getUserId(), 
                        subjectField.getText(),
                        messageBody.textPane.getText(), 
                        new LinkedList(), 
                        fileRecords, 
                        control, 
                        (byte) 1, 
                        new Date().getTime(), true, false);
                // Replaces the whole form with the confirmation panel under a new BorderLayout.
                removeAll();
                 setLayout(new BorderLayout());
                add(new SentConfirmationPanel(host, id), BorderLayout.CENTER);
                // Swing does not lay out again after components change on a shown panel, so
                // revalidate and repaint make the swap visible.
                revalidate();
                repaint();
                // The subject field is detached from the panel but still holds its text.
                host.setStatus("New Message", subjectField.getText());
             }
             catch(Exception ex) {
                 JOptionPane.showMessageDialog(
                     this, 
                     ex.getMessage(),
                     "Error",
                     JOptionPane.ERROR_MESSAGE);
             }
        }
        finally {
             // Runs on every exit, including the early returns for No, quota and duplicates.
             host.reset();
        }
    }
}

/*
 * Builds the Swing panel for composing and sending a file message. Recipients come from the To
 * field and from contact maps picked in a dialog. Files come from a chooser dialog, from drag and
 * drop, or from an existing TransferItem. attachedFiles maps each file name to its File and backs
 * the checkable table, and updateSummary recomputes the count, size bar and web pickup box after
 * each change. Sending reads the To field through getRecipients and builds one info map per file
 * plus a device map. It then lets checkAlreadySent prune files or stop the send, runs
 * checkLicenseLimit, sends, and swaps the panel's content for a view of the new message.
 */
package com.torlevel.eldanex.desktop.ui.compose;

import com.torlevel.eldanex.desktop.core.MainWindow;

import com.torlevel.eldanex.transfer.FileUtil;
import com.torlevel.eldanex.desktop.ui.CheckableTable;
import com.torlevel.eldanex.desktop.ui.ConfirmDialog;
import com.torlevel.eldanex.desktop.ui.DesktopHostBridge;
import com.torlevel.eldanex.desktop.ui.contacts.ContactsDialog;
import com.torlevel.eldanex.desktop.ui.dialog.ImportFilesPanel;
import com.torlevel.eldanex.desktop.ui.dialog.SelectableFileTableModel;
import com.torlevel.eldanex.desktop.ui.message.MessageView;
import com.torlevel.eldanex.desktop.model.TransferItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;

/**
 * Callback is implemented so the panel can be handed to CheckableTable; accept ignores what it
 * gets.
 */
public class MessageComposer extends JPanel implements com.jallevel.common.ui.Callback {
    /**
     * Host frame, also used by the listener classes for the wait cursor and as the parent of
     * dialogs.
     */
    MainWindow window;
    /**
     * Shows the values of attachedFiles; its checked items are what removeFiles takes out.
     */
    CheckableTable fileTable;
    com.torlevel.eldanex.desktop.editor.RichTextEditor htmlEditor = new com.torlevel.eldanex.desktop.editor.RichTextEditor(null);
    /**
     * Maps a file name key to its File. Keys come from FileUtil.collectFiles and become FILENAME
     * when sending.
     */
    Map attachedFiles = new HashMap();
    /**
     * Holds contact maps with at least USERID and DEVICEID. They are matched against the typed
     * addresses when sending and rejoined into the To field.
     */
    Collection recipients = new HashSet();
    /**
     * Shown in errorLabel by both updateSummary and checkLicenseLimit.
     */
    String limitMessage = "License limit reached!";

    /**
     * Creates new form MessageComposer
     */
    public MessageComposer(MainWindow window) {
        // initComponents must run first, because it creates messagePanel, filesPanel and the
        // labels that the next lines and updateSummary use.
        initComponents();
        this.window = window;
        messagePanel.add(htmlEditor, BorderLayout.CENTER);
        // The panel itself is passed as the table's callback.
        fileTable = new CheckableTable(new SelectableFileTableModel(),this);
        fileTable.table.getColumnModel().getColumn(1).setMaxWidth(40);
        filesPanel.add(fileTable, BorderLayout.CENTER);
        // Dropped files go to FileSelectionHandler, which calls addFiles under a wait cursor.
        fileTable.setDropHandler(new FileSelectionHandler(this));
    }

    /**
     * Prefills the form from an existing item: the To field from its recipients' USERIDs, plus its
     * subject and its files. Only the count label is set here, so the size bar stays at its
     * initial state until the next updateSummary.
     */
    public MessageComposer(MainWindow window,com.torlevel.eldanex.desktop.model.TransferItem em) {
        this(window);
         toField.setText(com.torlevel.eldanex.transfer.HttpMessenger.joinField(em.getRecipients(),"USERID"));
         subjectField.setText(em.getSubject());
         attachedFiles.putAll(em.getFileMap());
         fileTable.addItems(attachedFiles.values());
         fileCountLabel.setText(fileTable.getItemCount() + " files");
         try{
            // A null sender email throws here and is swallowed, which leaves the editor empty.
            // Otherwise the address is placed under a separator line of '>' characters.
            if(em.getSenderEmail().length() > 0){
               htmlEditor.getTextPane().setText("<br>>>>>>>>>><br>" + em.getSenderEmail());
           }
         }catch(Exception e){}
    }

   /**
    * Maps that already carry TYPE are kept as they are; any other map is replaced by the device
    * info looked up from its USERID and DEVICEID.
    */
   public final void addRecipient(Map recipient){
      if(recipient.containsKey("TYPE")){
         recipients.add(recipient);
      }else{
         recipients.add(com.torlevel.eldanex.transfer.EldanexService.getInstance().getDeviceInfo((String) recipient.get("USERID"),(String) recipient.get("DEVICEID")));
      }
      // The whole To field is rewritten from the recipient maps, so addresses that were only typed
      // into it are lost.
      toField.setText(com.torlevel.eldanex.transfer.HttpMessenger.joinField(recipients,"USERID"));
   }

    public final void addFiles(List files) {
        for (Iterator it = files.iterator(); it.hasNext();) {
            java.io.File f = (java.io.File) it.next();
            // Each chosen file or folder is expanded into attachedFiles with an empty name prefix.
            com.torlevel.eldanex.transfer.FileUtil.collectFiles("",f,attachedFiles);
        }
        // The table is given the full value collection, not just the newly added files.
        fileTable.addItems(attachedFiles.values());
        updateSummary();
    }

/**
 * update the size of files in the table and calculate the progress bar
 */
    final void updateSummary() {
        fileCountLabel.setText(fileTable.getItemCount() + " files");
        // Sums the lengths of the table's items in bytes.
        long total = 0;
        for (java.io.File file : (List<java.io.File>) fileTable.getItems()) {
           total += file.length();
        }
        // web app pickup is only offered for up to 20 files
        if(fileTable.getItemCount() > 20){
           webAppCheckBox.setSelected(false);
           webAppCheckBox.setEnabled(false);
        }else{
           // When there are 20 files or fewer, the box is re-enabled and re-checked on every call,
           // so a user's unchecking is undone by any later file change. For example, 21 files
           // disable it, and removing one turns it back on and checked.
           webAppCheckBox.setEnabled(true);
           webAppCheckBox.setSelected(true);
        }
        // Above 1 GiB (1073741824 bytes) the box is unchecked but stays enabled.
        if(total > 1073741824L){
           webAppCheckBox.setSelected(false);
        }
        // Remaining bandwidth in whole MiB, truncated: 5,000,000 bytes gives 4.
        int remaining = (int)(com.torlevel.eldanex.transfer.EldanexService.getInstance().remainingBandwidth() / 1048576L);
        sizeBar.setMaximum(remaining);
        // Total size in MiB, rounded to the nearest: 1,572,864 bytes (1.5 MiB) gives 2.
        int currentLoad1 = Math.round((float) total / 1048576);
        // Capped at the bar's maximum, so with 4 remaining and a load of 6 the bar shows full at 4
        // while its text still shows the real size.
        int currentLoad = currentLoad1 >= remaining ? remaining : currentLoad1;
        sizeBar.setValue(currentLoad);
        sizeBar.setString(com.jallevel.common.util.MiscUtils.formatSize(total));
        // Only sets the warning. Nothing here clears it; checkLicenseLimit clears it when a send
        // is allowed.
        if (remaining < currentLoad1) {
            errorLabel.setText(limitMessage);
        }
    }

    /**
     *
     * @param recipients map of recipients
     * @return false if the user chose to remove files that are already part of an out message, true otherwise.
     * To check we match fileIds between the pending message and the list of existing messages.
     *
     */
    final boolean checkAlreadySent(java.util.Map recipients, List files) {
       try{
          // The lookup gets the device map and the per-file info maps built when sending; each
          // returned entry is a map holding at least FILEID and URI.
          Collection sentFiles = com.torlevel.eldanex.transfer.EldanexService.getInstance().findSentFiles(recipients, files);
         if(!sentFiles.isEmpty()){
            int n = JOptionPane.showConfirmDialog(window.getFrame(),
                  "<html>Some files in this message are already included in an OUT Bin message<br>" +
                          "They are either delivered or pending delivery.<br>" +
                          "Unless they have changed, there is no need to send them again.<br><b>Would you like to remove them?</b></html>",
                  "Already sent files detected",
                  JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
             // Only Yes changes anything; No or closing the prompt falls through to true and the
             // send goes on.
             if (n ==  JOptionPane.YES_OPTION) {
                  Collection removeFileAttach = new HashSet();
                  for (Iterator i = sentFiles.iterator();i.hasNext();) {
                     Map m = (Map) i.next();
                     for(Iterator it = files.iterator(); it.hasNext();){
                        Map fileInfo = (Map) it.next();
                        // A sent entry matches a pending file when their FILEID strings are equal
                        // ignoring case, and the sent entry's URI names the File to drop.
                        if(((String)m.get("FILEID")).equalsIgnoreCase((String) fileInfo.get("FILEID"))){
                           removeFileAttach.add(new java.io.File((String)m.get("URI")));
                        }
                     }
                  }
                  if(!removeFileAttach.isEmpty()){
                      // Checking these files in the table model lets removeFiles take them out of
                      // both attachedFiles and the table.
                      fileTable.getCheckableModel().addSelectedItems(removeFileAttach);
                      removeFiles();
                  }
                  fileCountLabel.setText(fileTable.getItemCount() + " files");
                  // Returning false stops the send, so the user sees the trimmed list and presses
                  // Send again. This also happens when no file matched.
                  return false;
               }
         }
       }catch(Exception e){
          // Any failure in the lookup or the removal lets the send go ahead.
          return true;
       }
      return true;
   }



    /**
     * The checked collection is read before the checked rows are removed from the table and the
     * checked state is cleared. Each checked file is found in attachedFiles by value, and the first
     * matching key is removed.
     */
    final void removeFiles() {
        Collection selectedFiles = fileTable.getSelectedItems();
        for (Iterator it = selectedFiles.iterator(); it.hasNext();) {
            java.io.File file = (java.io.File) it.next();
            String deleteKey = null;
            // A linear scan by value is used because the map is keyed by name. Only the first
            // matching key is dropped, so the same File under another key stays.
            for (Iterator it1 = attachedFiles.keySet().iterator(); it1.hasNext();) {
                String key = (String) it1.next();
                if (file.equals(attachedFiles.get(key))) {
                    deleteKey = key;
                    break;
                }
            }
            if (deleteKey != null) {
                attachedFiles.remove(deleteKey);
            }
        }
        fileTable.refreshTable();
        fileTable.getSelectedItems().clear();
        // Runs last so the count and size reflect the refreshed table.
        updateSummary();

    }

    /**
     * Parses the To field into a set of lowercase addresses and throws on the first invalid or
     * disposable one. An empty or blank field gives an empty set, which the send rejects.
     */
    final Collection getRecipients() throws Exception {
        // check valid format of emails
        Collection users = new HashSet();
        StringTokenizer st = new StringTokenizer(toField.getText().toLowerCase(), ",; ");
        while (st.hasMoreTokens()) {
            String token = st.nextToken().toLowerCase();
            boolean ok = token.matches("[a-z0-9\\-_\\.]++@[a-z0-9\\-]++(\\.[a-z0-9\\-]++)++");
            // The disposable check only runs for well-formed addresses.
            ok = ok ? !com.jallevel.common.util.DisposableEmailChecker.isDisposable(token) : ok;
            if (!ok) {
                // Focus moves to the field so the user can correct it once the caller has shown
                // the error.
                toField.grabFocus();
                throw new Exception("Email is invalid or not allowed:" + token);
            }
            // The set drops repeated addresses.
            users.add(token.trim().toLowerCase());
        }
        return users;

    }

    void toButtonActionPerformed(ActionEvent evt) {
        try {
            // Copy of the recipients as they were before the dialog, handed to ContactPickListener
            // as the earlier selection.
            HashSet previousRecipients = new HashSet(recipients);
            ContactsDialog contactDialog = new ContactsDialog(new DesktopHostBridge(window));
            // Preselects the current recipient maps in the dialog.
            contactDialog.contactsPanel.getModel().setSelectedItems(recipients);
            // ContactPickListener rebuilds the To field when OK is pressed.
            contactDialog.contactsPanel.okButton.addActionListener(new ContactPickListener(this, contactDialog, previousRecipients));
            contactDialog.setLocation(com.torlevel.eldanex.transfer.HttpMessenger.centerOnWindow(contactDialog, window.getFrame()));
            contactDialog.setVisible(true);
        } catch (Exception e) {
            // Any failure while building or showing the dialog is reported with its message.
            JOptionPane.showMessageDialog(window.getFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    void addButtonActionPerformed(ActionEvent evt) {
        // The wait cursor covers only the building of the chooser dialog; it is hidden again
        // before the dialog is shown.
        window.showWaitCursor();
        ConfirmDialog dialog = new ConfirmDialog(window.getFrame(), "Select Files", true);
        // The chooser panel is created with the argument 2.
        ImportFilesPanel fileChooser = new ImportFilesPanel(2);
        dialog.addCenterComponent(fileChooser);
        // On OK, SelectFilesListener adds the chosen files and hides the dialog.
        dialog.addOkListener(new SelectFilesListener(this, fileChooser, dialog));
        // Sized from the frame: width less 20 pixels and 80% of the height, so a 1000x800 frame
        // gives 980x640.
        dialog.setSize(window.getFrame().getWidth() - 20, (int) (window.getFrame().getHeight() * 0.8));
        dialog.setLocation(com.torlevel.eldanex.transfer.HttpMessenger.centerOnWindow(dialog, window.getFrame()));
        window.hideWaitCursor();
        dialog.setVisible(true);
    }

    void removeSelectedButtonActionPerformed(ActionEvent evt) {
        removeFiles();
    }

    void removeAllButtonActionPerformed(ActionEvent evt) {
        // The checked set, the name map and the table model are all emptied before updateSummary,
        // so the count and the bar both read 0.
        fileTable.getSelectedItems().clear();
        attachedFiles.clear();
        fileTable.getTableModel().clear();
        updateSummary();
        fileTable.repaint();
    }

    void sendButtonActionPerformed(ActionEvent evt) {
        // The outer finally hides the wait cursor on every exit. That includes the early return
        // when the user declines to send without files, and any error shown by the inner catch.
        try {
            window.showWaitCursor();
            try {
                // Throws on the first bad address, and the inner catch shows it as an error
                // dialog.
                Collection users = getRecipients();
                if (users.isEmpty()) {
                    throw new Exception("'To' cannot be empty");
                }
                if (subjectField.getText().length() <= 0) {
                    throw new Exception("'Subject' cannot be empty");
                }
                // With no files, web pickup is always unchecked. The warning appears only when the
                // DISPLAYNOFILESWARN preference is "true" or unset. Closing the warning returns
                // CLOSED_OPTION rather than NO_OPTION, so the send goes on as if Yes had been
                // chosen.
                if (fileTable.getItems().size() <= 0) {
                    if (Boolean.parseBoolean(com.torlevel.eldanex.transfer.EldanexService.getInstance().getPreference("DISPLAYNOFILESWARN", "true"))) {
                        int n = JOptionPane.showConfirmDialog(this,
                                "You have not added any files!\nEmail alerts will not be sent.\nDo you want to send a message without any files?",
                                "No Files",
                                JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                        if (n == JOptionPane.NO_OPTION) {
                            return;
                        }
                        webAppCheckBox.setSelected(false);
                    } else {
                        webAppCheckBox.setSelected(false);
                    }
                }
                List files = new LinkedList();
                long totalSize = 0;
                long fileCount = 0;
                // Builds one info map per attached entry, with every value a string; for example,
                // SIZE is "2048" for a 2048-byte file and CREATED is the modified time in epoch
                // milliseconds.
                for (Iterator it = attachedFiles.keySet().iterator(); it.hasNext();) {
                    String name = (String) it.next();
                    File file = (File) attachedFiles.get(name);
                    Map fileInfo = new HashMap();
                    fileInfo.put("FILENAME", name);
                    fileInfo.put("URI", file.getAbsolutePath());
                    fileInfo.put("SIZE", Long.toString(file.length()));
                    fileInfo.put("CREATED", Long.toString(file.lastModified()));
                    // A name-based UUID of the absolute path's bytes, so the same path always gets
                    // the same FILEID; checkAlreadySent matches on this value.
                    fileInfo.put("FILEID", UUID.nameUUIDFromBytes(file.getAbsolutePath().getBytes()).toString());
                    fileInfo.put("OWNER", com.torlevel.eldanex.transfer.EldanexService.getInstance().getUserId());
                    files.add(fileInfo);
                    fileCount++;
                    totalSize += file.length();
                }
                Map options = new HashMap();
                // Both options are sent as "true" or "false" strings.
                options.put("MSGOPT_ALLOWWEBAPP", Boolean.toString(webAppCheckBox.isSelected()));
                options.put("MSGOPT_EMAILCOPYSELF", Boolean.toString(copySelfCheckBox.isSelected()));
                // known contacts are addressed by device, anything else goes to "default"; keys
                // are compared by identity, so each typed address keeps its own "default" entry
                Map devices = new IdentityHashMap();
                for (Iterator it = users.iterator(); it.hasNext();) {
                    String user = (String) it.next();
                    boolean found = false;
                    // The first recipient map whose USERID equals the address, ignoring case,
                    // supplies the device; any further maps for the same user are not used.
                    for (Iterator it1 = recipients.iterator(); it1.hasNext();) {
                        Map device = (Map) it1.next();
                        if (user.equalsIgnoreCase((String) device.get("USERID"))) {
                            devices.put(device.get("DEVICEID"), device.get("USERID"));
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        // Only addresses with no matching contact are checked against the user's
                        // own id.
                        if (user.equalsIgnoreCase(com.torlevel.eldanex.transfer.EldanexService.getInstance().getUserId())) {
                            throw new Exception("Cannot send to self");
                        }
                        devices.put(new String("default"), user);
                    }
                }
                // When checkAlreadySent returns false, nothing is sent and the form stays, minus
                // any files the user chose to remove.
                if (checkAlreadySent(devices, files)) {
                    // checkLicenseLimit returns nothing and swallows its own errors, so the send
                    // goes ahead whatever it finds.
                    checkLicenseLimit(totalSize, fileCount);
                    // A fresh random UUID is passed as the first argument, and the returned id is
                    // used to load the new message.
                    String messageId = com.torlevel.eldanex.transfer.EldanexService.getInstance().sendFileList(UUID.randomUUID().toString(), subjectField.getText(), htmlEditor.getHtml(), devices, files, options);
                    // Every component of the form is removed and replaced by a MessageView of the
                    // sent message.
                    removeAll();
                    setLayout(new BorderLayout());
                    Map space = com.torlevel.eldanex.transfer.EldanexService.getInstance().getSpaceDetails(messageId);
                    // The space details arrive as strings: TYPE is parsed as a byte and CREATED as
                    // epoch milliseconds. A parse failure is caught below and shown as an error
                    // even though the message has already been sent.
                    add(new MessageView(new TransferItem(messageId, (String) space.get("OWNER"), (String) space.get("SUBJECT"), (String) space.get("DESCRIPTION"),
                            Byte.parseByte((String) space.get("TYPE")), new Date(Long.parseLong((String) space.get("CREATED")))), window), BorderLayout.CENTER);
                    revalidate();
                    repaint();
                    // Messages without files bump the U_NOFILESMSG counter by one.
                    if (files.isEmpty()) {
                        com.torlevel.eldanex.transfer.EldanexService.getInstance().incrementCounter("U_NOFILESMSG", 1);
                    }
                    // subjectField keeps its text after it leaves the panel, so it can still label
                    // the status.
                    window.showStatus("New Message", subjectField.getText());
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(window.getFrame(), e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        } finally {
            window.hideWaitCursor();
        }
    }

    /**
     * Shows the license limit notice and reports it when the total size is over the limit.
     * Errors are ignored.
     */
    private void checkLicenseLimit(long totalSize, long fileCount) {
        try {
            // Only the total byte size is passed to the check.
            if (!com.torlevel.eldanex.transfer.EldanexService.getInstance().checkCanSend(totalSize)) {
                errorLabel.setText(limitMessage);
                // An uneditable HTML pane carries the warning so its links can be followed through
                // HyperlinkHandler.
                JTextPane pane = new JTextPane();
                pane.setContentType("text/html");
                pane.setEditable(false);
                getRecipients().size();
                pane.setText(com.torlevel.eldanex.transfer.EldanexService.licenseWarningHtml());
                // Held to 340x340 pixels inside the warning dialog.
                Dimension size = new Dimension(340, 340);
                pane.setMaximumSize(size);
                pane.setPreferredSize(size);
                pane.setOpaque(true);
                pane.addHyperlinkListener(new com.torlevel.eldanex.model.HyperlinkHandler());
                JOptionPane.showMessageDialog(window.getFrame(), pane, "License limit reached!", JOptionPane.WARNING_MESSAGE);
                // Values reported after the warning: a fixed "1", the total size, the user id, the
                // file count and the recipient count, all as strings.
                Map stats = new HashMap();
                stats.put("lgr", "1");
                stats.put("s", Long.toString(totalSize));
                stats.put("u", com.torlevel.eldanex.transfer.EldanexService.getInstance().getUserId());
                stats.put("c", Long.toString(fileCount));
                // The To field is parsed again here; if it throws, the report is skipped by the
                // empty catch.
                stats.put("tc", Integer.toString(getRecipients().size()));
                // Errors from this request are swallowed as well, so the report cannot change the
                // outcome of the send.
                com.torlevel.eldanex.transfer.Transport.getWithRetries("http://www.stats.example/backend/stats", new HashMap(), stats, 5000);
            } else {
                // Clears any limit warning left by updateSummary.
                errorLabel.setText("");
            }
        } catch (Exception e) {}
    }




    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Creates the four sections: a header with To and Subject, a message area for the editor,
        // a files area with its toolbar, and an options area with Send.
        headerPanel = new JPanel();
        toField = new JTextField();
        toButton = new JButton();
        subjectLabel = new JLabel();
        subjectField = new JTextField();
        messagePanel = new JPanel();
        filesPanel = new JPanel();
        toolBar = new JToolBar();
        addButton = new JButton();
        removeSelectedButton = new JButton();
        removeAllButton = new JButton();
        separator1 = new JToolBar.Separator();
        sizeBar = new JProgressBar();
        separator2 = new JToolBar.Separator();
        fileCountLabel = new JLabel();
        separator3 = new JToolBar.Separator();
        errorLabel = new JLabel();
        optionsPanel = new JPanel();
        webAppCheckBox = new JCheckBox();
        copySelfCheckBox = new JCheckBox();
        sendButton = new JButton();

        setBackground(new Color(255, 255, 255));

        headerPanel.setBackground(new Color(255, 255, 255));
        headerPanel.setBorder(BorderFactory.createTitledBorder("Subject"));
        headerPanel.setPreferredSize(new Dimension(529, 84));

        toField.setToolTipText("Type the email address of the recipients, separated by commas or space");

        toButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/contacts20.png"))); // NOI18N
        toButton.setText("To");
        toButton.setToolTipText("Click to select existing contacts.");
        // Each button forwards to a handler method of this panel through a listener object that
        // holds the panel.
        toButton.addActionListener(new ContactsButtonListener(this));

        subjectLabel.setText("Subject");

        // Subject starts as "Files", so the empty-subject check passes unless the user clears it.
        subjectField.setText("Files");
        subjectField.setToolTipText("Enter a subject for this message. This field is required.");

        GroupLayout headerPanelLayout = new GroupLayout(headerPanel);
        headerPanel.setLayout(headerPanelLayout);
        headerPanelLayout.setHorizontalGroup(
            headerPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(headerPanelLayout.createSequentialGroup()
                    .addGroup(headerPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(subjectLabel)
                        .addComponent(toButton))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(headerPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(toField, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)
                        .addComponent(subjectField, GroupLayout.DEFAULT_SIZE, 442, Short.MAX_VALUE)))
        );
        headerPanelLayout.setVerticalGroup(
            headerPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(headerPanelLayout.createSequentialGroup()
                    .addGroup(headerPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(toField)
                        .addComponent(toButton, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addGroup(headerPanelLayout.createParallelGroup(Alignment.BASELINE)
                        .addComponent(subjectLabel, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                        .addComponent(subjectField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        messagePanel.setBackground(new Color(255, 255, 255));
        messagePanel.setBorder(BorderFactory.createTitledBorder("Message"));
        messagePanel.setLayout(new BorderLayout());

        filesPanel.setBackground(new Color(255, 255, 255));
        filesPanel.setBorder(BorderFactory.createTitledBorder("Files"));
        filesPanel.setLayout(new BorderLayout());

        toolBar.setBackground(new Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        toolBar.setMargin(new Insets(2, 0, 0, 0));

        addButton.setBackground(new Color(255, 255, 255));
        addButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/add20.png"))); // NOI18N
        addButton.setText("Add");
        addButton.setToolTipText("Click to Add Files.");
        addButton.setFocusable(false);
        addButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        addButton.addActionListener(new AddButtonListener(this));
        toolBar.add(addButton);

        removeSelectedButton.setBackground(new Color(255, 255, 255));
        removeSelectedButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/delete20.png"))); // NOI18N
        removeSelectedButton.setText("Remove Selected");
        removeSelectedButton.setToolTipText("To remove files, mark them using the check boxes and click this button.");
        removeSelectedButton.setFocusable(false);
        removeSelectedButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        removeSelectedButton.addActionListener(new RemoveSelectedButtonListener(this));
        toolBar.add(removeSelectedButton);

        removeAllButton.setBackground(new Color(255, 255, 255));
        removeAllButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/delete-all.png"))); // NOI18N
        removeAllButton.setText("Remove All");
        removeAllButton.setToolTipText("Remove all files");
        removeAllButton.setFocusable(false);
        removeAllButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        removeAllButton.addActionListener(new RemoveAllButtonListener(this));
        toolBar.add(removeAllButton);
        toolBar.add(separator1);

        sizeBar.setToolTipText("Total size of files in this message.");
        sizeBar.setMaximumSize(new Dimension(80, 19));
        sizeBar.setMinimumSize(new Dimension(50, 19));
        sizeBar.setPreferredSize(new Dimension(80, 19));
        sizeBar.setString("0");
        sizeBar.setStringPainted(true);
        toolBar.add(sizeBar);
        toolBar.add(separator2);

        fileCountLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        fileCountLabel.setText("0 files");
        toolBar.add(fileCountLabel);
        toolBar.add(separator3);

        errorLabel.setForeground(new Color(255, 0, 0));
        toolBar.add(errorLabel);

        // The toolbar sits above the table, which the constructor adds at CENTER.
        filesPanel.add(toolBar, BorderLayout.NORTH);

        optionsPanel.setBackground(new Color(255, 255, 255));
        optionsPanel.setBorder(BorderFactory.createTitledBorder("Options"));

        // Starts checked, the same state updateSummary sets for 20 files or fewer.
        webAppCheckBox.setSelected(true);
        webAppCheckBox.setText("Enable Web App Pickup");
        webAppCheckBox.setToolTipText("<html>Recipient has to download one file at a time.\n<br>No registration or installation. \n<br>Available for 20 files or less.\n<br><b>Not recommended for files larger than 2GB.</b>\n</html>");
        webAppCheckBox.setOpaque(false);

        copySelfCheckBox.setText("Send me a copy of the email");
        copySelfCheckBox.setOpaque(false);

        sendButton.setFont(new Font("Tahoma", Font.PLAIN, 18)); // NOI18N
        sendButton.setIcon(new ImageIcon(getClass().getResource("/icons/eldanex/send20.png"))); // NOI18N
        sendButton.setText("Send");
        sendButton.addActionListener(new SendButtonListener(this));

        GroupLayout optionsPanelLayout = new GroupLayout(optionsPanel);
        optionsPanel.setLayout(optionsPanelLayout);
        optionsPanelLayout.setHorizontalGroup(
            optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(optionsPanelLayout.createSequentialGroup()
                    .addContainerGap()
                    .addGroup(optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addComponent(copySelfCheckBox)
                        .addComponent(webAppCheckBox))
                    .addPreferredGap(ComponentPlacement.RELATED, 259, Short.MAX_VALUE)
                    .addComponent(sendButton))
        );
        optionsPanelLayout.setVerticalGroup(
            optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                .addGroup(optionsPanelLayout.createSequentialGroup()
                    .addGroup(optionsPanelLayout.createParallelGroup(Alignment.LEADING)
                        .addGroup(optionsPanelLayout.createSequentialGroup()
                            .addComponent(webAppCheckBox)
                            .addPreferredGap(ComponentPlacement.RELATED)
                            .addComponent(copySelfCheckBox))
                        .addComponent(sendButton, GroupLayout.PREFERRED_SIZE, 56, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // All four sections stretch across the full width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addComponent(headerPanel, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                .addComponent(messagePanel, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                .addComponent(filesPanel, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 533, Short.MAX_VALUE)
                .addComponent(optionsPanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        );
        // Only the files area grows vertically; the header and options keep their preferred
        // heights and the message area stays at 150.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addComponent(headerPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(messagePanel, GroupLayout.PREFERRED_SIZE, 150, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(filesPanel, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                    .addPreferredGap(ComponentPlacement.RELATED)
                    .addComponent(optionsPanel, GroupLayout.PREFERRED_SIZE, 82, GroupLayout.PREFERRED_SIZE))
        );
    }// </editor-fold>//GEN-END:initComponents

  /** Required by the listener interface; nothing to do here.
    *
    * @param obj
    */
  @Override
  public final void accept(Object obj){}

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton addButton;
    JCheckBox copySelfCheckBox;
    /**
     * Shows limitMessage; only checkLicenseLimit clears it.
     */
    JLabel errorLabel;
    private JLabel fileCountLabel;
    private JPanel filesPanel;
    private JPanel headerPanel;
    private JPanel messagePanel;
    private JPanel optionsPanel;
    private JButton removeAllButton;
    private JButton removeSelectedButton;
    private JButton sendButton;
    private JToolBar.Separator separator1;
    private JToolBar.Separator separator2;
    private JToolBar.Separator separator3;
    JTextField subjectField;
    private JLabel subjectLabel;
    /**
     * Package-private so ContactPickListener can rewrite it.
     */
    JTextField toField;
    private JButton toButton;
    private JToolBar toolBar;
    /**
     * Counts in MiB; updateSummary sets its maximum to the remaining bandwidth.
     */
    private JProgressBar sizeBar;
    /**
     * updateSummary resets its state, and the send reads it as MSGOPT_ALLOWWEBAPP.
     */
    JCheckBox webAppCheckBox;
    // End of variables declaration//GEN-END:variables
}

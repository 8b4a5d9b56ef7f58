/*
 * Builds the numbered compose form (recipients, delivery method, subject, a
 * files/description/options tab panel and Send) and holds the state that its listeners read and
 * change. The constructors run in a chain: the no-argument one lays out the widgets and fills the
 * delivery selector, the host constructor connects the host and the files tab, and the draft
 * constructor then loads a stored message's recipient, description, files and subject.
 * SendButtonListener2 reads the fields directly and calls checkLicenseLimit and removeAlreadySent
 * before creating the message. DeliveryMethodListener reacts to the selector, SubjectKeyListener2
 * stops subject auto-fill, and SendWorker adds a draft's files in the background.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.FileSharingFeature;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.HttpClient;
import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.HyperlinkHandler;
import com.torlevel.eldanex.license.LicenseManager;
import com.torlevel.eldanex.contacts.ui.RecipientsPanel;
import com.torlevel.eldanex.storage.ReceiveRuleController;
import com.eldanex.email.AccountManager;
import com.jallevel.common.ui.ToolTipQueue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;

/**
 * Passes itself to filesTab.attach as a PairHandler, so handle() below is the callback it
 * registers there.
 */
public final class ComposePanel2 extends JPanel implements PairHandler {

    /**
     * Set by the host constructors; the send listener, the license dialog and SendWorker all call
     * into it.
     */
    MainView host;
    /**
     * Starts true so file changes rename the subject; SubjectKeyListener2 and the draft
     * constructor set it to false, and nothing sets it back to true.
     */
    boolean subjectAutoFill = true;

    /**
     * Null for a new message and the draft's folder path when a draft is reopened; passed as the
     * first argument of every createMessage call.
     */
    String draftId = null;
    /**
     * Fixed for the life of this panel and shared by createMessage, the per-recipient email
     * summaries and the sent confirmation.
     */
    String messageId = UUID.randomUUID().toString();

    /**
     * The stored message this panel was opened from, or null for a new message.
     */
    private FileSelection draft;
    /**
     * Delivery selector labels in combo order, so a position in this list is the index the
     * listeners read.
     */
    private List deliveryChoices = new LinkedList();

    /**
     * May be null; after a send it receives CHANGE_TAB_TITLE with the new title.
     */
    PairHandler tabListener;

    RecipientsPanel recipients;
    JComboBox deliveryMethod;
    JLabel deliveryLabel;

    private JPanel subjectPanel;
    private JPanel topPanel;
    private JPanel deliveryPanel;

    private JPanel optionsPanel;
    public MessageComposePanel attachmentPanel;

    private JButton sendButton;

    JTextField subjectField;

    /**
     * Creates new form ComposePanel
     */
    public ComposePanel2() {
        // Must run first, because the delivery list, account loading and tab titles below all use
        // components it creates.
        initComponents();

        // inital delivery options
        deliveryChoices.add("Eldanex Secure");
        // Eldanex choices must stay at indexes 0 and 1. The send and delivery listeners treat every
        // index from 2 up as an email account.
        deliveryChoices.add("Eldanex Open");

        // load connected email accounts
        loadEmailAccounts();

        // Renames the three attachment tabs so their numbering continues steps 1 to 3 above them
        // and leads to step 7 on the Send button.
        attachmentPanel.tabs.setTitleAt(0, "4. Add files");
        attachmentPanel.tabs.setTitleAt(1, "5. Type description");
        attachmentPanel.tabs.setTitleAt(2, "6. Set options");
    }

    /**
     * Updates the subject with the file names while auto-fill is on.
     */
    @Override
    public void handle(Object source, Object value) {

        // Once the user types in the subject, or a draft is opened, this check fails and the
        // subject is left as typed or stored.
        if (subjectAutoFill) {
            // The name comes from the File values of the files tab map, the same map the send
            // listener reads.
            subjectField.setText(SessionManager.deriveName(attachmentPanel.filesTab.files.values()));
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        topPanel = new JPanel();
        recipients = new RecipientsPanel();
        sendButton = new JButton();
        deliveryPanel = new JPanel();
        deliveryLabel = new JLabel();
        deliveryMethod = new JComboBox();
        subjectPanel = new JPanel();
        subjectField = new JTextField();
        optionsPanel = new JPanel();
        attachmentPanel = new MessageComposePanel();

        setBackground(new Color(255, 255, 255));
        setLayout(new GridBagLayout());

        topPanel.setBackground(new Color(255, 255, 255));
        topPanel.setLayout(new GridBagLayout());

        recipients.setBorder(BorderFactory.createTitledBorder("1. Type email of recipients"));
        GridBagConstraints gridBagConstraints;
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        topPanel.add(recipients, gridBagConstraints);

        // Enlarges the button text by 7 points over its default size; the subject field gets the
        // same increase.
        sendButton.setFont(sendButton.getFont().deriveFont(sendButton.getFont().getSize() + 7f));
        sendButton.setText("7. Send");
        sendButton.setHorizontalTextPosition(SwingConstants.CENTER);
        sendButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The listener keeps this panel and reads its fields when the button is clicked.
        sendButton.addActionListener(new SendButtonListener2(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        topPanel.add(sendButton, gridBagConstraints);

        deliveryPanel.setBackground(new Color(255, 255, 255));
        deliveryPanel.setBorder(BorderFactory.createTitledBorder("2. Select delivery method"));
        deliveryPanel.setLayout(new GridBagLayout());

        deliveryLabel.setText("Sent via Eldanex");
        deliveryLabel.setToolTipText("");
        deliveryLabel.setMaximumSize(new Dimension(200000, 14));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 5, 0, 5);
        deliveryPanel.add(deliveryLabel, gridBagConstraints);

        // Placeholder items only; loadEmailAccounts replaces this model from the constructor.
        deliveryMethod.setModel(new DefaultComboBoxModel(new String[]{"Eldanex Secure", "Eldanex Open", "Email1"}));
        deliveryMethod.setToolTipText("Select delivery method.");
        // Each selection updates the label and the send-copy option and stores the index in
        // Preferences.
        deliveryMethod.addActionListener(new DeliveryMethodListener(this));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        deliveryPanel.add(deliveryMethod, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.LINE_START;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        topPanel.add(deliveryPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(topPanel, gridBagConstraints);

        subjectPanel.setBackground(new Color(255, 255, 255));
        subjectPanel.setBorder(BorderFactory.createTitledBorder("3. Type subject of this message"));
        subjectPanel.setLayout(new BorderLayout());

        subjectField.setFont(subjectField.getFont().deriveFont(subjectField.getFont().getSize() + 7f));
        // A non-empty start value, so the empty-subject check on send passes unless the user
        // clears it; auto-fill replaces it when files change.
        subjectField.setText("Hi");
        subjectField.setToolTipText("Enter a subject for this message. This field is required.");
        subjectField.addKeyListener(new SubjectKeyListener2(this));
        subjectPanel.add(subjectField, BorderLayout.CENTER);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(subjectPanel, gridBagConstraints);

        optionsPanel.setBackground(new Color(255, 255, 255));
        optionsPanel.setLayout(new GridBagLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(optionsPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;

        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;

        gridBagConstraints.insets = new Insets(5, 2, 0, 2);
        add(attachmentPanel, gridBagConstraints);

        // The Web Pickup, Skinny Mode, password and send-copy options are only added when no
        // private cloud sync is running while the form is built.
        if (!PrivateCloud.isSyncInProgress()) {
            String loginHelpTooltip = "<html>No registration or installation.<br>Available for files 4GB and less or 100 files and less. <br><b>Not recommended for files larger than 4GB.</b> </html>";
            // Starts from the saved preference, default true; the send listener turns it off above
            // 4 GB or 100 files, matching this tooltip, and saves the sent value back.
            attachmentPanel.optionsTab.addCheckBox("Enable Web Pickup(allows receive without an account)", ProtocolKeys.webPickupEnabled, Preferences.getBoolean(ProtocolKeys.webPickupEnabled, true), loginHelpTooltip, true);
            attachmentPanel.optionsTab.addCheckBox("Skinny Mode", ProtocolKeys.skinnyMode, Preferences.getBoolean(ProtocolKeys.skinnyMode, false), "Shows Web Pickup in skinny mode.", true);
            // The password field is added either way; without the license feature it gets false as
            // its last argument and a tooltip saying the license does not allow it.
            if (AccountManager.hasFeatureEnabledNow(FileSharingFeature.FileSharing_WebPickup_Password.name())) {
                attachmentPanel.optionsTab.addTextField("Set password", ProtocolKeys.password, "", "Recipients can view this message after typing this password. Send this password separately.", true);
            } else {
                attachmentPanel.optionsTab.addTextField("Set password", ProtocolKeys.password, "", "<html>Recipients can view this message after typing this password. Send this password separately.<br><b>License does not allow this feature.</b></html>", false);
            }
            // The delivery listener forces this off and disables it whenever Eldanex Secure is
            // selected.
            attachmentPanel.optionsTab.addCheckBox("Send me an email copy(not available with Eldanex Secure)", ProtocolKeys.sendCopy, Preferences.getBoolean(ProtocolKeys.sendCopy, false), "", true);
        }
    }

    /**
     * Chains to the no-argument constructor for layout, then gives the host to the recipients
     * panel and passes the host and this panel to the files tab.
     */
    public ComposePanel2(MainView host, PairHandler tabListener) {
        this();
        this.host = host;
        this.tabListener = tabListener;
        this.recipients.setContext(host);
        this.attachmentPanel.filesTab.attach(host, this);
    }

    /**
     * Reopens a stored message. Auto-fill is turned off so handle() does not replace the stored
     * subject while the draft's files are being added.
     */
    public ComposePanel2(MainView host, FileSelection draft, int mode, PairHandler tabListener) {
        this(host, tabListener);
        this.subjectAutoFill = false;
        this.draftId = draft.getFolderPath();
        this.draft = draft;

        if (this.draft.getProperties().get("OPT_EMAIL_ACCOUNT") != null) {
            // the draft already has a delivery account, hide the selector
            this.deliveryPanel.remove(this.deliveryMethod);
        }

        // show recipient
        if (mode == DeliveryMode.MODE_SECONDARY) {
            // In MODE_SECONDARY the draft's sender is looked up and added as a recipient; a failed
            // lookup adds no recipient and is ignored.
            try {
                Map contact = ContactManager.getInstance().findContact(draft.getSender());
                this.recipients.addRecipient(contact);
            } catch (Exception e) {
            }
        }

        // show description
        try {
            // The stored body is passed through filterHtml before display, and the caret is set to
            // 0 so the description shows from its start.
            if (draft.getBody().length() > 0) {
                this.attachmentPanel.descriptionTab.setText(ReceiveRuleController.filterHtml(draft.getBody(), false, true, true));
                this.attachmentPanel.descriptionTab.textPane.setCaretPosition(0);
            }
        } catch (Exception e) {
        }

        // show the files in the draft
        if (draft.getFileCount() > 0) {
            // With files, the subject is set by SendWorker.done() after the files are added;
            // without files it is set at once in the else branch.
            try {
                this.host.refresh();
                SendWorker worker = new SendWorker(this, draft);
                worker.execute();
            } catch (Exception e) {
            }
        } else {
            // show the subject
            this.subjectField.setText(this.draft.getSubject());
        }
    }

    /**
     * Appends each connected account as "Email:" plus its name after the two Eldanex choices. If
     * listing the accounts fails, only the Eldanex choices remain.
     */
    private void loadEmailAccounts() {
        try {
            List names = AccountManager.getInstance().getAccountNames();
            for (Iterator iter = names.iterator(); iter.hasNext();) {
                String name = (String) iter.next();
                // Example: an account named work becomes "Email:work", the form the send listener
                // later splits on the colon.
                StringBuilder builder = new StringBuilder();
                builder.append("Email:");
                builder.append(name);
                deliveryChoices.add(builder.toString());
            }
        } catch (Exception e) {
        }

        // add email accounts
        deliveryMethod.setModel(new DefaultComboBoxModel(deliveryChoices.toArray(new String[deliveryChoices.size()])));

        int index = 0;
        try {
            // DeliveryMethodListener stores the index as a string; a failed read keeps 0, Eldanex
            // Secure.
            index = Preferences.getInt(ProtocolKeys.deliveryIndex, 0);
        } catch (Exception e) {
        }
        // the saved choice may belong to an account that is no longer connected
        if (index >= deliveryMethod.getItemCount()) {
            // Example: a saved index of 3 with only one account gives 3 items, so the selection
            // falls back to Eldanex Secure.
            index = 0;
        }
        // Selecting the index fires DeliveryMethodListener, so the label and send-copy option
        // match the restored choice and the index is stored again.
        deliveryMethod.setSelectedIndex(index);
    }

    /**
     * Returns true when SessionManager reports quota left for the total size, or when the quota
     * check throws; false makes the send listener stop. On false it shows the limit message, sends
     * a usage report and opens a purchase page, each step ignoring its own failure.
     */
    boolean checkLicenseLimit(long size, long fileCount) {
        boolean ret = true;
        try {
            ret = SessionManager.getInstance().hasQuotaLeft(size);
            if (!ret) {
                Collection recipients2 = this.recipients.getRecipients();
                // popup message and open the store page
                JTextPane pane = new JTextPane();
                pane.putClientProperty(JEditorPane.HONOR_DISPLAY_PROPERTIES, true);
                pane.setContentType("text/html");
                pane.setEditable(false);
                recipients2.size();
                pane.setText(AccountManager.getLimitMessage());
                // The message pane is half the host frame in each direction, e.g. a 1200x800 frame
                // gives a 600x400 pane.
                Dimension size2 = new Dimension(this.host.getFrame().getWidth() / 2, this.host.getFrame().getHeight() / 2);
                pane.setMaximumSize(size2);
                pane.setPreferredSize(size2);
                pane.setOpaque(true);
                pane.addHyperlinkListener(new HyperlinkHandler());

                // popup license dialog
                JOptionPane.showMessageDialog(this, pane, "License limit reached!", JOptionPane.WARNING_MESSAGE);
                try {
                    // Report values: s is the total byte size, u the user id, c the file count and
                    // tc the number of recipients entered; 5000 is passed as the timeout argument.
                    Map params = new HashMap();
                    params.put("lgr", "1");
                    params.put("s", Long.toString(size));
                    params.put("u", SessionManager.getInstance().getUserId());
                    params.put("c", Long.toString(fileCount));
                    params.put("tc", Integer.toString(recipients2.size()));
                    HttpClient.get("http://www.vendor.example/b4/stats", new HashMap(), params, 5000);
                } catch (Exception e) {
                }

                try {
                    // The page opened depends on which store LicenseManager reports; any other
                    // build gets the plans page.
                    if (LicenseManager.isMicrosoft()) {
                        Desktop.getDesktop().browse(new URL("https://www.microsoft.com/en-us/store/p/sendapp/STORE_APP_ID").toURI());
                    } else if (LicenseManager.isApple()) {
                        Desktop.getDesktop().browse(new URL("https://itunes.apple.com/us/app/sendapp/idAPP_STORE_ID?mt=12").toURI());
                    } else {
                        Desktop.getDesktop().browse(new URL("http://www.vendor.example/plans").toURI());
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Returns false only when the user agreed to remove files, which stops this send so the
     * trimmed list can be checked and sent again. No match, a No answer or any error returns true,
     * and all files are sent.
     */
    boolean removeAlreadySent(Collection recipients, List files) {
        boolean ret = true;
        try {
            // remove if already sent
            Collection delivered = SessionManager.getInstance().filterNew(recipients, files);
            // The entries filterNew returns are treated as already sent; an empty result skips the
            // dialog.
            if (!delivered.isEmpty()) {
                String message = "<html>Some files in this message are already included in an OUT Bin message<br>They are either delivered or pending delivery.<br>Unless they have changed, there is no need to send them again.<br><b>Would you like to remove them?</b></html>";
                int resp = JOptionPane.showConfirmDialog(this, message, "Already sent files detected", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
                // Closing the dialog counts as No, and everything is sent.
                if (resp == JOptionPane.YES_OPTION) {
                    // remove already sent from the file selection
                    Collection dedupe = new HashSet();
                    // Files match on case-insensitive fileId, the name-based UUID of the absolute
                    // path built by the send listener, so a file at the same path matches. The
                    // File is built from the sent entry's uri, and the set keeps one per path when
                    // several entries match.
                    Iterator iter = delivered.iterator();
                    while (iter.hasNext()) {
                        Map delivered2 = (Map) iter.next();
                        for (Iterator iter2 = files.iterator(); iter2.hasNext();) {
                            Map srcFile = (Map) iter2.next();
                            if (((String) delivered2.get(ProtocolKeys.fileId)).equalsIgnoreCase((String) srcFile.get(ProtocolKeys.fileId))) {
                                String uri = (String) delivered2.get(ProtocolKeys.uri);
                                File file = new File(uri);
                                dedupe.add(file);
                            }
                        }
                    }

                    // The totals are recomputed after removal so the files tab shows the remaining
                    // size and count.
                    this.attachmentPanel.filesTab.removeSelected(dedupe);
                    ret = false;
                    this.attachmentPanel.filesTab.updateTotals();
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * Builds a fresh tip queue on each call, enqueued in screen order: recipients, delivery
     * method, subject, attachments, Send. It starts only when showTipsOnStart is true, which is
     * the default.
     */
    public final void showHelpTips() {
        ToolTipQueue tips = new ToolTipQueue(false);
        tips.clear();

        // show top level controls
        this.recipients.registerTooltips(tips);
        tips.enqueue(this.deliveryMethod, "Select delivery method. Email account will show here if you have connected them.");
        tips.enqueue(this.subjectField, "Type a subject for this message.");
        tips.enqueue(this.attachmentPanel, "Add files, type description, and set options for this message.");
        tips.enqueue(this.sendButton, "Click to send this message.");

        if (Preferences.getBoolean(ProtocolKeys.showTipsOnStart, true)) {
            tips.start();
        }
    }
}

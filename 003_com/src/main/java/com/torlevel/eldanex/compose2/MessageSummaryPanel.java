/*
 * Renders one message row as a white card with an icon, subject, sender or recipient line, date,
 * file count and a toolbar that is hidden until hover. The three-argument constructor builds the
 * widgets through the no-argument one, fills them from a FileSelection and removes toolbar buttons
 * by item type. Button and mouse listeners read the package-private item, callback and actions
 * fields. Clicks go to loadDetails, which starts a LoadMessageWorker guarded by the static loading
 * flag. The worker then calls highlight, so at most one panel across all instances is shaded gray.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.TransferReports;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class MessageSummaryPanel extends JPanel implements HoverAware {
    /**
     * Icons are loaded once per class and shared by every row. Warning, completed and email go on
     * warningLabel; the 32-pixel ones replace the contact icon in iconLabel.
     */
    private static final Icon warningIcon = new ImageIcon(MessageSummaryPanel.class.getResource("/icons/warning-16.png"));
    private static final Icon completedIcon = new ImageIcon(MessageSummaryPanel.class.getResource("/icons/completed-16.png"));    
    private static final Icon emailIcon = new ImageIcon(MessageSummaryPanel.class.getResource("/icons/emailat-16.png"));
    private static final Icon inboxIcon = new ImageIcon(MessageSummaryPanel.class.getResource("/icons/inbin-32.png"));
    private static final Icon streamIcon = new ImageIcon(MessageSummaryPanel.class.getResource("/icons/stream-32.png"));
    private static final Icon syncIcon = new ImageIcon(MessageSummaryPanel.class.getResource("/icons/sync-32.png"));
    private static final Icon convertIcon = new ImageIcon(MessageSummaryPanel.class.getResource("/icons/conv-32.png"));

    /**
     * Set only by the three-argument constructor. actions may be null: the forward and reply
     * listeners and the worker test it, while the delete listener swallows the resulting
     * exception.
     */
    FileSelection item;
    MainView callback;
    PanelHost actions;
    /**
     * True when the item's downloaded property parses as true, which the code renders as a plain
     * subject. It stays false for types other than 8 and 0, so the worker writes the downloaded
     * flag on every selection of those.
     */
    boolean subjectBold = false;
    
    //Listener for mouse selection.
    private MouseAdapter mouseHandler = new MouseReleaseListener(this);
    
    //Keep track of the currently selected panel.
    private static MessageSummaryPanel selected;
    
    //Set while a selection is being processed.
    static final AtomicBoolean loading = new AtomicBoolean(false);

    /** Creates new form MessageSummaryPanel */
    public MessageSummaryPanel() {
        
        // All widgets are created first because the blocks below cross-reference them; for
        // example, the buttons go into toolBar, which is added to the panel last.
        iconLabel = new JLabel();
        subjectLabel = new JLabel();
        fromLabel = new JLabel();
        dateLabel = new JLabel();
        filesCountLabel = new JLabel();
        toolBar = new JToolBar();
        viewButton = new JButton();
        folderButton = new JButton();
        replyButton = new JButton();
        forwardButton = new JButton();
        deleteButton = new JButton();
        warningLabel = new JLabel();

        // Spam rows later swap this titled border for a red line border, and highlight() changes
        // the background.
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        setLayout(new GridBagLayout());

        // Column 0 holds the icon over rows 0 and 1 and the warning label in row 2. Columns 1 and
        // 2 hold the subject in row 0, the sender or recipient line in row 1, and the date and
        // file count in row 2.
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // This is the default icon. Types 0 and 6 replace it with the sender's avatar, and types
        // 1, 4, 5 and 8 with a type icon.
        iconLabel.setIcon(new ImageIcon(getClass().getResource("/icons/contacts-32.png"))); // NOI18N
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        add(iconLabel, gridBagConstraints);

        // Enlarges the label's current font by 3 points and keeps its style. For types 8 and 0 the
        // constructor later rebuilds the font from a fresh JLabel's default.
        subjectLabel.setFont(subjectLabel.getFont().deriveFont(subjectLabel.getFont().getSize() + 3.0f));
        // The placeholder texts here and below are replaced by the three-argument constructor; a
        // panel made with the no-argument constructor keeps them.
        subjectLabel.setText("A very long text subject Text");
        subjectLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        add(subjectLabel, gridBagConstraints);

        fromLabel.setText("From User1, User 2, User 3, User 4, user 5");
        fromLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        add(fromLabel, gridBagConstraints);

        dateLabel.setText("28th of March 2013, 6:12 pm.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(0, 0, 5, 0);
        add(dateLabel, gridBagConstraints);

        // The three-argument constructor replaces this with the file count, a blank for zero
        // files, or a message count for type 8.
        filesCountLabel.setText("0");
        filesCountLabel.setToolTipText("Files in this message.");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new Insets(0, 5, 5, 5);
        add(filesCountLabel, gridBagConstraints);

        toolBar.setBackground(new Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setDoubleBuffered(true);

        viewButton.setBackground(new Color(255, 255, 255));
        viewButton.setIcon(new ImageIcon(getClass().getResource("/icons/message-20.png"))); // NOI18N
        viewButton.setToolTipText("View message.");
        viewButton.setDoubleBuffered(true);
        viewButton.setFocusable(false);
        viewButton.setHorizontalTextPosition(SwingConstants.CENTER);
        viewButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Each button listener keeps this panel and reads item, callback or actions when it fires,
        // so those fields must be set before a button is used.
        viewButton.addActionListener(new ViewButtonListener(this));
        toolBar.add(viewButton);

        folderButton.setBackground(new Color(255, 255, 255));
        folderButton.setIcon(new ImageIcon(getClass().getResource("/icons/folder-20.png"))); // NOI18N
        folderButton.setToolTipText("Open folder.");
        folderButton.setDoubleBuffered(true);
        folderButton.addActionListener(new FolderButtonListener(this));
        toolBar.add(folderButton);

        replyButton.setBackground(new Color(255, 255, 255));
        replyButton.setIcon(new ImageIcon(getClass().getResource("/icons/reply-20.png"))); // NOI18N
        replyButton.setToolTipText("Reply.");
        replyButton.setDoubleBuffered(true);
        replyButton.addActionListener(new ReplyButtonListener(this));
        toolBar.add(replyButton);

        forwardButton.setBackground(new Color(255, 255, 255));
        forwardButton.setIcon(new ImageIcon(getClass().getResource("/icons/forward-20.png"))); // NOI18N
        forwardButton.setToolTipText("Forward.");
        forwardButton.setDoubleBuffered(true);
        forwardButton.addActionListener(new ForwardButtonListener(this));
        toolBar.add(forwardButton);

        deleteButton.setBackground(new Color(255, 255, 255));
        deleteButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete-20.png"))); // NOI18N
        deleteButton.setToolTipText("Delete.");
        deleteButton.setDoubleBuffered(true);
        deleteButton.addActionListener(new DeleteButtonListener(this));
        toolBar.add(deleteButton);

        // The toolbar sits in column 2 across rows 0 to 2, anchored east, so it shares cells with
        // the subject, the sender line and the file count.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(toolBar, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(warningLabel, gridBagConstraints);
        
        // The toolbar stays hidden until hoverEntered; hoverExited hides it again.
        toolBar.setVisible(false);
        
        addMouseListener(HoverTracker.getInstance());
    }
    

    /**
     * selection must be non-null because its properties and subject are read at once. fileManager
     * is needed by the folder listener and the worker.
     */
    public MessageSummaryPanel(FileSelection selection, PanelHost itemActions, MainView fileManager) {
        // Builds and lays out every widget first, so the code below only replaces texts, icons,
        // fonts and toolbar buttons.
        this();
        
        item = selection;
        callback = fileManager;
        actions = itemActions;

        Map properties = item.getProperties();
        
        subjectLabel.setText(item.getSubject());
        
        //Sender
        String nickName = ContactManager.getInstance().getDisplayName(item.getSender());
        
        //Email message.
        String emailAccount = (String) properties.get("OPT_EMAIL_ACCOUNT");
        
        // Only an account other than the two named Eldanex accounts (compared ignoring case) counts
        // as email. It gets the email icon, and a present OPT_EMAIL_PERSONAL replaces the sender
        // name.
        if(emailAccount != null && !emailAccount.isEmpty() 
                && !emailAccount.equalsIgnoreCase("Eldanex Secure") 
                && !emailAccount.equalsIgnoreCase("Eldanex Open")) {
            // Example: the account "eldanex secure" matches ignoring case and is not treated as
            // email, while "Work" gets the icon and the tooltip "Email account: Work".
            warningLabel.setIcon(emailIcon);
            warningLabel.setToolTipText("Email account: " + ((String) properties.get("OPT_EMAIL_ACCOUNT")));

            if(properties.get("OPT_EMAIL_PERSONAL") != null) {
                nickName = (String) properties.get("OPT_EMAIL_PERSONAL");
            }
        }

        //Prepare HTML
        StringBuilder htmlText = new StringBuilder();
        // The line is built as HTML so the JLabel renders it, and the closing tag is appended
        // after every branch.
        htmlText.append("<html>");

        //Main content. Types 0 and 6 show the sender, all other types the recipients.
        if(item.getType() == 0 || item.getType() == 6) {
            // The display name is escaped before it enters the HTML. Recipient entries below are
            // appended as formatEntry returns them.
            htmlText.append("From: ").append(TransferReports.escapeHtml(nickName));
            iconLabel.setIcon(FileIcons.loadAvatar(item.getSender(), false));
            
            //If this is a comment, we change the toolbar to limit item actions.
            if(item.getType() == 0) {
                //Ignore this.
            } else if(item.getType() == 6) {
                // If the summary lookup or the cast fails, the item's own subject stays.
                try {
                    //Subject references a Space Id.
                    Map spaceInfo = SessionManager.getInstance().getSummary(item.getSpaceId());

                    subjectLabel.setText("Comment for '" + ((String) spaceInfo.get(ProtocolKeys.subject)) + "'");
                } catch(Exception exc) {}
                
                // Type 6 rows keep only the view and delete buttons.
                toolBar.remove(replyButton);
                toolBar.remove(forwardButton);
                toolBar.remove(folderButton);
            }
            
            //May be spam: If this is spam, then set the border of this.
            try {
                // A missing category makes equalsIgnoreCase throw, and the catch leaves the border
                // unchanged. Any category equal to "Spam", ignoring case, gets a red line border.
                String category = (String) properties.get(ProtocolKeys.category);
                
                if(category.equalsIgnoreCase("Spam")) {
                    setBorder(BorderFactory.createLineBorder(Color.RED));
                }
            } catch(Exception ex) {}
            
        } else {
            // Type 1 rows keep view, forward and delete.
            if(item.getType() == 1) {
                toolBar.remove(replyButton);
                toolBar.remove(folderButton);
                iconLabel.setIcon(inboxIcon);
                
                // Expired wins: an item that is both expired and stored shows only the warning
                // icon, with the same tooltip on the label and the whole panel.
                if(item.isExpired()) {
                    warningLabel.setIcon(warningIcon);
                    String tooltip = "<html>It has been more than 24 hours and some recipients have not downloaded files.<br>"
                                    + "Either your Eldanex was off or they did not get the email notification.<br>"
                                    + "You may need to notify them by alternate means.<br>Check OUT Bin for pending messages.</html>";
                    
                    warningLabel.setToolTipText(tooltip);
                    setToolTipText(tooltip);
                } else if(item.isStored()) {
                    warningLabel.setIcon(completedIcon);
                }
            } else if(item.getType() == 5) {
                // Types 5 and 4 keep view, folder and delete; type 8 keeps only view and delete.
                iconLabel.setIcon(streamIcon);
                toolBar.remove(replyButton);
                toolBar.remove(forwardButton);
            } else if(item.getType() == 4) {
                iconLabel.setIcon(syncIcon);
                toolBar.remove(replyButton);
                toolBar.remove(forwardButton);
            } else if(item.getType() == 8) {
                iconLabel.setIcon(convertIcon);
                toolBar.remove(replyButton);
                toolBar.remove(forwardButton);
                toolBar.remove(folderButton);
            }

            // The receive code is shown only for types 1 and 5, and only when it is non-empty. For
            // example, uidShort AB12 appends "Receive Code: AB12. ".
            if(item.getType() == 1 || item.getType() == 5) {
                //Receive code.
                try {
                    if(properties.containsKey(ProtocolKeys.uidShort) && !((String)properties.get(ProtocolKeys.uidShort)).isEmpty()) {
                        htmlText.append("Receive Code: ").append((String) properties.get(ProtocolKeys.uidShort)).append(". ");
                    }
                } catch(Exception e) {}
            }
            
            //Recipients last.
            if(!item.getRecipients().isEmpty()) {
                // With no recipients, no "To: " prefix is written.
                htmlText.append("To: ");
            
                // An entry that fails to cast or format is skipped without a separator, because
                // first is cleared only after a successful append.
                Iterator itr = item.getRecipients().iterator();
                boolean first = true;

                while(itr.hasNext()) {
                    try {
                        Map entry = (Map) itr.next();
                
                        String formatted = ContactManager.getInstance().formatEntry(
                                                    (String) entry.get(ProtocolKeys.userId), 
                                                    (String) entry.get(ProtocolKeys.userEmail));

                        // The separator goes before each entry after the first, e.g. "To:
                        // A, B".
                        if(!first) {
                            htmlText.append(", ");
                        }
                        htmlText.append(formatted);
                        first = false;
                    } catch(Exception exc) {}
                }
            }
        }

        // Type 8 shows a message count of matches plus one, so 2 matches show 3, and its folder
        // button was already removed above.
        if(item.getType() == 8) {
            //Message count.
            filesCountLabel.setText((SessionManager.getInstance().countMatches(item.getSpaceId()) + 1) + "");
            
            try {
                // With the conversation flag set, the subject names the first recipient. An empty
                // recipient list makes next() throw, and the subject stays unchanged.
                if(properties.containsKey(ProtocolKeys.conversationFlag)) {
                    String recipName = ContactManager.getInstance().getDisplayName((String) ((Map)item.getRecipients().iterator().next()).get(ProtocolKeys.userId));

                    subjectLabel.setText("Conversation with " + recipName);
                }
            } catch(Exception exc) {}
        } else if(item.getFileCount() == 0) {
            // For every type except 8, zero files leave the count blank and remove the folder
            // button.
            filesCountLabel.setText("");
            toolBar.remove(folderButton);
        } else {
            filesCountLabel.setText(item.getFileCount() + "");
        }
        
        htmlText.append("</html>");
        
        // The date comes from SessionManager.formatDate on the item's timestamp, which
        // java.util.Date reads as milliseconds since the epoch.
        fromLabel.setText(htmlText.toString());
        
        //Date
        dateLabel.setText(SessionManager.formatDate(new Date(item.getTimestamp())));

        //Boldness.
        if(item.getType() == 8 || item.getType() == 0) {
            // A downloaded value of "true" in any case sets subjectBold and gives a plain subject.
            // A missing value, other text or a non-string (caught) leaves it false and bold.
            try {
                subjectBold = Boolean.parseBoolean((String) properties.get(ProtocolKeys.downloaded));
            } catch(Exception e) {}
            
            Font font = new JLabel().getFont();
            
            if(subjectBold) {
                subjectLabel.setFont(new Font(font.getFamily(), Font.PLAIN, font.getSize() + 3));
            } else {
                subjectLabel.setFont(new Font(font.getFamily(), Font.BOLD, font.getSize() + 3));
            }
        }
        
        //Listener.
        addMouseListener(mouseHandler);
        // The same handler also goes on the icon and subject labels. Panels from the no-argument
        // constructor get no click handling at all.
        iconLabel.addMouseListener(mouseHandler);
        subjectLabel.addMouseListener(mouseHandler);
    }
    
    /**
     * Highlight this item, de-highlighting an existing one (if any).
     * @param item - MessageSummaryPanel
     */
    public static void highlight(MessageSummaryPanel item) {
        // The previous selection, shared by all panels through the static field, goes back to
        // white; on the first call there is none. item must be non-null.
        if(selected != null) {
            selected.setBackground(new Color(255, 255, 255));
        }
        
        selected = item;
        selected.setBackground(new Color(204, 204, 204));
    }
    
    
    /**
     * Only one load may run across all panels. A call while the flag is set is dropped, and the
     * worker's done() clears the flag.
     */
    final void loadDetails() {
        if(loading.get()) {
            return;
        }
        
        // The flag is set before the worker starts, so repeated clicks during the background step
        // are ignored.
        loading.set(true);
        
        try { 
            (new LoadMessageWorker(this)).execute();
        } catch(Exception e) {}
    }

    /**
     * Toolbar visibility follows these hover callbacks: entered shows it and exited hides it.
     */
    @Override
    public final void hoverExited() {
        toolBar.setVisible(false);
    }

    @Override
    public final void hoverEntered() {
        toolBar.setVisible(true);
    }

    private JButton deleteButton;
    private JLabel fromLabel;
    private JLabel filesCountLabel;
    private JButton forwardButton;
    private JLabel iconLabel;
    private JToolBar toolBar;
    private JButton folderButton;
    private JButton viewButton;
    private JButton replyButton;
    private JLabel warningLabel;
    /**
     * Package-private so that LoadMessageWorker can reset its font.
     */
    JLabel subjectLabel;
    private JLabel dateLabel;
}

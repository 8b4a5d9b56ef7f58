/*
 * Builds one contact row from a contact map: name, address, avatar, a connection icon, an optional
 * LAN label, and a chat and delete toolbar shown only while hovered. Connection state, access
 * level and read flag are read once in the constructor, so the row reflects them as of its
 * creation. Releasing the mouse on the row, avatar or name runs MarkReadWorker through
 * ContactMouseHandler; a dropped List reaches saveMessages through DropTargetAdapter; the delete
 * button runs removeContact. The static selected and updating fields are shared by every row.
 */
package com.torlevel.eldanex.contacts.ui;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ConversationManager;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.PrivateCloud;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;
import com.torlevel.eldanex.transfer.ClipboardTransfer;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

/**
 * A list item showing one contact, with chat and delete buttons shown on hover.
 *
 */
public class ContactPanel extends javax.swing.JPanel implements HoverAware{


    /**
     * Main view this row calls to show details, results and panels, and to refresh or reset around
     * a removal.
     */
    protected final MainView session;
    /**
     * Contact map; its userId and key values identify the contact in every ContactManager and
     * ConversationManager call here.
     */
    protected final java.util.Map contact;
    /**
     * Set only by the three-argument constructor; when null, removal and selection skip
     * notification.
     */
    PairHandler listener;
    /**
     * Defaults to true, so a row whose read flag cannot be looked up shows a plain name; false
     * shows it bold.
     */
    boolean read =  true;
    private MouseAdapter selectionHandler  =  new ContactMouseHandler(this);
    /**
     * Static, so only one MarkReadWorker runs at a time for the whole list; ContactMouseHandler
     * sets it and the worker's done clears it.
     */
    final static java.util.concurrent.atomic.AtomicBoolean updating = new java.util.concurrent.atomic.AtomicBoolean(false);
    /**
     * Static: the one highlighted row across all panels, replaced by select.
     */
    static private ContactPanel selected;

    
    /**
     * Builds the item for the given contact.
     */
    public ContactPanel(MainView session, java.util.Map contact) {
        // Must run first, because every following step writes into the components it creates.
        initComponents();
        this.session =  session;
        this.contact =  contact;

        // Stays hidden until hoverEntered shows it.
        this.toolBar.setVisible(false);
        
        
        // The own device shows "My Device", otherwise first name with user id, e.g. "Ana (u42)",
        // otherwise the user id alone. A null user id throws here and leaves the "Contact name"
        // placeholder.
        try{
            //the user's own device is shown as "My Device"
            if(((String)contact.get(ProtocolKeys.userId)).equalsIgnoreCase(SessionManager.getInstance().getUserId())){
                this.nameLabel.setText("My Device");
            }else if(contact.containsKey(ProtocolKeys.firstName)){
                this.nameLabel.setText((String)contact.get(ProtocolKeys.firstName) + " (" +  (String)contact.get(ProtocolKeys.userId) + ")");
            }else{
                this.nameLabel.setText((String)contact.get(ProtocolKeys.userId));
            }
        }catch(Exception e){}




        this.addressLabel.setText(ContactManager.describe(contact).toString());

        // The access level arrives as a string; a missing or non-numeric value leaves 0, which
        // also removes the LAN label below.
        byte accessLevel = 0;
        try{
             accessLevel = Byte.parseByte(((String)contact.get(ProtocolKeys.accessLevel))) ;
        }catch(Exception ex){}

        // Only a connected contact gets a status icon, super for level 2 and basic otherwise, and
        // an enabled chat button; otherwise the offline icon set in initComponents stays.
        if(ContactManager.getInstance().isConnected((String)contact.get(ProtocolKeys.userId), (String)contact.get(ProtocolKeys.key))){
            if(accessLevel==2){
                this.statusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/super.png")));
            }else{
                this.statusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/basic.png")));
            }
             this.chatButton.setEnabled(true);
        }else{
            this.chatButton.setEnabled(false);
        }

            this.avatarLabel.setIcon(FileIcons.loadAvatar((String)contact.get(ProtocolKeys.userId), false));

            // The LAN label stays only for a nonzero level that isEnabledFor accepts; a failed
            // check removes it as well.
            try{
                if(accessLevel==0 || !ContactManager.getInstance().isEnabledFor((String)contact.get(ProtocolKeys.userId), (String)contact.get(ProtocolKeys.key))){
                    remove(lanLabel);
                }
            }catch(Exception e){
                remove(lanLabel);
            }

        this.addMouseListener(HoverTracker.getInstance());
        // Drops are routed through DropTargetAdapter, which hands a dropped List to saveMessages.
        this.setTransferHandler(new ClipboardTransfer(new DropTargetAdapter(this)));

        // The read flag is stored as a string per conversation. Boolean.parseBoolean gives true
        // only for "true" in any case, so a missing value marks the row unread, while a failed
        // lookup keeps the default true.
        try{
           read = Boolean.parseBoolean((String)SessionManager.getInstance().getDetails(ConversationManager.conversationKey((String)contact.get(ProtocolKeys.key))).get(ProtocolKeys.read));
        }catch(Exception e){}

        // Fonts start from a fresh JLabel's default so the size is the default plus 3, e.g. 12
        // becomes 15, whatever nameLabel held before; bold marks unread.
        JLabel old =  new JLabel();
        Font defaultFont =  old.getFont();
        if(read){
            this.nameLabel.setFont(new Font(defaultFont.getFamily(), Font.PLAIN,  defaultFont.getSize()+3));
        }else{
            this.nameLabel.setFont(new Font(defaultFont.getFamily(),Font.BOLD,  defaultFont.getSize()+3));
        }

        //selecting the item marks it as read and notifies the listener
        addMouseListener(selectionHandler);
        // The same handler on the row and both labels lets a release on any of them start the
        // worker.
        avatarLabel.addMouseListener(selectionHandler);
        nameLabel.addMouseListener(selectionHandler);
    }



    /**
     * Adds a listener that is told of REMOVED on deletion and of CONTACT_CLICKED by
     * MarkReadWorker.
     */
    public ContactPanel(MainView session, java.util.Map contact, PairHandler listener) {
        this(session, contact);
        this.listener = listener;
    }


    /**
     * Marks the panel as selected and highlights it
     * @param panel the panel to select
     */
    public static void select(ContactPanel panel){
        // The previous row goes back to the white background set in initComponents before the new
        // one is greyed; a null panel throws at the highlight after the old row is cleared.
        if(selected!=null){
            //deselect last
            selected.setBackground(Color.WHITE);
        }
        selected = panel;
        selected.setBackground(new Color(204, 204, 204));

    }



    /**
     * Connection is checked at drop time, not at construction: a connected contact gets the list
     * sent as files at once, otherwise the list goes with the contact to showResults.
     */
    void saveMessages(java.util.List data){
        //send directly when the contact is connected, otherwise hand the data to the main view
        if(ContactManager.getInstance().isConnected((String)contact.get(ProtocolKeys.userId), (String)contact.get(ProtocolKeys.key))){
            ConversationManager.getInstance().sendFiles((String)contact.get(ProtocolKeys.userId), (String)contact.get(ProtocolKeys.key), data);
        }else{
            session.showResults(contact, data);
        }
    }


    
    /**
     * Asks the user to confirm, then removes this panel's contact.
     */
    protected void removeContact(){
        // The prompt names the contact by getDisplayName and warns that it leaves all groups.
        int ret =  JOptionPane.showConfirmDialog(this, new StringBuilder("<html>You will no longer be able to exchange "
                + " messages with ").append(ContactManager.getInstance().getDisplayName((String)contact.get(ProtocolKeys.userId))).append(".<br>").
                append("Contact will be removed from all groups. Remove?</html>").toString() , "Remove Device", JOptionPane.YES_NO_OPTION , JOptionPane.WARNING_MESSAGE);

        // Only YES proceeds; NO or closing the dialog leaves everything unchanged, without even a
        // refresh.
        if(ret==JOptionPane.YES_OPTION){
            session.refresh();
            // Order: device record, then contact removal, then listener. A failure skips the later
            // steps, shows an error and leaves the view as it is.
            try{
                PrivateCloud.updateDeviceRecord((String)contact.get(ProtocolKeys.userId));
                ContactManager.getInstance().removeContact((String)contact.get(ProtocolKeys.userId), (String)contact.get(ProtocolKeys.key));
                if(this.listener!=null){
                    listener.handle(EventType.REMOVED, contact);
                }                            
            }catch(Exception ex){
                // On failure, reset still runs, the error dialog shows and the return skips both
                // events.
                session.reset();
                JOptionPane.showMessageDialog(this, "The device could not be removed.", "Remove Device", JOptionPane.ERROR_MESSAGE);
                return;
            }

            // Both events run only after the removal succeeded.
            session.reset();
            Events.fireOrQueue(EventType.CONTACTSTATUSCHANGED, "");
            Events.fireOrQueue(EventType.SPACECHANGED, "");
        }
    }
    
    
    
    /**
     * Hover toggles only the toolbar; the chat button's enabled state set in the constructor is
     * unchanged.
     */
    @Override
    public final void hoverExited() {
        this.toolBar.setVisible(false);
    }

    @Override
    public final void hoverEntered() {
        this.toolBar.setVisible(true);
    }
    
    



    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        // Grid layout: column 0 is the avatar over two rows, column 1 the name above the address
        // taking spare width, column 2 the status icon above the LAN label, column 3 the toolbar
        // over two rows.
        statusIcon = new javax.swing.JLabel();
        avatarLabel = new javax.swing.JLabel();
        nameLabel = new javax.swing.JLabel();
        addressLabel = new javax.swing.JLabel();
        lanLabel = new javax.swing.JLabel();
        toolBar = new javax.swing.JToolBar();
        chatButton = new javax.swing.JButton();
        deleteButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        setLayout(new java.awt.GridBagLayout());

        statusIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/offline.png"))); // NOI18N
        java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHEAST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 5);
        add(statusIcon, gridBagConstraints);

        avatarLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        avatarLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/contacts-32.png"))); // NOI18N
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 5, 0);
        add(avatarLabel, gridBagConstraints);

        // Placeholder font and text; the constructor sets both again.
        nameLabel.setFont(nameLabel.getFont().deriveFont(nameLabel.getFont().getSize()+3f));
        nameLabel.setText("Contact name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 5, 0, 0);
        add(nameLabel, gridBagConstraints);

        addressLabel.setText("jLabel1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 5, 0);
        add(addressLabel, gridBagConstraints);

        // Clears only the bold bit of the style: BOLD|ITALIC (3) becomes ITALIC (2), and PLAIN
        // stays PLAIN.
        lanLabel.setFont(lanLabel.getFont().deriveFont(lanLabel.getFont().getStyle() & ~java.awt.Font.BOLD));
        lanLabel.setHorizontalAlignment(javax.swing.SwingConstants.RIGHT);
        lanLabel.setText("LAN");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 5, 5);
        add(lanLabel, gridBagConstraints);

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setDoubleBuffered(true);

        chatButton.setBackground(new java.awt.Color(255, 255, 255));
        chatButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/chat-20.png"))); // NOI18N
        chatButton.setToolTipText("Off the record chat.");
        chatButton.setDoubleBuffered(true);
        // The chat button opens the contact's details through EditActionListener; the delete
        // button runs removeContact through DeleteActionListener.
        chatButton.addActionListener(new EditActionListener(this));
        toolBar.add(chatButton);

        deleteButton.setBackground(new java.awt.Color(255, 255, 255));
        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/delete-20.png"))); // NOI18N
        deleteButton.setToolTipText("Delete.");
        deleteButton.setDoubleBuffered(true);
        deleteButton.addActionListener(new DeleteActionListener(this));
        toolBar.add(deleteButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        add(toolBar, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    protected javax.swing.JLabel addressLabel;
    private javax.swing.JLabel avatarLabel;
    private javax.swing.JButton chatButton;
    private javax.swing.JButton deleteButton;
    /**
     * The constructor may remove this label from the panel, so it is not always a child of the
     * row.
     */
    private javax.swing.JLabel lanLabel;
    /**
     * Protected, which includes package access, so MarkReadWorker can reset its font after a
     * selection.
     */
    protected javax.swing.JLabel nameLabel;
    private javax.swing.JLabel statusIcon;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables
}

/*
 * Builds the main window's white, non-floating toolbar of action buttons. Both constructors create
 * all five buttons through initButtons and then take the new-conversation and receive buttons back
 * out, so only send-and-receive, new link and new message are shown; the removed buttons still
 * exist as fields. Only send-and-receive gets a listener here: SendReceiveListener starts a
 * SyncWorker thread, and SyncDoneTask later clears the busy flag and the view's busy state and
 * re-enables the button. busy and config are package-visible for those classes.
 */
package com.torlevel.eldanex.compose2;

import com.torlevel.eldanex.data.MainView;

import java.util.concurrent.atomic.AtomicBoolean;

public final class MainToolBar extends javax.swing.JToolBar {

    /**
     * True from the click that starts a sync until SyncDoneTask clears it; SendReceiveListener
     * ignores clicks while it is set.
     */
    AtomicBoolean busy = new AtomicBoolean(false);

    /**
     * Set only by the one-argument constructor; SendReceiveListener and SyncDoneTask both call
     * setBusy on it.
     */
    com.torlevel.eldanex.data.MainView config;

    public MainToolBar() {
        initButtons();
        remove(newConversationButton);
        remove(receiveButton);
    }

    public MainToolBar(MainView view) {
        config = view;
        initButtons();
        remove(newConversationButton);
        remove(receiveButton);
    }

    /**
     * Creates and adds the buttons in display order, each white and unfocusable with its text to
     * the right of its icon; icons load from classpath resources under /icons.
     */
    private void initButtons() {

        sendReceiveButton = new javax.swing.JButton();
        newLinkButton = new javax.swing.JButton();
        newMessageButton = new javax.swing.JButton();
        newConversationButton = new javax.swing.JButton();
        receiveButton = new javax.swing.JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setFloatable(false);

        sendReceiveButton.setBackground(new java.awt.Color(255, 255, 255));
        sendReceiveButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/sendreceive-24.png"))); // NOI18N
        sendReceiveButton.setText("Send & Receive");
        sendReceiveButton.setFocusable(false);
        sendReceiveButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        // The only listener attached in this class; the other buttons get none here.
        sendReceiveButton.addActionListener(new SendReceiveListener(this));
        add(sendReceiveButton);

        newLinkButton.setBackground(new java.awt.Color(255, 255, 255));
        newLinkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/webpickupadd-24.png"))); // NOI18N
        newLinkButton.setText("New Link");
        newLinkButton.setToolTipText("Create an instant link to files you want to share.");
        newLinkButton.setFocusable(false);
        newLinkButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        // Unlike send-and-receive, the remaining buttons are non-opaque, so the white background
        // set on them is not painted.
        newLinkButton.setOpaque(false);
        add(newLinkButton);

        newMessageButton.setBackground(new java.awt.Color(255, 255, 255));
        newMessageButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/messageadd-24.png"))); // NOI18N
        newMessageButton.setText("New Message");
        newMessageButton.setToolTipText("Create a secure message with files.");
        newMessageButton.setFocusable(false);
        newMessageButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        newMessageButton.setOpaque(false);
        add(newMessageButton);

        newConversationButton.setBackground(new java.awt.Color(255, 255, 255));
        newConversationButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/convadd-24.png"))); // NOI18N
        newConversationButton.setText("New Conversation");
        newConversationButton.setToolTipText("Start a new conversation");
        newConversationButton.setFocusable(false);
        newConversationButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        newConversationButton.setOpaque(false);
        add(newConversationButton);

        // The receive button is the only one without an icon.
        receiveButton.setBackground(new java.awt.Color(255, 255, 255));
        receiveButton.setText("Receive");
        receiveButton.setToolTipText("Receive files by typing a code.");
        receiveButton.setFocusable(false);
        receiveButton.setHorizontalTextPosition(javax.swing.SwingConstants.RIGHT);
        receiveButton.setOpaque(false);
        add(receiveButton);
    }

    protected javax.swing.JButton receiveButton;


    protected javax.swing.JButton newConversationButton;


    protected javax.swing.JButton newLinkButton;


    protected javax.swing.JButton newMessageButton;


    protected javax.swing.JButton sendReceiveButton;

}

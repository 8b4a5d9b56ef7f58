package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.ui.widgets.DesktopPane;

import java.util.Map;

import javax.swing.JPanel;

/**
 * The chat UI. Each conversation is shown in its own internal frame inside a desktop pane.
 *
 */
public class ChatPanel extends JPanel {

    /**
     * Open frames keyed by the conversation's ProtocolKeys.key value, one frame per key.
     * FrameCloseHandler removes the entry when its frame closes.
     */
    Map frames =  new java.util.LinkedHashMap();
    DesktopPane desktop;
    MainView session;
    /**
     * Handed to the emoticon picker so a chosen emoticon goes into the selected conversation
     * frame.
     */
    PairHandler emoticonListener = new EmoticonInserter(this);
    
    
    public ChatPanel(MainView parent) {
        initComponents();
        this.session =  parent;
        this.desktop =  new DesktopPane();
	scrollPane.setViewportView(desktop);
    }



    
    /**
     * Processes the message and notifications for display on the correct panel.
     *
     * @param config the conversation, also used to find its frame
     * @param message the message to show; nothing is shown when empty
     */
    public final void receiveMessage(Map config, Map message){

        // The frame is created or raised even for an empty message, so an empty message just opens
        // and focuses the conversation.
        ChatFrame frame = getOrCreateFrame(config);

	if(!message.isEmpty()){
	    frame.showMessage(message);
	}
	
        // Beeps on every call, empty messages included. A failing beep is ignored.
        try{
            java.awt.Toolkit.getDefaultToolkit().beep() ;
        }catch(Exception e){}

    }
    


    /**
     * Returns the frame of the conversation, creating and placing it the first time.
     *
     * @param config the conversation
     */
    private ChatFrame getOrCreateFrame(Map config){

	ChatFrame frame =  (ChatFrame)frames.get(config.get(ProtocolKeys.key));
	
        if(frame==null){

            frame  =  new ChatFrame(config);
	    
            // DISPOSE_ON_CLOSE makes closing fire internalFrameClosed. The handler then drops the
            // map entry, so the next message for this key builds a new frame.
            frame.setDefaultCloseOperation(javax.swing.JInternalFrame.DISPOSE_ON_CLOSE);
	    frame.addInternalFrameListener(new FrameCloseHandler(this, frame));
            desktop.add(frame, javax.swing.JLayeredPane.DEFAULT_LAYER);
            frame.setVisible(true);

            //offset the new frame from one that is already open
            if(!frames.isEmpty()){
                // Offset from the frame opened last. Example: that frame at (100, 50), 400 wide
                // and 300 high gives the new frame (200, 125). The first frame
                // keeps its default location.
                int w = 0;
                int h = 0;
                try{
                    ChatFrame last = (ChatFrame)frames.values().toArray()[frames.size()-1];
                    w =  last.getX() + (last.getWidth()/4);
                    h =  last.getY() + (last.getHeight()/4);

                    frame.setLocation(w, h);
                }catch(Exception e){}
            }
            // Stored after positioning, so the new frame is never its own offset reference.
            frames.put(config.get(ProtocolKeys.key), frame);
           
        }
        // Runs for existing frames too, so every incoming message brings its conversation to the
        // front.
        frame.setVisible(true);
        frame.grabFocus();
        frame.moveToFront();
	
	return frame;
    }
    
    


    



    /** This method is called from within the constructor to
     * initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        toolBar = new javax.swing.JToolBar();
        emoticonButton = new javax.swing.JButton();
        scrollPane = new javax.swing.JScrollPane();

        setLayout(new java.awt.BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        emoticonButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/smiley-20.png"))); // NOI18N
        emoticonButton.setToolTipText("Add emotions to the chat message.");
        emoticonButton.setFocusable(false);
        emoticonButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        emoticonButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        emoticonButton.addActionListener(new EmoticonButtonListener(this));
        toolBar.add(emoticonButton);

        add(toolBar, java.awt.BorderLayout.NORTH);
        add(scrollPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton emoticonButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables


}

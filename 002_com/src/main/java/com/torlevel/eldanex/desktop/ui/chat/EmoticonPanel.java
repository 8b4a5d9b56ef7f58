/*
 * Hosts one internal chat frame per device on a scrolling desktop, under a toolbar with an
 * emoticon button. An incoming message is routed by the session's device id to an existing frame
 * or a new one, which is then shown, focused and raised. A close listener drops the frame from the
 * map, so the next message for that device recreates it. The emoticon button opens the picker,
 * whose choices go to the inserter callback.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.Callback;
import com.torlevel.eldanex.desktop.core.MainWindow;
import com.torlevel.eldanex.desktop.ui.ScrollingDesktopPane;

import java.awt.Toolkit;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;

public class EmoticonPanel extends JPanel {

    /**
     * Maps device id to chat frame in insertion order, so the last value is the newest frame,
     * which getOrCreateFrame uses for cascading.
     */
    Map frames = new LinkedHashMap();
    ScrollingDesktopPane desktop;
    MainWindow mainWindow;
    /**
     * Given to the picker each time it opens; it inserts into whichever frame is selected at the
     * moment of the click.
     */
    Callback emoticonCallback = new EmoticonInserter(this);

    public EmoticonPanel(MainWindow mainWindow) {
        initComponents();
        this.mainWindow = mainWindow;
        desktop = new ScrollingDesktopPane();
        scrollPane.setViewportView(desktop);
    }

	public final void receiveMessage(final Map session, final Map msg) {
        final ChatFrame chat = getOrCreateFrame(session);
        // An empty message still opens or raises the frame and beeps, but adds nothing to the
        // transcript.
        if (!msg.isEmpty()) {
            chat.showMessage((String) msg.get(EldanexService.messageText));
        }
        // whip up some attention
        try {
            Toolkit.getDefaultToolkit().beep();
        } catch (Exception ignore) {
        }
    }

    private ChatFrame getOrCreateFrame(Map session) {
        ChatFrame chat;
        if ((chat = (ChatFrame) frames.get(session.get(EldanexService.deviceId))) == null) {
            chat = new ChatFrame(session);
            // Dispose replaces the frame's default hide, so closing fires internalFrameClosed and
            // the close listener removes the map entry.
            chat.setDefaultCloseOperation(JInternalFrame.DISPOSE_ON_CLOSE);
            chat.addInternalFrameListener(new ChatFrameCloseListener(frames, chat));
            desktop.add(chat, javax.swing.JLayeredPane.DEFAULT_LAYER);
            chat.setVisible(true);
            chat.setSize(250, 300);
            // New frames cascade from the newest existing one, offset by a quarter of its size;
            // for example, a 250x300 frame at (0,0) places the next one at (62,75).
            if (!frames.isEmpty()) {
                try {
                    ChatFrame lastFrame = (ChatFrame) frames.values().toArray()[frames.size() - 1];
                    chat.setLocation(lastFrame.getX() + lastFrame.getWidth() / 4, lastFrame.getY() + lastFrame.getHeight() / 4);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Registered only after positioning, so the last-frame lookup above never returns the
            // new frame itself.
            frames.put(session.get(EldanexService.deviceId), chat);
        }
        // Also runs for existing frames, so a hidden or buried chat comes forward when a message
        // arrives.
        chat.setVisible(true);
        chat.grabFocus();
        chat.moveToFront();
        return chat;
    }

    private void initComponents() {
        toolBar = new javax.swing.JToolBar();
        emoticonButton = new javax.swing.JButton();
        scrollPane = new javax.swing.JScrollPane();

        setLayout(new java.awt.BorderLayout());

        toolBar.setFloatable(false);
        toolBar.setRollover(true);

        emoticonButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/eldanex/emotion.png"))); // NOI18N
        emoticonButton.setToolTipText("Add emotions.");
        emoticonButton.setFocusable(false);
        emoticonButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        emoticonButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        emoticonButton.addActionListener(new EmoticonButtonListener(this));

        toolBar.add(emoticonButton);

        add(toolBar, java.awt.BorderLayout.NORTH);
        add(scrollPane, java.awt.BorderLayout.CENTER);
    }

    private javax.swing.JButton emoticonButton;
    private javax.swing.JScrollPane scrollPane;
    private javax.swing.JToolBar toolBar;

}

/*
 * Shows a chat with one remote user's device in an internal window: a vertical split with an HTML
 * transcript above and a rich text input below. Incoming messages go through showMessage, which
 * builds the row text and appends it on the event thread, either directly or through a queued
 * task. Sending passes the encoded text to the client manager and echoes it as "me". Files dropped
 * on the input go to the drop handler, and a scroll-bar listener uses the shared pending flag to
 * scroll to the newest row.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.desktop.core.IconProvider;
import com.torlevel.eldanex.desktop.editor.RichTextPanel;
import com.torlevel.eldanex.desktop.ui.transfer.ItemTransferHandler;

import java.awt.BorderLayout;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

public class ChatFrame extends javax.swing.JInternalFrame {

    ChatTranscript transcript;
    RichTextPanel input;
    /**
     * Session fields supply the title, icon and sender name, and address sent messages and dropped
     * files.
     */
    Map session;
    /**
     * Set by each append and cleared by the scroll-bar listener once it has scrolled to the
     * bottom; atomic because both of them share it.
     */
    AtomicBoolean scrollPending = new AtomicBoolean(false);

    @SuppressWarnings("unchecked")
	public ChatFrame(Map session) {
        this.session = session;
        initComponents();
        this.setTitle(ClientManager.getInstance().buildTitle((String) session.get(EldanexService.userId), (String) session.get(EldanexService.deviceId)));
        this.setFrameIcon(IconProvider.getUserIcon((String) session.get(EldanexService.userId), false));
        transcript = new ChatTranscript();
        input = new RichTextPanel(new ChatKeyListener(this));
        // The input's toolbar is removed, so the chat shows only the text pane.
        input.remove(input.toolBar);
        transcriptScroll.setViewportView(transcript);
        inputPanel.add(input, BorderLayout.CENTER);
        input.getTextPane().setTransferHandler(new ItemTransferHandler(new FileDropHandler(this)));
        transcriptScroll.getVerticalScrollBar().addAdjustmentListener(new ScrollToLatestListener(this));
    }

	public final void showMessage(final Map msg) {
        final StringBuilder builder = new StringBuilder();
        // Embedded images, when present and non-empty, come before the text, separated by a
        // non-breaking space.
        if (msg.get(EldanexService.embeddedImages) != null && !msg.get(EldanexService.embeddedImages).toString().isEmpty()) {
            builder.append(msg.get(EldanexService.embeddedImages));
            builder.append("&nbsp;");
        }
        builder.append(msg.get(EldanexService.messageText));
        // Swing components should be changed on the event thread, so calls from other threads
        // queue the append instead.
        if (SwingUtilities.isEventDispatchThread()) {
            appendMessage((String) session.get(EldanexService.firstName), builder.toString());
        } else {
            SwingUtilities.invokeLater(new AppendMessageTask(this, builder));
        }
    }

    //Call from the event dispatch thread only.
    final void appendMessage(String sender, String text) {
        // Set before the row is added, so the scroll-bar change caused by the new content triggers
        // the scroll.
        scrollPending.set(true);
        transcript.addRow(sender, text);
        transcriptScroll.revalidate();
        input.getTextPane().requestFocusInWindow();
        input.getTextPane().grabFocus();
    }

    @SuppressWarnings("unchecked")
	protected final void sendMessage(String msg) {
        Map output = new HashMap();
        output.put(EldanexService.messageText, msg);
        // The message fields are encoded for sending, while the local echo uses the raw text.
        ClientManager.getInstance().sendChatMessage((String) session.get(EldanexService.userId), (String) session.get(EldanexService.deviceId), "7", ClientManager.encodeFields(output));
        appendMessage("me", (String) output.get(EldanexService.messageText));
        // Clears the input after the echo, leaving the pane empty for the next message.
        input.getTextPane().setText("");
    }

    @SuppressWarnings("unchecked")
	private void initComponents() {
        splitPane = new javax.swing.JSplitPane();
        transcriptHolder = new javax.swing.JPanel();
        transcriptScroll = new javax.swing.JScrollPane();
        inputPanel = new javax.swing.JPanel();

        setClosable(true);
        // Hide is the default here; the emoticon panel switches its frames to dispose on close.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setForeground(java.awt.Color.white);
        setIconifiable(true);
        setResizable(true);
        setTitle("Chat");
        setMinimumSize(new java.awt.Dimension(212, 346));

        splitPane.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // A resize weight of 1.0 gives all extra height to the transcript, so the input keeps its
        // 70-pixel preferred height.
        splitPane.setResizeWeight(1.0);

        transcriptHolder.setAutoscrolls(true);
        transcriptHolder.setLayout(new java.awt.BorderLayout());

        transcriptScroll.setMinimumSize(new java.awt.Dimension(200, 200));
        transcriptScroll.setPreferredSize(new java.awt.Dimension(200, 200));
        transcriptHolder.add(transcriptScroll, java.awt.BorderLayout.CENTER);

        splitPane.setTopComponent(transcriptHolder);

        inputPanel.setMinimumSize(new java.awt.Dimension(98, 70));
        inputPanel.setPreferredSize(new java.awt.Dimension(77, 70));
        inputPanel.setRequestFocusEnabled(false);
        inputPanel.setLayout(new java.awt.BorderLayout());
        splitPane.setBottomComponent(inputPanel);

        getContentPane().add(splitPane, java.awt.BorderLayout.CENTER);

        pack();
    }

    private javax.swing.JPanel inputPanel;
    private javax.swing.JSplitPane splitPane;
    private javax.swing.JPanel transcriptHolder;
    private javax.swing.JScrollPane transcriptScroll;
}

/*
 * Shows one chat conversation as an internal window: a vertical split with the HTML message log
 * (ChatPane) in a scroll pane on top and a rich-text input box, toolbar hidden, below. Incoming
 * text enters through showMessage and outgoing text through sendMessage, which sends through
 * EldanexClient and then echoes the text into the log. Both hand their work to ShowMessageTask or
 * EchoMessageTask when called off the event dispatch thread. KeyHandler, given this frame, reads
 * inputHelper and calls sendMessage. The Map constructor first builds everything through the
 * String constructor, then replaces the title and icon and installs file dropping.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.core.ClientManager;
import com.torlevel.eldanex.core.EldanexService;
import com.torlevel.eldanex.desktop.core.IconProvider;
import com.torlevel.eldanex.desktop.editor.RichTextEditor;
import com.torlevel.eldanex.desktop.ui.transfer.ItemTransferHandler;
import com.torlevel.eldanex.transfer.EldanexClient;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Chat window panel
 */
public final class ChatFrame extends JInternalFrame {
	/**
	 * Peer id passed to sendChat; the String constructor also uses it to look up the first name.
	 */
	private String user;
	/**
	 * First name of the peer, used as the sender label for incoming messages; the Map constructor
	 * changes the window title but leaves this field as the first name.
	 */
	String title;
	RichTextEditor inputHelper;
	ChatPane chatPane;
	/**
	 * Set only by the Map constructor, so it stays null for frames made with a plain user id.
	 */
	Map session;
	/**
	 * Raised before every append; ScrollToLatestListener is given this frame.
	 */
	AtomicBoolean scrollPending = new AtomicBoolean(false);
	private JPanel messagePanel;
	private JScrollPane scrollPane;
	private JPanel inputPanel;
	private JSplitPane splitPane;
	public ChatFrame(String user) {
		this.user = user;
		splitPane = new JSplitPane();
		messagePanel = new JPanel();
		scrollPane = new JScrollPane();
		inputPanel = new JPanel();
		setClosable(true);
		setDefaultCloseOperation(JInternalFrame.HIDE_ON_CLOSE);
		setForeground(Color.white);
		setIconifiable(true);
		setResizable(true);
		setTitle("Chat");
		setMinimumSize(new Dimension(212, 346));
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A weight of 1 gives all extra height to the message area, so the input panel keeps its
		// 70-pixel preferred height when the frame is resized.
		splitPane.setResizeWeight(1);
		messagePanel.setAutoscrolls(true);
		messagePanel.setLayout(new BorderLayout());
		scrollPane.setMinimumSize(new Dimension(200, 200));
		scrollPane.setPreferredSize(new Dimension(200, 200));
		messagePanel.add(scrollPane,
				BorderLayout.CENTER);
		splitPane.setTopComponent(messagePanel);
		inputPanel.setMinimumSize(new Dimension(98, 70));
		inputPanel.setPreferredSize(new Dimension(77, 70));
		inputPanel.setRequestFocusEnabled(false);
		inputPanel.setLayout(new BorderLayout());
		splitPane.setBottomComponent(inputPanel);
		getContentPane()
				.add(splitPane, BorderLayout.CENTER);
		pack();
		title = EldanexClient.getInstance().getFirstName(user);
		this.setTitle(title);
		this.setFrameIcon(
				new javax.swing.ImageIcon(
						getClass().getResource("/icons/eldanex/chat16.png")));

		// "me" is the local name, and echoOwnMessage appends under "me", so own messages match it
		// and get the own colour.
		chatPane = new ChatPane("me");
		inputHelper = new RichTextEditor(new KeyHandler(this));
		inputHelper.hideToolBar();
		scrollPane.setViewportView(chatPane);
		inputPanel.add(inputHelper, BorderLayout.CENTER);
		scrollPane.getVerticalScrollBar().addAdjustmentListener(new ScrollToLatestListener(this));
	}

	public ChatFrame(Map session) {
		// Chains to the String constructor with the session's user id, so all the layout is built
		// before the title and icon set there are replaced.
		this((String) session.get(EldanexService.userId));
		this.session = session;
		this.setTitle(ClientManager.getInstance().describeDevice((String) session.get(EldanexService.userId), (String) session.get(EldanexService.deviceId)));
		this.setFrameIcon(IconProvider.getUserIcon((String) session.get(EldanexService.userId), false));
		inputHelper.getTextPane().setTransferHandler(new ItemTransferHandler(new FileDropHandler(this)));
	}

	/**
	 * Appends at once on the event dispatch thread; from any other thread it queues the same
	 * append, so Swing components are only touched on that thread.
	 */
	public void showMessage(String s) {
		if (SwingUtilities.isEventDispatchThread())
			appendMessage(title, s);
		else
			SwingUtilities.invokeLater(new ShowMessageTask(this, s));
	}

	/**
	 * The flag is raised before the content grows, so it is already set when the scroll bar
	 * adjusts to the new text.
	 */
	void appendMessage(String user, String message) {
		scrollPending.set(true);
		chatPane.appendMessage(user, message);
		scrollPane.invalidate();
		inputHelper.getTextPane().requestFocusInWindow();
		inputHelper.getTextPane().grabFocus();
	}

	/**
	 * Clears the input only after the message was passed to sendChat, then gives focus back to the
	 * input.
	 */
	void echoOwnMessage(String message) {
		appendMessage("me", message);
		inputHelper.getTextPane().setText("");
		inputHelper.getTextPane().requestFocusInWindow();
		inputHelper.getTextPane().grabFocus();
	}

	/**
	 * sendChat runs first; if it throws, nothing is echoed and the input text is kept.
	 */
	protected void sendMessage(String s) {
		EldanexClient.getInstance().sendChat(user, "7", s);
		if (SwingUtilities.isEventDispatchThread())
			echoOwnMessage(s);
		else
			SwingUtilities.invokeLater(new EchoMessageTask(this, s));
	}


}

/*
 * Internal frame for one chat session: a vertical split with the message history above an HTML
 * input editor. The session map supplies USERID, DEVICEID and FNAME for the title, icon, outgoing
 * sends and incoming attribution. Incoming messages are built into HTML and appended on the event
 * dispatch thread. Outgoing ones go through the service and are echoed as "me". The key, drop and
 * scroll listeners created here call back into this frame.
 */
package com.torlevel.eldanex.desktop.ui.chat;

import com.torlevel.eldanex.desktop.support.FileIcons;
import com.torlevel.eldanex.desktop.text.HtmlEditor;
import com.torlevel.eldanex.desktop.ui.dnd.FileTransferHandler;
import com.torlevel.eldanex.transfer.EldanexService;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.text.html.HTML;

public class ChatFrame extends JInternalFrame {
	/**
	 * Raised by every appendToView call; nothing in this class clears it.
	 */
	AtomicBoolean updating = new AtomicBoolean(false);
	
	Map session = null;
	MessageView messageView;
	HtmlEditor inputPane;

	public ChatFrame(Map session) {
		super();
		// Must be set before initComponents, which reads USERID and DEVICEID from it.
		this.session = session;
		initComponents();
	}

	private void initComponents() {
		splitPane = new JSplitPane();
		viewPanel = new JPanel();
		scrollPane = new JScrollPane();
		inputPanel = new JPanel();

		//======== this ========
		setClosable(true);
		setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
		setForeground(Color.white);
		setIconifiable(true);
		setResizable(true);
		setTitle("Chat");
		setMinimumSize(new Dimension(212, 346));
		Container contentPane = getContentPane();

		//======== splitPane ========
		{
			splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
			// A resize weight of 1.0 gives all extra height to the message view, so the input area
			// keeps its size.
			splitPane.setResizeWeight(1.0);

			//======== viewPanel ========
			{
				viewPanel.setAutoscrolls(true);
				viewPanel.setLayout(new BorderLayout());

				//======== scrollPane ========
				{
					scrollPane.setMinimumSize(new Dimension(200, 200));
					scrollPane.setPreferredSize(new Dimension(200, 200));
				}
				viewPanel.add(scrollPane, BorderLayout.CENTER);
			}
			splitPane.setTopComponent(viewPanel);

			//======== inputPanel ========
			{
				inputPanel.setMinimumSize(new Dimension(98, 70));
				inputPanel.setPreferredSize(new Dimension(77, 70));
				inputPanel.setRequestFocusEnabled(false);
				inputPanel.setLayout(new BorderLayout());
			}
			splitPane.setBottomComponent(inputPanel);
		}
		contentPane.add(splitPane, BorderLayout.CENTER);
		// Packed before the message view and editor are added, so their sizes do not shape the
		// packed frame.
		pack();
		setTitle(EldanexService.getInstance().describeDevice((String)session.get("USERID"), (String)session.get("DEVICEID")));
		setFrameIcon(FileIcons.getAvatarIcon((String)session.get("USERID"), false));
		
		messageView = new MessageView();
		
		inputPane = new HtmlEditor(new ChatKeyListener(this));
		inputPane.init();
		scrollPane.setViewportView(messageView);
		inputPanel.add(inputPane, BorderLayout.CENTER);
		
		inputPane.getTextPane().setTransferHandler(new FileTransferHandler(new FileDropHandler(this)));
		
		JScrollBar scrollBar = scrollPane.getVerticalScrollBar();
		scrollBar.addAdjustmentListener(new ChatScrollListener(this));
	}

	
	public final void showMessage(Map message) {
		StringBuilder html = new StringBuilder();
		// Embedded images, when present and non-empty, come before the text, separated by a
		// non-breaking space.
		if (message.get("EMBEDDEDIMAGES") != null && !message.get("EMBEDDEDIMAGES").toString().isEmpty()) {
			html.append(message.get("EMBEDDEDIMAGES"));
			html.append("&nbsp;");
		}
		html.append(message.get("MESSAGE"));

		// Swing components must be changed on the event thread, so calls from other threads go
		// through invokeLater.
		if (SwingUtilities.isEventDispatchThread()) {
			appendToView((String)session.get("FNAME"), html.toString());
		} else {
			SwingUtilities.invokeLater(new AppendMessageTask(this, html));
		}
	}

	
	
	void appendToView(String sender, String content) {
		updating.set(true);
		messageView.addMessage(sender, content);
		// Revalidates the view and returns focus to the input after each message, so typing can
		// carry on.
		scrollPane.revalidate();
		inputPane.getTextPane().requestFocusInWindow();
		inputPane.getTextPane().grabFocus();
	}

	
	
	public final void insertIntoInput(String message, HTML.Tag inputTag) {
		inputPane.insertHtml(message, inputTag);
	}

	protected final void sendMessage(String text) {
		Map message = new HashMap();
		message.put("MESSAGE", text);
		EldanexService.getInstance().sendMessageWithFields(
			(String)session.get("USERID"),
			(String)session.get("DEVICEID"),
			"7",
			message);
		// Echoes the sent text locally under "me", then clears the input box.
		appendToView("me", (String)message.get("MESSAGE"));
		inputPane.getTextPane().setText("");
	}

	

	private JPanel viewPanel;
	private JPanel inputPanel;
	private JScrollPane scrollPane;
	private JSplitPane splitPane;
}

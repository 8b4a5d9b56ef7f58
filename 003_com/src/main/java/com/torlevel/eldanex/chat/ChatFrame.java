/*
 * Displays one chat conversation as an internal frame, with a history pane on top and a plain-text
 * input below, tied to a contact by the user and device ids in its config map. Incoming messages
 * arrive through showMessage, which skips ids already seen, acknowledges new ones and builds the
 * HTML. Typed text goes through appendHtml, and dropped files go through ChatDropHandler. All
 * these paths end in appendMessage, which sets a pending scroll that ScrollToBottomListener
 * consumes. The window's position and size are restored from, and saved to, preferences keyed by
 * device id.
 */
package com.torlevel.eldanex.chat;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.MessageFieldNames;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.RecordStore3;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.ui.editor.HtmlEditorPanel;
import com.torlevel.eldanex.transfer.ClipboardTransfer;
import com.jallevel.common.util.RandomUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

public class ChatFrame extends JInternalFrame {

	/**
	 * Read for ProtocolKeys.userId and deviceId here and by the helper classes in this package.
	 */
	Map config;

	HtmlEditorPanel inputPane;

	ChatHistoryPane chatPane;

	/**
	 * Set by appendMessage and cleared by ScrollToBottomListener once the scroll bar settles, so
	 * only scroll changes that follow a new message jump to the bottom.
	 */
	AtomicBoolean scrollPending = new AtomicBoolean(false);

	/**
	 * Ids of messages already shown; entries are only ever added, never removed.
	 */
	private Collection sentIds = new HashSet();

	public ChatFrame(Map aSourceConfig) {
		initComponents();

		this.config = aSourceConfig;

		this.setTitle(ContactManager.getInstance().formatEntry((String) config.get(ProtocolKeys.userId), (String) config.get(ProtocolKeys.deviceId)));
		this.setFrameIcon(FileIcons.loadAvatar((String) config.get(ProtocolKeys.userId), false));

		chatPane = new ChatHistoryPane();
		inputPane = new HtmlEditorPanel(new ChatKeyListener(this));
		// With the toolbar removed and a plain content type, getText returns the raw typed text
		// that appendHtml stores.
		this.inputPane.remove(this.inputPane.toolBar);

		this.inputPane.textPane.setContentType("text/plain");
		this.historyScroll.setViewportView(chatPane);

		this.inputPanel.add(inputPane, BorderLayout.CENTER);
		this.inputPane.textPane.setTransferHandler(new ClipboardTransfer(new ChatDropHandler(this)));

		this.historyScroll.getVerticalScrollBar().addAdjustmentListener(new ScrollToBottomListener(this));

		// Initial Location
		try {
			// The random position is used only when reading throws; missing keys simply give 0,0.
			this.setLocation(Preferences.getInt((String) this.config.get(ProtocolKeys.deviceId) + "-chat-locn-x", 0),
					Preferences.getInt((String) this.config.get(ProtocolKeys.deviceId) + "-chat-locn-y", 0));
		} catch (Exception ex) {
			// Ignore
			this.setLocation(RandomUtil.randomInt(0, 100), RandomUtil.randomInt(0, 100));
		}
		try {

			// Missing keys default to 400 by 400. ChatFrameBoundsListener writes these same keys.
			int height = Preferences.getInt((String) this.config.get(ProtocolKeys.deviceId) + "-chat-dim-h", 400);

			int width = Preferences.getInt((String) this.config.get(ProtocolKeys.deviceId) + "-chat-dim-w", 400);

			this.setSize(width, height);
		} catch (Exception ex) {
			// Ignore
			this.setSize(400, 400);
		}

		// From here on, every move and resize is written back under the keys read above.
		this.addComponentListener(new ChatFrameBoundsListener(this));
	}

	public final void showMessage(Map messageMap) {
		
		// acknowledge each message id only once

		try {

			// If the map has no id, toString throws and the catch lets the message through without
			// acknowledging it or tracking it as seen.
			String id = messageMap.get(MessageFieldNames.mesgIdName).toString();

			if (id != null && !id.isEmpty()) {

				// A repeated id returns before anything is shown, so a message delivered again
				// appears only once.
				if (sentIds.contains(id)) {
					return;
				} else {
					sentIds.add(id);
					config.get(ProtocolKeys.userId);
					config.get(ProtocolKeys.deviceId);
					RecordStore3.INSTANCE.acknowledge(id, true);
				}
			}


		} catch (Exception ignore) {

		}

		StringBuilder sb = new StringBuilder();

		// FILES entries are expected to be File objects. A failed cast ends the image list at that
		// entry, but the space and the message text are still added.
		if (messageMap.get("FILES") != null) {
			try {
				for (Object o : (List) messageMap.get("FILES")) {
					sb.append("<img style=\"margin-right:4px;\" src=\"file://").append(escapeHtml(((File) o).getAbsolutePath())).append("\">");
				}
			} catch (Exception ex) {
				// Ignore if cast problems
			}

			sb.append("&nbsp;");

		}

		// The message text takes precedence over the description. Either one is escaped, so its
		// characters show as text rather than being read as markup.
		if (messageMap.containsKey(ProtocolKeys.message)) {
			sb.append(escapeHtml(String.valueOf(messageMap.get(ProtocolKeys.message))));
		} else if (messageMap.containsKey(MessageFieldNames.descriptionName)) {
			sb.append(escapeHtml(String.valueOf(messageMap.get(ProtocolKeys.description))));
		}

		// Append on the event dispatch thread
		if (SwingUtilities.isEventDispatchThread()) {
			this.appendMessage(ContactManager.getInstance().getDisplayName((String) this.config.get(ProtocolKeys.userId)), sb.toString());
		} else {
			SwingUtilities.invokeLater(new AppendMessageTask(this, sb));
		}

	}

	/**
	 * The scroll flag is set before inserting, so the scroll-bar change caused by the insert and
	 * revalidate triggers the jump to the bottom. Focus then goes back to the input.
	 */
	final void appendMessage(String sender, String html) {

		this.scrollPending.set(true);
		this.chatPane.appendMessage(sender, html);

		this.historyScroll.revalidate();

		this.inputPane.textPane.requestFocusInWindow();
		this.inputPane.textPane.grabFocus();
	}

	protected final void appendHtml(String html) {

		try {
			// The text is stored raw in RecordStore3 but escaped for display; for example, typing
			// <b>hi</b> shows the tags literally.
			Map configCopy = new HashMap();
			configCopy.put(ProtocolKeys.message, html);

			RecordStore3.INSTANCE.addRecord((String) this.config.get(ProtocolKeys.userId), (String) this.config.get(ProtocolKeys.deviceId),
					html, null);
			this.appendMessage("me", escapeHtml((String) configCopy.get(ProtocolKeys.message)));

			// The input is cleared only after storing and displaying succeed; if an exception
			// occurs, the typed text stays in the input.
			this.inputPane.textPane.setText("");
		} catch (Exception ex) {
			// Ignore
		}

	}

	/**
	 * Null gives "". Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
	 */
	private static String escapeHtml(String text) {
		if (text == null) {
			return "";
		}
		StringBuilder out = new StringBuilder(text.length());
		for (char c : text.toCharArray()) {
			switch (c) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&#39;");
				break;
			default:
				out.append(c);
			}
		}
		return out.toString();
	}

	private void initComponents() {
		splitPane = new JSplitPane();
		historyPanel = new JPanel();
		historyScroll = new JScrollPane();
		inputPanel = new JPanel();

		this.setBackground(new Color(255, 255, 255));
		this.setClosable(true);
		// Closing only hides the frame, so the same object keeps its history and seen ids.
		this.setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
		this.setForeground(Color.white);
		this.setIconifiable(true);
		this.setResizable(true);
		this.setTitle("Chat");
		this.setMinimumSize(new Dimension(212, 346));

		splitPane.setBackground(new Color(255, 255, 255));
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		// A resize weight of 1.0 gives all extra height to the history, so the input stays near
		// its 70-pixel preferred height.
		splitPane.setResizeWeight(1.0);

		historyPanel.setBackground(new Color(255, 255, 255));
		historyPanel.setAutoscrolls(true);
		historyPanel.setLayout(new BorderLayout());

		historyScroll.setBackground(new Color(255, 255, 255));
		historyPanel.add(historyScroll, BorderLayout.CENTER);

		splitPane.setTopComponent(historyPanel);

		inputPanel.setBackground(new Color(255, 255, 255));
		inputPanel.setMinimumSize(new Dimension(98, 70));
		inputPanel.setPreferredSize(new Dimension(77, 70));
		inputPanel.setRequestFocusEnabled(false);
		inputPanel.setLayout(new BorderLayout());

		splitPane.setBottomComponent(inputPanel);

		getContentPane().add(splitPane, BorderLayout.CENTER);

		pack();
	}

	private JSplitPane splitPane;
	private JPanel historyPanel;
	private JScrollPane historyScroll;

	private JPanel inputPanel;
}

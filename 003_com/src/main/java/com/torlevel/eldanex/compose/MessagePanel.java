/*
 * Shows one conversation entry as a row: the sender's avatar, a subject line, a long-format date,
 * an HTML body and a small action toolbar that appears only while the mouse is over the row. The
 * no-argument constructor lays out the components and wires the buttons. The full constructor
 * chains to it, fills the components from the FileSelection and then removes buttons that do not
 * apply. Buttons read member, host and tabs when clicked, and only the full constructor sets
 * those. Member additions and deletion go to the session and conversation managers.
 */
package com.torlevel.eldanex.compose;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ConversationManager;
import java.text.DateFormat;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;
import com.torlevel.eldanex.compose2.PanelHost;
import com.torlevel.eldanex.compose2.TransferDetailPanel;
import com.torlevel.eldanex.contacts.ui.ContactsPanel2;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

//
// MessagePanel
//
// Renders an individual comment.
//

public final class MessagePanel extends JPanel implements HoverAware {

	// Construction.
	public MessagePanel(FileSelection existingItem, PanelHost host, MainView mainFrame, boolean allowEdits) {
		// this() must run first, since it creates every component the rest of this constructor
		// fills in.
		this();
		member = existingItem;
		this.host = mainFrame;
		editable = allowEdits;
		// The PanelHost argument is kept as tabs and the MainView as host.
		tabs = host;
		
		avatarLabel.setIcon(FileIcons.loadAvatar(member.getSender(), false));
		
		StringBuilder subjectBuilder;
		subjectBuilder = new StringBuilder();
		subjectBuilder.append("<html>");
		// Name and subject are escaped because label text starting with <html> is rendered as
		// HTML. For example, sender "A<B" with subject "Hi" gives "<html>A&lt;B: Hi</html>".
		subjectBuilder.append(escapeHtml(ContactManager.getInstance().getDisplayName(member.getSender())));
		// A null or empty subject leaves just the name, with no colon.
		if (member.getSubject() != null && !member.getSubject().isEmpty()) {
            subjectBuilder.append(": ").append(escapeHtml(member.getSubject()));
		}
		subjectBuilder.append("</html>");
		subjectLabel.setText(subjectBuilder.toString());

		dateLabel.setText(SessionManager.formatDateStyle(new Date(member.getTimestamp()), DateFormat.LONG));

		// A null body is shown as empty. The body goes into an HTML pane without escaping, so it
		// is rendered as HTML.
		String messageText = member.getBody();
		if (messageText == null) messageText = "";
		bodyPane.setText(messageText);

        // The transfer panel is added only to editable panels whose space has at least one
        // message, placed below the body in columns 1 and 2.
        if (editable && SessionManager.getInstance().countMessages(member.getSpaceId()) > 0) {
			GridBagConstraints rule = new GridBagConstraints();
			rule.gridx = 1;
			rule.gridy = 2;
			rule.gridwidth = 3;
			rule.gridwidth = 2;
			rule.fill = GridBagConstraints.BOTH;
			rule.weightx = 1.0;
			rule.weighty = 1.0;
			rule.insets = new Insets(0, 0, 10, 10);
			add(new TransferDetailPanel(member, 5, tabs, this.host, false), rule);
		}
		
		// The add-member button is removed from every panel built this way, so it remains only on
		// panels made with the no-argument constructor.
		actionBar.remove(addMemberButton);
		// Delivery details stay visible only when the sender matches the current user id, ignoring
		// case.
		if (!member.getSender().equalsIgnoreCase(SessionManager.getInstance().getUserId())) {
			actionBar.remove(detailsButton);
		}
	}

	/**
	 * Replaces &, <, >, double quotes and single quotes with entities and copies other characters
	 * unchanged. Null gives "", and "a&b" gives "a&amp;b".
	 */
	private static String escapeHtml(String text) {
		if (text == null) return "";
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&#39;"); break;
				default: out.append(c);
			}
		}
		return out.toString();
	}

	// Swing management.
	
	@Override
	public final void hoverExited() {
		// The action bar is hidden by default and toggled by HoverTracker, which is added as this
		// panel's mouse listener.
		actionBar.setVisible(false);
	}

	@Override
	public final void hoverEntered() {
		actionBar.setVisible(true);
	}

	// Construction.
	public MessagePanel() {
		// Builds and lays out all components and hooks up the buttons; the entry's data is filled
		// in by the other constructor.
		avatarLabel = new JLabel();
		subjectLabel = new JLabel();
		dateLabel = new JLabel();
		bodyPane = new JTextPane();
		actionBar = new JToolBar();
		detailsButton = new JButton();
		addMemberButton = new JButton();
		removeButton = new JButton();

		setBackground(new Color(255, 255, 255));
		setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
		setLayout(new GridBagLayout());

		avatarLabel.setHorizontalAlignment(SwingConstants.CENTER);
		avatarLabel.setIcon(new ImageIcon(getClass().getResource("/icons/contacts-32.png"))); 
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridx = 0;
		constraints.gridy = 0;
		// The avatar spans the subject and body rows in column 0.
		constraints.gridheight = 2;
		constraints.anchor = GridBagConstraints.FIRST_LINE_START;
		constraints.insets = new Insets(10, 10, 10, 10);
		add(avatarLabel, constraints);

		// The subject font is 3 points larger than the default label font.
		subjectLabel.setFont(subjectLabel.getFont().deriveFont(subjectLabel.getFont().getSize() + 3f));
		subjectLabel.setText("A very long text subject Text");
		subjectLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE));
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 0;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.weightx = 1.0;
		constraints.insets = new Insets(10, 0, 0, 10);
		add(subjectLabel, constraints);

		dateLabel.setText("28th of March 2013, 6:12 pm.");
		constraints = new GridBagConstraints();
		constraints.gridx = 2;
		constraints.gridy = 0;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		constraints.insets = new Insets(10, 0, 0, 10);
		add(dateLabel, constraints);

		bodyPane.setEditable(false);
		bodyPane.setBorder(null);
		bodyPane.setContentType("text/html");
		constraints = new GridBagConstraints();
		constraints.gridx = 1;
		constraints.gridy = 1;
		constraints.gridwidth = 2;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.insets = new Insets(0, 0, 10, 0);
		add(bodyPane, constraints);

		actionBar.setBackground(new Color(255, 255, 255));
		actionBar.setFloatable(false);
		actionBar.setDoubleBuffered(true);

		detailsButton.setBackground(new Color(255, 255, 255));
		detailsButton.setIcon(new ImageIcon(getClass().getResource("/icons/reports-20.png")));
		detailsButton.setToolTipText("Delivery details.");
		detailsButton.setDoubleBuffered(true);
		detailsButton.setFocusable(false);
		detailsButton.setHorizontalTextPosition(SwingConstants.CENTER);
		detailsButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		detailsButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// Shows this entry's member list inside a message dialog.
				JOptionPane.showMessageDialog(MessagePanel.this, new MemberListPanel(member), "Delivery Details", JOptionPane.INFORMATION_MESSAGE);
			}
		});
		actionBar.add(detailsButton);

		addMemberButton.setBackground(new Color(255, 255, 255));
		addMemberButton.setIcon(new ImageIcon(getClass().getResource("/icons/add-20.png")));
		addMemberButton.setToolTipText("Add member.");
		addMemberButton.setDoubleBuffered(true);
		addMemberButton.setFocusable(false);
		addMemberButton.setHorizontalTextPosition(SwingConstants.CENTER);
		addMemberButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		addMemberButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The same set is handed to the contacts panel and later read by the OK listener,
				// which adds one record per entry.
				final Set<Map<String,String>> selectedEntries = new HashSet<Map<String,String>>();
				final ContactsPanel2 contactList = new ContactsPanel2(host);
				contactList.setContacts(selectedEntries);
				contactList.setPreferredSize(new Dimension(400, 300));
				final ConfirmDialog dialog = new ConfirmDialog(host.getFrame(), "Contacts", false);
				dialog.setContent(contactList);				
				dialog.setOkListener(
						new ActionListener() {
				            public final void actionPerformed(ActionEvent e) {		
				                try {
				                	try {
				                        Iterator<Map<String,String>> contacts = selectedEntries.iterator();
				                        while (contacts.hasNext()) {
				                            Map<String,String> entry = contacts.next();
				    						// Each selected contact is stored against this entry's
				    						// space id, with its contact id and name.
				    						SessionManager.getInstance().putRecord(
				                                member.getSpaceId(), 
				                                entry.get(ProtocolKeys.CONTACT_ID), 
				                                entry.get(ProtocolKeys.CONTACT_NAME)
				                            );
				                        }
				                	} catch (Exception recordAdditionFailed) {
				                		// A failure stops the loop, so contacts after the failing
				                		// one are not added; the outer catch shows the error and
				                		// hides the dialog.
				                		throw recordAdditionFailed;
				                	}
				                	dialog.setVisible(false);
				                } catch (Exception deliveryFailed) {
				                    JOptionPane.showMessageDialog(dialog, deliveryFailed.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
				                    dialog.setVisible(false);
				                }
				            }
				        }
				);
				// The dialog is sized to the main frame and centred over it.
				dialog.setSize(host.getFrame().getWidth(), host.getFrame().getHeight());
				dialog.setLocation(Layouts.centerOverWindow(dialog, host.getFrame()));
				dialog.setVisible(true);
				dialog.setModal(true);
			}
		});
		actionBar.add(addMemberButton);

		removeButton.setBackground(new Color(255, 255, 255));
		removeButton.setIcon(new ImageIcon(getClass().getResource("/icons/delete-20.png")));
		removeButton.setToolTipText("Remove.");
		removeButton.setDoubleBuffered(true);
		removeButton.setFocusable(false);
		removeButton.setHorizontalTextPosition(SwingConstants.CENTER);
		removeButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only a Yes/OK answer deletes.
				if (JOptionPane.showConfirmDialog(host.getFrame(), "<html>Are you sure you want to delete this?</html>") == JOptionPane.OK_OPTION) {
					host.refresh();
					try {
						ConversationManager.getInstance();
						// The entry is deleted by its parent id and space id.
						ConversationManager.deleteItem(member.getParentId(), member.getSpaceId(), false);
					} catch (Exception x) {
						JOptionPane.showMessageDialog(MessagePanel.this, x.getMessage(), "Failed to delete", JOptionPane.WARNING_MESSAGE);
					} finally {
						// Runs whether or not the delete failed, pairing host.refresh with reset.
						host.reset();
					}
				}
			}
		});
		actionBar.add(removeButton);

		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.insets = new Insets(10, 0, 0, 5);
		add(actionBar, constraints);

		// With this property, the HTML pane uses the component's font and colours wherever the
		// HTML sets none.
		bodyPane.putClientProperty("JEditorPane.honorDisplayProperties", true);
		actionBar.setVisible(false);
		addMouseListener(HoverTracker.getInstance());
	}

	FileSelection member;
	MainView host;
	private JTextPane bodyPane;
	private PanelHost tabs;
	private JLabel avatarLabel;
	private JLabel subjectLabel;
	private JLabel dateLabel;
	private JToolBar actionBar;
	private JButton detailsButton;
	private JButton addMemberButton;
	private JButton removeButton;
	/**
	 * Defaults to true; the full constructor overwrites it with allowEdits.
	 */
	private boolean editable = true;

}

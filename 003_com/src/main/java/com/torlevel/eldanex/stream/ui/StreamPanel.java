/*
 * Builds a Swing card for one stream and wires its actions. The main constructor reads the subject
 * and stream id from the given map, fetches the stream's details from SessionManager, and renders
 * them as an HTML summary line. Clicking the card records it as selected in the session and in
 * Preferences, highlights it through the shared static field, and hands the stream map to the
 * controller's openStream. A toolbar offers copying a link or embed code to the clipboard and
 * deleting the stream; initComponents must run before anything else touches the labels and
 * buttons, because it creates them.
 */
package com.torlevel.eldanex.stream.ui;

import com.eldanex.email.AccountManager;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.ConfirmDialog;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.torlevel.eldanex.compose2.FormPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class StreamPanel extends JPanel implements HoverAware {
    /**
     * Stream map supplied by the caller; the subject and stream-id keys are read from it, and it
     * is passed unchanged to openStream on click.
     */
    Map streamData;
    /**
     * Filled from SessionManager in the main constructor; it feeds both the description line and
     * the edit form.
     */
    Map details;
    StreamController listener;
    MainView host;
    /**
     * Static, so it is shared by every StreamPanel; it holds the last panel passed to setSelected,
     * and that panel is the one reset to white on the next selection.
     */
    private static StreamPanel selected;
    private JLabel descriptionLabel;
    private JButton deleteButton;
    private JButton editButton;
    private JButton embedButton;
    private JLabel messageCountLabel;
    private JLabel iconLabel;
    private JToolBar toolBar;
    JLabel subjectLabel;
    private JButton linkButton;

    // The toolbar is shown only while the pointer is over the panel.
    @Override
    public final void hoverExited() {
        toolBar.setVisible(false);
    }

    @Override
    public final void hoverEntered() {
        toolBar.setVisible(true);
    }

    public StreamPanel(Map streamData, StreamController listener, MainView host) {
        this.streamData = streamData;
        this.host = host;
        this.listener = listener;
        initComponents();
        // The subject must be present, because toString on a missing value throws before the
        // details lookup runs.
        subjectLabel.setText(((String) streamData.get(ProtocolKeys.subject)).toString());
        // If details comes back null, each guarded get below throws inside its try, so the
        // description stays "<html></html>" and the count keeps its default.
        details = SessionManager.getInstance().getDetails((String) streamData.get(ProtocolKeys.streamId));
        // Each field is appended in its own try, so a missing or non-String value skips only that
        // field. For example, type "video", code "ab12" and comments "TRUE" give "<html>Type:
        // video. Code: ab12. Comments: Yes. </html>".
        StringBuilder builder = (new StringBuilder()).append("<html>");

        try {
            if (details.get(ProtocolKeys.contentType) != null) {
                builder.append("Type: ").append((String) details.get(ProtocolKeys.contentType)).append(". ");
            }
        } catch (Exception e) {
        }

        try {
            if (details.get(ProtocolKeys.uidShort) != null) {
                builder.append("Code: ").append((String) details.get(ProtocolKeys.uidShort)).append(". ");
            }
        } catch (Exception e) {
        }

        try {
            if (details.get(ProtocolKeys.commentsEnabled) != null) {
                // The match ignores case, so "True" also means yes; any other string, including ""
                // or "false", gives the No text.
                builder.append(((String) details.get(ProtocolKeys.commentsEnabled)).equalsIgnoreCase("true") ? "Comments: Yes. " : "Comment: No. ");
            }
        } catch (Exception e) {
        }

        try {
            // Password and expiry are skipped when empty as well as when absent, while the earlier
            // fields only check for null.
            if (details.get(ProtocolKeys.password) != null && !((String) details.get(ProtocolKeys.password)).isEmpty()) {
                builder.append("Password: ").append((String) details.get(ProtocolKeys.password)).append(". ");
            }
        } catch (Exception e) {
        }

        try {
            if (details.get(ProtocolKeys.expires) != null && !((String) details.get(ProtocolKeys.expires)).isEmpty()) {
                // Expiry is appended last and gets no trailing period.
                builder.append("Expires: ").append((String) details.get(ProtocolKeys.expires));
            }
        } catch (Exception e) {
        }

        builder.append("</html>");
        descriptionLabel.setText(builder.toString());
        addMouseListener(HoverTracker.getInstance());
        // The toolbar starts hidden, so a fresh card shows no buttons until hoverEntered runs.
        toolBar.setVisible(false);
        // The edit button was added by initComponents and keeps its listener; removing it here
        // leaves only link, embed and delete on the toolbar.
        toolBar.remove(editButton);

        try {
            // Replaces the "0" set in initComponents; when the count is absent, the label keeps
            // showing "0".
            if (details.get(ProtocolKeys.count) != null) {
                messageCountLabel.setText((String) details.get(ProtocolKeys.count));
            }
        } catch (Exception e) {
        }

    }

    /**
     * Builds only the components; streamData, details, listener and host stay null, and the
     * placeholder texts "Subject" and "jLabel1" remain.
     */
    public StreamPanel() {
        initComponents();
    }

    /**
     * Resets the previous selection to white, the cards' default background, then greys the new
     * one; passing the already selected panel simply greys it again. The argument must not be
     * null, because it is dereferenced after being stored.
     */
    public static void setSelected(StreamPanel panel) {
        if (selected != null) {
            selected.setBackground(new Color(255, 255, 255));
        }

        selected = panel;
        panel.setBackground(new Color(204, 204, 204));
    }

    /**
     * Lays the card out on a GridBag grid: the icon sits in column 0 across both rows, the subject
     * in columns 1 and 2 of row 0, the description in column 1 of row 1, the count in column 2 of
     * row 1, and the toolbar in column 3 across both rows.
     */
    private void initComponents() {
        iconLabel = new JLabel();
        subjectLabel = new JLabel();
        descriptionLabel = new JLabel();
        toolBar = new JToolBar();
        linkButton = new JButton();
        embedButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        messageCountLabel = new JLabel();
        setBackground(new Color(255, 255, 255));
        setBorder(BorderFactory.createTitledBorder(""));
        addMouseListener(new MouseAdapter() {
            public final void mouseClicked(MouseEvent e) {
                StreamPanel panel = StreamPanel.this;
                // The id is stored both as a session property and under STREAM_LASTSELECTED in
                // Preferences before the highlight and openStream run.
                SessionManager.getInstance().setProperty((String) panel.streamData.get(ProtocolKeys.streamId), ProtocolKeys.selectedKey, "true");
                Preferences.put(SettingKey.STREAM_LASTSELECTED.name(), (String) panel.streamData.get(ProtocolKeys.streamId));
                setSelected(panel);
                // A fresh JLabel supplies the look-and-feel default font, so the subject becomes
                // plain at the default size plus 3. For example, a default of 12 gives 15.
                Font font = (new JLabel()).getFont();
                panel.subjectLabel.setFont(new Font(font.getFamily(), Font.PLAIN, font.getSize() + 3));
                panel.listener.openStream(panel.streamData);
            }
        });
        setLayout(new GridBagLayout());
        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new ImageIcon(this.getClass().getResource("/icons/stream-32.png")));
        GridBagConstraints constraints;
        (constraints = new GridBagConstraints()).gridx = 0;
        constraints.gridy = 0;
        constraints.gridheight = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(0, 5, 0, 5);
        this.add(iconLabel, constraints);
        subjectLabel.setFont(subjectLabel.getFont().deriveFont(subjectLabel.getFont().getSize() + 3.0F));
        subjectLabel.setText("Subject");
        GridBagConstraints subjectConstraints;
        (subjectConstraints = new GridBagConstraints()).gridx = 1;
        subjectConstraints.gridy = 0;
        subjectConstraints.gridwidth = 2;
        // weightx 1 lets the text columns take any extra width.
        subjectConstraints.fill = GridBagConstraints.HORIZONTAL;
        subjectConstraints.anchor = GridBagConstraints.NORTHWEST;
        subjectConstraints.weightx = 1.0D;
        subjectConstraints.insets = new Insets(0, 5, 0, 0);
        this.add(subjectLabel, subjectConstraints);
        descriptionLabel.setText("jLabel1");
        GridBagConstraints descriptionConstraints;
        (descriptionConstraints = new GridBagConstraints()).gridx = 1;
        descriptionConstraints.gridy = 1;
        descriptionConstraints.fill = GridBagConstraints.HORIZONTAL;
        descriptionConstraints.anchor = GridBagConstraints.NORTHWEST;
        descriptionConstraints.weightx = 1.0D;
        descriptionConstraints.insets = new Insets(0, 5, 0, 0);
        this.add(descriptionLabel, descriptionConstraints);
        toolBar.setBackground(new Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setDoubleBuffered(true);
        linkButton.setBackground(new Color(255, 255, 255));
        linkButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/link-20.png")));
        linkButton.setToolTipText("Copy link.");
        linkButton.setDoubleBuffered(true);
        linkButton.setFocusable(false);
        linkButton.setHorizontalTextPosition(SwingConstants.CENTER);
        linkButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        linkButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                StreamPanel panel = StreamPanel.this;

                try {
                    // Any failure in building the link or reaching the clipboard is caught and
                    // ignored, so the user sees nothing when the copy does not happen.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(AccountManager.getReceiveLink((String) panel.streamData.get(ProtocolKeys.streamId))), null);
                    return;
                } catch (Exception ignored) {
                }
            }
        });
        toolBar.add(linkButton);
        embedButton.setBackground(new Color(255, 255, 255));
        embedButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/code-20.png")));
        embedButton.setToolTipText("Copy embed code.");
        embedButton.setDoubleBuffered(true);
        embedButton.setFocusable(false);
        embedButton.setHorizontalTextPosition(SwingConstants.CENTER);
        embedButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        embedButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                StreamPanel panel = StreamPanel.this;

                try {
                    // Same pattern as the link button, but it copies the embed text built from the
                    // stream id.
                    Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(AccountManager.buildWebPickupEmbed((String) panel.streamData.get(ProtocolKeys.streamId))), null);
                    return;
                } catch (Exception ignored) {
                }
            }
        });
        toolBar.add(embedButton);
        editButton.setBackground(new Color(255, 255, 255));
        editButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/misc/file-20.png")));
        editButton.setToolTipText("Edit.");
        editButton.setDoubleBuffered(true);
        editButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {

                StreamPanel panel = StreamPanel.this;
                // The form is filled from this card's details through ShareOptionsBuilder, so it
                // opens with the stream's current settings.
                ConfirmDialog dialog = new ConfirmDialog(panel.host.getFrame(), "Edit Stream", true);
                FormPanel formPanel = new FormPanel();
                (new ShareOptionsBuilder()).addOptions(formPanel, panel.details, true);
                dialog.setContent(formPanel);
                dialog.setOkListener(new ActionListener() {
                    public final void actionPerformed(ActionEvent e) {
                        try {
                            // Each collected key is written as a session property of this stream.
                            // The dialog hides only if every write succeeds; an exception leaves
                            // it open with no message.
                            Map values = formPanel.collectValues();

                            for (String key : (Iterable<String>) values.keySet()) {
                                SessionManager.getInstance().setProperty((String) panel.streamData.get(ProtocolKeys.streamId), key, (String) values.get(key));
                            }

                            dialog.setVisible(false);
                        } catch (Exception ignored) {
                        }

                    }
                });
                // The dialog is the frame's width minus 20 and 80 percent of its height, with the
                // cast truncating. For example, a 1000x701 frame gives 980x560.
                dialog.setSize(panel.host.getFrame().getWidth() - 20, (int) (panel.host.getFrame().getHeight() * 0.8D));
                dialog.setLocation(Layouts.centerOverWindow(dialog, panel.host.getFrame()));
                dialog.setVisible(true);
            }
        });
        toolBar.add(editButton);
        deleteButton.setBackground(new Color(255, 255, 255));
        deleteButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/delete-20.png")));
        deleteButton.setToolTipText("Delete.");
        deleteButton.setDoubleBuffered(true);
        deleteButton.addActionListener(new ActionListener() {
            public final void actionPerformed(ActionEvent e) {
                StreamPanel panel = StreamPanel.this;

                try {
                    int choice;
                    // Only YES_OPTION deletes; No, Cancel or closing the dialog does nothing.
                    if ((choice = JOptionPane.showConfirmDialog(panel.host.getFrame(), "<html>Are you sure you want to delete this?</html>")) == JOptionPane.YES_OPTION) {
                        // The message space is deleted first. If that throws, the tab is kept and
                        // the error dialog shows the exception's message.
                        SessionManager.getInstance().deleteMessageSpace((String) panel.streamData.get(ProtocolKeys.streamId));
                        // The tab is removed by subject, not by id, so it relies on the controller
                        // keying tabs by subject.
                        panel.listener.removeTab((String) panel.streamData.get(ProtocolKeys.subject));
                    }

                } catch (Exception ex) {
                    JOptionPane.showMessageDialog(panel.host.getFrame(), "Could not delete this stream: " + ex.getMessage(), "Delete Stream", JOptionPane.ERROR_MESSAGE);
                }
            }

        });
        toolBar.add(deleteButton);
        (constraints = new GridBagConstraints()).gridx = 3;
        constraints.gridy = 0;
        constraints.gridheight = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.EAST;
        this.add(toolBar, constraints);
        messageCountLabel.setFont(messageCountLabel.getFont());
        // Placeholder until the main constructor reads the count from details.
        messageCountLabel.setText("0");
        messageCountLabel.setToolTipText("Messages in this upload.");
        (constraints = new GridBagConstraints()).gridx = 2;
        constraints.gridy = 1;
        // SOUTHEAST keeps the count in the lower right corner.
        constraints.anchor = GridBagConstraints.SOUTHEAST;
        constraints.insets = new Insets(0, 5, 0, 5);
        this.add(messageCountLabel, constraints);
    }
}

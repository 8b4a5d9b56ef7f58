/*
 * Draws one web drop as a row with a fixed height of 50. The row shows the drop's subject in bold
 * and an HTML summary line built from the drop's details. It also has a toolbar of copy link, copy
 * embed, edit and delete buttons. The row adds HoverTracker as its mouse listener, and
 * hoverEntered and hoverExited show and hide that toolbar. The buttons' listeners are built with
 * this row and read its package-visible drop, details, space and listener fields when clicked.
 * Delete and a saved edit report back by sending REFRESH with the drop to listener.
 */
package com.torlevel.eldanex.webdrop.ui;

import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;

import java.util.Map;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;

public final class WebDropRowPanel extends JPanel implements HoverAware {
    /**
     * drop is the map passed in; details is fetched once from SessionManager by the drop's id.
     * Both stay null when the no-argument constructor is used.
     */
    Map drop, details;
    MainView space;
    /**
     * Receives REFRESH with the drop from DeleteRuleListener and SaveRuleListener.
     */
    PairHandler listener;
    private JLabel summaryLabel;
    private JButton deleteButton;
    private JButton editButton;
    private JButton embedButton;
    private JPanel infoPanel;
    private JToolBar toolBar;
    private JLabel nameLabel;
    private JButton linkButton;

    /**
     * Builds the layout only. drop, details, space and listener stay null, and the labels keep
     * their placeholder text.
     */
    public WebDropRowPanel() {
        initComponents();
    }

    public WebDropRowPanel(final MainView space, final Map drop, PairHandler listener) {
        this.drop = drop;
        this.space = space;
        this.listener = listener;
        // Fields are set before initComponents. The button listeners read them only when clicked,
        // so either order would work for them.
        initComponents();
        // The subject must be a non-null String, or the constructor throws.
        nameLabel.setText(((String) drop.get(ProtocolKeys.subject)).toString());
        
        // Looked up once here. The summary does not change until a new row is built, which happens
        // on the next load of the list.
        details = SessionManager.getInstance().getDetails((String) drop.get(ProtocolKeys.dropId));
        StringBuilder builder = new StringBuilder();
        builder.append("<html>");
        // Each part has its own try, so a non-String value drops only that part. A null details
        // map makes every part fail, which leaves an empty summary.
        try {
            // Only the text true, in any case, counts as enabled. A missing key or any other value
            // shows Disabled. For example, TRUE gives Enabled. and yes gives Disabled.
            if (details.get(ProtocolKeys.enabled) != null) {
                builder.append(((String) details.get(ProtocolKeys.enabled)).equalsIgnoreCase("true") ? "Enabled. " : "Disabled. ");
            } else {
                builder.append("Disabled. ");
            }
        } catch (Exception ex) {
        }
        try {
            // The code part appears only when the key is present.
            if (details.get(ProtocolKeys.uidShort) != null) {
                builder.append("Web Drop Code: ").append((String) details.get(ProtocolKeys.uidShort)).append(". ");
            }
        } catch (Exception ex) {
        }
        try {
            // Unlike enabled, a missing showEmail key adds nothing. Any value other than true
            // shows Hide Email.
            if (details.get(ProtocolKeys.showEmail) != null) {
                builder.append(((String) details.get(ProtocolKeys.showEmail)).equalsIgnoreCase("true") ? "Show Email. " : "Hide Email. ");
            }
        } catch (Exception ex) {
        }
        try {
            // Same rule as showEmail: a missing key adds nothing, and any value other than true
            // shows Hide Comment.
            if (details.get(ProtocolKeys.showComment) != null) {
                builder.append(((String) details.get(ProtocolKeys.showComment)).equalsIgnoreCase("true") ? "Show Comment. " : "Hide Comment. ");
            }
        } catch (Exception ex) {
        }
        try {
            // A non-empty password is shown as the stored text.
            if (details.get(ProtocolKeys.password) != null && !((String) details.get(ProtocolKeys.password)).isEmpty()) {
                builder.append("Password: ").append((String) details.get(ProtocolKeys.password)).append(". ");
            }
        } catch (Exception ex) {
        }
        try {
            // The value is shown followed by MB. For example, sizeLimit 10 gives Limit: 10 MB.
            if (details.get(ProtocolKeys.sizeLimit) != null && !((String) details.get(ProtocolKeys.sizeLimit)).isEmpty()) {
                builder.append("Limit: ").append((String) details.get(ProtocolKeys.sizeLimit)).append(" MB. ");
            }
        } catch (Exception ex) {
        }
        builder.append("</html>");
        // For example, enabled true, showEmail false and sizeLimit 10 give Enabled. Hide Email.
        // Limit: 10 MB.
        summaryLabel.setText(builder.toString());
        // Uses the shared HoverTracker instance as this row's mouse listener.
        addMouseListener(HoverTracker.getInstance());
        // The toolbar starts hidden until hoverEntered shows it.
        toolBar.setVisible(false);
    }

    @Override
    public void hoverExited() {
        toolBar.setVisible(false);
    }

    @Override
    public void hoverEntered() {
        toolBar.setVisible(true);
    }

    @SuppressWarnings("unchecked")
    //GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        infoPanel = new JPanel();
        nameLabel = new JLabel();
        summaryLabel = new JLabel();
        toolBar = new JToolBar();
        linkButton = new JButton();
        embedButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();

        setBackground(new java.awt.Color(255, 255, 255));
        setBorder(javax.swing.BorderFactory.createTitledBorder(""));
        // Height is fixed at 50 so rows stack evenly; width may grow without limit.
        setMaximumSize(new java.awt.Dimension(Integer.MAX_VALUE, 50));
        // Minimum and preferred size are both 230 by 50, so the row never drops below that width.
        setMinimumSize(new java.awt.Dimension(230, 50));
        setPreferredSize(new java.awt.Dimension(230, 50));
        // Only infoPanel has weightx, so it takes the extra width, and the toolbar stays at the
        // east edge at its preferred width.
        setLayout(new java.awt.GridBagLayout());

        infoPanel.setBackground(new java.awt.Color(255, 255, 255));
        infoPanel.setLayout(new java.awt.GridBagLayout());

        // Bold and 3 points larger than the label's default font. For example, size 12 becomes 15.
        nameLabel.setFont(nameLabel.getFont().deriveFont(nameLabel.getFont().getStyle() | java.awt.Font.BOLD, nameLabel.getFont().getSize()+3));
        nameLabel.setText("Rule Name");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        // In infoPanel, the name sits in row 0 of column 1 and the summary in row 1 of the same
        // column.
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(nameLabel, gridBagConstraints1);

        summaryLabel.setText("jLabel1");
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 1.0;
        gridBagConstraints2.insets = new java.awt.Insets(0, 5, 0, 0);
        infoPanel.add(summaryLabel, gridBagConstraints2);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.weightx = 1.0;
        add(infoPanel, gridBagConstraints3);

        toolBar.setBackground(new java.awt.Color(255, 255, 255));
        toolBar.setFloatable(false);
        toolBar.setDoubleBuffered(true);

        linkButton.setBackground(new java.awt.Color(255, 255, 255));
        linkButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/link-20.png"))); // NOI18N
        linkButton.setToolTipText("Copy link.");
        linkButton.setDoubleBuffered(true);
        linkButton.setFocusable(false);
        linkButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        linkButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        // Each button listener is built with this row and reads its fields only when clicked.
        linkButton.addActionListener(new CopyLinkListener2(this));
        toolBar.add(linkButton);

        embedButton.setBackground(new java.awt.Color(255, 255, 255));
        embedButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/code-20.png"))); // NOI18N
        embedButton.setToolTipText("Copy embed code.");
        embedButton.setDoubleBuffered(true);
        embedButton.setFocusable(false);
        embedButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        embedButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        embedButton.addActionListener(new CopyEmbedListener2(this));
        toolBar.add(embedButton);

        editButton.setBackground(new java.awt.Color(255, 255, 255));
        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/misc/file-20.png"))); // NOI18N
        editButton.setToolTipText("Edit.");
        editButton.setDoubleBuffered(true);
        editButton.addActionListener(new EditRuleListener(this));
        toolBar.add(editButton);

        deleteButton.setBackground(new java.awt.Color(255, 255, 255));
        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/delete-20.png"))); // NOI18N
        deleteButton.setToolTipText("Delete.");
        deleteButton.setDoubleBuffered(true);
        // Unlike WebDropActions.deleteDrop, this path also leaves the drop's items and any open
        // tab for it in place.
        deleteButton.addActionListener(new DeleteRuleListener(this));
        toolBar.add(deleteButton);

        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.EAST;
        add(toolBar, gridBagConstraints4);
    }// </editor-fold>
    //GEN-END:initComponents

}

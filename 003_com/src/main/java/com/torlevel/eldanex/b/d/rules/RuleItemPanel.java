/*
 * Builds one row of the rule list from a FileSelection and an optional rule map: a sync icon, the
 * name, a summary of the folder, two-way and manual settings, a date, a count and a hover toolbar.
 * The constructor fills in widgets that initComponents creates, so initComponents has to run
 * first. Hovering shows the toolbar, whose run, folder, edit and delete buttons each get a
 * listener that holds this panel and reads its package-private rule, info, controller, runButton
 * and nameLabel. A static field keeps the single highlighted row across all instances and is
 * changed through select.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.SyncRules;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.HoverAware;
import com.torlevel.eldanex.model.HoverTracker;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Date;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class RuleItemPanel extends JPanel implements HoverAware{
    /**
     * The rule map this row was built from; it is null for entries that come only from the contact
     * list, and in that case the run button is removed.
     */
    Map rule;
    /**
     * The selection that supplies the subject, space id, timestamp and the settings map shown in
     * the summary.
     */
    FileSelection info;
    /**
     * Holds info's settings map, which is read for the summary and for the viewed flag.
     */
    private Map settings;
    RulesController controller;
    /**
     * Only builds the widgets; rule, info and controller stay null and the placeholder texts
     * remain.
     */
    public RuleItemPanel(){
    initComponents();
    }
    
    public RuleItemPanel(MainView config, FileSelection item, Map rule,RulesController controller) {
        this.rule=rule;
        this.info=item;
        this.controller=controller;
        // initComponents has to come before the setters below, because it creates every label and
        // button they touch.
        initComponents();
        settings=item.getSettings();
        StringBuilder builder=new StringBuilder();
        builder.append("<html>");
        // For example, SOURCEFOLDER "/data", SYNCTWOWAY "true" and no MANUAL entry give "/data,
        // Two way sync: true, Manual: false" inside the html tags.
        builder.append(((String)settings.get("SOURCEFOLDER")).toString());
        builder.append(", Two way sync: ");
        builder.append((String)settings.get("SYNCTWOWAY"));
        boolean manual=false;
        // parseBoolean returns false for null and for any text other than "true" in any case, so
        // the try only guards against a non-String value failing the cast.
        try{
        manual=Boolean.parseBoolean((String)settings.get("MANUAL"));
        }catch(Exception e){}
        builder.append(", Manual: ");
        builder.append(manual);
        builder.append("</html>");
        summaryLabel.setText(builder.toString());
        // HoverTracker receives this panel's mouse events; the action bar stays hidden until
        // hoverEntered makes it visible.
        addMouseListener(HoverTracker.getInstance());
        actionBar.setVisible(false);
        // Without a rule map there is no rule to pass to executeRules, so the run button is taken
        // off the bar.
        if(this.rule==null){
            actionBar.remove(runButton);
        }
        try{
       
            // The count setting replaces the default "0" only when it is present and non-empty; a
            // value that is not a String fails the cast and is ignored.
            String size=  (String) info.getSettings().get(ProtocolKeys.count);
         if(size!=null&&!size.isEmpty())countLabel.setText(size);
        }catch(Exception e){}
        // The timestamp is read as epoch milliseconds by new Date and then formatted by
        // SessionManager.
        dateLabel.setText(SessionManager.formatDate(new Date(info.getTimestamp())));
        // While SyncRules reports processing, the button starts disabled; RunButtonListener also
        // disables it after a click.
        if(SyncRules.isProcessing()){
            runButton.setEnabled(false);
            runButton.setToolTipText("Processing");
         }
        // This starts as true, but parseBoolean(null) is false, so a row with no viewed setting is
        // shown in bold; true only survives when the value fails the String cast.
        boolean viewed=true;
        try{
             viewed=Boolean.parseBoolean((String)settings.get(ProtocolKeys.viewed));
          }catch(Exception e){}
        nameLabel.setText(item.getSubject());
        // A fresh JLabel supplies the look-and-feel default font, and the name is drawn 3 points
        // larger, so 12 becomes 15, in bold while the row is unviewed.
        final Font defaultFont=new JLabel().getFont();
        if(viewed){
          nameLabel.setFont(new Font(defaultFont.getFamily(), Font.PLAIN, defaultFont.getSize()+3));
          }else{
          nameLabel.setFont(new Font(defaultFont.getFamily(), Font.BOLD, defaultFont.getSize()+3));
          }
    }
    
    @Override
    public final void hoverExited() {
        actionBar.setVisible(false);
    }
    @Override
    public final void hoverEntered() {
        actionBar.setVisible(true);
    }
    // currently highlighted item
    private static RuleItemPanel selectedPanel;
        /**
         * selectedPanel is static, so only one row among all instances is highlighted: the
         * previous row goes back to white and the new one turns grey (204, 204, 204). On the first
         * call there is nothing to reset.
         */
        public static void select(RuleItemPanel panel){
          if(selectedPanel!=null)selectedPanel.setBackground(Color.WHITE);
          selectedPanel=panel;
          panel.setBackground(new Color(204, 204, 204));
        }
    

    private JLabel summaryLabel;
    private JButton deleteButton;
    private JButton editButton;
    private JLabel countLabel;
    private JLabel iconLabel;
    private JToolBar actionBar;
    private JButton folderButton;
    /**
     * These are package-private so that RunButtonListener and RuleItemMouseListener can change
     * them.
     */
    JButton runButton;
    JLabel nameLabel;
    private JLabel dateLabel;
    /**
     * Places the widgets on a GridBagLayout: the icon in column 0 across three rows, the name and
     * summary in columns 1 to 2 of rows 0 and 1, the date and count in row 2, and the action bar
     * in column 3 across three rows.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // <editor-fold defaultstate="collapsed" desc="Generated Code">
        nameLabel = new JLabel();
        summaryLabel = new JLabel();
        actionBar = new JToolBar();
        runButton = new JButton();
        folderButton = new JButton();
        editButton = new JButton();
        deleteButton = new JButton();
        iconLabel = new JLabel();
        countLabel = new JLabel();
        dateLabel = new JLabel();

        setBackground(Color.WHITE);
        setBorder(BorderFactory.createTitledBorder(""));
        // The click listener is attached here, so a row made by the no-arg constructor can also be
        // clicked.
        addMouseListener(new RuleItemMouseListener(this));

        setLayout(new GridBagLayout());

        // The full constructor replaces this font with a plain or bold one; only the no-arg
        // constructor keeps it.
        nameLabel.setFont(nameLabel.getFont().deriveFont(nameLabel.getFont().getSize() + 3f));
        nameLabel.setText("Rule Name");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 0, 0);
        add(nameLabel, gridBagConstraints);

        // Placeholder text, which the full constructor replaces with the settings summary.
        summaryLabel.setText("jLabel1");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(0, 5, 0, 0);
        add(summaryLabel, gridBagConstraints1);

        actionBar.setBackground(Color.WHITE);
        actionBar.setFloatable(false);
        actionBar.setDoubleBuffered(true);

        runButton.setBackground(Color.WHITE);
        runButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/sendreceive-20.png"))); // NOI18N
        runButton.setToolTipText("Execute.");
        runButton.setDoubleBuffered(true);
        runButton.setFocusable(false);
        runButton.setHorizontalTextPosition(SwingConstants.CENTER);
        runButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // Each listener holds this panel rather than copies of its fields, so rule and info are
        // read at click time.
        runButton.addActionListener(new RunButtonListener(this));
        actionBar.add(runButton);

        folderButton.setBackground(Color.WHITE);
        folderButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/folder-20.png"))); // NOI18N
        folderButton.setToolTipText("Open folder monitored by this rule.");
        folderButton.setDoubleBuffered(true);
        folderButton.setFocusable(false);
        folderButton.setHorizontalTextPosition(SwingConstants.CENTER);
        folderButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        folderButton.addActionListener(new FolderButtonListener(this));
        actionBar.add(folderButton);

        editButton.setBackground(Color.WHITE);
        editButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/misc/file-20.png"))); // NOI18N
        editButton.setToolTipText("Edit.");
        editButton.setDoubleBuffered(true);
        editButton.addActionListener(new EditButtonListener(this));
        actionBar.add(editButton);

        deleteButton.setBackground(Color.WHITE);
        deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/delete-20.png"))); // NOI18N
        deleteButton.setToolTipText("Delete.");
        deleteButton.setDoubleBuffered(true);
        deleteButton.addActionListener(new DeleteButtonListener(this));
        actionBar.add(deleteButton);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 3;
        gridBagConstraints2.gridy = 0;
        // A gridheight of 3 lets the bar cover all three text rows at the right edge.
        gridBagConstraints2.gridheight = 3;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.EAST;
        add(actionBar, gridBagConstraints2);

        iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        iconLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/icons/sync-32.png"))); // NOI18N
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.gridheight = 3;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        gridBagConstraints3.insets = new Insets(0, 5, 0, 5);
        add(iconLabel, gridBagConstraints3);

        // "0" stays in place when the settings carry no count.
        countLabel.setText("0");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 2;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHEAST;
        gridBagConstraints4.insets = new Insets(0, 5, 5, 5);
        add(countLabel, gridBagConstraints4);

        // A sample date, shown only until the full constructor sets the formatted timestamp.
        dateLabel.setText("28th of March 2013, 6:12 pm.");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.anchor = GridBagConstraints.WEST;
        gridBagConstraints5.insets = new Insets(0, 5, 5, 0);
        add(dateLabel, gridBagConstraints5);

    }//GEN-END:initComponents
}

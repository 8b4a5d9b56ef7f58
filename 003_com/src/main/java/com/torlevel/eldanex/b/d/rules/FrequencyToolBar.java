/*
 * Builds a white, fixed toolbar with a "Check for changes every N min." editor, a save button and
 * a button that opens a new job tab. Both buttons forward to the RulesController passed in,
 * through SaveFrequencyListener and NewJobListener, which reach it through the package-visible
 * owner field. Construction ends by starting CountChangesWorker, which later replaces the default
 * text with the stored poll time.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public final class FrequencyToolBar extends JToolBar {

    /**
     * Package-visible so the button listeners can call back into the controller.
     */
    RulesController owner;
    private JLabel prefixLabel;
    /**
     * Package-visible: SaveFrequencyListener parses its text as an integer, and CountChangesWorker
     * writes the stored value into it.
     */
    JTextField frequencyField;
    private JLabel suffixLabel;
    private JButton saveButton;
    private JToolBar.Separator separator;
    private JButton newJobButton;

    public FrequencyToolBar(RulesController owner) {
        this.owner = owner;
        
        this.prefixLabel = new JLabel();
        this.frequencyField = new JTextField();
        this.suffixLabel = new JLabel();
        this.saveButton = new JButton();
        this.separator = new JToolBar.Separator();
        this.newJobButton = new JButton();
        this.setBackground(new Color(255, 255, 255));
        this.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        this.setFloatable(false);
        this.setFocusable(false);
        
        this.prefixLabel.setText("  Check for changes every ");
        this.add(this.prefixLabel);
        
        this.frequencyField.setColumns(4);
        this.frequencyField.setHorizontalAlignment(SwingConstants.LEFT);
        // Shown until the background read finishes; if that read fails, this default stays.
        this.frequencyField.setText("10");
        this.frequencyField.setToolTipText("");
        this.frequencyField.setCaretPosition(0);
        // Caps the width at 50 pixels so the toolbar layout does not stretch the field; the height
        // is left unbounded.
        this.frequencyField.setMaximumSize(new Dimension(50, Integer.MAX_VALUE));
        this.add(this.frequencyField);
        
        this.suffixLabel.setText(" min. ");
        this.add(this.suffixLabel);
        
        this.saveButton.setBackground(new Color(255, 255, 255));
        this.saveButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/save-24.png")));
        this.saveButton.setToolTipText("Save the frequency value.");
        this.saveButton.setFocusable(false);
        this.saveButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.saveButton.addActionListener(new SaveFrequencyListener(this));
        this.add(this.saveButton);
        
        this.add(this.separator);
       
        this.newJobButton.setBackground(new Color(255, 255, 255));
        this.newJobButton.setIcon(new ImageIcon(this.getClass().getResource("/icons/syncadd-24.png")));
        this.newJobButton.setText("New Backup/Sync Job");
        this.newJobButton.setFocusable(false);
        this.newJobButton.setHorizontalTextPosition(SwingConstants.RIGHT);
        this.newJobButton.addActionListener(new NewJobListener(this));
        this.add(this.newJobButton);

        this.refreshCount();
    }
    
    /**
     * Creates a new worker on each call, because a SwingWorker can be executed only once.
     */
    public final void refreshCount(){
        CountChangesWorker worker = new CountChangesWorker(this);
        worker.execute();
    }
    
}

/*
 * Parses the toolbar's frequency text as an int and passes it to the controller's saveFrequency.
 * Text that is not an integer, such as an empty field or one with spaces, fails the parse, and the
 * parse error's message is shown in an error dialog.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

final class SaveFrequencyListener implements ActionListener {

    private FrequencyToolBar toolBar;
    
    SaveFrequencyListener(FrequencyToolBar toolBar) {
        this.toolBar = toolBar;
    }

    @Override
    public final void actionPerformed(ActionEvent e) {
        try{
            this.toolBar.owner.saveFrequency(Integer.parseInt(this.toolBar.frequencyField.getText()));
        }catch(Exception ex){
            JOptionPane.showMessageDialog(this.toolBar, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }
}

/*
 * Runs this row's rule through RulesController.executeRules and then disables the button, so that
 * this row cannot start the rule again.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RunButtonListener implements ActionListener{
    
        private RuleItemPanel panel;
        RunButtonListener(RuleItemPanel panel){
        this.panel=panel;
        }
        
        @Override
        public final void actionPerformed(ActionEvent e) {
       panel.controller.executeRules(panel.rule);
       panel.runButton.setEnabled(false);
        }
    
    }

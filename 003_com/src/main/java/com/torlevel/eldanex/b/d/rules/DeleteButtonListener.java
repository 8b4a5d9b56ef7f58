/*
 * Handles the delete button of one rule row by passing that row's FileSelection and rule map to
 * the shared RulesController's deleteRule.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class DeleteButtonListener implements ActionListener{
    
        private RuleItemPanel panel;
        DeleteButtonListener(RuleItemPanel panel){
        this.panel=panel;
        }
        
        @Override
        public final void actionPerformed(ActionEvent e) {
        panel.controller.deleteRule(panel.info, panel.rule);
        
        }
    
    }

/*
 * Handles the edit button of one rule row by handing its FileSelection and rule map, which may be
 * null, to RulesController.editRule.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class EditButtonListener implements ActionListener{
    
        private RuleItemPanel panel;
        EditButtonListener(RuleItemPanel panel){
        this.panel=panel;
        }
        
        @Override
        public final void actionPerformed(ActionEvent e) {
       panel.controller.editRule(panel.info, panel.rule);
        
        }
    
    }

/*
 * Reacts to the view selector by closing every detail tab and then rebuilding the rule list
 * through refresh.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ManualRefreshListener implements ActionListener{
    
        private RuleListPanel panel;
        ManualRefreshListener(RuleListPanel panel){
        this.panel=panel;
        }
        /*
         RESET UI FROM BEGINNING.
         */
        @Override
        public final void actionPerformed(ActionEvent e) {
            panel.detailPanel.removeAllTabs();
            panel.refresh();
        }

    }

/*
 * Rebuilds the list on every key release in the search field; refresh ignores releases that arrive
 * while a rebuild is running.
 */
package com.torlevel.eldanex.b.d.rules;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class SearchKeyListener extends KeyAdapter{
    
        private RuleListPanel panel;
        SearchKeyListener(RuleListPanel panel){
        this.panel=panel;
        }
        
        @Override
        public final void keyReleased(KeyEvent e){
        //do filtering
        panel.refresh();
        }
    
    
    }

/*
 * When a rule row is clicked, records its space id as the last selection, marks it viewed, shows
 * its files and highlights it.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.ui.widgets.SettingKey;

import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

final class RuleItemMouseListener extends MouseAdapter{
    
       private RuleItemPanel panel;
       RuleItemMouseListener(RuleItemPanel panel){
       this.panel=panel;
       }
       @Override
       public final void mouseClicked(final MouseEvent e){
          // Stored so that the next reloadItems can select this row again after the list is
          // rebuilt.
          Preferences.put(SettingKey.SENDRULES_LASTSELECTED.name(), panel.info.getSpaceId());
          SessionManager.getInstance().setProperty(panel.info.getSpaceId(),ProtocolKeys.viewed, "true");
           panel.controller.showRuleFiles(panel.info);
          RuleItemPanel.select(panel);
          // Switches the name from bold to plain, the style RuleItemPanel uses for viewed rows, at
          // the default size plus 3.
          final Font defaultFont=new JLabel().getFont();
          panel.nameLabel.setFont(new Font(defaultFont.getFamily(), Font.PLAIN, defaultFont.getSize()+3));
      } 
    
    
    }

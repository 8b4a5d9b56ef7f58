/*
 * Opens the folder behind one rule row in the desktop file manager, using the FileSelection and
 * rule map stored on the RuleItemPanel.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.FolderResolver;
import com.torlevel.eldanex.model.FileSelection;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

final class FolderButtonListener implements ActionListener{
    
        private RuleItemPanel panel;
        FolderButtonListener(RuleItemPanel panel){
        this.panel=panel;
        }
        
        @Override
        public final void actionPerformed(ActionEvent e) {
        final Map rule=panel.rule;
        final FileSelection info=panel.info;
          // Any failure, such as Desktop not being supported or a folder that does not exist, is
          // caught and ignored, so the click then does nothing.
          try{
          // A row without a rule map gets its folder from FolderResolver using owner id, subject
          // and space id; otherwise the SOURCEFOLDER setting path is opened.
          if(rule==null){
              Desktop.getDesktop().open(FolderResolver.resolveFolder(info.getOwnerId(), info.getSubject(),info.getSpaceId()));
          }else{
          Desktop.getDesktop().open(new File((String)info.getSettings().get("SOURCEFOLDER")));
          }
          }catch(final Exception ae){}
        
        }
    
    }

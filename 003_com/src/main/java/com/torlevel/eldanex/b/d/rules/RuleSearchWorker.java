/*
 * Finds the rows for the folder view off the event thread and adds them to the list panel as they
 * arrive. searchRules first goes through SyncRules, keeping each rule whose subject contains the
 * search text and that has a session summary, then adds type 4 contacts not already found, with no
 * rule map. Each hit is published as a RuleResult; process turns it into a RuleItemPanel, and done
 * selects a row, shows its files and clears the owner's updating flag.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.SyncRules;
import com.torlevel.eldanex.data.ContactLoader;
import com.torlevel.eldanex.model.FileSelection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

final class RuleSearchWorker extends SwingWorker{

    private RuleListPanel owner;
    private List items;
    RuleSearchWorker(RuleListPanel owner,List items){
    this.owner=owner;
    this.items=items;
    } 
   
    /**
     * Matching is a case-insensitive substring test on the subject, so the text "doc" keeps "My
     * Docs", and null or empty text keeps everything. items is shared with the caller and removes
     * duplicates across both passes.
     */
    private Boolean searchRules(){
        
        final List list=SyncRules.getRules();
        final String text=owner.searchField.getText();
        String name;Map rule;String key;
        for(int index = 0, total = list.size(); index < total; 
                        index++) {
        try{
            rule=(Map)list.get(index);
            name=rule.get(ProtocolKeys.subject).toString();
            if(text!=null&&!text.isEmpty()&&!name.toLowerCase().contains(text.toLowerCase())){continue;}
            final byte type=(byte) 4;
            // The summary key is built from the rule's options uid, type 4 and its name, and rules
            // without a summary are skipped. A cast or null failure skips only that rule.
            final String uid=((Map)rule.get("options")).get(ProtocolKeys.uid).toString();
            key=SessionManager.buildTransferKey(uid,type,name);
            final Map data=SessionManager.getInstance().getSummary(key);
            if(data==null||data.isEmpty()){continue;}
            FileSelection selection=ContactLoader.toItem(data);
            if(items.contains(selection)){continue;}else{items.add(selection);publish(new RuleResult(owner, rule,selection));}
         
        }catch(Exception e){}
        }
        // In the second pass, contacts already in items, compared with contains, are skipped, and
        // the rest are published with a null rule.
        HashSet types=new HashSet();
        types.add((byte) 4);
        final List contacts = ContactLoader.loadContacts(types);
        FileSelection selection;
        for(int index = 0, total = contacts.size(); index < total; 
                        index++) {
        try{
            selection=(FileSelection)contacts.get(index);
            if(items.contains(selection)){continue;}
            if(text!=null&&!text.isEmpty()&&!selection.getSubject().toLowerCase().contains(text.toLowerCase())){continue;}
            items.add(selection);publish(new RuleResult(owner, null,selection));
        }catch(Exception e){}
        }
        return true;
    }
    
    @Override
    protected final void process(List chunks) {
        RuleResult item;RuleItemPanel panel;
        for(int index = 0, total = chunks.size(); index < total; 
                        index++) {
            item=(RuleResult)chunks.get(index);
            panel=new RuleItemPanel(owner.config,item.info,item.rule,owner.controller);
            owner.listPanel.addItem(panel);
            owner.ruleCount++;
            if(item.info.getSpaceId().equalsIgnoreCase(owner.lastSelected)){
            owner.selectedItem=panel;
            owner.selectedInfo=item.info;
            }
            
        }
    }
    @Override
    protected final void done() {
        owner.listPanel.removeItem(owner.emptyLabel);
        try{
            if(owner.selectedItem==null){
            owner.selectedItem=(RuleItemPanel)owner.listPanel.getFirstItem();
            owner.selectedInfo=(FileSelection)items.get(0);
            }
         RuleItemPanel.select(owner.selectedItem);
        owner.folderTreeView.refreshCount();
        owner.controller.showRuleFiles(owner.selectedInfo);
        }catch(Exception e){ 
        }finally{
           owner.updating.set(false);
        if(owner.ruleCount==0){
        
             JPanel view=new JPanel();
             view.setBackground(Color.WHITE);
             view.setBorder(BorderFactory.createTitledBorder(""));
             view.setLayout(new BorderLayout());
             JLabel messageLabel=new JLabel("<html>Added jobs will show here.<br>Click on <b>New Backup/Sync Job</b> to add one.</html>");
             messageLabel.setBorder(new EmptyBorder(5,5,5,5));
             view.add(messageLabel, BorderLayout.CENTER);
             
             owner.listPanel.addItem(view);
        }
        }
    }
    
    
    @Override
    protected final Object doInBackground() {
    return searchRules();
    }

    
    }

/*
 * Shows the rule list with a search field on the left of a split pane and closable detail tabs on
 * the right. Every rebuild goes through refresh, which is called by the constructor, by search key
 * releases, by the view selector and by a SPACECHANGED event whose result is 4. The atomic
 * updating flag lets only one rebuild run at a time until loadFilters or RuleSearchWorker.done
 * clears it. Selector index 0 builds rows in the background with RuleSearchWorker, while index 1
 * fills them directly from ReceiveRules with RuleItemPanel2. perform unregisters the event
 * listener and closes the tabs.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.core.Events;
import com.torlevel.eldanex.core.EventType;
import com.torlevel.eldanex.core.PairHandler;
import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ReceiveRules;
import com.torlevel.eldanex.storage.ReceiveRuleController;
import com.torlevel.eldanex.data.FileIcons;
import com.torlevel.eldanex.data.MainView;
import com.torlevel.eldanex.model.FileSelection;
import com.torlevel.eldanex.model.Layouts;
import com.torlevel.eldanex.ui.widgets.Action2;
import com.torlevel.eldanex.ui.widgets.ClosableTabbedPane;
import com.torlevel.eldanex.ui.widgets.SettingKey;
import com.torlevel.eldanex.ui.widgets.VerticalListScrollPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/*
 * Panel listing the sync rules, with a search field and a detail pane.
 */
public final class RuleListPanel extends JPanel implements PairHandler,Action2{

    /**
     * Field initializers run before this body even though they are written below it, so updating
     * and emptyLabel already exist when refresh is called.
     */
    public RuleListPanel(MainView config) {
        this.config=config;
        topToolBar=new JToolBar();
        viewSelector=new JComboBox();
        splitPane=new JSplitPane();
        leftPanel=new JPanel();
        searchToolBar=new JToolBar();
        searchField=new JTextField();
        listPanel=new VerticalListScrollPane();
        detailPanel=new ClosableTabbedPane();
        setBackground(Color.WHITE);
        setLayout(new BorderLayout(0, 5));
        topToolBar.setBackground(Color.WHITE);
        topToolBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        topToolBar.setFloatable(false);
        topToolBar.setRollover(true);
        // DefaultComboBoxModel selects its first entry, so reloadItems starts on index 0, the
        // "Folders" view.
        viewSelector.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[]{"Folders", "Filters"}));
        viewSelector.setMaximumSize(new java.awt.Dimension(150, Short.MAX_VALUE));
        viewSelector.setPreferredSize(new java.awt.Dimension(150, 20));
        // Any change of selection closes the tabs and then rebuilds the list.
        viewSelector.addActionListener(new ManualRefreshListener(this));
        topToolBar.add(viewSelector);
        add(topToolBar, BorderLayout.PAGE_START);
        splitPane.setBackground(Color.WHITE);
        splitPane.setBorder(null);
        leftPanel.setBackground(Color.WHITE);
        leftPanel.setLayout(new BorderLayout(0, 5));
        searchToolBar.setBackground(Color.WHITE);
        searchToolBar.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        searchToolBar.setFloatable(false);
        searchToolBar.setRollover(true);
        searchField.setColumns(10);
        searchField.setToolTipText("Type search keyword and press enter.");
        // Each key release calls refresh, and RuleSearchWorker then filters by the field's text.
        searchField.addKeyListener(new SearchKeyListener(this));
        searchToolBar.add(searchField);
        leftPanel.add(searchToolBar, BorderLayout.NORTH);
        leftPanel.add(listPanel, BorderLayout.CENTER);
        splitPane.setLeftComponent(leftPanel);
        detailPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
        splitPane.setRightComponent(detailPanel);
        add(splitPane, BorderLayout.CENTER);
        this.controller=new RulesController(this, detailPanel,config);
        this.dataSource=new ReceiveRuleController(config,detailPanel);
        this.folderTreeView=new FrequencyToolBar(controller);
        this.filterView=new RuleToolBar(dataSource);
        // Builds the first list; when the panel is constructed off the event thread, this only
        // queues a RefreshTask.
        refresh();
        Events.addListener(EventType.SPACECHANGED, this);
        
        Layouts.configureSplitPane(config.getFrame(),splitPane);
        Layouts.setLeftPaneSize(config.getFrame(), splitPane);
         // The selector is removed after the first refresh, so its current index can no longer be
         // changed from this toolbar.
         topToolBar.remove(viewSelector);
    }

    /**
     * Rebuilds only for a SPACECHANGED id, compared ignoring case, whose result text is "4"; any
     * other id, a null result or an exception such as a null id just returns.
     */
    @Override
    public final
    void handle(Object id,Object result){
        try{
        
        if(id.toString().equalsIgnoreCase(EventType.SPACECHANGED.name())){
            
            if(result!=null){
            if(result.toString().equalsIgnoreCase(Byte.toString((byte) 4))){
            refresh();
            }
            }
        
        }
        }catch(Exception e){}
    
    }
    
    /**
     * compareAndSet switches updating from false to true for exactly one caller, and every call
     * while it is true returns at once, so such calls are dropped rather than queued. Off the
     * event thread the rebuild is posted as a RefreshTask, because reloadItems changes Swing
     * components.
     */
    public final void refresh(){
        if(!updating.compareAndSet(false, true)){return;}
        if(SwingUtilities.isEventDispatchThread()){
            
            reloadItems();
            
        }else{
            SwingUtilities.invokeLater(new RefreshTask(this));
        
        }
    
    }
    
    /**
     * Puts the toolbar that matches the selector on the top bar and refills listPanel; updating
     * stays set until that view has finished filling.
     */
    final void reloadItems(){
    
        try{
            // The previous view toolbar is removed first, so only one of folderTreeView and
            // filterView is ever on the bar.
            if(currentView!=null){topToolBar.remove(currentView);}
        switch(viewSelector.getSelectedIndex()){
        case 0:
            // The selection state is cleared before the worker starts, because process and done
            // fill it again from the new rows.
            lastSelected=null;
          selectedItem=null;
          selectedInfo=null;
          topToolBar.add(folderTreeView);
          currentView=folderTreeView;
          listPanel.removeAllItems();
          // A fresh list is always empty at this point, so the loader label is always added and
          // stays until done removes it; the worker then appends each hit to this same list.
          final LinkedList list=new LinkedList();
          
          if(list.isEmpty()){listPanel.addItem(emptyLabel);
          }
          // The space id that RuleItemMouseListener saved on the last click; process compares each
          // new row against it so that row is selected again.
          lastSelected=Preferences.get(SettingKey.SENDRULES_LASTSELECTED.name(), "");
          final RuleSearchWorker worker=new RuleSearchWorker(this, list);
         
          // execute returns at once; rows arrive later through process, and done clears updating.
          worker.execute();
            break;
            
         case 1:
             
          if(SwingUtilities.isEventDispatchThread()){
              loadFilters();
          }else{
          SwingUtilities.invokeLater(new FilterRefreshTask(this));
          }
          break;
        
        
        }
        
        }catch(Exception e){}
    
    
    }
    
    /**
     * Adds one RuleItemPanel2 per receive rule. An entry that fails to cast or build is skipped.
     */
    final void loadFilters(){
    // filterView becomes the current toolbar so that the next reloadItems can remove it.
    topToolBar.add(filterView);
         currentView=filterView;
    listPanel.removeAllItems();
    final List list=ReceiveRules.getRules();
    Map map;
    for(int index = 0, total = list.size(); index < total; 
                        index++) {
        try{
         map=(Map)list.get(index);
         RuleItemPanel2 view=new RuleItemPanel2(map, dataSource,config);
         listPanel.addItem(view);
        }catch(Exception e){
        
        }
    }
    // Clearing the flag after all rows have been added lets the next refresh through; this path
    // has no background step.
    updating.set(false);
    }
    
    /**
     * Detaches the panel from SPACECHANGED events and closes all detail tabs; after this, those
     * events no longer trigger a refresh.
     */
    @Override
    public final void perform() {
        Events.removeListener(EventType.SPACECHANGED, this);
        detailPanel.removeAllTabs();
        
    }
       MainView config;
       RulesController controller;
       private ReceiveRuleController dataSource;
       FrequencyToolBar folderTreeView;
       private RuleToolBar filterView;
       /**
        * Incremented once for each row that RuleSearchWorker.process adds; done shows a hint panel
        * when it is still 0.
        */
       int ruleCount=0;
       
       /**
        * Set to true by refresh and cleared by loadFilters or RuleSearchWorker.done.
        */
       AtomicBoolean updating=new AtomicBoolean(false);
       private JToolBar currentView;
       String lastSelected;
       /**
        * Filled by RuleSearchWorker with the row whose space id matches lastSelected, or with the
        * first row when none matches.
        */
       RuleItemPanel selectedItem=null;
       FileSelection selectedInfo=null;
       /**
        * The loader icon that stays in listPanel while RuleSearchWorker is running.
        */
       JLabel emptyLabel=new JLabel(FileIcons.loaderIcon);
       private JPanel leftPanel;
    private JSplitPane splitPane;
    private JToolBar searchToolBar;
    private JComboBox viewSelector;
    VerticalListScrollPane listPanel;
    private JToolBar topToolBar;
    protected JTextField searchField;
    ClosableTabbedPane detailPanel;

}

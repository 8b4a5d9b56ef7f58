/*
 * A Runnable that calls the list panel's loadFilters when it has to be posted to the event thread.
 */
package com.torlevel.eldanex.b.d.rules;

final class FilterRefreshTask implements Runnable{
    
        private RuleListPanel owner;
        FilterRefreshTask(RuleListPanel owner){
        this.owner=owner;
        }
        
        @Override
        public final void run(){
        owner.loadFilters();
        
        }
    
    }

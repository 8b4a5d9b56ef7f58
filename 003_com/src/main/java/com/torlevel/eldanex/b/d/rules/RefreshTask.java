/*
 * A Runnable that runs reloadItems on the event thread when refresh is called from another thread.
 */
package com.torlevel.eldanex.b.d.rules;

final class RefreshTask implements Runnable{
    
        private RuleListPanel owner;
        RefreshTask(RuleListPanel owner){
        this.owner=owner;
        }
        
        @Override
        public final void run(){
        owner.reloadItems();
        
        }
    
    
    }

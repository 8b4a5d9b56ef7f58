/*
 * Pairs a search hit's rule map, which is null for contact-only hits, with its FileSelection for
 * RuleSearchWorker.process.
 */
package com.torlevel.eldanex.b.d.rules;

import com.torlevel.eldanex.model.FileSelection;

import java.util.Map;

final class RuleResult{
    
        Map rule;
        FileSelection info;
        
         public RuleResult(RuleListPanel owner,Map rule,FileSelection info){
         this.rule=rule;
         this.info=info;
         }
    
    
    }

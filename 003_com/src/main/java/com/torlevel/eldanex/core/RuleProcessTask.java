/*
 * Scheduled pass that syncs every stored rule not marked MANUAL, one after another, then announces
 * the change and pushes updates. It shares the processing flag with startSync, so a tick is
 * skipped while any sync runs.
 */
package com.torlevel.eldanex.core;

import java.util.Map;
import java.util.TimerTask;

final class RuleProcessTask extends TimerTask {
	
    public final void run() {
    	
    	if(SyncRules.processing.get()){
    		return;
    	}
    	
    	try{
    		
			final SyncRules workerRules = SyncRules.getInstance();

			// compareAndSet is the real guard and the check above only saves work. The flag is
			// cleared in finally even when the pass fails.
			if(SyncRules.processing.compareAndSet(false, true)){
				
				final long startTime = System.currentTimeMillis();
				try{

					for(Map rule : (java.util.List<Map>) workerRules.collectRules()){
						
						try{
			
			        		boolean manualSync = false;
			        		
			        		try{
								Map options = (Map) rule.get(ProtocolKeys.options);
								manualSync = Boolean.parseBoolean(options.get("MANUAL").toString());
			        		}catch(Exception e){}
		        		
			        		if(!manualSync)
			        			SyncRules.syncRule(rule, false, false);
							

			    		} catch(Exception e){
		    			}
					}
					Events.fireLater(EventType.SPACECHANGED, Byte.valueOf((byte) 4));
				
				} catch(Exception e){
			}finally {
				SyncRules.processing.set(false);
				SyncManager.getInstance().reportFiles();
				
        		UpdatePusher.pushAll();
			}
			
			}
    	}catch(Throwable e){}
    	
    }
}

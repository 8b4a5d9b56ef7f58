/*
 * Runs one rule sync off the caller's thread for startSync, then releases the processing flag,
 * reports files and, for a full scan, pushes all updates.
 */
package com.torlevel.eldanex.core;

import java.util.Map;

final class RuleSyncThread extends Thread{
			
	private Map rule;
	private boolean fullScan;
	private boolean clearState;
	
	RuleSyncThread(SyncRules syncRules, Map rule, boolean fullScan, boolean clearState){
		this.rule = rule;
		this.fullScan = fullScan;
		this.clearState = clearState;
	}

	public final void run(){
	
		try{
			
			SyncRules.getInstance().syncRule(this.rule, this.fullScan, this.clearState);

		}catch(Exception e){
			e.printStackTrace();
		}
		finally {
    		// Cleared in finally so a failed sync does not block later runs.
    		SyncRules.processing.set(false);
    		SyncManager.getInstance().reportFiles();
    		if(this.fullScan) UpdatePusher.pushAll();
		}
		
	}
	
}

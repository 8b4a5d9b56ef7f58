/*
 * Timer job that reloads send rules, then receive rules, skipping ticks while a send-rule load
 * runs; errors are ignored.
 */
package com.torlevel.eldanex.core;

import java.util.TimerTask;

final class FileReloadTask extends TimerTask{

    public final void run(){
    	
    	if(SyncRules.reloading.get()) return;
    	
    	try {
    		SyncRules.getInstance().reload();
    	}catch(Exception e){
    	}
    	try {
    		ReceiveRules.instance.reloadIfChanged();
    	}catch(Exception e){
    	}
    	
    }
    
}

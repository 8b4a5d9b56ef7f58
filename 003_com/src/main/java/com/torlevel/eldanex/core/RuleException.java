/*
 * Checked error for a rule that fails validation; it holds only the message.
 */
package com.torlevel.eldanex.core;

final class RuleException extends Exception{
	
	public RuleException(SyncRules rules, String msg){
		super(msg);
	}
	
}

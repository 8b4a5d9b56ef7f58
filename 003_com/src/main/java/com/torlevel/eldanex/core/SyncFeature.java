package com.torlevel.eldanex.core;

/**
 * Licence features of the sync group.
 */
public enum SyncFeature {
	Sync_RuleCount, Sync_Age, Sync_Destination, Sync_Pattern, Sync_RecipientCount, Sync_RemoveDeletedFiles, Sync_TwoWay, Sync_XMLReport;
}

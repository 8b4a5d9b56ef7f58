package com.torlevel.eldanex.core;

/**
 * Licence feature groups. The names are the featureGroup values of the licence entries.
 */
public enum FeatureGroup {
	FileSharing, Conversations, Contacts, Sync, Streaming, FileUpload, PrivateCloud, Reports, Transfers, Applications, Features_Unlimited;
}

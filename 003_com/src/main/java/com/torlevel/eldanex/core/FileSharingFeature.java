package com.torlevel.eldanex.core;

/**
 * Licence features of the file sharing group.
 */
public enum FileSharingFeature {
	FileSharing_Download_Structure, FileSharing_Download_Version, FileSharing_Groups_Count, FileSharing_WebPickup_Password;
}

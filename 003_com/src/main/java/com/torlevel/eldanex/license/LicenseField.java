/*
 * Names LicenseManager uses as XML element paths and as the license file prefix.
 */
package com.torlevel.eldanex.license;

public enum LicenseField {
	lk,
	consumed, 
	license, 
	store, 
	version, 
	id
}

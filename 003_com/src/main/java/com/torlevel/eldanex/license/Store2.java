/*
 * Store identifiers LicenseManager compares against the uppercased store text read from the
 * license.
 */
package com.torlevel.eldanex.license;

public enum Store2 { 

	AMAZON,
	APPLE,
	MICROSOFT,
	AVANGATE,
	ELDANEX,
	tp

}

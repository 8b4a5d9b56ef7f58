/*
 * Fixed name-based UUID text that LicenseManager passes as the seed when reading and writing its
 * file.
 */
package com.torlevel.eldanex.license;

import java.util.UUID;

public interface LicenseKeys {
	String SEED = UUID.nameUUIDFromBytes ("!S$5^&jh*".getBytes()).toString();
}

/*
 * Enumerates two conflict-handling choices, OVERWRITE and BACKUP, as plain constants with no
 * fields.
 */
package com.torlevel.eldanex.core;

public enum ConflictPolicy {
	OVERWRITE,
	BACKUP
}

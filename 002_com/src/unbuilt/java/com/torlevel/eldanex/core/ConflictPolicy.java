package com.torlevel.eldanex.core;

/**
 * Whether an existing target is overwritten or backed up.
 */
public enum ConflictPolicy {
    /**
     * Declaration order fixes ordinal(): OVERWRITE is 0, BACKUP is 1.
     */
    OVERWRITE,
    BACKUP
}

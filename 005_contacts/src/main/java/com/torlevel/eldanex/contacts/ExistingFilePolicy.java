/*
 * Two-value enum choosing OVERWRITE or BACKUP for a file that already exists.
 */
package com.torlevel.eldanex.contacts;

public enum ExistingFilePolicy { OVERWRITE, BACKUP }

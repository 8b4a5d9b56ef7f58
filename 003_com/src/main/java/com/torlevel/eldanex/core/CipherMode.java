package com.torlevel.eldanex.core;

/**
 * Two-value flag for the direction of a cipher operation.
 */
public enum CipherMode {
    ENCRYPT, DECRYPT
}

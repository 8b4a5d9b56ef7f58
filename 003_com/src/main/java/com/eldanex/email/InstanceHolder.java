package com.eldanex.email;

/**
 * Holds an AccountManager created when this class is first initialized.
 */
final class InstanceHolder {
    static AccountManager instance = new AccountManager((byte) 0);
}

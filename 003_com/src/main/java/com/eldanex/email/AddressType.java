package com.eldanex.email;

/**
 * Single-constant enum; its constructor discards the int argument.
 */
enum AddressType {
    EMAIL(0);

    AddressType(int ignore) {
    }
}

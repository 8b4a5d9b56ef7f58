package com.eldanex.email;

/**
 * Maps each AddressType ordinal to a case number. EMAIL gets 1; any other ordinal stays 0.
 */
final class TypeSwitchMap {
    static final int[] $SwitchMap$com$eldanex$email$AddressType = new int[AddressType.values().length];

    static {
        try {
            $SwitchMap$com$eldanex$email$AddressType[AddressType.EMAIL.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
    }
}

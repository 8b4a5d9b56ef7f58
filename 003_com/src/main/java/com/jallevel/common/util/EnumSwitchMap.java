/*
 * Maps Mode ordinals to case numbers 1 to 3; a constant missing at run time raises
 * NoSuchFieldError, which is caught, so its slot stays 0.
 */
package com.jallevel.common.util;

final class EnumSwitchMap {
    static final int[] SWITCH_MAP = new int[Mode.values().length];
    static {
        try {
            SWITCH_MAP[Mode.FIRST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {

        }
        try {
            SWITCH_MAP[Mode.SECOND.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            SWITCH_MAP[Mode.THIRD.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
    }
}

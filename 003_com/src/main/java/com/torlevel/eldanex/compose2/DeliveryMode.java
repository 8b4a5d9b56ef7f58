/*
 * Holds the compose mode numbers; the draft constructor checks only MODE_SECONDARY, which makes
 * the draft's sender a recipient.
 */
package com.torlevel.eldanex.compose2;

final class DeliveryMode {

    private static int counter = 1;
    public final static int MODE_PRIMARY = 2;
    public final static int MODE_SECONDARY = 3;
    private final static int[] MODES = {1, 2, 3};
}

package com.torlevel.eldanex.ui.widgets;

/**
 * Marker interface without members.
 */

public
interface Marker{
}

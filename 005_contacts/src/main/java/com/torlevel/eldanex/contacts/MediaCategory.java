/*
 * Three constants, VIDEO, MUSIC and PHOTOS; ordinals follow declaration order.
 */
package com.torlevel.eldanex.contacts;

public enum MediaCategory {
	VIDEO, MUSIC, PHOTOS
}

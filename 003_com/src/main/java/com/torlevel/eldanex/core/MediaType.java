/*
 * Enumerates three media kinds, VIDEO, MUSIC and PHOTOS, with no fields or methods.
 */
package com.torlevel.eldanex.core;

public enum MediaType {
	VIDEO,
	MUSIC,
	PHOTOS
}

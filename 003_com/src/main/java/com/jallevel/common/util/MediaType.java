package com.jallevel.common.util;

/**
 * 
 * MediaType is enumeration of each type
 * 
 *
 */
public enum MediaType {
	/**
	 * EMAIL is never returned by MediaTypes.mediaTypeOf.
	 */
	AUDIO, VIDEO, DOCUMENTS, DOCUMENTZIP, IMAGE, EMAIL, UNKNOWN;
}

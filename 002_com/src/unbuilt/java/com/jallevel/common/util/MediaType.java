package com.jallevel.common.util;

/**
 * Enumeration of physical media types.
 * 
 */
public enum MediaType {
  /**
   * MediaTypes.getMediaType never returns EMAIL. UNKNOWN is its fallback.
   */
  AUDIO, VIDEO, DOCUMENTS, DOCUMENTZIP, IMAGE, EMAIL, UNKNOWN
}

/*
 * One shared holder for a synchronized map of entries, built eagerly when the class loads. Its
 * constructor reads the fxferusenio flag from config/common.properties and ignores any failure,
 * and clear empties the map.
 */
package com.jallevel.common.settings;

import com.jallevel.common.util.AppConfig;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class Settings {
  
  private static Settings instance = new Settings();
  

  private Map entries = Collections.synchronizedMap(new HashMap());
 
 /**
  * Constructor.
  */
 private Settings() {
   try {
    Boolean.parseBoolean(AppConfig.getInstance("config/common.properties", AppConfig.class).getProperty(
          "fxferusenio"));
  }
  catch (Exception e) {

  }
 }
 
 /**
  * @return Shared instance.
  */
 public static synchronized Settings getInstance() {
  return instance;
 }

 public final void clear() {
   entries.clear();
 }
}

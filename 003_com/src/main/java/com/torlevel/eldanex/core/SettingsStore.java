package com.torlevel.eldanex.core;

/**
 * Key/value settings.
 */
public interface SettingsStore {

    void setValue(String key, String value);

    String getValue(String key, String defaultVal);

    ResultPager listEntries();
}

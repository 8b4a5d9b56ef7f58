/*
 * Loads properties for a path from the file system, falling back to a class-path resource, and
 * keeps one shared instance per path. getInstance builds the instance, adds a "user.home" entry
 * ending in a slash and caches it, so every later call with that path returns the same object.
 */
package com.jallevel.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public final class AppConfig
{

    private Properties properties;

    private String path;

    private Class loaderClass;

    /**
     * Keyed by the path string only, so a later call with the same path but another loader class
     * gets the cached instance.
     */
    private static Map instances = new HashMap();

    private AppConfig(String path, Class loaderClass, boolean isGlobal)
    {
        this.path = System.getProperty("user.home");
        this.path = path;
        this.loaderClass = loaderClass;

        File file = new File(this.path);

        // A missing or unreadable file lands in the catch below, which retries the same path as a
        // class-path resource.
        try
        {
            properties = new Properties();
            FileInputStream in = new FileInputStream(file);
            try
            {
                properties.load(in);
            }
            finally
            {
                in.close();
            }
        }
        catch (Exception ex)
        {
            try
            {
                // A resource that is not found gives null, which makes load or close throw and
                // drops into the empty fallback.
                InputStream in = loaderClass.getClassLoader().getResourceAsStream(this.path);
                try
                {
                    properties.load(in);
                }
                finally
                {
                    in.close();
                }
            }
            catch (Exception e)
            {
                properties = new Properties();
            }
        }
    }

    public synchronized static AppConfig getInstance(String path, Class loaderClass)
    {
        AppConfig appConfig = (AppConfig) instances.get(path);

        if (appConfig == null)
        {
            appConfig = new AppConfig(path, loaderClass, false);

            String userhomedir = System.getProperty("user.home");

            // An empty user.home falls back to the canonical current directory, or to an empty
            // string if that lookup fails.
            if (userhomedir.length() <= 0)
            {
                File file = new File(".");
                String dir = "";
                try
                {
                    dir = file.getCanonicalPath();
                }
                catch (IOException ex)
                {
                    dir = "";
                }
                userhomedir = dir;
            }
            
            appConfig.setProperty("user.home", userhomedir + "/");
            
            instances.put(path, appConfig);
        }

        return appConfig;
    }

    public final String getProperty(String propertyName)
    {
        return properties.getProperty(propertyName);
    }

    // A null value removes the property.
    public void setProperty(String propertyName, String value)
    {
        if (value == null)
        {
            properties.remove(propertyName);
        }
        else
        {
            properties.setProperty(propertyName, value);
        }
    }
}

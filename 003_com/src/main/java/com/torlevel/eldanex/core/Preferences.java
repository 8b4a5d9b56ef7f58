package com.torlevel.eldanex.core;

import com.torlevel.eldanex.store.DataStore;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static preferences backed by two stores. backend, a DataStore, holds every key. store, an XML
 * document saved encrypted to the prefs file, mirrors only the keys in syncedKeys.
 */
public final class Preferences {
    private static XmlDocument store;
    private static final Collection syncedKeys;
    private static DataStore backend;
    // Holds the values put before syncWith sets a backend (the command line, the device id and
    // port that login reads before the database is open).
    private static final Map early = new java.util.concurrent.ConcurrentHashMap();

    static {
        // Only these keys are mirrored into the local XML file. Because this is a set, adding a
        // key twice has no further effect.
        syncedKeys = new HashSet();
        Preferences.syncedKeys.add(ProtocolKeys.accountKey);
        Preferences.syncedKeys.add(ProtocolKeys.password);
        Preferences.syncedKeys.add(ProtocolKeys.autoLogin);
        Preferences.syncedKeys.add(ProtocolKeys.remember);
        Preferences.syncedKeys.add(ProtocolKeys.serverKey);
        Preferences.syncedKeys.add(ProtocolKeys.httpPort);
        Preferences.syncedKeys.add(ProtocolKeys.serverKey);
        Preferences.syncedKeys.add(ProtocolKeys.isPrivateCloud);
        Preferences.syncedKeys.add(ProtocolKeys.relayIp);
        Preferences.syncedKeys.add(ProtocolKeys.relayPort);
        Preferences.syncedKeys.add(ProtocolKeys.relayDn);
        Preferences.syncedKeys.add(ProtocolKeys.relayDn);
        Preferences.syncedKeys.add("STARTHTTP");
        Preferences.syncedKeys.add("quick-tour");
        Preferences.syncedKeys.add(ProtocolKeys.tourShownKey);
        Preferences.syncedKeys.add(ProtocolKeys.bottomTabKey);
    }

    public Preferences() {
        super();
    }

    public static synchronized void load() {
        try {
            File prefsFile = Preferences.getPrefsFile();
            try {
                FileInputStream input;
                // A missing file starts an empty document. A file that fails to read or decrypt is
                // deleted and replaced with an empty document.
                if (prefsFile.exists()) {
                    input = new FileInputStream(prefsFile);
                    Preferences.store = new XmlDocument(StreamUtils.decryptStream(input, "@#$re!"));
                    input.close();
                } else {
                    Preferences.store = new XmlDocument("<?xml version=\"1.0\"?><preferences></preferences>");
                }
            } catch (Exception readError) {
                try {
                    if (prefsFile.exists()) {
                        prefsFile.delete();
                        Preferences.store = new XmlDocument("<?xml version=\"1.0\"?><preferences></preferences>");
                    }
                } catch (Exception deleteError) {
                    deleteError.printStackTrace();
                }
            } finally {
                // This runs whether or not the read succeeded, so the external IP is recorded and
                // access-file values are applied every time.
                Preferences.store.setText("", ProtocolKeys.externalIpKey, SessionManager.getInstance().externalIp);
                Preferences.applyAll();
            }
        } catch (Exception e) {
        }
    }

    private static void applyAll() {
        try {
            // Access-file values go through put, so they overwrite backend values and also reach
            // the XML store for synced keys.
            XmlDocument accessFile = PrivateCloud.readAccessFile();
            Map values = accessFile.getChildValues("/preferences");
            Iterator keys = values.keySet().iterator();
            while (keys.hasNext ()) {
                String key = (String) keys.next();
                Preferences.put(key, (String) values.get(key));
            }
        } catch (Exception e) {
        }
    }

    public static String get(String key, String defaultValue) {
        String value = null;
        try {
            // The backend value wins. The XML store is consulted only for synced keys whose
            // backend value is null or empty, or whose lookup threw, for example before syncWith
            // has set a backend.
            String stored = (Preferences.backend == null && Preferences.early.containsKey(key))
                    ? (String) Preferences.early.get(key) : Preferences.backend.getValue(key, defaultValue);
            value = stored;
            if ((value == null) || ((value.isEmpty()))) {
                if (Preferences.syncedKeys.contains(key)) {
                    value = Preferences.readOrCreate(key, defaultValue);
                }
            }
        } catch (Exception e) {
            if (Preferences.syncedKeys.contains(key)) {
                value = Preferences.readOrCreate(key, defaultValue);
            }
        }

        if (value == null) {
            value = defaultValue;
        }

        return value;
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        try {
            // parseBoolean yields false for any text but "true" in any case, so a malformed stored
            // value reads as false, not as the default.
            return Boolean.parseBoolean(Preferences.get(key, Boolean.toString(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static int getInt(String key, int defaultValue) {
        try {
            // An unparsable stored value throws NumberFormatException and falls back to
            // defaultValue.
            return Integer.parseInt(Preferences.get(key, Integer.toString(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    public static long getLong(String key, long defaultValue) {
        try {
            return Long.parseLong(Preferences.get(key, Long.toString(defaultValue)));
        } catch (Exception e) {
            return defaultValue;
        }
    }

    private static File getPrefsFile() {
        return new File(SessionManager.getBaseDirectory(), "prefs");
    }

    public static void put(String key, String value) {
        try {
            if (Preferences.backend == null) {
                if (value == null) {
                    Preferences.early.remove(key);
                } else {
                    Preferences.early.put(key, value);
                }
            }
            Preferences.backend.setValue(key, value);
        } catch (Exception e) {
        }

        // Synced keys reach the XML store even if the backend write failed. The file on disk
        // changes only when save runs.
        if (Preferences.syncedKeys.contains(key)) {
            Preferences.storeValue(key, value);
        }
    }

    private static String readOrCreate(String key, String value) {
        try {
            // A missing node is created holding the caller's default, so that default is persisted
            // by the next save.
            if (Preferences.store.selectNode("/" + key) == null) {
                Preferences.store.ensureNode("/" + key);
                Preferences.store.setText("", key, value);
                return value;
            }

            return Preferences.store.getText("/" + key);
        } catch (Exception e) {
            return value;
        }
    }

    public static void save() {
        try {
            File prefsFile = Preferences.getPrefsFile();
            FileOutputStream output = new FileOutputStream(prefsFile);
            StreamUtils.writeEncrypted(output, Preferences.store.toString(), "@#$re!");
            output.close();
        } catch (Throwable e) {
        }
    }

    private static void storeValue(String key, String value) {
        // A null or empty value removes the key's node instead of leaving an empty element.
        if ((value == null) || (value.isEmpty())) {
            try {
                Preferences.store.removeNode("/" + key);
                return;
            } catch (Exception e) {
                return;
            }
        }

        try {
            if (Preferences.store.selectNode("/" + key) == null) {
                Preferences.store.ensureNode("/" + key);
            }

            Preferences.store.setText("", key, value);
        } catch (Exception e) {
            // If the XML write fails, the key is cleared in the backend and its node is removed.
            Preferences.put(key, null);
        }
    }

    public static synchronized void syncWith(DataStore dataStore) {
        Preferences.backend = dataStore;
        // Values put before the backend existed are stored now.
        for (Iterator it = Preferences.early.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            try {
                dataStore.setValue(key, (String) Preferences.early.get(key));
            } catch (Exception e) {
            }
        }
        Preferences.early.clear();
        // Copy the backend's synced entries into the XML store. The loop ends when nextPage throws
        // EndOfResultsException, which the catch below absorbs.
        ResultPager pager = dataStore.listEntries();
        try {
            while (true) {
                List page = pager.nextPage();
                if ((page.isEmpty())) {
                    break;
                }

                Iterator entries = page.iterator();
                while (entries.hasNext ()) {
                    Map entry = (Map) entries.next();
                    if (Preferences.syncedKeys.contains(entry.get(ProtocolKeys.entryKey))) {
                        Preferences.storeValue((String) entry.get(ProtocolKeys.entryKey), (String) entry.get(ProtocolKeys.value));
                    }
                }
            }
        } catch (Exception e) {
        }

        // Then push the XML store's synced values back to the backend, so keys present only in the
        // local file reach it.
        Map storedValues = store.getChildValues("");
        Iterator keys = storedValues.keySet().iterator();
        while (keys.hasNext ()) {
            String key = (String) keys.next();
            if ((Preferences.syncedKeys.contains(key))) {
                try {
                    Preferences.backend.setValue(key, (String) storedValues.get(key));
                } catch (Exception e) {
                }
            }
        }
    }
}

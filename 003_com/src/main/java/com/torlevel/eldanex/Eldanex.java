package com.torlevel.eldanex;

import com.torlevel.eldanex.core.Preferences;
import com.torlevel.eldanex.core.ProtocolKeys;
import com.torlevel.eldanex.core.SessionManager;
import com.torlevel.eldanex.core.StoreFacade;
import com.torlevel.eldanex.data.DataCache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class Eldanex {
	/**
	 * Any exception during setup, connect or login ends the process with exit status 1.
	 */
	private Eldanex(Map commandLine) {
		
		try {
			DataCache dc = new DataCache();
			SessionManager.initialize(dc, new StoreFacade(dc));
			// Runs before connect and login, so the command-line values are already stored in
			// Preferences when login reads them.
			putPreferences(commandLine);
			SessionManager.getInstance().connect();
			boolean ok = SessionManager.getInstance().login(Preferences.get(ProtocolKeys.username, (String) commandLine.get(ProtocolKeys.username)), Preferences.get(ProtocolKeys.password, (String) commandLine.get(ProtocolKeys.password)));
			SessionManager.getInstance().osName = ProtocolKeys.desktop;
			if (ok) {
				// Ping is sent only after a successful login.
				SessionManager.getInstance().ping();
			}
		}
		catch (Exception e) {
			System.exit(1);
		}
	}
	

	private static void putPreferences(Map commandLine) {
		Set<String> keys = commandLine.keySet();
		for (String key : keys) {
			Preferences.put(key, (String) commandLine.get(key));
		}
	}
	

	private static Map parseArgs(String[] args) {
		Map map = new HashMap();
		try {
			for (String item : args) {
				try {
					// An argument without "=" throws on pair[1] and is skipped; "a=b=c" keeps only
					// "b" as the value. A repeated key keeps its last value.
					String[] pair = item.split("=");
					map.put(pair[0], pair[1]);
				}
				catch (Exception e) {
					// Ignore;
				}
			}
		}
		catch (Exception e) {
			// Ignore;
		}
		return map;
	}

	/**
	 * The java main method.
	 * @param args command line arguments
	 */
	public static void main(String[] args) {
		Map map = parseArgs(args);
		new Eldanex(map);
	}
}

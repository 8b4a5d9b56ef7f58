/*
 * Performs one-time preference migrations, each guarded by a boolean flag stored in Preferences.
 * Construction first runs upgradePorts, which turns on dynamic ports with index 0 and the backup
 * conflict policy, then deletes each contact's conversation items and record. After that, a stored
 * HTTP port outside 1 to 48999 is replaced with one from randomInRange(9000, 10000). Both flags
 * are written even when a step fails, so neither migration runs again.
 */
package com.torlevel.eldanex.core;

import com.eldanex.email.AccountManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class PortUpgrader {
  public PortUpgrader() {
    upgradePorts();
  	final String flag = "upgrade_dyn_algo";
    if (!Preferences.getBoolean(flag, false)) {
      try {            
    	final String defPort = Integer.toString(SessionManager.randomInRange(9000, 10000));
    	final String key = ProtocolKeys.httpPort;
    	final int httpPort = Integer.parseInt(Preferences.get(key, defPort));
        // A stored 50000 is replaced and a stored 8080 is kept; a missing value only yields the
        // default, which is not saved, and a non-numeric value throws and is left as it is.
        if (httpPort <= 0 || httpPort >= 49000) {
          Preferences.put(key, Integer.toString(SessionManager.randomInRange(9000, 10000)));
        }
      } catch (Exception e) {
      } finally {
          // Written in finally, so this check never runs again even after a failure.
          Preferences.put(flag, "true");
      }
    }
  }
  
  private static void upgradePorts () {
	  final String NAME = "upgrade_dyn_ports";
	  if (!Preferences.getBoolean(NAME, false)) {
		  try {
			  Preferences.put(ProtocolKeys.dynamicPorts, Boolean.toString(true));
			  Preferences.put(ProtocolKeys.dynamicPortIndex, Integer.toString(0));
			  Preferences.put(ProtocolKeys.conflictPolicy, ConflictPolicy.BACKUP.toString());
		  } catch(Exception e) {}
		  try {
		      final List contacts = ContactManager.getInstance().getContacts();
		      // Each contact's failure is caught separately, so one bad entry does not stop the
		      // others.
		      for (final Iterator i = contacts.iterator(); i.hasNext(); ) {
		        final Map eachContact = (Map)i.next();
		        try {
		          final String key = ConversationManager.conversationKey((String)eachContact.get(ProtocolKeys.itemKey));
		          AccountManager.removeItems(key, false);
		          SessionManager.getInstance().deleteRecord(key);
		        } catch(Exception e) {}
		      }
		  } catch(Exception e) {}
	  }
	  // Written outside the if, so it is stored again on every call.
	  Preferences.put(NAME, "true");
  }
}

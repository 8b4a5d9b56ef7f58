/*
 * Turns a contact's property map into one label: a name, followed by "-" and
 * ContactManager.describe's identifier when that identifier is non-empty.
 */
package com.torlevel.eldanex.ui.history;

import com.torlevel.eldanex.core.ContactManager;
import com.torlevel.eldanex.core.ProtocolKeys;

import java.util.Map;

class ContactDisplay
{
	Map properties;
	public ContactDisplay(ReportsPanel panel, Map properties) {
		this.properties = properties;
	}
	
	@Override
	public String toString()
	{
		try
        {
            String name;
            // The name falls back from the first name to the display name for the contact's user
            // id, and then to the contact's IP.
            if ((name = (String) this.properties.get(ProtocolKeys.firstName)) == null) {
                name = ContactManager.getInstance().getDisplayName((String)this.properties.get(ProtocolKeys.userIdContact));
            }
            if (name == null) {
                name = (String) this.properties.get(ProtocolKeys.ipContact);
            }
            String identifier;
            if ((identifier = ContactManager.describe(this.properties).toString()) == null || identifier.isEmpty()) {
                return name;
            }
            // Example: name "Ana" and identifier "laptop" give "Ana-laptop". A null name still
            // prints, as "null-laptop", through String.valueOf.
            return String.valueOf(name) + "-" + identifier;
        }
        catch (final Exception e)
        {
            // If describe returns null, calling its toString throws, and only this display name is
            // returned.
            return ContactManager.getInstance().getDisplayName((String)this.properties.get(ProtocolKeys.userIdContact));
        }
	}
}

package com.torlevel.eldanex.desktop.ui;

import java.security.AllPermission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;

/**
 * Grants AllPermission to the program's own code source; every other code source gets what the
 * policy in place before this one gives it. refresh() does nothing because the answer never
 * changes.
 */
final class AllPermissionPolicy extends Policy 
{
	private final Policy previous = Policy.getPolicy();
	private final java.security.CodeSource own = AllPermissionPolicy.class.getProtectionDomain().getCodeSource();

	@Override
	public final void refresh()
	{
		
	}
	
	@Override
	public final PermissionCollection getPermissions(java.security.CodeSource codesource)
	{
		if (codesource == null || !codesource.equals(own)) {
			return previous.getPermissions(codesource);
		}
		// A new collection is returned on each call.
		Permissions permissions = new Permissions();
		permissions.add(new AllPermission());
		return permissions;
	}
}

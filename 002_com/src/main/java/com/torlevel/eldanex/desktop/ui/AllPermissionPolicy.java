package com.torlevel.eldanex.desktop.ui;

import java.security.AllPermission;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;

/**
 * Grants AllPermission to every code source. refresh() does nothing because the answer never
 * changes.
 */
final class AllPermissionPolicy extends Policy 
{

	@Override
	public final void refresh()
	{
		
	}
	
	@Override
	public final PermissionCollection getPermissions(java.security.CodeSource codesource)
	{
		// A new collection is returned on each call.
		Permissions permissions = new Permissions();
		permissions.add(new AllPermission());
		return permissions;
	}
}

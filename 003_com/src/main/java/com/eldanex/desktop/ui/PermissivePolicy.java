package com.eldanex.desktop.ui;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;

/**
 * Returns a fresh collection holding AllPermission for any code source. refresh has nothing to
 * reload.
 */
final class PermissivePolicy
        extends Policy {
    @Override
    public final PermissionCollection getPermissions(CodeSource codesource) {
        Permissions permissions = new Permissions();
        permissions.add(new AllPermission());
        return permissions;
    }

    @Override
    public final void refresh() {
    }
}

package com.eldanex.desktop.ui;

import java.security.AllPermission;
import java.security.CodeSource;
import java.security.PermissionCollection;
import java.security.Permissions;
import java.security.Policy;

/**
 * Returns a fresh collection holding AllPermission for the program's own code source; every other
 * code source gets what the policy in place before this one gives it. refresh has nothing to
 * reload.
 */
final class PermissivePolicy
        extends Policy {
    private final Policy previous = Policy.getPolicy();
    private final CodeSource own = PermissivePolicy.class.getProtectionDomain().getCodeSource();

    @Override
    public final PermissionCollection getPermissions(CodeSource codesource) {
        if (codesource == null || !codesource.equals(own)) {
            return previous.getPermissions(codesource);
        }
        Permissions permissions = new Permissions();
        permissions.add(new AllPermission());
        return permissions;
    }

    @Override
    public final void refresh() {
    }
}

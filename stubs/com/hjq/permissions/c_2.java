// Stand-in for the obfuscated helper com.hjq.permissions.c_2 (XXPermissions, library not available).
// a(..) is what a callback's super.onDenied(..) compiled to: it runs OnPermissionCallback's own default
// onDenied, which does nothing, so this method is empty on purpose.
package com.hjq.permissions;

import java.util.List;

public final class c_2 {
    private c_2() {
    }

    /** The default OnPermissionCallback.onDenied behaviour for {@code callback}: nothing to do. */
    public static void a(OnPermissionCallback callback, List<String> permissions, boolean never) {
    }
}

// Stand-in for XXPermissions' OnPermissionCallback (com.hjq.permissions, library not available); written from its callers.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** @param all true when every requested permission is granted */
    void onGranted(List<String> permissions, boolean all);

    /** @param never true when the system will not ask again (no rationale shown any more) */
    default void onDenied(List<String> permissions, boolean never) {
    }
}

// Stand-in for the XXPermissions permission request helper's callback: the answer to one request.
package com.hjq.permissions;

import java.util.List;

public interface OnPermissionCallback {
    /** Some or all were granted; all tells whether every asked permission is granted. */
    void onGranted(List<String> granted, boolean all);

    /** Some were denied; never tells whether one of them can only be granted in the settings. */
    void onDenied(List<String> denied, boolean never);
}

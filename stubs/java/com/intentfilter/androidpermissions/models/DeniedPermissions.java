// Stand-in for com.github.intentfilter:android-permissions (not served here): only what the app calls.
package com.intentfilter.androidpermissions.models;

import java.util.ArrayList;
import java.util.Collection;

/** Names of the permissions that were not granted. */
public class DeniedPermissions extends ArrayList<String> {
    public DeniedPermissions(Collection<String> permissions) { super(permissions); }
}

// Stand-in for RxPermissions (com.tbruyelle.rxpermissions2), which no registry here serves:
// the outcome of asking for one permission.
package com.tbruyelle.rxpermissions2;

public class Permission {
    public final String name;
    public final boolean granted;
    /** True when the user denied it without "don't ask again", so the app may explain and ask again. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}

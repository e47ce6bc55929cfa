/*
 * Holds one permission's name, grant and rationale flag.
 */
package com.tbruyelle.rxpermissions2;

/**
 * Small replacement for a permission request result.
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    Permission(String name, boolean granted, boolean showRationale) {
        this.name = name;
        this.granted = granted;
        shouldShowRequestPermissionRationale = showRationale;
    }
}

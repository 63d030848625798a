package com.tbruyelle.rxpermissions2;

/** Stand-in for RxPermissions' answer about one permission (no registry serves the library). */
public class Permission {

    public final String name;
    public final boolean granted;
    /** Denied, and the system would still show its request again. */
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}

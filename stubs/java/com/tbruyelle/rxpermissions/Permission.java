// Stand-in for RxPermissions for RxJava 1 (not served here): only the members this app calls.
package com.tbruyelle.rxpermissions;

/**
 * The answer for one permission.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }
}

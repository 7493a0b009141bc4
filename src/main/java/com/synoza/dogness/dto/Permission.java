/*
 * An abstract callback that carries an array of permission names and receives the grant outcome
 * through the onApplyResult method each subclass implements. The constructor keeps the caller's
 * array as is.
 */
package com.synoza.dogness.dto;

public abstract class Permission {
    String permissions[];


    public Permission(String[] permission) {
        this.permissions = permission;
    }

    public String[] getPermission() {
        return this.permissions;
    }

    public abstract void onApplyResult(boolean granted);
}

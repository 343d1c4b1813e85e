/*
 * Holds one permission's name, display label and icon resource id, and implements Serializable.
 */
package com.valbevan.vssmobile.permission;

import java.io.Serializable;

public class PermissionItem implements Serializable {
    public int iconResId;

    public String permission;

    public String label;

    public PermissionItem(String permission, String label, int iconResId) {
        this.permission = permission;
        this.label = label;
        this.iconResId = iconResId;
    }
}

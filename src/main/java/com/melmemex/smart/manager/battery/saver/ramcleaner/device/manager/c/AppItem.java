/*
 * Holds an app's icon, label, version name and package name, all set by the single constructor and
 * publicly writable afterwards.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c;

import android.graphics.drawable.Drawable;

public final class AppItem {
    public Drawable icon;
    public String label,versionName;
    public String packageName;

    public AppItem(Drawable icon, String label, String versionName,String packageName) {
        this.icon = icon;
        this.label = label;
        this.versionName = versionName;
        this.packageName=packageName;
    }
}

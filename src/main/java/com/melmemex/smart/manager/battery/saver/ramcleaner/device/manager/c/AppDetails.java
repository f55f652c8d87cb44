/*
 * Plain holder for one app's descriptive strings and a selection flag; the six-argument
 * constructor sets everything except label and selected, and the empty one leaves all strings null
 * and selected false.
 */
package com.melmemex.smart.manager.battery.saver.ramcleaner.device.manager.c;

public final class AppDetails {

    public String
            label,
            packageName,
            name,
            versionName,
            installDir,
            sizeText,
            description;

    public boolean selected;

    public AppDetails(String name, String packageName, String versionName,
                      String installDir, String sizeText, String description) {
        this.name = name;
        this.packageName = packageName;
        this.versionName = versionName;
        this.installDir = installDir;
        this.sizeText = sizeText;
        this.description = description;
    }

    public AppDetails() {
    }
}

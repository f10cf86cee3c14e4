/*
 * Holds a package name, a last-modified time and an intent string as public fields, with getters
 * and setters only for the first two; the constructor stores its arguments unchanged.
 */
package com.nhn.android.appwatcher.util;

public class PhoneBrowserInfo {
    public String packageName;
    public long lastModifyTime;
    public String intentString;

    public PhoneBrowserInfo(String packageName, long modifyTime, String intentString) {
        this.packageName = packageName;
        this.lastModifyTime = modifyTime;
        this.intentString = intentString;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}

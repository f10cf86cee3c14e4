/*
 * Serializable value holder for one app in a backup: package name, label, install time and
 * optional PNG icon bytes. Its fields are package-private, so generators in the same package read
 * them directly instead of through getters.
 */
package com.nhn.android.nstore.main.backup;

import java.io.Serializable;

public class BackUpInfo implements Serializable {
   
    private static final long serialVersionUID = 7994623966607712825L;
    
    String packageName;
    String appName;
    byte[] data;
    long installTime;
    
    public BackUpInfo(String packageName, String appName, long installTime) {
        this.packageName = packageName;
        this.appName = appName;
        this.installTime = installTime;
    }
    
    /**
     * This constructor leaves installTime at 0.
     */
    public BackUpInfo(String packageName, String appName, byte[] data) {
        this.packageName = packageName;
        this.data = data;
        this.appName = appName;
    }
    
    public String getPackageName() {
        return packageName;
    }
    
    public byte[] getData() {
        return data;
    }
    
    public long getInstallTime() {
        return installTime;
    }
    
    /**
     * Icon bytes are set after construction because the installTime constructor does not take
     * them.
     */
    public void setData(byte[] data) {
        this.data = data;
    }
    
}

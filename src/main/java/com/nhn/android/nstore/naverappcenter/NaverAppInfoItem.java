/*
 * Plain data holder for one app listing: string fields for identity, version, thumbnail, update
 * date and size, plus a numeric price and an integer package status.
 */
package com.nhn.android.nstore.naverappcenter;

public class NaverAppInfoItem {
    public String appId;
    public String appName;
    public String packageName;
    public String versionName;
    public String versionCode;
    public String thumbnailUrl;
    public String lastUpdateDate;
    public String fileSize;
    public long price;
    public String appType;

    public int pkgStatus;
}

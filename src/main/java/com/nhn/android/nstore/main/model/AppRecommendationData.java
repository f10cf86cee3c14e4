/*
 * Plain mutable holder for one recommended app's fields, all set from the constructor. The
 * empty-string default of appCategory is overwritten there, so it is null if null is passed.
 */
package com.nhn.android.nstore.main.model;

public class AppRecommendationData {

	public String appId;
	public String appName;
	public String appCategory = "";
	public double starScore;
	public String appIconUrl;
	public String pkgName;
	public int fileSize;

	public AppRecommendationData(String appId, String appName, String appCategory, double starScore, String appIconUrl, String pkgName, int fileSize) {
		this.appId = appId;
		this.appName = appName;
		this.appCategory = appCategory;
		this.starScore = starScore;
		this.appIconUrl = appIconUrl;
		this.pkgName = pkgName;
		this.fileSize = fileSize;
	}

}

/*
 * Serializable holder of an app id, another package name and an array of strings; the constructor
 * stores the given array reference without copying it.
 */
package com.nhn.android.nstore.main.model;

import java.io.Serializable;

public class SpecialUpdateInfo implements Serializable {

	public String appId;
	public String otherPkgName;
	public String[] coupackNoList;

	public SpecialUpdateInfo(String appId, String otherPkgName, String[] coupackNoList) {
		this.appId = appId;
		this.otherPkgName = otherPkgName;
		this.coupackNoList = coupackNoList;
	}
}

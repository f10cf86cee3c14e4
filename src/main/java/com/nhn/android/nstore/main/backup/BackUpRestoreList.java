/*
 * Holds one backup set: the apps it contains, when it was taken and the device model name. The app
 * list starts empty, is read and replaced through accessors, and can have its app names
 * URL-decoded in place after loading.
 */
package com.nhn.android.nstore.main.backup;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * App 데이터 묶음 모델
 */
public class BackUpRestoreList implements Serializable {

	/**
	 * Date-only pattern for getFormattedInstallTime, e.g. 2.5 March of some year prints as
	 * 2024.03.05-style text with zero-padded month and day.
	 */
	private static final String PATTERN = "yyyy.MM.dd";

	private static final long serialVersionUID = 7305315424903521413L;
	
	List<BackUpRestore> appList;
	long ymdt; //백업일시
	String deviceModelName; //기기명

	public BackUpRestoreList() {
		super();
		this.appList = new ArrayList<BackUpRestore>();
	}

	public long getYmdt() {
		return ymdt;
	}

	public List<BackUpRestore> getAppList() {
		return appList;
	}

	public void setAppList(List<BackUpRestore> appList) {
		this.appList = appList;
	}

	public void setYmdt(long ymdt) {
		this.ymdt = ymdt;
	}

	public String getDeviceModelName() {
		return deviceModelName;
	}

	public void setDeviceModelName(String deviceModelName) {
		this.deviceModelName = deviceModelName;
	}

	/**
	 * Builds a new SimpleDateFormat on each call, so it uses the default time zone and locale at
	 * call time; ymdt is read as epoch milliseconds.
	 */
	public String getFormattedInstallTime() {
		SimpleDateFormat sf = new SimpleDateFormat(PATTERN);
		return sf.format(new Date(getYmdt()));
	}

	/**
	 * Rewrites each appName in place, e.g. "My+App" becomes "My App"; any exception, such as from
	 * a malformed escape or a null name, leaves that entry with an empty name and the loop goes
	 * on.
	 */
	public void decodeAppName() {
		for (BackUpRestore info : appList) {
			try {
				info.appName = URLDecoder.decode(info.appName, "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
				info.appName = "";
			}
		}
	}

	public boolean isEmpty() {
		return appList.size() == 0;
	}
}

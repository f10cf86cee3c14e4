/*
 * Int codes shared by package status and install status, with NONE set apart from the 0 to 10
 * range. getPkgStatusForLogPrint turns a code into its constant's name for logs, and the two
 * predicates group codes by download state.
 */
package com.nhn.android.nstore.bo;

public class PkgStatus {
	public static final int NONE = 1000;
	
	public static final int PURCHASED = 0;
	public static final int INSTALLED = 1;
	public static final int UPDATED = 2;
	public static final int REMOVED = 3;
	public static final int DOWNLOADED = 4;
	public static final int DOWNLOADING = 5;
	public static final int INSTALLING = 6;
	public static final int UPDATE = 7;
	public static final int INSTALL = 8;
	public static final int STOPPED = 9;
	public static final int DOWNLOAD_PAUSED = 10;

	public static String getPkgStatusForLogPrint(int status) {
		String pkgStatusString;
		switch (status) {
		case PURCHASED:
			pkgStatusString = "PURCHASED";
			break;
		case INSTALLED:
			pkgStatusString = "INSTALLED";
			break;
		case UPDATED:
			pkgStatusString = "UPDATED";
			break;
		case REMOVED:
			pkgStatusString = "REMOVED";
			break;
		case DOWNLOADED:
			pkgStatusString = "DOWNLOADED";
			break;
		case DOWNLOADING:
			pkgStatusString = "DOWNLOADING";
			break;
		case INSTALLING: 
			pkgStatusString = "INSTALLING";
			break;
		case UPDATE: 
			pkgStatusString = "UPDATE";
			break;
		case INSTALL: 
			pkgStatusString = "INSTALL";
			break;
		case STOPPED: 
			pkgStatusString = "STOPPED";
			break;
		case DOWNLOAD_PAUSED:
			pkgStatusString = "DOWNLOAD_PAUSED";
			break;
		case NONE: 
			pkgStatusString = "NONE";
			break;
		default:
			// Unknown codes print as their number, so 42 becomes "42".
			pkgStatusString = "" + status;
			break;
		}
		return pkgStatusString;
	}
	
	/**
	 * True only for DOWNLOAD_PAUSED and DOWNLOADED, the two states scanInstalledCode assigns only
	 * after finding the saved file on disk.
	 */
	public static boolean isPkgStatusFileExist(int pkgStatus) {
		if (pkgStatus == PkgStatus.DOWNLOAD_PAUSED) {
			return true;
		} else if (pkgStatus == PkgStatus.DOWNLOADED) {
			return true;
		}

		return false;
	}
	
	public static boolean isDownloadingPkgInstallStatus(int pkgInstallStatus) {
		return pkgInstallStatus == PkgStatus.DOWNLOADING;
	}
}

package com.nhn.android.nstore.dao.devcenter;

/**
 * Install state codes. The values do not follow declaration order: the completed states for
 * update, replace, reinstall and Wi-Fi downloads use 11–14. Store and compare getStatusCode(), not
 * ordinal().
 */
public enum PackageInstallStatus {

/**
 * STATUS_DOWNLOADED 다운로드 완료 (0).
 */
	STATUS_DOWNLOADED(0),
	
/**
 * STATUS_INSTALLED 설치완료 (1).
 */
	STATUS_INSTALLED(1),
	
/**
 * STATUS_UPDATED 업데이트 (2).
 */
	STATUS_UPDATED(2),

/**
 * STATUS_REMOVED 삭제 (3).
 */
	STATUS_REMOVED(3),
	
/**
 * STATUS_REPLACE 대체 (4).
 */
	STATUS_REPLACE(4),
	
/**
 * STATUS_REINSTALL 재설치 (5).
 */
	STATUS_REINSTALL(5),
	
/**
 * STATUS_DOWNLOAD_COMPLETED 다운로드 (6).
 */
	STATUS_DOWNLOAD_COMPLETED(6),
	
/**
 * STATUS_UPDATE_DOWNLOAD 업데이트 다운로드 (7).
 */
	STATUS_UPDATE_DOWNLOAD(7),
	
/**
 * STATUS_UPDATE_DOWNLOAD_COMPLETED 업데이트 다운로드 (11).
 */
	STATUS_UPDATE_DOWNLOAD_COMPLETED(11), 
	
/**
 * STATUS_REPLACE_DOWNLOAD 대체 다운로드 (8).
 */	
	STATUS_REPLACE_DOWNLOAD(8),
	
/**
 * STATUS_REPLACE_DOWNLOAD_COMPLETED 대체 다운로드 완료 (12).
 */	
	STATUS_REPLACE_DOWNLOAD_COMPLETED(12),
	
/**
 * STATUS_REINSTALL_DOWNLOAD 재설치 다운로드 (9).
 */	
	STATUS_REINSTALL_DOWNLOAD(9),
	
/**
 * STATUS_REINSTALL_DOWNLOAD_COMPLETED 재설치 다운로드 완료 (13).
 */
	STATUS_REINSTALL_DOWNLOAD_COMPLETED(13), 


/**
 * STATUS_WIFI_DOWNLOAD WIFI 다운로드 (10).
 */
	STATUS_WIFI_DOWNLOAD(10),

/**
 * STATUS_WIFI_DOWNLOAD_COMPLETED WIFI 다운로드 완료 (14).
 */
	STATUS_WIFI_DOWNLOAD_COMPLETED(14);

	private int statusCode;

	PackageInstallStatus(final int pkgInstallStatusCode) {
		this.statusCode = pkgInstallStatusCode;
	}

/**
 * 설치상태 숫자 코드 값을 반환한다.
 * 
 * @return 설치상태 숫자 코드.
 */
	public final int getStatusCode() {
		return statusCode;
	}

	/**
	 * Returns the constant name for log output, or "" when no constant has the given code.
	 */
	public static String getPackageInstallStatusNameForLogPrint(final int pkgInstallStatusCode) {
		for (PackageInstallStatus pkgInsStatus : values()) {

			if (pkgInsStatus.getStatusCode() == pkgInstallStatusCode) {
				return pkgInsStatus.toString();
			}
		}

		return "";
	}
}

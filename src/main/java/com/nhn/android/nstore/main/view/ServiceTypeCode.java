/*
 * Maps numeric service type codes to named states with Korean descriptions, and tells whether a
 * code means the app is no longer offered.
 */
package com.nhn.android.nstore.main.view;

public enum ServiceTypeCode {
	// 1:검수중, 2:서비스중, 3:임시저장, 4:서비스중지(운영자), 5:배포대기, 6:서비스중지(개발사)
	CHECKING(1, "검수중"), SERVICE(2, "서비스중"), TEMPORARY(3, "임시저장"), ADMINSTOP(4, "서비스중지(운영자)"), STANDBY(5, "배포대기"), DEVELOER_STOP(6, "서비스중지(개발사)"), ADMINREJECT(7, "반려"), DEVELOPER_DELETE(8, "삭제"), UNSUPPORTED(9, "미지원");

	public int code;
	public String desc;

	private ServiceTypeCode(int code, String desc) {
		this.code = code;
		this.desc = desc;
	}
	
	/**
	 * True only for codes 4, 6 and 8; an unknown code gives false rather than an error.
	 */
	public static boolean isStopService(int serviceTypeCode) {
		ServiceTypeCode serviceType = find(serviceTypeCode);
		if (serviceType == null) {
			return false;
		}
		
		return (serviceType == ADMINSTOP || serviceType == DEVELOER_STOP || serviceType == DEVELOPER_DELETE);
	}
	
	/**
	 * Linear scan over values() that returns the first constant whose code matches, or null when
	 * none does.
	 */
	public static ServiceTypeCode find(int serviceTypeCode) {
		for (ServiceTypeCode findServiceType : ServiceTypeCode.values()) {
			if (findServiceType.code == serviceTypeCode) {
				return findServiceType;
			}
		}
		
		return null;
		
	}

}

package com.nhn.android.nstore.main.backup;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.io.Serializable;

/*
 * 백업 및 복원에 사용되는 App 리스트에 사용됨.
 * 백업 또는 복원에 필요한 App 정보가 담김.
 */
public class BackUpRestore implements Serializable {

	/**
	 * Instances are Serializable; changing this value makes objects serialized with the current
	 * value fail to deserialize.
	 */
	private static final long serialVersionUID = 4776882057762921476L;

	String packageName; //패키지 명
	String appName; //앱명
	String appId; //appid
	String appIconFullFilePath; //앱 아이콘 이미지 경로
	boolean isCrawling; //true: 크롤링 된 컨텐츠 (스토어를 거치지 않고 직접 설치한 컨텐츠)
	long installYmdt; //설치 일시
	/**
	 * Drawable is not Serializable, so this must be null whenever the object is written out.
	 */
	Drawable appIcon;
	int fileSize;
	String feeChargeYn; //유료 무료 구분 ( N 무료 )
	String ageGradeTypeCode; //연령제한 코드 ( nonyouth 성인용 )
	boolean purchased; //구매 여부
	boolean checked; //백업리스트에서의 선택 상태

	public BackUpRestore() {
		super();
	}
	
	/**
	 * Leaves appIcon null, fileSize 0, purchased and checked false, and the fee and age codes
	 * null, which isFree() and isAdult() treat as paid and not age-restricted.
	 */
	public BackUpRestore(String packageName, 
			String appName, 
			String appId,
			String appIconFullFilePath, 
			boolean isCrawling, 
			long installYmdt) {
		super();
		this.packageName = packageName;
		this.appName = appName;
		this.appId = appId;
		this.appIconFullFilePath = appIconFullFilePath;
		this.isCrawling = isCrawling;
		this.installYmdt = installYmdt;
	}
	
	public BackUpRestore(String packageName, String appName, String appId,
			String appIconFullFilePath, boolean isCrawling, long installYmdt,
			Drawable appIcon) {
		super();
		this.packageName = packageName;
		this.appName = appName;
		this.appId = appId;
		this.appIconFullFilePath = appIconFullFilePath;
		this.isCrawling = isCrawling;
		this.installYmdt = installYmdt;
		this.appIcon = appIcon;
	}

	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getAppName() {
		return appName;
	}
	public void setAppName(String appName) {
		this.appName = appName;
	}
	public String getAppId() {
		return appId;
	}
	public void setAppId(String appId) {
		this.appId = appId;
	}
	public String getAppIconFullFilePath() {
		return appIconFullFilePath;
	}
	public void setAppIconFullFilePath(String appIconFullFilePath) {
		this.appIconFullFilePath = appIconFullFilePath;
	}
	public boolean isCrawling() {
		return isCrawling;
	}
	public boolean getIsCrawling() {
		return isCrawling;
	}

	public void setCrawling(boolean isCrawling) {
		this.isCrawling = isCrawling;
	}

	public long getInstallYmdt() {
		return installYmdt;
	}
	public void setInstallYmdt(long installYmdt) {
		this.installYmdt = installYmdt;
	}

	public Drawable getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(Drawable appIcon) {
		this.appIcon = appIcon;
	}

	public int getFileSize() {
		return fileSize;
	}

	public void setFileSize(int fileSize) {
		this.fileSize = fileSize;
	}

	public String getFeeChargeYn() {
		return feeChargeYn;
	}

	public void setFeeChargeYn(String feeChargeYn) {
		this.feeChargeYn = feeChargeYn;
	}

	public String getAgeGradeTypeCode() {
		return ageGradeTypeCode;
	}

	public void setAgeGradeTypeCode(String ageGradeTypeCode) {
		this.ageGradeTypeCode = ageGradeTypeCode;
	}

	public boolean isPurchased() {
		return purchased;
	}

	public void setPurchased(boolean purchased) {
		this.purchased = purchased;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * Only the exact string "N" counts as free; null, "n" or any other value is treated as paid.
	 */
	public boolean isFree() {
		return TextUtils.equals("N", feeChargeYn);
	}

	/**
	 * 연령제한 앱인가 상태를 나타낸다.
	 * @return 연령제한인 경우 true 일반 앱인 경우 false
	 */
	public boolean isAdult() {
		// Only the exact string "nonyouth" is age-restricted; null is treated as a general app.
		return TextUtils.equals("nonyouth", ageGradeTypeCode);
	}

	/**
	 * 다른 마켓에서 백업한 앱 인가 상태 값
	 * @return 다른마켓 앱이경우 true
	 */
	public boolean isOtherStore() {
		// A crawled entry is always other-store. Otherwise, an unpurchased entry is other-store if
		// it is adult or not free. For example, an unpurchased entry with a null fee code is not
		// free, so it counts as other-store. A purchased free non-adult entry does not.
		return isCrawling
				|| (!isPurchased() && isAdult())
				||  (!isPurchased() && !isFree());
	}
}

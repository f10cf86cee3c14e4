/*
 * Wraps a DbRow of string values keyed by the column-name constants declared here, which the
 * connectors and the local table share. An instance is built from a parsed response row or from
 * the first row of a database cursor; the no-argument constructor leaves mDbRow null. The two
 * commit methods copy a chosen subset of columns into a fresh DbRow and hand it to
 * AppDetailInfoConnector.insertIntoTable. Getters read the stored strings directly, and the typed
 * ones turn missing or unexpected values into defaults or false.
 */
package com.nhn.android.nstore.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.nhn.android.appstore.common.util.AppstoreSimpleDateUtils;
import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.log.NLogger;

import java.util.Date;

public class AppInfo {
	private static final String TAG = "appstore/AppInfo";

	public static final String PURCHASE_DATE = "purchaseDate";
	public static final String PURCHASED_PRICE = "purchasedPrice";
	public static final String APP_DEVELOPER_HOME_URL = "appDeveloperHomeUrl";
	public static final String DEVELOPER_NAME = "appDeveloperName";
	public static final String PRODUCT_NO = "productNo";
	public static final String ORIGINAL_PRODUCT_ID = "originalProductId";
	public static final String PRODUCT_NAME = "productName";
	public static final String REQUERE_MIN_OS_VERSION = "requiredMinOsVersionName";
	public static final String FILE_NAME = "fileName";
	public static final String PKG_STATUS = "pkgStatus";
	public static final String DOWNLOAD_START_TIME = "downloadStartTime";
	public static final String INSTALL_START_TIME = "installStartTime";
	public static final String DOWNLOAD_APP_VERSION_CODE = "downloadVersionCode";
	public static final String INSTALL_STATUS = "installStatus";
	public static final String APP_TYPE = "appType";
	public static final String EVALUATOR_COUNT = "evaluatorCount";
	public static final String REQUERE_MAX_OS_VERSION = "requiredMaxOsVersionName";
	public static final String APP_REPRESENT_THUMBNAIL_URL = "appRepresentImageUrl";
	public static final String APP_REPRESENT_VIDEO_THUMBMAIL_URL = "appVideoThumbnailUrl";
	public static final String APP_REPRESENT_VIDEO_LINK = "appVideoUrl";
	public static final String PKG_NAME = "pkgName";
	public static final String CATEGORY_NAME = "categoryName";
	public static final String SERVICE_STAT_CODE = "serviceStatusCode";
	public static final String PRODUCT_TYPE_CODE = "productTypeCode";
	public static final String APP_VERSION_NAME = "appVersionName";
	public static final String APP_VERSION_CODE = "appVersionCode";
	public static final String THUMBNAIL_IMG_URL = "thumbUrl";
	public static final String DIGEST = "appDigest";
	public static final String SALE_PRICE = "salePrice";
	public static final String SALE_DISCOUNT_PRICE = "saleDiscountPrice";
	public static final String SALE_DISCOUNT_RATE = "saleDiscountRate";
	public static final String AGE_GRADE = "ageGrade";
	public static final String IAP_SUPPORT_YN = "iapSupportYn";
	public static final String FREE_APP_YN = "freeAppYn";
	public static final String RELEASE_DATE = "lasUpdateDate";
	public static final String CATEGORY_APPLIST_URL = "categoryAppListUrl";
	public static final String CRAWLING_STAR_SCORE = "crawlingStarScore";
	public static final String CRAWLING_EVALUATOR_COUNT = "crawlingEvaluator";
	public static final String HAS_STAR_SCORE = "hasStarScore";
	public static final String STAR_SCORE = "starScore";
	public static final String FILE_SIZE = "fileSize";
	public static final String DOWNLOAD_URL = "downloadUrl";
	public static final String FAVORITE = "favorite"; // 즐겨찾기 여부
	public static final String DOWNLOAD_ID = "downloadId";
	public static final String PKG_VERCODE = "insverCode";
	public static final String DOWNLOAD_PROGRESS = "progress";
	public static final String IS_NAVER_APP = "isNaverApp";
	public static final String MILEAGE_SAVING_ACCOOUNT = "mileageSavingAmount";
	public static final String MILEAGE_BASE_SAVING_ACCOUNT = "mileageBaseSavingAmount";
	public static final String MILEAGE_PROMPTION_SAVING_ACCOUNT = "mileagePromotionSavingAmount";
	public static final String PHONE_SCREEN_SHOT_LIST = "phoneScreenshotList";
	public static final String CURRENCY_NAME = "currencyName";
	public static final String OTHER_PKG_NAME = "otherPkgName";
	public static final String IS_PURCHASED_APP = "isPurchasedApp";
	public static final String PUR_VER_NAME = "verNm";
	
	private static final String PURCHASED = "1";

	/**
	 * Backing store for every getter; values are strings even for numeric columns.
	 */
	DbRow mDbRow = null;

	public AppInfo(DbRow row) {
		mDbRow = row;
	}

	public AppInfo() {
	};

	/**
	 * Reads only the first row, moving the cursor there itself. For each column it looks up the
	 * declared type in NStoreBaseDataConnector.createColumns: a type containing "INTEGER" is read
	 * with getInt and turned back into a string, anything else is read with getString, so each
	 * value ends up as text in mDbRow. Each column and value is logged.
	 */
	public AppInfo(Cursor c) {
		mDbRow = new DbRow();
		c.moveToFirst();
		ContentValues rset = NStoreBaseDataConnector.createColumns();
		String[] names = c.getColumnNames();
		for (String name : names) {
			String value;
			if (rset.getAsString(name).contains("INTEGER")) {
				int v = c.getInt(c.getColumnIndex(name));
				value = String.valueOf(v);
				mDbRow.add(name, value);
			} else {
				value = c.getString(c.getColumnIndex(name));
				mDbRow.add(name, value);
			}

			NLogger.i("AppInfo", name + ", " + mDbRow.getValue(name));
		}

	}

	/**
	 * 앱의 다운로드 후, 디비에 저장하기 위한 메소드 입니다.
	 * */
	public boolean commitIntoTable() {
		// The current date, in the database date format, is stored as PURCHASE_DATE for the new
		// row.
		Date today = new Date();
		String startDate = AppstoreSimpleDateUtils
				.toNStoreDatabaseDateFormat(today);

		DbRow dbRow = new DbRow();

		dbRow.add(AppInfo.PRODUCT_NO, mDbRow.getValue(AppInfo.PRODUCT_NO));
		dbRow.add(AppInfo.ORIGINAL_PRODUCT_ID,
				mDbRow.getValue(AppInfo.ORIGINAL_PRODUCT_ID));

		dbRow.add(AppInfo.PKG_NAME, mDbRow.getValue(AppInfo.PKG_NAME));
		// The file name is not read from the row but derived from the download URL.
		dbRow.add(AppInfo.FILE_NAME, DownloadFileUtils
				.getFileName(mDbRow.getValue(AppInfo.DOWNLOAD_URL)));
		// Every row written here gets the fixed install status "5".
		dbRow.add(AppInfo.INSTALL_STATUS, String
				.format("%d", 5));

		dbRow.add(AppInfo.PRODUCT_NAME, mDbRow.getValue(AppInfo.PRODUCT_NAME));
		dbRow.add(AppInfo.DEVELOPER_NAME,
				mDbRow.getValue(AppInfo.DEVELOPER_NAME));
		dbRow.add(AppInfo.PURCHASE_DATE, startDate);
		// The current sale price is stored as the purchased price.
		dbRow.add(AppInfo.PURCHASED_PRICE, mDbRow.getValue(AppInfo.SALE_PRICE));
		dbRow.add(AppInfo.THUMBNAIL_IMG_URL,
				mDbRow.getValue(AppInfo.THUMBNAIL_IMG_URL));
		dbRow.add(AppInfo.APP_REPRESENT_THUMBNAIL_URL,
				mDbRow.getValue(AppInfo.APP_REPRESENT_THUMBNAIL_URL));
		dbRow.add(AppInfo.APP_REPRESENT_VIDEO_THUMBMAIL_URL,
				mDbRow.getValue(AppInfo.APP_REPRESENT_VIDEO_THUMBMAIL_URL));
		dbRow.add(AppInfo.APP_REPRESENT_VIDEO_LINK,
				mDbRow.getValue(AppInfo.APP_REPRESENT_VIDEO_LINK));
		dbRow.add(AppInfo.CATEGORY_APPLIST_URL,
				mDbRow.getValue(AppInfo.CATEGORY_APPLIST_URL));
		// Only the columns copied above are written; any other field of mDbRow is left out of the
		// stored row.
		boolean ret = AppDetailInfoConnector.insertIntoTable(dbRow);
		return ret;
	}

	/**
	 * 네이버 앱의 경우, 디비에 저장하기 위한 메소드 입니다. 네이버 앱의 디비 저장시 사용됩니다.
	 * */
	public boolean commitNaverAppIntoTable() {
		// Writes a smaller set than commitIntoTable: no product name, purchase date, price,
		// install status or thumbnail and video URLs.
		DbRow dbRow = new DbRow();

		dbRow.add(AppInfo.PRODUCT_NO, mDbRow.getValue(AppInfo.PRODUCT_NO));
		dbRow.add(AppInfo.ORIGINAL_PRODUCT_ID,
				mDbRow.getValue(AppInfo.ORIGINAL_PRODUCT_ID));
		dbRow.add(AppInfo.FILE_NAME, DownloadFileUtils
				.getFileName(mDbRow.getValue(AppInfo.DOWNLOAD_URL)));
		dbRow.add(AppInfo.DEVELOPER_NAME,
				mDbRow.getValue(AppInfo.DEVELOPER_NAME));
		dbRow.add(AppInfo.CATEGORY_APPLIST_URL,
				mDbRow.getValue(AppInfo.CATEGORY_APPLIST_URL));
		dbRow.add(AppInfo.PKG_NAME, mDbRow.getValue(AppInfo.PKG_NAME));
		return AppDetailInfoConnector.insertIntoTable(dbRow);
	}

	/**
	 * return String
	 * */
	public String get(String column) {
		return mDbRow.getValue(column);
	}

	/**
	 * return int을 리턴할 경우는 0 으로 리턴
	 * */
	public int getInt(String column) {
		// A missing or unparseable value also returns 0, so callers cannot tell it from a stored
		// "0".
		return getIntByDefault(column, 0);
	}

	/**
	 * Returns defaultValue when the column is absent or does not parse as a whole decimal int; for
	 * example "12" gives 12, while "3.5", " 12" or "abc" give defaultValue because the exception
	 * is swallowed.
	 */
	public int getIntByDefault(String column, int defaultValue) {
		String strValue = mDbRow.getValue(column);
		int ival = defaultValue;
		if (strValue != null) {
			try {
				ival = new Integer(strValue);
			} catch (Exception e) {
			}
		}

		return ival;
	}

	/**
	 * return String
	 * */
	public String getPhoneScreenShotList() {
		return mDbRow.getValue(AppInfo.PHONE_SCREEN_SHOT_LIST);
	}

	/**
	 * return String
	 * */
	public String getProdectNo() {
		return mDbRow.getValue(AppInfo.PRODUCT_NO);
	}

	/**
	 * return String
	 * */
	public String getTitle() {
		return mDbRow.getValue(AppInfo.PRODUCT_NAME);
	}

	/**
	 * return String
	 * */
	public String getAuthoer() {
		return mDbRow.getValue(AppInfo.DEVELOPER_NAME);
	}

	/**
	 * return String
	 * */
	public String getCategory() {
		return mDbRow.getValue(AppInfo.CATEGORY_NAME);
	}

	/**
	 * return boolean
	 * */
	public boolean isBookmarked() {
		// Reads the same FAVORITE column as isFavorite and gives the same answer; only a
		// case-insensitive "true" counts, so null or any other text is false.
		String strValue = mDbRow.getValue(AppInfo.FAVORITE);

		if (strValue == null) {
			return false;
		}

		if (strValue.equalsIgnoreCase("true")) {
			return true;
		}

		return false;
	}

	/**
	 * return String
	 * */
	public String getDisplayName() {
		return mDbRow.getValue(AppInfo.PRODUCT_NAME);
	}

	/**
	 * return String
	 * */
	public String getPkgName() {
		return mDbRow.getValue(AppInfo.PKG_NAME);
	}

	/**
	 * return String
	 * */
	public String getThumbUrl() {
		return mDbRow.getValue(AppInfo.THUMBNAIL_IMG_URL);
	}

	/**
	 * return String
	 * */
	public String getRepresentiveThumbUrl() {
		return mDbRow.getValue(AppInfo.APP_REPRESENT_THUMBNAIL_URL);
	}

	/**
	 * return String
	 * */
	public String getRepresentiveVIdeoThumbUrl() {
		return mDbRow.getValue(AppInfo.APP_REPRESENT_VIDEO_THUMBMAIL_URL);
	}

	/**
	 * return String
	 * */
	public String getRepresentiveVideoLink() {
		return mDbRow.getValue(AppInfo.APP_REPRESENT_VIDEO_LINK);
	}

	/**
	 * return boolean
	 * */
	public boolean isFavorite() {
		String strValue = mDbRow.getValue(AppInfo.FAVORITE);

		if (strValue == null) {
			return false;
		}

		if (strValue.equalsIgnoreCase("true")) {
			return true;
		}

		return false;
	}

	/**
	 * return String
	 * */
	public String getStarScore() {
		return mDbRow.getValue(AppInfo.STAR_SCORE);
	}

	/**
	 * return String
	 * */
	public String getCrawingStarScore() {
		return mDbRow.getValue(AppInfo.CRAWLING_STAR_SCORE);
	}

	/**
	 * return String
	 * */
	public String getEvaluatorCount() {
		return mDbRow.getValue(AppInfo.EVALUATOR_COUNT);
	}

	/**
	 * return String
	 * */
	public String getCrawlingEvaluatorCount() {
		return mDbRow.getValue(AppInfo.CRAWLING_EVALUATOR_COUNT);
	}

	/**
	 * return String
	 * */
	public String getOrgProductId() {
		return mDbRow.getValue(AppInfo.ORIGINAL_PRODUCT_ID);
	}

	/**
	 * return String
	 * */
	public String getProductTypeCode() {
		return mDbRow.getValue(AppInfo.PRODUCT_TYPE_CODE);
	}

	/**
	 * return boolean
	 * */
	public boolean isCrawled() {
		// A missing product type code counts as crawled, as does exactly "APP_A"; the match is
		// case-sensitive, so "app_a" is false.
		String strPType = mDbRow.getValue(AppInfo.PRODUCT_TYPE_CODE);
		if (strPType == null || strPType.equals("APP_A")) {
			return true;
		}
		return false;
	}

	/**
	 * return String
	 * */
	public String getDownloadUrl() {
		return mDbRow.getValue(AppInfo.DOWNLOAD_URL);
	}

	/**
	 * return String
	 * */
	public String getFileName() {
		// Derived on each call from the stored download URL rather than from the FILE_NAME column.
		return DownloadFileUtils.getFileName(mDbRow
				.getValue(AppInfo.DOWNLOAD_URL));
	}

	/**
	 * return String
	 * */
	public String getDeveloperHomeUrl() {
		return mDbRow.getValue(AppInfo.APP_DEVELOPER_HOME_URL);
	}

	/**
	 * return boolean
	 * */
	public boolean isIapSupport() {
		// TextUtils.equals accepts null, so a missing value is false; only the exact "Y" is true.
		final String IS_IAP_SUPPORT = mDbRow.getValue(AppInfo.IAP_SUPPORT_YN);

		if (TextUtils.equals(IS_IAP_SUPPORT, "Y")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * return String
	 * */
	public String getCategoryAppListUrl() {
		return mDbRow.getValue(AppInfo.CATEGORY_APPLIST_URL);
	}

	/**
	 * return String
	 * */
	public String getVersionCode() {
		return mDbRow.getValue(AppInfo.APP_VERSION_CODE);
	}

	/**
	 * return String
	 * */
	public String getVersionName() {
		// Reads the verNm column, not APP_VERSION_NAME.
		return mDbRow.getValue(AppInfo.PUR_VER_NAME);
	}

	/**
	 * 소장 유뮤를 확인할 수 있다.
	 * @return
	 */
	public boolean isPurchased() {
		// The -1 default means a missing or unparseable column is not purchased; only a value
		// parsing to 1 is, and every other value is logged before returning false.
		int isPurchased = getIntByDefault(IS_PURCHASED_APP, -1);
		if (isPurchased == 1) {
			return true;
		}
		NLogger.i(TAG, "구매여부 컬럼 = " + isPurchased);
		return false;
	}
}

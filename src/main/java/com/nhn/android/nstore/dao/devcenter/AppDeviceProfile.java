/*
 * Builds one app's device profile from a DbRow of a profile response. The constructor reads the
 * SDK range, sale status, purchase, terminal and carrier flags, file size, download URL and reason
 * message, then walks the permissions JSON array. checkEnable combines the SDK range check with
 * the sale, terminal and carrier flags. isLargeFile compares the size with a 50 MiB threshold. The
 * fields are public and mutable, and init puts some of them back to their defaults.
 */
package com.nhn.android.nstore.dao.devcenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;

import com.nhn.android.apptoolkit.DbRow;
import com.nhn.android.log.NLogger;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.json.JSONArray;

/**
 * 상품의 단말 프로파일 정보
 */
public class AppDeviceProfile {

	/**
	 * Key names used to read values out of the DbRow; the profile connector also lists most of
	 * them as the JSON nodes to extract.
	 */
	public static final String APP_ID = "appId";
	public static final String PERMISSIONS = "permissions";
	public static final String MIN_SDK = "minSdk";
	public static final String MAX_SDK = "maxSdk";
	public static final String PACKAGE_NAME = "packageName";
	public static final String VERSION_NAME = "versionName";
	public static final String VERSION_CODE = "versionCode";
	public static final String DOWNLOAD_URL = "appDownloadUrl";
	public static final String FILE_SIZE = "fileSize";
	public static final String STATUS = "status";
	public static final String PRICE = "price";
	public static final String SUPPORTED_TERMINAL = "isSupportedTerminal";
	public static final String SUPPORTED_NETWORK = "isSupportedTelecom";
	public static final String IS_PURCHASED = "isPurchased";
	public static final String REASON_CODE = "reasonCode";
	public static final String REASON_MESSAGE = "reasonMessage";
	public static final String THUMB_IMG_URL = "appThumbnailImageUrl";
	public static final String PURCHASED_DATE = "appPurchaseYmd";

	public String mDownloadUrl = null;
	public long mFileSize = 0;
	public String mResonMessage = null;
	public boolean mIsSupportedTerminal = false;
	public boolean mIsSelling = false;
	public boolean mIsPurchased = false;
	/**
	 * Defaults kept when the row has no minSdk or maxSdk, so isValidSDK then accepts any runtime
	 * SDK from 7 to 500 inclusive.
	 */
	public int mMinSDK = 7;
	public int mMaxSDK = 500;
	public String mPurchasedDate;
	public String mPrice;
	public boolean mIsSupportedNetwork = false;
	/**
	 * Filled only by setPermssionList from comma-separated text; the constructor does not add to
	 * it.
	 */
	public Vector<String> mPermissionList = new Vector<String>(); // "," 으로

	/**
	 * 50 * 1024 * 1024 = 52,428,800 bytes, computed as an int and widened; it fits well below
	 * Integer.MAX_VALUE.
	 */
	static long LARGE_FILE_SIZE = 50 * 1024 * 1024;
	public String mSupportedTerminal;
	public String mThumbImageUrl;

	/**
	 * All parsing sits in one try block. An exception, such as a NumberFormatException from a
	 * non-numeric minSdk, is only printed, and every assignment after it is skipped, so those
	 * fields keep their defaults.
	 */
	public AppDeviceProfile(DbRow dbRow) {
		try {
			if (dbRow.getValue(MIN_SDK) != null && dbRow.getValue(MIN_SDK).length() > 0) {
				// A missing or empty value keeps the default 7; the same rule applies to maxSdk
				// with 500.
				mMinSDK = Integer.parseInt(dbRow.getValue(MIN_SDK));
			}

			if (dbRow.getValue(MAX_SDK) != null && dbRow.getValue(MAX_SDK).length() > 0) {
				mMaxSDK = Integer.parseInt(dbRow.getValue(MAX_SDK));
			}

			String permissions = dbRow.getValue(PERMISSIONS);

			// Only the status "sale", in any letter case, marks the app as selling.
			if (dbRow.getValue(STATUS) != null && dbRow.getValue(STATUS).equalsIgnoreCase("sale")) {
				mIsSelling = true;
			}

			String isPurchased = dbRow.getValue(IS_PURCHASED);
			if (isPurchased != null && isPurchased.equalsIgnoreCase("Y")) {
				mIsPurchased = true;
			}

			String isSupportedTerminal = dbRow.getValue(SUPPORTED_TERMINAL);
			if (isSupportedTerminal != null && isSupportedTerminal.equalsIgnoreCase("true")) {
				mIsSupportedTerminal = true;
			}

			String isSupportedNetwork = dbRow.getValue(SUPPORTED_NETWORK);
			// Unlike the terminal flag, this is assigned whenever the value is present, so a
			// second parse could set it back to false.
			if (isSupportedNetwork != null) {
				mIsSupportedNetwork = isSupportedNetwork.equalsIgnoreCase("true");
			}

			String filesize = dbRow.getValue(FILE_SIZE);
			if (filesize != null) {
				try {
					// Zero, negative or unparsable sizes leave mFileSize at 0; for example,
					// "1048576" sets it to 1,048,576.
					if (Long.valueOf(filesize) > 0) {
						mFileSize = Long.valueOf(filesize);
					}
				}
				catch (NumberFormatException nfe) {
					mFileSize = 0;
				}
			}

			mDownloadUrl = dbRow.getValue(DOWNLOAD_URL);
			mResonMessage = dbRow.getValue(REASON_MESSAGE);

			// If the permissions text is not a valid JSON array, the exception ends the
			// constructor here, after all the fields above are already set; the entries are only
			// logged and must be strings for the cast below.
			JSONArray perArray = new JSONArray(permissions);

			for (int i = 0; i < perArray.length(); i++) {
				String st = (String) perArray.get(i);
				NLogger.d("API", st);
			}

			checkEnable();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets only the reason message, the three flags and the SDK bounds; the download URL, size,
	 * price, network flag and permissions keep their values.
	 */
	public void init() {
		mResonMessage = null;
		mIsSupportedTerminal = false;
		mIsSelling = false;
		mIsPurchased = false;
		mMinSDK = 7;
		mMaxSDK = 500;

	}

	/**
	 * All four checks must pass. For example, SDK 10 is inside 7..500, but if mIsSelling is false
	 * the result is false. Purchase status is not part of the check.
	 */
	public boolean checkEnable() {

		return (isValidSDK() && isSelling() && isSupportedTerminal() && isSupportedNetworkVendor());

	}

	/**
	 * sdk 버전 확인
	 */
	public boolean isValidSDK() {
		int sdk = android.os.Build.VERSION.SDK_INT;
		return sdk >= mMinSDK && sdk <= mMaxSDK;

	}

	/**
	 * 판매중지 여부 확인
	 */
	public boolean isSelling() {
		return mIsSelling;
	}

	/**
	 * 구매 여부 확인
	 */
	public boolean isPurchased() {
		return mIsPurchased;
	}

	/**
	 * 지원 단말 여부 확인
	 */
	public boolean isSupportedTerminal() {
		return mIsSupportedTerminal;
	}

	/**
	 * 통신사 여부 확인
	 */
	public boolean isSupportedNetworkVendor() {
		return mIsSupportedNetwork;
	}

	/**
	 * The comparison is strictly greater, so a file of exactly 52,428,800 bytes is not large.
	 */
	public boolean isLargeFile() {
		return mFileSize > LARGE_FILE_SIZE;
	}

	/**
	 * StringTokenizer skips empty tokens, so "a,,b" adds "a" and "b". Spaces are kept, and the
	 * list is not cleared first, so repeated calls append duplicates.
	 */
	public void setPermssionList(String values) {
		StringTokenizer tokenizer = new StringTokenizer(values, ",");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			mPermissionList.add(token);
		}
	}

	List<PermissionInfo> getAllPermission(Context context) {

		PackageManager pm = context.getPackageManager();
		List<PermissionGroupInfo> lstGroups = pm.getAllPermissionGroups(0);

		for (PermissionGroupInfo pgi : lstGroups) {

			pgi.loadLabel(pm);
			try {

				List<PermissionInfo> lstPermissions = pm.queryPermissionsByGroup(pgi.name, 0);

				for (PermissionInfo pi : lstPermissions) {

					pi.loadLabel(pm);
				}
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		return null;
	}

}

/*
 * Reads connectivity and carrier state from Android system services, obtained through the context
 * in AppContextHolder. It turns that state into booleans, enum values, a diagnostic string and URL
 * query parameters. getNetworkType and the operator name from TelephonyManager feed the private
 * parameter builders, which getNetworkParam joins into a suffix for a download URL. Several
 * methods catch exceptions and fall back to false or an empty string, and isMobileConnected uses a
 * Context passed by its caller instead of the holder.
 */
package com.nhn.android.appstore.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;

public class NetworkUtil {
	private static final String TAG = "appstore/NetworkUtil";
	private static final String WIFI_TYPE_NAME = "WIFI";

	/**
	 * The types probed by getDataNetworkStatus; their order fixes the order of entries in its
	 * output.
	 */
	public static final int[] DATA_NETWORK_TYPES = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI,
			ConnectivityManager.TYPE_WIMAX };
	
	public enum NetworkVendorType {
		/**
		 * getVendorType tests each type string as a substring of the lowercased operator name, in
		 * declaration order, so UNKNOWN matches only a name that itself contains "unknown".
		 */
		SKT("sk"), LGT("lg"), KT("olleh"), UNKNOWN("unknown");
		
		String type;
		private NetworkVendorType(String type) {
			this.type = type;
		}
		public String getType() {
			return type;
		}
	}

	public enum NetworkType {
		/**
		 * These strings are sent as the networkType parameter; UNKNOWN's string is never sent,
		 * because getNetworkTypeParam returns an empty string for it.
		 */
		WIFI("wifi"), LTE("lte"), _3G("3g"), UNKNOWN("unknown");
		
		String type;
		private NetworkType(String type) {
			this.type = type;
		}
		public String getType() {
			return type;
		}
	}

	/**
	 * wifi로 연결되어있으면 true를 아니면 false를 반환한다.
	 */
	public static boolean isWifiConnected() {
		boolean isWifiConnected = false;
		
		// Only the Wi-Fi network's own connected state is read, whether or not it is the active
		// network.
		ConnectivityManager con = (ConnectivityManager) AppContextHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE);
		if (con != null) {
			NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (wifi != null) {
				isWifiConnected = wifi.isConnected();
			}
		}
		
		return isWifiConnected;
	}

	/**
	 * Mobile data network connection
	 * 
	 * @param context
	 */
	public static boolean isMobileConnected(Context context) {
		boolean isMobileConnect = false;
		
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only the active network counts: a connected mobile network that is not active gives
			// false, and any exception, such as from a null manager, also gives false.
			NetworkInfo netInfo = cm.getActiveNetworkInfo();
			if (netInfo != null) {
				final int netType = netInfo.getType();
				switch (netType) {
				case ConnectivityManager.TYPE_MOBILE:
					if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
						isMobileConnect = true;
					} else if (netInfo.getState() == NetworkInfo.State.DISCONNECTED) {
					}
					break;
				}
			}
		} catch (Exception e) {
			;
		}

		return isMobileConnect;
	}

	/**
	 * 네트워크 중에 연결된 것이 있으면 true를 아니면 false를 반환한다.
	 */
	public static boolean isOnline() {
		boolean isOnline = false;
		
		try {
			ConnectivityManager con = (ConnectivityManager) AppContextHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (con != null) {
				// Stops at the first connected network of any type; a null array or an exception
				// leaves the result false.
				NetworkInfo[] info = con.getAllNetworkInfo();
				if (info != null) {
					for (NetworkInfo item : info) {
						if (item.isConnected()) {
							isOnline = true;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			NLogger.e(TAG, "isOnline exception", e);
		}

		return isOnline;
	}

	/**
	 * data network 상태 정보를 문자열로 가져온다.
	 */
	public static String getDataNetworkStatus() {
		// Each present type adds an entry such as "# MOBILE[LTE]CONNECTED/CONNECTED/available :
		// true " with a trailing space; an exception returns whatever was built up to that point.
		StringBuffer sb = new StringBuffer();

		try {
			ConnectivityManager con = (ConnectivityManager) AppContextHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE);
			if (con != null) {
				for (int networkType : DATA_NETWORK_TYPES) {
					NetworkInfo net = con.getNetworkInfo(networkType);
					if (net != null) {
						sb.append("# ").append(net.getTypeName());
						if (StringUtils.isNotEmpty(net.getSubtypeName())) {
							sb.append("[").append(net.getSubtypeName()).append("]");
						}
                        // The access point name is added only for the Wi-Fi entry and only while
                        // that network is available.
                        if (WIFI_TYPE_NAME.equals(net.getTypeName()) && net.isAvailable()) {
                        	sb.append("[").append(getWifiApName()).append("]");
                        }
						sb.append(net.getState()).append("/").append(net.getDetailedState());
						sb.append("/available : ").append(net.isAvailable());
						sb.append(" ");
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}

		return sb.toString();
	}
	
	public static String getWifiApName() {
		WifiManager wifiMan = (WifiManager) AppContextHolder.get().getSystemService(Context.WIFI_SERVICE);
		String SSID="";
        if(wifiMan != null){
            WifiInfo wifiInf = wifiMan.getConnectionInfo();
            // An empty string comes back only when the Wi-Fi service is absent; otherwise
            // getSSID's value is returned as reported.
            SSID = wifiInf.getSSID();
        }
        return SSID;
	}

	/**
	 * 현재 네트워크 타입을 구해준다.
	 */
	public static NetworkType getNetworkType() {
		ConnectivityManager manager = (ConnectivityManager) AppContextHolder.get().getSystemService(Context.CONNECTIVITY_SERVICE);

		if (manager == null) {
			return NetworkType.UNKNOWN;
		}

		// Wi-Fi is checked first, so a device with both Wi-Fi and mobile connected reports WIFI.
		NetworkInfo mWifi = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (mWifi != null && mWifi.isConnected()) {
			return NetworkType.WIFI;
		}

		NetworkInfo mMobier = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if (mMobier != null && mMobier.isConnected()) {
			// Any mobile subtype name other than exactly "LTE" is reported as _3G.
			return mMobier.getSubtypeName().equals("LTE") ? NetworkType.LTE : NetworkType._3G;
		}

		return NetworkType.UNKNOWN;
	}

	private static String getVendor() {
		TelephonyManager tm = (TelephonyManager) AppContextHolder.get().getSystemService(Context.TELEPHONY_SERVICE);
		// The operator name may be empty; getVendorType then finds no match and the vendor
		// parameter is dropped.
		return tm.getNetworkOperatorName();
	}

	/**
	 * 현재 네트워크 통신사를 구해준다.
	 */
	public static NetworkVendorType getVendorType() {
		NetworkVendorType networkVendor = NetworkVendorType.UNKNOWN;
		
		// Example: an operator name containing "SK" in any letter case lowercases to contain "sk",
		// so SKT is chosen before the other values are tried.
		String vendor = getVendor();

		if (vendor != null) {
			NLogger.i("downloadthread", vendor);
			for (NetworkVendorType networkVendorType : NetworkVendorType.values()) {
				if (vendor.toLowerCase().contains(networkVendorType.getType())) {
					networkVendor = networkVendorType;
					break;
				}
			}
		}
		
		return networkVendor;
	}

	/**
	 * networkType을 구해서 url에 붙일 수 있는 parameter형태로 반환한다.<br/>
	 * queryStringFront에 앞에 붙는 문자열을 설정할 수 있다.
	 * 
	 * @param queryStringFront
	 */
	private static String getNetworkTypeParam(String queryStringFront) {
		// Returning an empty string for UNKNOWN drops both the parameter and its separator.
		NetworkType networkType = getNetworkType();
		if (networkType == NetworkType.UNKNOWN) {
			return "";
		}

		return queryStringFront + "networkType=" + networkType.getType();
	}

	/**
	 * networkVendor을 구해서 url에 붙일 수 있는 parameter형태로 반환한다.<br/>
	 * queryStringFront에 앞에 붙는 문자열을 설정할 수 있다.
	 * 
	 * @param queryStringFront
	 */
	private static String getNetworkVendorParam(String queryStringFront) {
		// A null or empty operator name also drops both the parameter and its separator.
		String vendor = getVendor();
		if (TextUtils.isEmpty(vendor)) {
			return "";
		}

		// The operator name is URL encoded before it is appended.
		String networkParam = queryStringFront + "networkVendor=" + Uri.encode(vendor);

		return networkParam;
	}

	/**
	 * url에 붙일 수 있는 network관련 parameter를 구해서 반환한다.
	 * 
	 * @param downloadUrl
	 */
	public static String getNetworkParam(String downloadUrl) {
		// Returns only the suffix to append, not the full url, and a null url returns null.
		// Example: "a?x=1" on LTE gives "&networkType=lte&networkVendor=" followed by the encoded
		// operator name.
		if (downloadUrl == null) {
			return downloadUrl;
		}

		// With an existing query, both parts start with "&", and either part may be empty by
		// itself.
		if (downloadUrl.contains("?")) {
			return getNetworkTypeParam("&") + getNetworkVendorParam("&");
		}

		// Without a query, whichever parameter comes first must start with "?". Example: an
		// unknown type and a named operator give "?networkVendor=" plus the encoded name.
		String resultString = getNetworkTypeParam("?");
		if (TextUtils.isEmpty(resultString)) {
			resultString = getNetworkVendorParam("?");
		} else {
			// The type parameter is computed a second time here, so connectivity is read again and
			// could differ from the first read.
			resultString = getNetworkTypeParam("?") + getNetworkVendorParam("&");
		}

		return resultString;
	}
}

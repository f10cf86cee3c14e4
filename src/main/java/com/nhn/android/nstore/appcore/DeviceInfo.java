/*
 * Builds a device identifier from telephony IDs or the Wi-Fi MAC address and caches it, together
 * with a value derived by MD5Utils, in static fields. getUniqueDeviceId separately derives an MD5
 * hex ID from the telephony ID or ANDROID_ID. getDeviceID and getHashedDeviceID call initDeviceID
 * lazily whenever their cached value is empty.
 */
package com.nhn.android.nstore.appcore;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * <pre>
 * Device의 정보를 읽어들이는 용도.
 * 
 * </pre>
 */
public class DeviceInfo {

    private static final String TAG = "appstore/DeviceInfo";

    /**
     * Cached results of initDeviceID; an empty value makes the getters rebuild both.
     */
    public static String mDeviceID = "";
    public static String mHashedDeviceID = "";

    public static String initDeviceID() {
		TelephonyManager tm = (TelephonyManager) AppContextHolder.get().getSystemService(Context.TELEPHONY_SERVICE);

		String tmDevice, tmSerial, androidId;
		tmDevice = tm.getDeviceId();
		tmSerial = tm.getSimSerialNumber();

		// android_id는 쓰지 않고 빈 문자열로 처리한다.
		androidId = "";

		NLogger.v( TAG, "tmSerial : " + tmSerial + ", tmDevice : " + tmDevice);

		// Both telephony IDs being null is taken as a device without phone features, so the Wi-Fi
		// MAC address is used instead.
		if(tmSerial == null && tmDevice == null){
			//전화기능이 없는 디바이스
			
			
			WifiManager wfManager = (WifiManager)AppContextHolder.get().getSystemService(AppContextHolder.get().WIFI_SERVICE);
			WifiInfo wifiInfo = wfManager.getConnectionInfo();
			
			if(wifiInfo != null){
				// Appending "" turns a null MAC into the string "null" rather than leaving the
				// field null.
				mDeviceID = wifiInfo.getMacAddress() + "";
			}else{
				// mac addr를 가져오지 못할 때 예외처리
				String mac_dummy = "00AABBCCEEFF";
				UUID deviceUuid = new UUID(androidId.hashCode(),	mac_dummy.hashCode());
				DeviceInfo.mDeviceID = deviceUuid.toString();
			}
		} else{
			// Appending "" turns a null ID into "null", so the hashCode calls below cannot throw
			// when only one of the two IDs is missing.
			String serialNumber = tm.getSimSerialNumber() + "";
			String deviceID = tm.getDeviceId() + "";
			
			// device ID 해시를 상위 32비트에, serial 해시를 하위 비트에 결합한다.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long)deviceID.hashCode() << 32) | serialNumber.hashCode());
			mDeviceID = deviceUuid.toString();
		}

        // The hashed value is recomputed whenever the ID is, so the two cached fields stay in
        // step.
        mHashedDeviceID = MD5Utils.getMD5Value(mDeviceID, MD5Utils.MD5_VALUE_LENGTH);

        return mDeviceID;
    }

    public static String getDeviceID() {
    	if (TextUtils.isEmpty(mDeviceID)) {
    		NLogger.d(TAG, "Device ID가 비어 있습니다. initialize를 합니다.");
    		initDeviceID();
    	}
    	return mDeviceID;
    }

    public static String getHashedDeviceID() {
        if (TextUtils.isEmpty(mHashedDeviceID)) {
            NLogger.d(TAG, "Hashed Device ID가 비어 있습니다. initialize를 합니다.");
            initDeviceID();
        }
        return mHashedDeviceID;
    }

    
	/* 
	 * device unique id 추출
	 */
	public static String getUniqueDeviceId(){
		TelephonyManager tm = (TelephonyManager) AppContextHolder.get().getSystemService(Context.TELEPHONY_SERVICE);
		String device_id = tm.getDeviceId();	//Unique Device ID, this may be null
		
		if(device_id == null){
			// android_id로 값 생성.
			 String android_id = Settings.Secure.getString( AppContextHolder.get().getContentResolver(), Settings.Secure.ANDROID_ID );
			 // Known sources of duplicates.
			 if("000000000000000".equals(android_id) || "9774d56d682e549c".equals(android_id)){
				 // Such values are treated as absent, giving a null result.
				 android_id = null;
			 }
			 device_id = android_id;
		}

		if(device_id != null){
			// 해시 알고리즘을 사용한 값으로 일원화.
			try {
				MessageDigest m = MessageDigest.getInstance("MD5");
				m.update(device_id.getBytes(),0,device_id.length());
				// Signum 1 reads the digest as a positive number. Leading zero hex digits are
				// dropped, so a digest starting with byte 0x0f yields 31 characters instead of 32.
				String hash = new BigInteger(1,m.digest()).toString(16);
				device_id = hash;
			} catch (NoSuchAlgorithmException e) {
				// If MD5 is unavailable, the raw unhashed ID is returned.
				e.printStackTrace();
			}
		}
		
		// Null when neither a telephony ID nor a usable ANDROID_ID exists.
		return device_id;
	}
}

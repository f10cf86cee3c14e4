/*
 * Keeps the push service's persistent state in one private SharedPreferences file: flags, the dex
 * load failure count, the local library path, the last update time, the subscribed service ids and
 * the client type. Setters write with commit(), which blocks until the value is stored;
 * setRegistered and setLastUpdate run that commit on a new thread so the caller returns at once,
 * and a read right after them may still see the old value. Getters return defaults (false, 0,
 * null, REAL or null list) when a key is absent.
 */
package com.nhn.nni;

import android.content.Context;
import android.content.SharedPreferences;

import com.nhn.nni.NNIConstant.ClientType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Deprecated
public class NNIPreferences {
	
	/**
	 * Every key below lives in this one file; changing the file name or a key string leaves values
	 * saved under the old name unread.
	 */
	static final String PREF_NAME_NNI = "nni_preferences";
	
	static final String PREF_IS_UPDATED = "Is Updated";
	static final String PREF_IS_REGISTERED = "Is Registered";
	
	static final String PREF_LOCAL_LIBRARY_PATH = "Local Library Path";
	
	static final String PREF_REGISTER_INFO = "Register Info";
	
	static final String PREF_LOCAL_DEX = "Local Dex";
	static final String PREF_LOCAL_CLIENT_TYPE = "Local Client Type";
	
	static final String PREF_DEX_LOAD_FAILED_COUNT = "Dex Load Failed Count";

	private static final String PREF_LAST_UPDATE_TIME = "last_updated_time";
	
	/**
	 * Commits on a new background thread, then logs by reading the value back from that same
	 * thread.
	 */
	@Deprecated
	public static void setRegistered(final Context context, final boolean register) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
				sp.edit().putBoolean(PREF_IS_REGISTERED, register).commit();
				
				Logger.d("NniPreferences: save registered=" + isRegistered(context));
			}
		}).start();
	}
	
	@Deprecated
	public static boolean isRegistered(Context context) {

		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		boolean isReg = sp.getBoolean(PREF_IS_REGISTERED, false);

		Logger.d("NniPreferences: is registered=" + isReg);

		return isReg;
	}
	
	/**
	 * Commits on a new background thread and logs both the stored value and whether the commit
	 * succeeded.
	 */
	public static void setLastUpdate(final Context context, final long lastUpdate) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
				boolean commitResult = sp.edit().putLong(PREF_LAST_UPDATE_TIME, lastUpdate).commit();

				Logger.d("NniPreferences : save updated=" + getLastUpdated(context) + " / Result = " + commitResult);
			}
		}).start();
	}
	
	public static long getLastUpdated(Context context) {

		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		// 0 means no update time has been saved yet.
		long lastUpdate = sp.getLong(PREF_LAST_UPDATE_TIME, 0);

		Logger.d("NniPreferences : is updated=" + lastUpdate);

		return lastUpdate;
	}
	
	/**
	 * Writes synchronously; NNIMessageService clears this flag just before killing its process, so
	 * the value is stored before the process exits.
	 */
	@Deprecated
	public static void setUpdated(Context context, boolean update) {
		
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		sp.edit().putBoolean(PREF_IS_UPDATED, update).commit();
		
		Logger.d("NniPreferences: save updated=" + isUpdated(context));
	}
	
	@Deprecated
	public static boolean isUpdated(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		boolean isUpdate = sp.getBoolean(PREF_IS_UPDATED, false);
		
		Logger.d("NniPreferences: is updated=" + isUpdate);
		
		return isUpdate;
	}
	
	/**
	 * Consecutive dex load failures: NNIMessageService resets it to 0 when the controller class
	 * loads and increments it when waiting for the load times out.
	 */
	@Deprecated
	public static void setDexLoadFailedCount(Context context, int count) {
		
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		sp.edit().putInt(PREF_DEX_LOAD_FAILED_COUNT, count).commit();
	}
	
	@Deprecated
	public static int getDexLoadFailedCount(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		return sp.getInt(PREF_DEX_LOAD_FAILED_COUNT, 0);
	}
	
	@Deprecated
	public static void saveLocalLibraryPath(Context context, String path) {
		
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		sp.edit().putString(PREF_LOCAL_LIBRARY_PATH, path).commit();
		
		Logger.d("NniPreferences: save local dex path : " + path);
	}
	
	@Deprecated
	public static String loadLocalLibraryPath(Context context) {
		
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		// Null when no path has been saved.
		String path = sp.getString(PREF_LOCAL_LIBRARY_PATH, null);
		
		Logger.d("NniPreferences: load local dex path : " + path);

		return sp.getString(PREF_LOCAL_LIBRARY_PATH, null);
	}
	
	/**
	 * Reads JSON shaped like {"subscribeArray":[["A",...],["B",...]]} and returns the first string
	 * of each inner array, here [A, B]. Returns null when nothing is stored; on a parse error it
	 * returns the ids collected before the error, possibly none.
	 */
	@Deprecated
	public static List<String> loadSubscribedServiceIdList(Context context) {
		
		List<String> serviceIdList = null;
		
		SharedPreferences sp = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		String subscribeJson = sp.getString(PREF_REGISTER_INFO, null);
		
		if(subscribeJson != null) {
			serviceIdList = new ArrayList<String>();
			
			try {
				JSONObject subscribeInfo = new JSONObject(subscribeJson);
				JSONArray subscribeArray = subscribeInfo.getJSONArray("subscribeArray");
				int subscribeCount = subscribeArray.length();
				for(int i = 0; i < subscribeCount; i++) {
					serviceIdList.add(subscribeArray.getJSONArray(i).getString(0));
				}
			} catch (Exception e) {
				Logger.e(e);
			}
		}
		
		return serviceIdList;
	}
	
	@Deprecated
	public static void setLocalDex(Context context, boolean localDex) {
		
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		pref.edit().putBoolean(PREF_LOCAL_DEX, localDex).commit();
	}
	
	@Deprecated
	public static boolean loadLocalDex(Context context) {
		
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		return pref.getBoolean(PREF_LOCAL_DEX, false);
	}
	
	@Deprecated
	public static void setLocalClientType(Context context, ClientType clientType) {
		
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		// Stored by the enum's toString so loadLocalClientType can match it back.
		pref.edit().putString(PREF_LOCAL_CLIENT_TYPE, clientType.toString()).commit();
	}
	
	/**
	 * Maps the stored string back to ALPHA, BETA or REAL_DEBUG; a missing or unrecognised value
	 * yields REAL.
	 */
	@Deprecated
	public static ClientType loadLocalClientType(Context context) {
		
		SharedPreferences pref = context.getSharedPreferences(PREF_NAME_NNI, Context.MODE_PRIVATE);
		String clientType = pref.getString(PREF_LOCAL_CLIENT_TYPE, ClientType.REAL.toString());
		
		ClientType type = ClientType.REAL;

		if (ClientType.ALPHA.toString().equals(clientType)) {
			type = ClientType.ALPHA;
		} else if (ClientType.BETA.toString().equals(clientType)) {
			type = ClientType.BETA;
		} else if (ClientType.REAL_DEBUG.toString().equals(clientType)) {
			type = ClientType.REAL_DEBUG;
		}
		
		return type;
	}
}

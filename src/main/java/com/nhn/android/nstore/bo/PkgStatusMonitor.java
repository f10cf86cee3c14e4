/*
 * Polls every 500 ms for packages registered through addPkg until they leave the device or the
 * tick budget runs out. The single instance keeps a Vector of entries and a tick countdown that
 * addPkg and the Handler callback share. Each tick drops uninstalled entries, decrements the
 * countdown and either reschedules or calls cancel. The Handler binds to the Looper of the thread
 * that first calls getInstance, so that thread needs one.
 */
package com.nhn.android.nstore.bo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.nhn.android.nstore.AppContextHolder;

import java.util.Vector;

public class PkgStatusMonitor {
	public interface PkgStatusListener{
		public void onChangedStatus(String appid, int pkgStatus, Object param);
	}
	
	class PkgStatusInfo {
		AppKey appKey;
		int status;
		Object param;
		PkgStatusListener listener;
		
		public PkgStatusInfo() {
		}
	
		public PkgStatusInfo(AppKey appKey, int status, Object param, PkgStatusListener listener) {
			this.appKey = appKey;
			this.status = status;
			this.param = param;
			this.listener = listener;
		}
		
		public String getAppId(){
			return (null == appKey) ? null : appKey.mOriginalProductId;
		}
	}
	
	static PkgStatusMonitor mInstance = null;
	
	public static PkgStatusMonitor getInstance() {
		if(mInstance == null)
			mInstance = new PkgStatusMonitor();
		
		return mInstance;
	}
	
	Vector<PkgStatusInfo> mStatusInfoList = new Vector<PkgStatusInfo>(10);
	/**
	 * Ticks left before polling stops; 0 means no tick is pending.
	 */
	int mTimeoutCount = 0;
	
	Handler mHandler =  new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			for(int i=0; i < mStatusInfoList.size(); i++){
				AppKey appKey = mStatusInfoList.get(i).appKey;
				int status = mStatusInfoList.get(i).status;
				boolean isPkgInstalled = isPkgInstalled(appKey.getPkgName());
				// An entry is dropped once its package is gone. Only REMOVED entries write
				// PURCHASED and version -1 back to the store and then tell their listener.
				// Installed ones wait for the timeout.
				if(isPkgInstalled == false){
					if(status == PkgStatus.REMOVED) {
						appKey.mPkgVerCode = -1;
						StorePackageManager.getInstance().setPkgInstallStatus(appKey, PkgStatus.PURCHASED);
						StorePackageManager.getInstance().setPkgStatus(appKey, status);
					}
					// Post-decrementing i keeps the loop from skipping the entry that shifts into
					// the removed slot.
					PkgStatusInfo info = mStatusInfoList.remove(i--);
					if(status == PkgStatus.REMOVED && info.listener != null)
						info.listener.onChangedStatus(info.getAppId(), status, info.param);
				} 
				
			}
			
			mTimeoutCount --;
			
			// When the countdown ends or the list empties, cancel discards any remaining entries
			// without calling their listeners.
			if(mTimeoutCount > 0 && mStatusInfoList.size() > 0)
				shotTimer();
			else
				cancel();
			
			return false;
		}
	});
	
	public void shotTimer() {
		Message msg = mHandler.obtainMessage(0);
		mHandler.sendMessageDelayed(msg, 500);
	}
	
	/**
	 * A second registration for the same original product id is ignored, so the first entry's
	 * status, param and listener are kept.
	 */
	public void addPkg(AppKey appKey, int status, Object param, PkgStatusListener listener) {
		PkgStatusInfo statusInfo = new PkgStatusInfo(appKey, status, param, listener);
		
		if(mStatusInfoList != null){
			for(PkgStatusInfo pkgInfo : mStatusInfoList){
				if(TextUtils.equals(pkgInfo.getAppId(), appKey.mOriginalProductId)){
					return;
				}
			}
		}
		
		mStatusInfoList.add(statusInfo);

		//	3분동안 0.5초마다 체크함
		if(mTimeoutCount == 0) {
			shotTimer();
			// Every new entry resets the window to the full 360 ticks for all queued entries.
			mTimeoutCount = 360;
		} else
			mTimeoutCount = 360;
	}
	
	/**
	 * Drops every entry and any pending tick; listeners are not called.
	 */
	void cancel() {
		mTimeoutCount = 0;
		mStatusInfoList.removeAllElements();
		mHandler.removeMessages(0);
	}
	
	public void finish() {
		cancel();
	}
	
	/**
	 * Any failure, not just an unknown package, is treated as not installed.
	 */
	private boolean isPkgInstalled(String pkgName) {
		boolean result = false;
		try {
			Context context = AppContextHolder.get();
			context.getPackageManager().getPackageInfo(pkgName, 0);
			result = true;
		} catch (PackageManager.NameNotFoundException e) {
			result = false;
		} catch (Exception e) {
			result = false;
		}
		
		return result;
	}
}

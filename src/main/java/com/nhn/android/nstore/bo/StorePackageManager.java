/*
 * Tracks the install, download and purchase state of store apps by delegating to the local
 * database behind NStoreBaseDataConnector, and reacts to system package broadcasts. One shared
 * instance from getInstance is registered as a receiver. onReceive maps each added, removed or
 * replaced package to a status, updates the local rows, rebroadcasts install or remove events,
 * reports the status through AppStatusApiBO depending on a stored referer, and refreshes the
 * update badge. restore starts a purchased-list request whose listener writes the rows and reports
 * to a RestoreEventListener, while checkTimer polls the package manager so a finished install can
 * be announced.
 */
package com.nhn.android.nstore.bo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;

import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.download.AppstoreLocalBroadcastManager;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.InstallStateReceiver;
import com.nhn.android.nstore.appcore.NStoreNotificationManager;
import com.nhn.android.nstore.common.SpecialUpdateUtil;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.dao.DownloadCouponApiBO;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.dao.devcenter.PackageInstallStatus;
import com.nhn.android.nstore.dao.devcenter.PurchasedListConnector;
import com.nhn.android.nstore.main.AppUpdateBadge;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StorePackageManager extends BroadcastReceiver {

    private static final String TAG = "appstore/StorePackageManager";

    /**
     * Action sent through Context.sendBroadcast by onReceive after an install, with the package
     * name in the "pkgName" extra.
     */
    public static final String ACTION_PKG_INSTALL = "storePackagerManger.PKG_INSTALL";
    /**
     * Action sent by onReceive after a removal; unlike the install action it carries no extras.
     */
    public static final String ACTION_PKG_REMOVE = "storePackagerManger.PKG_REMOVE";

    /**
     * Gate for requestPurchaseList: a purchase-list request is only started while mState holds
     * this value.
     */
    static final int STATE_UNKNWON = 0;
    static final int STATE_RESTORING_PURCHASELIST = 1;
    static final int STATE_COMPLETE = 2;

    /**
     * Shared instance, created lazily by getInstance on first call.
     */
    static StorePackageManager mInstance = null;

    /**
     * Receives the result of a purchase-list restore; set by restore before the request starts and
     * called from mMyAppListConnectorListener.
     */
    RestoreEventListener mRestoreEventListener = null;

    int mTotalMyAppCount = 0;
    int mMyAppCount = 0;

    int mState = STATE_UNKNWON;

    private Timer timer = null;
    /**
     * Two hours in milliseconds (7,200,000); an install start time older than this no longer
     * counts as installing in isInstallingItem.
     */
    private static final long TWO_HOURS = 2 * 60 * 60 * 1000;

    /**
     * Key of the package handled by the latest onReceive call; it is overwritten on every
     * broadcast.
     */
    AppKey mAppKey = null;

    /**
     * Connector for the current purchase-list request; created in requestPurchaseList and cleared
     * by the listener once the whole list has arrived.
     */
    PurchasedListConnector mMyAppListConnector = null;
    /**
     * Handles each purchase-list response and keeps requesting with itself as the listener until
     * the received count no longer exceeds the total count.
     */
    final JSONDataConnectorListener mMyAppListConnectorListener = new JSONDataConnectorListener() {
        @Override
        public void onResult(int nCode, HttpJsonDataConnector job) {
            // Only HTTP 200 is treated as a usable answer; any other code reports 400 to the
            // restore listener.
            if (nCode == 200) {
                if (mMyAppListConnector.isResultSuccess()) {
                    // While the purchased-list count is above the total count, the same request is
                    // issued again with this listener, so the chain continues until the counts
                    // settle.
                    if (mMyAppListConnector.getPurchasedListCount() > mMyAppListConnector.getTotalCount()) {
                        mMyAppListConnector.requestAllAppCodeList(mMyAppListConnectorListener);
                    } else {
                        // Rows are written only on the final response, before the restore listener
                        // is told.
                        mMyAppListConnector.insertData();

                        if (mMyAppListConnector.getTotalCount() > 0) {
                            // Both branches report 200 here, because nCode is already known to be
                            // 200, so an empty purchase list also counts as a finished restore.
                            mRestoreEventListener.onEvent(nCode);
                        } else {
                            // 구매리스트 총 개수가 0인 경우에도 복원 이벤트를 전달한다.
                            mRestoreEventListener.onEvent(200);
                        }
                    }
                }
            } else {
                mRestoreEventListener.onEvent(400);
            }

            // 목록을 모두 받았으면 연결을 닫는다.
            if (mMyAppListConnector.getPurchasedListCount() <= mMyAppListConnector.getTotalCount()) {
                job.close();
                mMyAppListConnector = null;
            }
        }
    };

    /**
     * Time in milliseconds when the latest purchase-list request was started.
     */
    long start;

    public static StorePackageManager getInstance() {
        if (mInstance == null)
            mInstance = new StorePackageManager();

        return mInstance;
    }

    /**
     * Registers this receiver for package added, install, removed and replaced broadcasts on the
     * given context; the result is true whenever the call returns normally.
     */
    public boolean registerReceiver(Context ctx) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_INSTALL);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        intentFilter.addAction(Intent.ACTION_PACKAGE_REPLACED);

        ctx.registerReceiver(this, intentFilter);

        return true;
    }
    
    /**
     * Callback for restore results: 200 when the purchase list was stored, 400 when the request
     * returned a non-200 code.
     */
    public interface RestoreEventListener {
        void onEvent(final int requestCode);
    }

    public String getTitleByKey(AppKey appKey) {
        return NStoreBaseDataConnector.getTitleByKey(appKey); 
    }
    
    public String getTitleByKey(String originalProductId) {
        return NStoreBaseDataConnector.getTitleByKey(new AppKey(originalProductId)); 
    }

    public boolean setPkgInstallStatus(AppKey key, int status) {
        return NStoreBaseDataConnector.updateInstallStatus(key, status);
    }
    
    public boolean setPkgInstallStatus(String originalProductId, int status) {
        return setPkgInstallStatus(new AppKey(originalProductId), status);
    }
    
    public boolean setPkgInstallStatus(AppKey key, int status, int retry) {
        return NStoreBaseDataConnector.updateInstallStatus(key, status, retry);
    }
    
    /**
     * A null key short-circuits to null before the database is queried.
     */
    public String getFileName(AppKey key) {
        if(key == null){
            return null;
        }
        return NStoreBaseDataConnector.getFileName(key);
    }

    public String getFileName(String originalProductId) {
        return NStoreBaseDataConnector.getFileName(originalProductId);
    }

    public int getPkgInstallStatus(String originalProductId) {
        return NStoreBaseDataConnector.getInstallStatus(originalProductId);
    }
    /**
     * Looks up by the key's original product id, so the key must be non-null.
     */
    public int getPkgInstallStatus(AppKey key) {
        return NStoreBaseDataConnector.getInstallStatus(key.mOriginalProductId);
    }

    public String getFileSize(String originalProductId) {
        return NStoreBaseDataConnector.getFileSize(originalProductId);
    }
    
    /**
     * Opens a database transaction through the connector; callers pair it with endTransaction.
     */
    public void beginTransaction(){
        NStoreBaseDataConnector.beginTransaction();
    }
    
    public void endTransaction(){
        NStoreBaseDataConnector.endTransaction();
    }

    public AppKey getAppKeyFromUrl(String url) {
        return NStoreBaseDataConnector.getAppKeyFromUrl(url);
    }

    public AppKey getAppKeyFromPkg(String pkg) {
        return NStoreBaseDataConnector.getAppKeyFromPkg(pkg);
    }

    public Cursor getUpdatingAppList() {
        return NStoreBaseDataConnector.getUpdateList();
    }

    public Cursor getPurchasedAppList(String mode) {
        return NStoreBaseDataConnector.getPurchasedList(mode);
    }

    public Cursor getOnlyPurchasedAppList(String mode) {
        return NStoreBaseDataConnector.getOnlyPurchasedAppList(mode);
    }

    public boolean setDownloadId(String originalProductId, long mDownloadId) {
        return NStoreBaseDataConnector.setDownloadId(originalProductId, mDownloadId);
    }

    public long getDownloadId(String originalProductId) {
        return NStoreBaseDataConnector.getDownloadId(originalProductId);
    }

    public int getDownloadProgress(String originalProductId) {
        return NStoreBaseDataConnector.getDownloadProgress(originalProductId);
    }

    public boolean setDownloadProgress(String originalProductId, int mProgress) {
        return NStoreBaseDataConnector.setDownloadProgress(originalProductId, mProgress);
    }

    /**
     * Maps a download id back to the string values stored for the app that owns it.
     */
    public String[] getAppKeyFromDownloadId(long downloadId) {
        return NStoreBaseDataConnector.getAppKeyFromDownloadId(downloadId);
    }

    public boolean setPkgStatus(AppKey key, final int status) {
        return NStoreBaseDataConnector.updatePkgStatus(key, status);
    }

    public boolean updateRelVerCode(AppKey key, final int status) {
        return NStoreBaseDataConnector.updateRelPkgCode(key, status);
    }

    public int getPkgStatus(AppKey key) {
        return NStoreBaseDataConnector.getPkgStatus(key);
    }
    
    public int getServiceStatus(AppKey key) {
    	return NStoreBaseDataConnector.getServiceStatus(key);
    }

    public String getPackageName(AppKey key){
        return NStoreBaseDataConnector.getPackageName(key);
    }
    
    public boolean isPkgUpdatable(AppKey key) {
        return NStoreBaseDataConnector.isPkgUpdatable(key);
    }

    public Cursor getDownloadedItems() {
        return NStoreBaseDataConnector.getDownloadedItems();
    }

    public Cursor getDownloadedItemsById(String originalProductId) {
        return NStoreBaseDataConnector.getDownloadedItemsById(originalProductId);
    }
    
    public boolean setInstallStartTime(AppKey key) {
        return NStoreBaseDataConnector.setInstallStartTime(key);
    }
    
    public static Date getInstallStartTime(AppKey key){
        return NStoreBaseDataConnector.getInstallStartTime(key);
    }
    
    public static boolean removeInstallStartTime(AppKey key){
        return NStoreBaseDataConnector.removeInstallStartTime(key);
    }
    
    public String getAppIconImageUrl(String originalProductId) {
        return NStoreBaseDataConnector.getAppIconImageUrl(originalProductId);
    }
    
    /**
     * 설치중인 앱 목록 중 다운로드 중인 애들만 반환한다.
     * @param appIds 설치중 목록의 appId
     * @return 설치 중 다운로드 중인 목록의 appId, non null
     */
    public static List<String> getDownloadingAppList(List<String> appIds){
        // The returned list starts empty and only gains ids in the final branch, so null and empty
        // cursors both yield an empty, non-null list.
        List<String> downloadingRet;
        final Cursor downloadingAppsCursor = NStoreBaseDataConnector.getDownloadingAppList();
        if (downloadingAppsCursor == null) {
            downloadingRet = new ArrayList<String>();
        } else if (downloadingAppsCursor.getCount() <= 0) {
            downloadingRet = new ArrayList<String>();
        } else {
            downloadingRet = new ArrayList<String>();
            // Moves to the first row before the do-while, since the loop body reads a row before
            // advancing.
            downloadingAppsCursor.moveToFirst();
            do {
            	int indexOriginalProductId = downloadingAppsCursor.getColumnIndex("originalProductId");
            	int indexInstallStatus = downloadingAppsCursor.getColumnIndex("installStatus");
                String appId = downloadingAppsCursor.getString(indexOriginalProductId);
                int installState = downloadingAppsCursor.getInt(indexInstallStatus);
                // An app is kept only when it appears in appIds and its installStatus is 5; appIds
                // must therefore be non-null whenever the cursor has rows.
                if(appIds.contains(appId)){
                	// 5 : 다운로드 중
                	if(installState == 5){
                		downloadingRet.add(appId);
                	}else{
                		NLogger.i(TAG, "다운로드 중 아님, ("+appId+","+PkgStatus.getPkgStatusForLogPrint(installState)+")");
                	}
                }else{
                    NLogger.i(TAG, "다운로드 중이지만, 백업에서 한 것이 아님,("+appId+","+PkgStatus.getPkgStatusForLogPrint(installState)+")");
                }
            } while (downloadingAppsCursor.moveToNext());
        }
        // The cursor is closed on every path where it was returned.
        if (downloadingAppsCursor != null) {
            downloadingAppsCursor.close();
        }
        return downloadingRet;
    }
    
    /**
     * Returns true while the recorded install start time is less than two hours old. For example,
     * a start at 10:00 checked at 11:30 becomes 12:00, which is after 11:30, so the result is
     * true; checked at 12:05 it is false. With no recorded time the result is false.
     */
    public static boolean isInstallingItem(AppKey appKey) {
    	boolean result = false;

    	Date time = getInstallStartTime(appKey);
    	
    	if(time != null){

    		//주어진 시간에 2시간을 더한다.
    		long ts = time.getTime();
    		// The two hours are added to the Date object returned by getInstallStartTime, which is
    		// then compared with the current time.
    		ts = ts + TWO_HOURS;
    		time.setTime(ts);
    		
    		//시스템의 현재 시간값을 설정한다.
    		Date currentTime = new Date();
    		
    		//현재시간과 비교
    		if(time.after(currentTime)){
    			//설치 중인 경우 true;
    			//2시간 지나면 false; 를 반환한다.
    			result = true;
    		}
    	}
    	
		return result;
	}

    @Override
    public void onReceive(Context ctx, Intent intent) {
        // The package name is the scheme-specific part of the intent data URI, and stays empty
        // when there is no action or no data.
        String strAction = intent.getAction();
        String strPackageName = "";

        if (strAction != null && intent.getData() != null)
            strPackageName = intent.getData().getSchemeSpecificPart();

        NLogger.i(TAG, strAction);
        NLogger.i(TAG, strPackageName);
        
        // 처리할 상태가 결정되지 않은 경우 1000으로 남는다.
        int pkgStatus = 1000;
        PackageInstallStatus status = null;
        // If the status enum fails to initialize, the error is printed and status stays null.
        try {
            status = PackageInstallStatus.STATUS_INSTALLED;
        } catch (ExceptionInInitializerError e) {
            e.printStackTrace();
        }
        
        
        // Packages that have no app key in the local database are ignored, so broadcasts for apps
        // the store does not track end here.
        mAppKey = AppKey.selectAppKeyByPkgNameOnService(strPackageName);
        if(mAppKey == null) {
            NLogger.i(TAG, "로컬 DB에서 저장된 정보(AppKey)를 찾을수가 없습니다.");
            return;
        }
        
        boolean isCommonAppByCouponApp = false;
        // A replace for an app whose local status is not 1 (installed) is handled as a fresh
        // install; because that check comes first, such a replace never reaches the replace branch
        // further down.
        if(strAction.equals(Intent.ACTION_PACKAGE_REPLACED)){
            int value = getPkgStatus(mAppKey);
            
            // 1 : 설치 완료
            if(value != 1){
                isCommonAppByCouponApp = true;
            }
            
        }
        
        // Install path: runs for added and install actions and for a replace flagged just above.
        if (strAction.equals(Intent.ACTION_PACKAGE_ADDED) || strAction.equals(Intent.ACTION_PACKAGE_INSTALL) || isCommonAppByCouponApp) {
            // 설치 완료되었을 때
            // app update event 처리
            // app install

            if(!isPkgInstalled(ctx, strPackageName))
                return;
            // Stops early if the package manager cannot find the package, so nothing is changed
            // for a package that is not actually present.
            pkgStatus = 1;
            status = PackageInstallStatus.STATUS_INSTALLED;

            if(mAppKey == null) {
                return;
            }
            
            // The local install status is set to 1 before the installing check, so it is recorded
            // even when the method returns below.
            setPkgInstallStatus(mAppKey, 1);

            // Outside the two-hour installing window, the alarm, notification and start time are
            // cleared and the method returns, so no completion broadcast, coupon or status report
            // is sent.
            if (isInstallingItem(mAppKey) == false) {
            	InstallStateReceiver.unregisterAlarm(ctx, Integer.valueOf(mAppKey.mOriginalProductId));
            	NStoreNotificationManager.notificationCancel(ctx, Integer.valueOf(mAppKey.mOriginalProductId));
            	removeInstallStartTime(mAppKey);
                return;
            }

            if (isCommonAppByCouponApp) {
                NLogger.f(TAG, "[ FORCE_INSTALL ] UPDATE 요청이 왔지만 실제 로컬 DB에 설치정보가 없어 강제 설치를 시도하도록 합니다. appId : " + mAppKey.getAppId(ctx) + ", packageName : " + strPackageName + ", 실제 앱 설치 여부 : " + isPkgInstalled(ctx, strPackageName));
            }

            // The start time is cleared here so later broadcasts for the same app fall outside the
            // installing window.
            removeInstallStartTime(mAppKey);
            {// 설치 완료 브로드캐스트
                // Local completion broadcast carrying the package name, the original product id as
                // the download key, and the stored title.
                Intent intent1 = new Intent();
                intent1.setAction("com.nhn.android.nstore.ACTION_INSTALL_COMPLETE");
                intent1.putExtra("packageName", strPackageName);
                intent1.putExtra("downloadKey", mAppKey.mOriginalProductId);
                intent1.putExtra("downloadTitle", getTitleByKey(mAppKey));

                AppstoreLocalBroadcastManager.getInstance(ctx).sendBroadcast(intent1);
            }

            // STEP 01. 스페셜 업데이트 정보가 있으면 쿠폰을 내려받고 정보를 정리한다.
            String[] couponNo = SpecialUpdateUtil.getSpecialUpdateCoupackNoList(ctx, strPackageName);
            // Special-update coupon numbers for this package trigger a coupon download, removal of
            // the stored info, a recommended-install notification and a REINSTALL status.
            if (couponNo != null) {
                DownloadCouponApiBO.getInstance().downloadCoupon(ctx, couponNo, mAppKey.mOriginalProductId);
                SpecialUpdateUtil.removeSpecialUpdateInfo(ctx, strPackageName);
                NStoreNotificationManager.notificationRecommendedInstall(ctx);
                // STEP 02. isPurchasedApp의 값을 강제설정해주어야 한다.
                NStoreBaseDataConnector.updateIsPurchasedAppByPkgName(strPackageName, true);
                status = PackageInstallStatus.STATUS_REINSTALL;
            }

        } else if (strAction.equals(Intent.ACTION_PACKAGE_REMOVED)) {
            // 삭제되었을 때
            NLogger.d(TAG, strPackageName + " " + strAction);
            // Code 3 is used for removal; it selects the remove broadcast below and the reset of
            // install status to 0.
            pkgStatus = 3;
            status = PackageInstallStatus.STATUS_REMOVED;
            if(mAppKey != null) {
                // Failures while cancelling the alarm or notification, such as a non-numeric
                // product id, are logged so the status update below still runs.
                try {
                	// alarm manager 및 notification 해제
                	InstallStateReceiver.unregisterAlarm(ctx, Integer.valueOf(mAppKey.mOriginalProductId));
                    NStoreNotificationManager.notificationCancel(ctx, Integer.valueOf(mAppKey.mOriginalProductId));
                } catch(Exception e) {
                    NLogger.e(TAG, "packageName : " + strPackageName + "이 remove되어 alarm과 notification 삭제 중 오류 발생함.", e);
                }
            }
		} else if (strAction.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// 업데이트 발생 하였을때.
			NLogger.d(TAG, strPackageName + ". ACTION_PACKAGE_REPLACED");
			// Only replaces of apps already recorded as installed reach here. Previously purchased
			// apps are reported as UPDATED, others as REPLACE, and in both cases the app is then
			// marked purchased.
			pkgStatus = 2;

			boolean isPurchasedApp = NStoreBaseDataConnector.isPurchasedAppByPkgName(strPackageName);
			if (isPurchasedApp) {
				status = PackageInstallStatus.STATUS_UPDATED;
			} else { //재설치
				status = PackageInstallStatus.STATUS_REPLACE;
			}
			NStoreBaseDataConnector.updateIsPurchasedAppByPkgName(strPackageName, true);
		} else {
			// others
			NLogger.e(TAG, "지원하지 않는 Action Filter입니다. : " + strAction);
		}

		// Every chosen status is broadcast, reported and stored here; all exceptions inside are
		// logged and swallowed.
		if (pkgStatus < 1000) {
			try {
				// Display APP EVENT
				if (pkgStatus == 1) {
					Intent intent1 = new Intent();
					intent1.putExtra("pkgName", strPackageName);
					intent1.setAction(ACTION_PKG_INSTALL);
					ctx.sendBroadcast(intent1);
				} else if (pkgStatus == 3) {
					Intent intent1 = new Intent();
					intent1.setAction(ACTION_PKG_REMOVE);
					ctx.sendBroadcast(intent1);
				}

				// The referer is stored per package under the package name plus "_referer";
				// EXTRA_REPLACING tells whether an add broadcast is part of a replace.
				String referer = StorePreferenceManager.getStringValue(mAppKey.mPkgName + "_referer", null);
				boolean isReplace = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);

				if (referer != null) {
					// With a referer: REPLACE and REINSTALL are reported with the referer and the
					// referer is removed; INSTALLED is reported with it only when not replacing,
					// and the referer is removed either way; REMOVED sends nothing; any other
					// status, for example UPDATED, is reported without the referer and the referer
					// is kept.
					if (status == PackageInstallStatus.STATUS_REPLACE || status == PackageInstallStatus.STATUS_REINSTALL) {
						// 초간단블릿 API 호출
						AppStatusApiBO.getInstance()
								.registerStatus(ctx, status, mAppKey, referer);
						StorePreferenceManager.setRemoveValue(mAppKey.mPkgName + "_referer");
					} else if (status == PackageInstallStatus.STATUS_INSTALLED) {
						if (!isReplace) {
							AppStatusApiBO.getInstance().registerStatus(ctx, status, mAppKey, referer);
						}
						StorePreferenceManager.setRemoveValue(mAppKey.mPkgName + "_referer");
					} else if (status == PackageInstallStatus.STATUS_REMOVED) {

					} else {
						AppStatusApiBO.getInstance().registerStatus(ctx, status, mAppKey);
					}

				} else {
					// Without a referer: REMOVED sends nothing, and INSTALLED during a replace is
					// skipped, while every other status is reported without a referer.
					if (status == PackageInstallStatus.STATUS_REMOVED) {

					} else {
						if (isReplace && status == PackageInstallStatus.STATUS_INSTALLED) {

						} else {
							AppStatusApiBO.getInstance().registerStatus(ctx, status, mAppKey);
						}
					}
				}

				// After a removal the install status returns to 0, meaning not downloaded.
				if (strAction.equals(Intent.ACTION_PACKAGE_REMOVED) == true) {
					// 설치 상태를 다운받지 않음(0)으로 되돌린다.
					setPkgInstallStatus(mAppKey, 0);
				}

				// STATUS_INSTALLED - Update, Replace는 Installed로 처리 되어야 함.

				NLogger.d(TAG, String.format("Pkg=%s, Status = %s, Code =%s", strPackageName, status.name(), mAppKey.getPkgVerCode(ctx)));
				// UPDATED, REPLACE and REINSTALL are all stored as INSTALLED, so the stored
				// package status only distinguishes installed from removed.
				if (status == PackageInstallStatus.STATUS_UPDATED || status == PackageInstallStatus.STATUS_REPLACE || status == PackageInstallStatus.STATUS_REINSTALL) {
					status = PackageInstallStatus.STATUS_INSTALLED;
				}
				setPkgStatus(mAppKey, status.getStatusCode());

				// Update 가능한 어플이 있는지 확인 후 Update Badge 설정
				Cursor cursor = NStoreBaseDataConnector.getUpdatableList();
				if (cursor != null) {
					int count = cursor.getCount();
					cursor.close();
					AppUpdateBadge.setBadgeCount(ctx, count);
				}
			} catch (Exception e) {
				NLogger.e(TAG, "app status의 정보를 갱신하는 중에 오류가 발생하였습니다.",e);
			}
		}
	}

    public boolean requestUpdateList() {
        return false;
    }

    /**
     * 구매목록 호출
     * 
     * @param restoreListener 복원 결과를 받을 리스너
     * @return 로그인 상태여서 요청한 경우 true
     */
    public boolean restore(RestoreEventListener restoreListener) {
        // Returns true only when logged in, even if requestPurchaseList then declines to start a
        // request; when not logged in the listener is not stored and nothing is requested.
        boolean result = false;
        if (LoginManager.getInstance().isLoggedIn()) {

            mRestoreEventListener = restoreListener;
            requestPurchaseList();
            result = true;
        }
        return result;
    }

    boolean requestPurchaseList() {
        boolean result = false;
        // No new request is started unless mState is STATE_UNKNWON; the result then comes from the
        // connector's request call.
        if (mState != STATE_UNKNWON) {
            return false;
        }
        mMyAppListConnector = new PurchasedListConnector();
        start = System.currentTimeMillis();
        result = mMyAppListConnector.requestAllAppCodeList(mMyAppListConnectorListener);
        return result;
    }

    // 앱 상세 정보 전달

    AppInfo mAppDetailInfo = null;

    /**
     * Holds one app detail object on the shared instance so one caller can set it and another read
     * it later.
     */
    public void setAppDetailInfo(AppInfo detailInfo) {
        mAppDetailInfo = detailInfo;
    }

    public AppInfo getAppDetailInfo() {
        return mAppDetailInfo;
    }

    /**
     * Drops the main app table and resets the stored agreement, restore, login, identity and
     * mileage values, then removes stored referers and leftover temporary APK files.
     */
    public void clearAllUserData() {
        //DB 삭제        
        DbManager.getInstance().dropTable(NStoreBaseDataConnector.MAIN_TABLE);
        StorePreferenceManager.setBooleanValue("keyContractAgree0", false);
        StorePreferenceManager.setBooleanValue("restoreComplete", false);
        StorePreferenceManager.setStringValue("keyLoginNaverId", null);
        //실명인증정보삭제
        StorePreferenceManager.setBooleanValue("keyRealUserBoolean", false);
        StorePreferenceManager.setStringValue("keyBirthDay", null);
        StorePreferenceManager.setStringValue("keynidNo", null);        
        
        //마일리지 가입 정보 해지
        StorePreferenceManager.setBooleanValue("keyMileageJoin", false);
        StorePreferenceManager.setBooleanValue("keyMileageAgree1", false);
        StorePreferenceManager.setStringValue("keyMileageJoinCheckDate", null);
        
        //초간단블릿 referrer 제거
        StorePreferenceManager.removeAllReferer();
        
        //스페셜업데이트 기능 중 잔류한 임시 APK 파일 삭제
        DownloadFileUtils.removeTempApkFiles();
    }
    
    /**
     * Returns the timer of the latest checkTimer call, which may already be cancelled, or null if
     * checkTimer has not run.
     */
    public Timer getTimer() {
        return timer;
    }
    
    /**
     * 현재 기기에 설치된 어플인지 아닌지 확인하는 함수
     * @param ctx
     * @param packageName
     * @return
     */
    public boolean isPkgInstalled(Context ctx, String packageName) {
        // A package counts as installed when getPackageInfo succeeds; any exception, not only
        // NameNotFoundException, yields false.
        boolean rv = false;
        try {
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            rv = true;
        } catch(PackageManager.NameNotFoundException e) {
            // 설치되어 있지 않음
        } catch (Exception e) {
            // 조회 실패 시 설치되지 않은 것으로 본다.
        }
        return rv;
    }
    
    /**
     * 설치완료 시 노티피케이션을 띄우기 위해 주기적으로 PackageInfo를 조회하기 위한 Time Check 루틴
     * @param packageName
     * @param productId
     */
    public void checkTimer(final Context context, final AppKey appKey, final String packageName, final String productId, final String title) {
        // Only one polling timer is active per instance; a new call cancels the previous one.
        if(timer != null) {
            timer.cancel();
        }
        // The task cancels this local timer rather than the field, so it stops itself even after
        // the field points to a newer timer.
        final Timer currentTimer = new Timer();
        timer = currentTimer;
        // Runs immediately and then every 500 ms on the timer's thread until the package is found
        // or packageName is null.
        currentTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                if (packageName != null) {
                    PackageManager pm = context.getPackageManager();
                    boolean isInstallComplete = false;
                    try {
                        // Any lookup that does not throw NameNotFoundException counts as
                        // installed.
                        pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
                        isInstallComplete = true;
                    } catch (PackageManager.NameNotFoundException e) {
                        isInstallComplete = false;
                    }

                    // On completion the downloaded file is removed, the alarm unregistered, a
                    // completion notification shown, the download id reset to -1 and the install
                    // status set to 1, before polling stops; productId must parse as an integer.
                    if (isInstallComplete) {
                        DownloadFileUtils.removeFileIfExist(appKey);
                        InstallStateReceiver.unregisterAlarm(context, Integer.valueOf(productId));
                        NStoreNotificationManager.notificationInstallComplete(context, title, appKey.mPkgName, Integer.valueOf(productId));
                        getInstance().setDownloadId(productId, -1);
                        getInstance().setPkgInstallStatus(appKey, 1);
                        currentTimer.cancel();
                    }
                }else {
                    currentTimer.cancel();
                }
            }            
        }, 0, 500);
    }
    
    /**
     * originalProductId값에 해당하는 AppInfo class 조회. 검색 결과가 없는 경우 null 반환
     * @param originalProductId
     * @return
     */
    public AppInfo getAppInfo(String originalProductId){
        AppInfo info = null;
        Cursor cursor = NStoreBaseDataConnector.getAppInfo(originalProductId);
        // An AppInfo is built only when the cursor has rows; otherwise null is returned. The
        // cursor is closed in both cases.
        if(cursor != null && cursor.getCount() > 0){
            info = new AppInfo(cursor);
        }
        if (cursor != null) {
            cursor.close();
        }
        return info;
    }
    
    public void updateIsPurchasedApp(String originalProductId, boolean isCommonApp){
        NStoreBaseDataConnector.updateIsPurchasedApp(originalProductId, isCommonApp);
    }
    
    /**
     * 설치상태 변경을 트랜잭션으로 전환한다.
     * @param originalProductIdList 인스톨 상태변경 필요한 목록
     * @param status 변경할 상태값
     */
    public void setPkgInstallStatusList(List<String> originalProductIdList, int status){
    	// All status updates run inside one database transaction, which is marked successful and
    	// then ended so they commit together.
    	DbManager.getInstance().getDB().beginTransaction();
    	for(String id : originalProductIdList){
    		setPkgInstallStatus(id, status);
    	}
    	try{
            DbManager.getInstance().getDB().setTransactionSuccessful();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } finally {
            if (DbManager.getInstance().getDB() != null) {
                DbManager.getInstance().getDB().endTransaction();
            }
        }
    }
    
    /**
     * 설치상태 변경을 트랜잭션으로 전환한다.
     * @param status 변경할 상태값
     * @param originalProductIds 인스톨 상태변경 필요한 목록
     */
    public void setPkgInstallStatusListByRemoveAll(int status, String... originalProductIds){
    	// Varargs form that wraps the ids with Arrays.asList and delegates to the list version.
    	setPkgInstallStatusListByRemoveAll(status, Arrays.asList(originalProductIds));
    }

    /**
     * 설치상태 변경을 트랜잭션으로 전환한다. 해당 리스트중 구매한 앱은 0으로 변경한다.
     * @param originalProductIdList 인스톨 상태변경 필요한 목록
     * @param status 변경할 상태값
     */
    public void setPkgInstallStatusListByRemoveAll(int status, List<String> originalProductIdList){
        DbManager.getInstance().getDB().beginTransaction();
        for(String id : originalProductIdList){        	
        	// Purchased apps are reset to 0, meaning not downloaded, whatever status is passed;
        	// all other ids get the given status.
        	if(NStoreBaseDataConnector.isPurchasedApp(id)){
        		setPkgInstallStatus(id, 0);
        	}else{
        		setPkgInstallStatus(id, status);
        	}
        }
        // An IllegalStateException from marking success is printed, and the transaction is still
        // ended when the database is available.
        try{
            DbManager.getInstance().getDB().setTransactionSuccessful();
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        } finally {
            if (DbManager.getInstance().getDB() != null) {
                DbManager.getInstance().getDB().endTransaction();
            }
        }
    }
    
    public int getDownloadAppVersionCode(String originalProductId) {
        return NStoreBaseDataConnector.getDownloadAppVersionCode(originalProductId);
    }
    
    public boolean setDownloadAppVersionCode(String originalProductId, int versionCode) {
        return NStoreBaseDataConnector.setDownloadAppVersionCode(originalProductId, versionCode);
    }
    public  List<String> getDownloadPausedListAtUpdate(){
    	
    	return makeAppIdList(NStoreBaseDataConnector.getDownloadPausedListAtUpdate());
        
    }

    /**
     * Collects the originalProductId column of every row and closes the cursor; a null or empty
     * cursor gives an empty list.
     */
    private List<String> makeAppIdList(Cursor cursor) {
        
    	List<String> simpleAppInfoList = new ArrayList<String>();
        
        if (cursor == null || cursor.getCount() <= 0) {
            
        } else {
            // Uses moveToNext from the cursor's starting position, so a freshly returned cursor is
            // read from its first row.
            while (cursor.moveToNext()) {
            	int indexOriginalProductId = cursor.getColumnIndex("originalProductId");
            	String originalProductId = cursor.getString(indexOriginalProductId);
            	simpleAppInfoList.add(originalProductId);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return simpleAppInfoList;
    }
    /**
     * 설치 중인 앱 정보 list를 가져온다.
     * @return List<AppInfo> 설치 중인 앱 list
     */
    public List<AppInfo>  getInstallingAppInfoList(){
    	
    	// Builds one AppInfo per row of the installing-app cursor, returns an empty list for a
    	// null or empty cursor, and closes the cursor afterwards.
    	Cursor cursor = NStoreBaseDataConnector.getInstallingAppInfoList();
        
        List<AppInfo> simpleAppInfoList = new ArrayList<AppInfo>();
        
        if (cursor == null || cursor.getCount() <= 0) {
            
        } else {
            while (cursor.moveToNext()) {
                simpleAppInfoList.add(new AppInfo(cursor));
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return simpleAppInfoList;
    }

}

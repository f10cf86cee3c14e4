/*
 * Reconciles the main DB table with the packages actually on the device. scanInstalledCode walks
 * every row, asks the PackageManager about its package and rewrites package status, install status
 * and download id through StorePackageManager inside one transaction. A present package becomes
 * INSTALLED unless a download is in progress. An absent one becomes DOWNLOADING, PURCHASED,
 * DOWNLOAD_PAUSED or DOWNLOADED depending on the download manager's id and the saved file.
 * makeAppCode formats a key as id.version.
 */
package com.nhn.android.nstore.bo;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.base.dao.HttpJsonDataConnector;
import com.nhn.android.base.dao.JSONDataConnectorListener;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.download.DownloadRequestInterface;
import com.nhn.android.download.DownloadRequestSelector;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;

import java.io.File;

public class AppRestoreManager {
	private static final String TAG = "AppRestoreManager";
	
	int 		page     = 0;
	int		pageSize = 10;
	
	Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});
	
	String[]		mAllCodeList = null;
	int			mReceivedCount = 0;
	int			mTotalCount = 0;
	
	final JSONDataConnectorListener mAppInfoListener = new JSONDataConnectorListener() {
		@Override
		public void onResult(int nCode, HttpJsonDataConnector responseData) {
		}
	};
	
	void fetchAppInfoList() {
		
	}
	
	/**
	 * Appends to the caller's builder and returns that same builder, so calls can chain. Id A1
	 * with mPkgVerCode 12 appends "A1.12". It uses the stored mPkgVerCode rather than querying the
	 * PackageManager.
	 */
	public StringBuilder makeAppCode(StringBuilder startSb, AppKey appKey) {
		StringBuilder sb = startSb;
		
		sb.append(appKey.getOriginalProductId());
		sb.append(".");
		sb.append(appKey.mPkgVerCode);
		
		return sb;
	}
	
	/**
	 * Returns how many rows were set to INSTALLED. It returns -1 when logged out or when any
	 * exception escapes the scan, so a caller cannot tell those two cases apart.
	 */
	public static int scanInstalledCode() {
		if(LoginManager.getInstance().isLoggedOut())
			return -1;
		
		Context context = AppContextHolder.get();
		Application application = AppContextHolder.getApplication();
		int 			size = 0;
		// One key is reused for every row; each iteration overwrites the id, product number and
		// version code, and the package name goes into a local variable instead.
		AppKey appKey = new AppKey();
		DownloadRequestInterface downloadManager = DownloadRequestSelector.getInstance(application, false);
		
		try {
			// A null selection returns every row of the main table.
			Cursor cursor = DbManager.getInstance().select(NStoreBaseDataConnector.MAIN_TABLE, new String[] {"originalProductId", "pkgName", "appVersionCode", "insverCode", "pkgStatus", "productNo"}, null);
			if (cursor != null) {
				// endTransaction sits in the finally block, so the transaction is closed and the
				// cursor released even when a row throws.
				StorePackageManager.getInstance().beginTransaction();
				try {
				while(cursor.moveToNext()) {
					int columnIdx = cursor.getColumnIndex("originalProductId");
					int prodNoIdx = cursor.getColumnIndex("productNo");
					int pkgNameIdx = cursor.getColumnIndex("pkgName");
					appKey.mOriginalProductId = cursor.getString(columnIdx);
					appKey.mProductNo = cursor.getString(prodNoIdx);
					String pkgName = cursor.getString(pkgNameIdx);
					
					try {
						// A missing package throws NameNotFoundException, which sends the row into
						// the not-installed branch below.
						PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_META_DATA );
						appKey.mPkgVerCode = packageInfo.versionCode;
						StorePackageManager.getInstance().setPkgStatus(appKey, PkgStatus.INSTALLED);
						
						int pkgInstallStatus = StorePackageManager.getInstance().getPkgInstallStatus(appKey);
						
						// Rows with a download in progress, finished or paused keep that install
						// status, so an update download is not overwritten; only the remaining
						// rows are reset and counted.
						if(pkgInstallStatus != PkgStatus.DOWNLOADING && pkgInstallStatus != PkgStatus.DOWNLOADED && pkgInstallStatus != PkgStatus.DOWNLOAD_PAUSED){
							StorePackageManager.getInstance().setPkgInstallStatus(appKey, PkgStatus.INSTALLED);
							StorePackageManager.getInstance().setDownloadId(appKey.getOriginalProductId(), -1L);
							size++;
						}
					} catch (PackageManager.NameNotFoundException e) {
						//패키지가 설치 되어있지 않은 상태
						NLogger.d("PKG", "Not exist package");
						appKey.mPkgVerCode = -1;
						StorePackageManager.getInstance().setPkgStatus(appKey, PkgStatus.REMOVED);
						
						// Asks the download manager whether a download is still registered for
						// this id.
						int downloadId = downloadManager.getDownloadId(appKey.mOriginalProductId);
						String savedFileName = StorePackageManager.getInstance().getFileName(appKey);
						String path = DownloadFileUtils.getFilePath(context, savedFileName);
						
						if(downloadId > 0) {	// 패키지가 삭제된 상태이면서 다운로드중인 아이디가 있는경우는	DOWNLOADING으로 생각하도록 한다.
							StorePackageManager.getInstance().setPkgInstallStatus(appKey, PkgStatus.DOWNLOADING);
							StorePackageManager.getInstance().setDownloadId(appKey.getOriginalProductId(), downloadId);
							continue;
						}
						if(path != null) {
							File file = new File(path);
							// A saved file name whose file is gone means nothing is on disk, so
							// the app falls back to PURCHASED.
							if (file.exists() == false) {
								StorePackageManager.getInstance().setPkgInstallStatus(appKey, PkgStatus.PURCHASED);
								StorePackageManager.getInstance().setDownloadId(appKey.getOriginalProductId(), -1);
								continue;
							}
							
							long totalSize = DownloadFileUtils.getTotalFileSize(appKey.getOriginalProductId());
							long loadedSize = file.length();
							
							// A partial file counts as paused. With a total of 1000 bytes, 400
							// loaded gives DOWNLOAD_PAUSED, while 1000 loaded, 0 loaded or an
							// unknown total (0 or less) gives DOWNLOADED with download id 0.
							if(totalSize > 0 && totalSize > loadedSize && loadedSize > 0) {
								NLogger.i(TAG, path + "',s size = " + file.length());
								StorePackageManager.getInstance().setPkgInstallStatus(appKey, PkgStatus.DOWNLOAD_PAUSED);
								StorePackageManager.getInstance().setDownloadId(appKey.getOriginalProductId(), -1);
							} else {
								StorePackageManager.getInstance().setPkgInstallStatus(appKey, PkgStatus.DOWNLOADED);
								StorePackageManager.getInstance().setDownloadId(appKey.getOriginalProductId(), 0);
							}
						}else{
							StorePackageManager.getInstance().setPkgInstallStatus(appKey, PkgStatus.PURCHASED);
							StorePackageManager.getInstance().setDownloadId(appKey.getOriginalProductId(), -1);
						}
						
					}
				}
				} finally {
					cursor.close();
					StorePackageManager.getInstance().endTransaction();
				}
			}
		} catch (Exception e) {
			size = -1;
			e.printStackTrace();
		}
		
		return size;
	}
}

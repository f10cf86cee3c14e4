/*
 * Coordinates store app downloads and the installs that follow them. Add, pause, cancel and
 * progress requests go to a DownloadRequestInterface, download ids and install status codes are
 * recorded in StorePackageManager, and finished files are handed to AutoInstallManager. Registered
 * ProgressChangeObserver views are refreshed on the Handler's thread through postRefreshProgress,
 * either once after a state change or repeatedly by a background thread that polls every 500 ms
 * while the download manager reports processing items. Install-complete handling resets the stored
 * download id to -1, deletes the finished file, updates the status codes and notifies observers
 * and the refresh Handler. getDownloadStatus maps the stored codes through a filter mode chosen
 * with setDownloadStateFilter.
 */
package com.nhn.android.download;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.nhn.android.apptoolkit.DbManager;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AutoInstallManager;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.dao.NStoreBaseDataConnector;
import com.nhn.android.nstore.main.view.ServiceTypeCode;
import com.nhn.android.search.ui.UICommonProfile;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractDownloadItemManager extends BroadcastReceiver implements DownloadItemManagerInterface {

	private String TAG = "appstore/AbstractDownloadItemManager";

	/**
	 * Return codes of startInstallProcess.
	 */
	public final static int INSTALL_START = 0;
	public final static int INSTALL_FAIL_NOTFOUND = 1;
	public final static int INSTALL_FAIL_NOTVALID = 2;

	Context mActivityContext;

	/**
	 * Selects the branch of getDownloadStatus. Values 0 to 3 have their own case, and any other
	 * value uses the default branch.
	 */
	private int mStateFilter = 0;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that constructs this manager. Every refresh runnable runs on that thread.
	 */
	Handler mRefreshHander = new Handler();

	// 다운로드 포스팅 핸들러
	Handler mRefreshListener = null;
	Fragment mFragment = null;

	protected Timer timer = null;

	/**
	 * Plain flag read and written only through isInstallItem and setInstallItem.
	 */
	public boolean isInstallItem = false;

	/**
	 * Serializable value holder. The id and state start at -1, and the progress starts at 0.
	 */
	public static class DownloadItem implements Serializable {

		private static final long serialVersionUID = 1L;
		public long mDownloadId = -1;
		public String mProductId = "";
		public String mPackageName = "";
		public String mFilePath = "";
		public int mState = -1;
		public int mProgress = 0;
	}

	/**
	 * refreshProgress receives the interface from getDownloadItemManagerInterface. getAppId is
	 * matched against the product id in postRefreshProgress(String). setDownloadComplete is called
	 * after both download success and download failure.
	 */
	public interface ProgressChangeObserver {
		int refreshProgress(DownloadItemManagerInterface mInterface);

		String getAppId();

		void setDownloadComplete(String id);
	};

	/**
	 * Adding, removing and the posted refresh runnables all synchronize on this list itself.
	 */
	private List<ProgressChangeObserver> mViewList = new LinkedList<ProgressChangeObserver>();
	DownloadRequestInterface mDownloadManager = null;
	AutoInstallManager mAutoInstallManager = null;

	/**
	 * The context is used for broadcasts, file paths and install checks. When it is an Activity,
	 * it is also passed to AutoInstallManager before installs resume.
	 */
	public AbstractDownloadItemManager(Context context, DownloadRequestInterface downloadManager) {
		mActivityContext = context;
		mDownloadManager = downloadManager;
		mAutoInstallManager = AutoInstallManager.getInstance();
	}

	public Fragment getFragment() {
		return mFragment;
	}

	/**
	 * Also forwarded to AutoInstallManager so that installs it resumes are tied to the same
	 * fragment.
	 */
	public void setFragment(Fragment fragment) {
		mFragment = fragment;
		mAutoInstallManager.setFragment(fragment);
	}

	// 스토어 다운로드 매니저의 생명주기를 시작한다.
	public void serviceStart(PrepareCallback pc) {
		mDownloadManager.start(pc);
	}

	/**
	 * The Handler given here receives what=3 after removeAllItem. It also receives what=1 with the
	 * package name as obj after an install completes or a download is cancelled in tryRemove.
	 */
	public void setRefreshObserver(Handler handle) {
		mRefreshListener = handle;
	}

	@Override
	public void unregisterReceiver() {
		unregisterReceiverQuietly();
	}
	
	@Override
	public void cancelTimer() {
		if(timer != null)
			timer.cancel();
	}
	
	// 브로드케스트 리시버를 해제한다.
	private void unregisterReceiverQuietly() {
		AppstoreLocalBroadcastManager.getInstance(mActivityContext).unRegisterLocalReceiver(this);
	}

	// 처리 중인 다운로드가 있는 동안 진행률을 주기적으로 갱신한다.

	Runnable mRunnableDownloadRefresh = new Runnable() {

		@Override
		public synchronized void run() {
			int runningcount = mDownloadManager.getProcessingCount();
			NLogger.i(TAG, "processing count = " + runningcount);

			// For example, with a count of 2 the views are refreshed, the thread sleeps 500 ms,
			// and the count is read again. It keeps going until the count drops to 0.
			while (runningcount > 0 && isProgressTheadEnable.get()) {
				postRefreshProgress();

				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
					return;
				}

				runningcount = mDownloadManager.getProcessingCount();
			}

		}

	};

	Thread mThread = null;

	/**
	 * A new thread is started only when none is alive. The flag is then set back to true, so a
	 * loop that is still running keeps going after stopProgressThread.
	 */
	public void restartProgressThread() {
		if (mThread == null || !mThread.isAlive()) {
			mThread = new Thread(mRunnableDownloadRefresh);
			mThread.start();
		}

		// UI 리프레쉬 후 다시 쓰래드 가 다시 가동될수있도록한다.
		isProgressTheadEnable.set(true);

	}

	/**
	 * Shared between the calling thread and the polling thread. Clearing it makes the loop exit at
	 * its next check, which can be up to 500 ms later.
	 */
	AtomicBoolean isProgressTheadEnable = new AtomicBoolean(true);

	public void stopProgressThread() {
		isProgressTheadEnable.set(false);
	}

	@Override
	public void finalize() throws Throwable {
		// The interrupt makes Thread.sleep throw inside the polling loop, so run returns.
		if (mThread != null) {
			mThread.interrupt();
		}
		super.finalize();
	}

	@Override
	public void notiOnResume() {
		postRefreshProgress();
		mAutoInstallManager.onResume();
		mAutoInstallManager.setFragment(mFragment);
		if (mActivityContext instanceof Activity) {
			mAutoInstallManager.setCurrentActivity((Activity) mActivityContext);
		}
		mAutoInstallManager.resumeInstall();
		if (downloadRetryHandler != null) {
			downloadRetryHandler.notiOnResume();
		}
	}

	@Override
	public void notiOnResume(int states) {
		mAutoInstallManager.onResume();
		mAutoInstallManager.setFragment(mFragment);
		if (mActivityContext instanceof Activity) {
			mAutoInstallManager.setCurrentActivity((Activity) mActivityContext);
		}
		if (states != 1) {
			mAutoInstallManager.resumeInstall();
		}
		if (downloadRetryHandler != null) {
			downloadRetryHandler.notiOnResume();
		}
	}

	@Override
	public void notiOnPause() {
		mAutoInstallManager.onPause();
		if (downloadRetryHandler != null) {
			downloadRetryHandler.notiOnPause();
		}
	}

	@Override
	public void addProgressView(ProgressChangeObserver observer) {
		synchronized (mViewList) {
			mViewList.add(observer);
		}
	}

	public void removeProgressVew(ProgressChangeObserver observer) {
		synchronized (mViewList) {
			mViewList.remove(observer);
		}
	}

	/**
	 * appkey에 해당하는 progress를 가져온다
	 */
	public int getProgress(String appkey) {
		return mDownloadManager.getProgress(appkey);
	}

	/**
	 * Foreground download with isProcessIgnore false.
	 */
	@Override
	public synchronized long addDownload(String productId, String title) {
		return addDownload(productId, title, false, false);
	}

	public synchronized long addDownloadBackground(String productId, String title, boolean isBackgroundDownload) {
		return addDownload(productId, title, false, isBackgroundDownload);
	}

	private void updateDownloadStartTime(final String productId) {
		// 다운로드 시작 시간을 DB에 기록한다.
		NStoreBaseDataConnector.updateDownloadStartTime(productId);
	}

	@Override
	public long addDownload(final String productId, String title, boolean isProcessIgnore, boolean isBackgroundDownload) {

		long downloadId = 0;

		if (TextUtils.isDigitsOnly(productId)) {

			updateDownloadStartTime(productId);

			StorePackageManager.getInstance().setPkgInstallStatus(productId, 5);

			if (isBackgroundDownload) {
				downloadId = mDownloadManager.add(productId, title, isProcessIgnore, isBackgroundDownload);
				StorePackageManager.getInstance().setDownloadId(productId, downloadId);
			} else {
				downloadId = mDownloadManager.add(productId, title, isProcessIgnore);
				StorePackageManager.getInstance().setDownloadId(productId, downloadId);
			}

			// 백그라운드 다운로드는 UI 노티를 필요없으므로, 갱신쓰레드 구동 스킵한다.

			if (!isBackgroundDownload) {

				// The enable flag is not reset here. After stopProgressThread, a thread started
				// here exits at its first check until restartProgressThread runs.
				if (mThread == null || !mThread.isAlive()) {

					if (mThread == null) {
						NLogger.i(TAG, "in add : refresh thread is null");
					} else if (!mThread.isAlive()) {
						NLogger.i(TAG, "in add : refresh thread is not alive");
					}

					mThread = new Thread(mRunnableDownloadRefresh);
					mThread.start();
				}
			}
		}

		return downloadId;
	}

	@Override
	public synchronized void addDownloadAll(List<String> productIdList, List<String> titleList) {

		DbManager.getInstance().getDB().beginTransaction();

		for (int i = 0; i < productIdList.size(); i++) {
			final String productId = productIdList.get(i);
			final String title = titleList.get(i);
			if (TextUtils.isDigitsOnly(productId)) {

				updateDownloadStartTime(productId);

				long downloadId = mDownloadManager.add(productId, title);
				StorePackageManager.getInstance().setDownloadId(productId, downloadId);
			}
		}

		// setTransactionSuccessful can throw IllegalStateException. Catching it lets the finally
		// block still call endTransaction.
		try {
			DbManager.getInstance().getDB().setTransactionSuccessful();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (DbManager.getInstance().getDB() != null)
				DbManager.getInstance().getDB().endTransaction();
		}

		if (mThread == null || !mThread.isAlive()) {

			if (mThread == null) {
				NLogger.i(TAG, "in add : refresh thread is null");
			} else if (!mThread.isAlive()) {
				NLogger.i(TAG, "in add : refresh thread is not alive");
			}

			mThread = new Thread(mRunnableDownloadRefresh);
			mThread.start();
		}

	}

	@Override
	public synchronized void removeItem(String key) {
		mDownloadManager.cancelByKey(key);
		postRefreshProgress();
	}

	@Override
	public void pauseItem(String key) {
		StorePackageManager.getInstance().setPkgInstallStatus(key, 10);
		StorePackageManager.getInstance().setDownloadId(key, -1);
		mDownloadManager.pauseByKey(key);
		postRefreshProgress();

	}

	@Override
	public synchronized void removeAll() {
		// Removes every id the download manager currently knows.
		List<String> list = mDownloadManager.getAllDownloadIds();
		removeAllItem(list);
	}

	@Override
	public synchronized void removeAllItem(List<String> productIdList) {

		cancelAllDownload(productIdList);

		mAutoInstallManager.clearItem();
		NLogger.i(TAG, "remove all item");

		DbManager.getInstance().getDB().beginTransaction();

		for (String productId : productIdList) {

			AppKey appKey = AppKey.selectAppKeyByAppId(productId);
			if (appKey != null) {
				DownloadFileUtils.removeFileIfExist(productId);

				updatePkgInstallStatus(appKey);

				StorePackageManager.getInstance().setDownloadId(appKey.mOriginalProductId, -1);
			}

		}

		try {
			DbManager.getInstance().getDB().setTransactionSuccessful();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} finally {
			if (DbManager.getInstance().getDB() != null)
				DbManager.getInstance().getDB().endTransaction();
		}

		if (mRefreshListener != null) {
			mRefreshListener.sendEmptyMessage(3);
		}

	}

	/**
	 * Stores 1 when the package is installed on the device and 0 otherwise.
	 */
	private void updatePkgInstallStatus(AppKey appKey) {

		if (StorePackageManager.getInstance().isPkgInstalled(mActivityContext, appKey.mPkgName)) {
			StorePackageManager.getInstance().setPkgInstallStatus(appKey, 1);
		} else {
			StorePackageManager.getInstance().setPkgInstallStatus(appKey, 0);
		}

	}

	private void cancelAllDownload(List<String> productIdList) {

		for (String productId : productIdList) {
			mDownloadManager.cancelByKey(productId);
		}

	}

	/**
	 * ProductId에 해당하는 App의 상태에 따라 인식되는 정수 상수를 return한다. 필터링모드가 있을경우 다운로드 상태도 필터에 따라서 리턴 값은 달라진다.
	 * 
	 * @param productId
	 * @return
	 */
	@Override
	public int getDownloadStatus(String productId) {

		// appKey를 추출한다.

		AppKey appKey = AppKey.selectAppKeyByAppId(productId);

		// Returned unchanged when no AppKey exists for the product.
		int downstate = 1000;

		if (appKey != null) {

			downstate = StorePackageManager.getInstance().getPkgInstallStatus(appKey);
			int installedState = StorePackageManager.getInstance().getPkgStatus(appKey);
			int serviceState = StorePackageManager.getInstance().getServiceStatus(appKey);

			switch (mStateFilter) {

			// 기본 모드
			case 0: {
				// For example, a stored status of 1 with installedState 1 and an updatable package
				// becomes 7. Any other combination keeps the stored value.
				if ((downstate == 1 || downstate == 0)
						&& (installedState == 7 || installedState == 1)
						&& StorePackageManager.getInstance().isPkgUpdatable(appKey)) {
					downstate = 7;
				}

			}
				break;

			// 시스템설정메니저 설치 필터 모드.
			case 1: {

				// Same promotion to 7 as mode 0, except that installedState 3 forces 0 whenever
				// the stored status is 0 or 1.
				if (downstate == 1 || downstate == 0) {
					if (installedState == 7 || installedState == 1) {
						if ((StorePackageManager.getInstance().isPkgUpdatable(appKey))) {
							downstate = 7;
						}
					} else if (installedState == 3) {
						downstate = 0;
					}
				}

			}
				break;

			// 설치중 모드
			case 2: {

				// For a stopped service, an installed app (installedState 1) can only become 7 if
				// it is updatable, and any other app becomes 9. For a running service, a stored 7
				// turns back to 1 when AppCheckUtil finds the package installed.
				if(ServiceTypeCode.isStopService(serviceState)){
					if(installedState == 1){
						// 서비스 중지된 설치 앱은 업데이트 가능 여부만 확인한다.
						if ((downstate == 1 || downstate == 0)
								&& StorePackageManager.getInstance().isPkgUpdatable(appKey)) {
							downstate = 7;
						}
					} else {
						downstate = 9;
					}
				} else {
					
					if(downstate == 7 && AppCheckUtil.isInstalledPackage(appKey.mPkgName, AppContextHolder.get())){
						downstate = 1;
					}
					
				}

			}
				break;

			// 업데이트 필터모드.
			case 3: {

				// Same condition as mode 0, written as nested checks.
				if ((downstate == 1 || downstate == 0)
						&& (installedState == 7 || installedState == 1)) {

					if (StorePackageManager.getInstance().isPkgUpdatable(appKey)) {
						downstate = 7;
					}
				}

			}
				break;

			// 기본모드
			default: {

				// Only a stored 1 with installedState 7 becomes 7, with no updatability check.
				if (downstate == 1 && installedState == 7) {
					downstate = 7;
				}

			}
				break;

			}

		}

		return downstate;
	}

	public void setDownloadStateFilter(int stateFilter) {
		mStateFilter = stateFilter;
	}

	/**
	 * 
	 * 설치 시작시키기 전에 파일 크기를 먼저 비교한 후 크기가 일치할경우 설치를 시작하도록한다.
	 * 
	 * @param filePath
	 * @param productId
	 * @param strFileSize
	 * @return
	 */
	@Override
	public int startInstallProcess(String filePath, String productId, String strFileSize) {
		int installStartConst = INSTALL_FAIL_NOTVALID;
		File installFile = new File(filePath);

		if (installFile.exists()) {
			try {
				long filesize = installFile.length();
				long compareSize = Long.valueOf(strFileSize);
				if (filesize == compareSize) {

					mAutoInstallManager.resumeInstall(filePath, productId);
					installStartConst = INSTALL_START;

				} else {
					// If the first delete reports failure, it is attempted one more time.
					boolean success = installFile.delete();
					if (!success) {
						installFile.delete(); // 또 지움
					}
				}
			} catch (NumberFormatException e) {
				boolean success = installFile.delete();
				if (!success) {
					installFile.delete(); // 또 지움
				}
				e.printStackTrace();
			}
		} else {
			installStartConst = INSTALL_FAIL_NOTFOUND;
		}

		return installStartConst;
	}

	@Override
	public boolean startInstallAll(String filter) {
		return mAutoInstallManager.resumeInstallAll(filter);
	}

	@Override
	public boolean startInstallWebToApp(String pakageName) {
		return mAutoInstallManager.resumeInstallWebToApp(pakageName);
	}

	@Override
	public boolean startNaverCenterInstallAll(int filter) {
		return mAutoInstallManager.resumeNaverCenterInstallAll(filter);
	}

	/**
	 * Cancels by the numeric id and then sends what=1 with the given name as obj. Callers pass the
	 * package name here.
	 */
	private void tryRemove(String productId, int downloadId) throws Exception {
		mDownloadManager.cancel(downloadId);

		if (mRefreshListener != null)
			mRefreshListener.sendMessage(getInstallCompleteMessage(productId, 1));
	}

	/**
	 * Looks up the AppKey by package. If a download id is stored, it is cancelled through
	 * tryRemove, retried once on an exception, and the long id is cast to int. Afterwards the
	 * finished file is deleted, the package status and install status become 1 (with the version),
	 * the id is reset to -1, the views are refreshed, and a PKG_INSTALL broadcast carries the
	 * package name.
	 */
	void processInstallComplete(String pkgName, int version) {

		AppKey appKey = StorePackageManager.getInstance().getAppKeyFromPkg(pkgName);

		if (appKey != null) {
			long downloadId = StorePackageManager.getInstance().getDownloadId(appKey.getOriginalProductId());

			// -1 means no download id is stored for the product, so no cancel is attempted.
			if (downloadId != -1) {
				try {
					tryRemove(pkgName, (int) downloadId);
				} catch (Exception e) {
					e.printStackTrace();
					try {
						tryRemove(pkgName, (int) downloadId);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			} else {
				NLogger.d("mDownloadManager", "download Id is -1 : " + appKey.getOriginalProductId());
			}

			String fileName = StorePackageManager.getInstance().getFileName(appKey);
			String completeFilePath = DownloadFileUtils.getFilePath(mActivityContext, fileName);

			if (!TextUtils.isEmpty(completeFilePath)) {
				File completeFile = new File(completeFilePath);

				if (completeFile.exists()) {
					completeFile.delete();
				}

			}

			StorePackageManager.getInstance().setPkgStatus(appKey, 1);
			StorePackageManager.getInstance().setPkgInstallStatus(appKey, 1, version);
			StorePackageManager.getInstance().setDownloadId(appKey.mOriginalProductId, -1);

			postRefreshProgress();

			Intent intent = new Intent();
			intent.putExtra("pkgName", pkgName);
			intent.setAction("storePackagerManger.PKG_INSTALL");
			mActivityContext.sendBroadcast(intent);
		}

	}

	/**
	 * Same cleanup as the versioned form, but it does not set the package status, record a version
	 * or send the PKG_INSTALL broadcast.
	 */
	void processInstallComplete(String pkgName) {

		AppKey appKey = StorePackageManager.getInstance().getAppKeyFromPkg(pkgName);

		if (appKey != null) {
			long downloadId = StorePackageManager.getInstance().getDownloadId(appKey.getOriginalProductId());
			NLogger.i("mDownloadManager", "originProducet : " + appKey.mOriginalProductId);

			if (downloadId != -1) {
				try {
					tryRemove(pkgName, (int) downloadId);
				} catch (Exception e) {
					NLogger.e("mDownloadManager", "다운로드 아이디 제거 에러 : originProducet = " + downloadId, e);
					e.printStackTrace();
					try {
						tryRemove(pkgName, (int) downloadId);
					} catch (Exception e1) {
						e1.printStackTrace();
						NLogger.e("mDownloadManager", "다운로드 아이디 제거 에러 try one  : originProducet = " + downloadId, e1);
					}
				}

			} else {
				NLogger.d("mDownloadManager", "download Id is -1 : " + appKey.getOriginalProductId());
			}

			String fileName = StorePackageManager.getInstance().getFileName(appKey);
			String completeFilePath = DownloadFileUtils.getFilePath(mActivityContext, fileName);

			if (!TextUtils.isEmpty(completeFilePath)) {
				File completeFile = new File(completeFilePath);

				if (completeFile.exists()) {
					completeFile.delete();
				}

			}

			StorePackageManager.getInstance().setPkgInstallStatus(appKey, 1);
			StorePackageManager.getInstance().setDownloadId(appKey.mOriginalProductId, -1);

			postRefreshProgress();
		}

	}

	/**
	 * Observers are told first. The product is then queued on AutoInstallManager, which is
	 * re-bound to the fragment and activity before resumeInstall runs.
	 */
	void processDownloadSuccess(String productId) {
		final AppKey appKey = AppKey.selectAppKeyByAppId(productId);

		if (appKey != null) {
			// 다운로드시 결과 값이 제대로 올까? 아닐까? 분기가 필요.
			notifiDownloadStateChange(appKey.mOriginalProductId);

			mAutoInstallManager.offerItem(appKey.mOriginalProductId);
			mAutoInstallManager.setFragment(mFragment);
			if (mActivityContext instanceof Activity) {
				mAutoInstallManager.setCurrentActivity((Activity) mActivityContext);
			}
			mAutoInstallManager.resumeInstall(); // 무조건 다운로드가 끝난후 호출할것.
		}
	}

	void processDownloadFailAll(ArrayList<String> retryProductList) {
		for (String productId : retryProductList) {
			processDownloadFail(productId);
		}
	}

	/**
	 * Only notifies observers; no stored status or download id is changed here.
	 */
	void processDownloadFail(String productId) {
		final AppKey appKey = AppKey.selectAppKeyByAppId(productId);

		if (appKey != null) {
			// 다운로드시 결과 값이 제대로 올까? 아닐까? 분기가 필요.

			notifiDownloadStateChange(appKey.mOriginalProductId);

		}
	}

	/**
	 * The package name comes from the "packageName" extra. Together with tryRemove, the refresh
	 * Handler can receive what=1 twice for one install.
	 */
	void processActionInstallComplete(Intent intent) {
		NLogger.v(TAG, "ACTION_INSTALL_COMPLETE");
		final String pkgName = intent.getStringExtra("packageName");

		processInstallComplete(pkgName);

		if (mRefreshListener != null)
			mRefreshListener.sendMessage(getInstallCompleteMessage(pkgName, 1));

	}

	void processActionInstallComplete(String pkgName, int version) {
		NLogger.v(TAG, "ACTION_INSTALL_COMPLETE");

		processInstallComplete(pkgName, version);

		if (mRefreshListener != null)
			mRefreshListener.sendMessage(getInstallCompleteMessage(pkgName, 1));

	}

	/**
	 * what carries the status and obj carries the package name.
	 */
	private Message getInstallCompleteMessage(String pkgName, int pkgStatus) {
		Message msg = new Message();
		msg.what = pkgStatus;
		msg.obj = pkgName;
		return msg;
	}

	private void notifiDownloadStateChange(String originProductId) {
		// Calls setDownloadComplete on every observer directly on the caller's thread, not through
		// the Handler.
		Iterator<ProgressChangeObserver> viewIter = this.mViewList.iterator();
		while (viewIter.hasNext()) {
			viewIter.next().setDownloadComplete(originProductId);
		}
	}

	public void postRefreshProgress() {

		// Posting lets the polling thread call this while the observers still run on the Looper of
		// mRefreshHander.
		mRefreshHander.post(new Runnable() {

			@Override
			public void run() {
				synchronized (mViewList) {
					Iterator<ProgressChangeObserver> viewIter = mViewList.iterator();
					while (viewIter.hasNext()) {
						viewIter.next().refreshProgress(getDownloadItemManagerInterface());
					}
				}

			}

		});
	}

	/**
	 * Refreshes only observers whose getAppId equals productId. TextUtils.equals treats two nulls
	 * as equal.
	 */
	public void postRefreshProgress(final String productId) {

		mRefreshHander.post(new Runnable() {

			@Override
			public void run() {
				synchronized (mViewList) {
					Iterator<ProgressChangeObserver> viewIter = mViewList.iterator();
					while (viewIter.hasNext()) {
						ProgressChangeObserver mObserver = viewIter.next();
						if (TextUtils.equals(productId, mObserver.getAppId())) {
							mObserver.refreshProgress(getDownloadItemManagerInterface());
						}
					}
				}

			}

		});
	}

	public void clearViewList() {
		mViewList.clear();
	}

	/**
	 * 임시다운로드 폴더 용량
	 * 
	 * @return
	 */
	public long getTempApkFileSize() {
		long fileSize = 0;

		try {
			File downloadDir = UICommonProfile.getInstance().getExternalTemporarisFolder(mActivityContext);
			if (downloadDir == null) {
				return fileSize;
			} else {
				File[] fileList = downloadDir.listFiles();

				for (File temp : fileList) {
					fileSize += temp.length();
				}
			}
		} catch (Exception e) {
			fileSize = 0;
		}

		return fileSize;
	}

	/**
	 * Stored and logged only; no method shown here reads it.
	 */
	Handler downloadFailCallBackHandler = null;

	@Override
	public void setDownloadFailCallBackHandler(Handler handler) {
		downloadFailCallBackHandler = handler;
		if (downloadFailCallBackHandler == null) {
			NLogger.i(TAG, "downloadFailCallBackHandler setting is null");
		} else {
			NLogger.i(TAG, "downloadFailCallBackHandler valid");
		}
	}

	/**
	 * Receives the resume and pause calls forwarded by notiOnResume and notiOnPause when it is
	 * set.
	 */
	DownloadRetryHandler downloadRetryHandler = null;

	@Override
	public void setDownloadRetryHandler(DownloadRetryHandler handler) {
		downloadRetryHandler = handler;
		if (downloadRetryHandler == null) {
			NLogger.i(TAG, "downloadRetryHandler setting is null");
		} else {
			NLogger.i(TAG, "downloadRetryHandler valid");
		}
	}

	public DownloadRetryHandler getDownloadRetryHandler() {
		return downloadRetryHandler;
	}

	@Override
	public boolean isInstallItem() {
		return isInstallItem;
	}

	@Override
	public void setInstallItem(boolean flag) {
		isInstallItem = flag;
	}

	/**
	 * Supplies the interface passed to each observer's refreshProgress.
	 */
	abstract DownloadItemManagerInterface getDownloadItemManagerInterface();

	/**
	 * Subclasses decide which broadcasts map to the process methods above.
	 */
	@Override
	abstract public void onReceive(Context context, Intent intent);

}

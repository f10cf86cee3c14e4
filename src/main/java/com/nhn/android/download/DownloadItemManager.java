/*
 * Listens on the app's local broadcast channel for download completion, download failure,
 * installing and install-complete actions, and turns each into follow-up work. A completed
 * download notifies the refresh handler, broadcasts an install-start action and runs the success
 * path. A failure goes to the retry and failure handlers and the fail path. For the installing
 * action, a timer polls every 100 ms until the package manager's version code matches the one
 * stored for the package, then runs install completion and may create a shortcut for a first
 * install.
 */
package com.nhn.android.download;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.common.ShortcutCreator;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.util.Timer;
import java.util.TimerTask;

public class DownloadItemManager extends AbstractDownloadItemManager {

	private String TAG = "appstore/DownloadItemManager";
    /**
     * Posts a progress refresh every 500 ms while the download manager reports downloads in
     * progress, and an interrupt ends the loop. Because run is synchronized on the Runnable, a
     * second thread running it waits until the first loop ends.
     */
    Runnable mRunnableDownloadRefresh = new Runnable() {
        @Override
        public synchronized void run() {
            int runningcount = mDownloadManager.getProcessingCount();
            NLogger.i(TAG, "processing count = "+runningcount);
            while(runningcount > 0) {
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

    /**
     * Both constructors take the application-level DownloadRequest with false. The Activity form
     * passes the activity itself as context, and the Application form passes its application
     * context.
     */
    public DownloadItemManager(Activity activity) {
        super(activity, DownloadRequest.getInstance(activity.getApplication(), false));
    }

    public DownloadItemManager(Application application) {
        super(application.getApplicationContext(), DownloadRequest.getInstance(application, false));
    }

    @Override
    public void registerReceiver() {

    	// 서비스로부터 다운로드 감시 등록 
    	IntentFilter f = new IntentFilter();
        f.addAction("com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED_AFTER");
        f.addAction("com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED_AFTER");
        f.addAction("com.nhn.android.nstore.ACTION_INSTALLING");
        f.addAction("com.nhn.android.nstore.ACTION_INSTALL_COMPLETE");
        // Registration is with the local broadcast manager, so only broadcasts sent through it
        // reach onReceive.
        AppstoreLocalBroadcastManager.getInstance(mActivityContext).registerLocalReceiver(this, f);
    }

    @Override
    synchronized public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.nhn.android.nstore.ACTION_DOWNLOAD_COMPLETED_AFTER")) {
            NLogger.v(TAG, "DownloadService.ACTION_DOWNLOAD_COMPLETED_AFTER");
            String productId = intent.getStringExtra(DownloadItemManagerConst.EXTRA_STRING_KEY);
        
            if(mRefreshListener != null){
            	// The refresh handler gets what 4 even when productId is empty, and obj then stays
            	// null.
            	Message msg = new Message();
            	msg.what = 4;
            	if(!TextUtils.isEmpty(productId)){
            		msg.obj = productId;
            	}
            	mRefreshListener.sendMessage(msg);
            }
            
            
            if(TextUtils.isEmpty(productId)) {
                NLogger.e(TAG, "productId가 비어 있습니다.");
            } else {
                NLogger.i(TAG, "downloadItemManager on receive"+productId);
                if(productId != null){
                	// 설치중 메세지 전달용
                	Intent installStartintent = new Intent("com.nhn.android.nstore.ACTION_INSTALL_START");
                	installStartintent.putExtra(DownloadItemManagerConst.EXTRA_STRING_KEY, productId);
                	AppstoreLocalBroadcastManager.getInstance(mActivityContext).sendBroadcast(installStartintent);
                	
                	processDownloadSuccess(productId);
                }
            }
        } else if (action.equals("com.nhn.android.nstore.ACTION_DOWNLOAD_FAILED_AFTER")) {
            NLogger.v(TAG, "DownloadService.ACTION_DOWNLOAD_FAILED_AFTER");
            String productId = intent.getStringExtra(DownloadItemManagerConst.EXTRA_STRING_KEY);
            // The retry and failure handlers are told even when productId is null, while the fail
            // path below runs only for a non-null id.
            if(downloadRetryHandler != null){
            	Message.obtain(downloadRetryHandler.getDownloadRetryHandler(), 0,productId).sendToTarget();
            }
            
            if(downloadFailCallBackHandler !=null){
            	Message.obtain(downloadFailCallBackHandler, 0,productId).sendToTarget();
            }
            if(productId != null) {
                processDownloadFail(productId);
            }
        }else if (action.equals("com.nhn.android.nstore.ACTION_INSTALL_COMPLETE")) {
        	// 설치 완료 처리
        	processActionInstallComplete(intent);
        }
        else if (action.equals("com.nhn.android.nstore.ACTION_INSTALLING")) {
        	String packageName = intent.getStringExtra("package_name");
        		checkTimer(context, intent, packageName);
        	
        }else{
            NLogger.e(TAG, "처리할 수 없는 action 입니다. : "+action);
        }
	}

	@Override
	DownloadItemManagerInterface getDownloadItemManagerInterface() {
		return this;
	}

    public void checkTimer(final Context context, final Intent intent, final String packageName) {
        // Captured before polling starts. The shortcut check below treats -1 as a package that was
        // not installed before this install.
        final int prevAppVersionCode = AppCheckUtil.getInstalledVersionCode(packageName, context);
        final long checkStartTime = SystemClock.elapsedRealtime();
        // Cancelling the earlier timer means each installing broadcast replaces any poll still
        // running, and the field then points at the new timer.
        if(timer != null) {
            timer.cancel();
        }
        final Timer currentTimer = new Timer();
        timer = currentTimer;
    	// Polls every 100 ms, starting immediately, until the package manager reports the version
    	// code stored in the local DB, or until the install time-out after which the install
    	// counts as failed.
    	currentTimer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				
				if(packageName != null) {
					context.getPackageManager();
					AppKey appkey = StorePackageManager.getInstance().getAppKeyFromPkg(packageName);
					
					int appVersionCodeByPackageManager = AppKey.getPkgVerCode(context, packageName);
					if(appkey != null) {
						int appVersionCodeByLocalDB = appkey.mRelVerCode;
						NLogger.d("downloader", packageName+" / appVersionCodeByPackageManager= "+appVersionCodeByPackageManager+" / "+appVersionCodeByLocalDB);
						// For example, with 120 stored, a package manager report of 118 keeps
						// polling and a report of 120 completes. A report of 0 never counts as a
						// match.
						if(appVersionCodeByPackageManager == appVersionCodeByLocalDB && appVersionCodeByPackageManager != 0) {
							// Cancelled before completion runs, so later ticks do not run it
							// again.
							currentTimer.cancel();
							processActionInstallComplete(packageName, appVersionCodeByLocalDB);
                            if(prevAppVersionCode == -1) {
                                // 미설치된 app인 경우에만 바로가기 생성 기능
                                // 업데이트 설치인 경우에만 바로가기 생성하지 않음
                                boolean addShortcut = StorePreferenceManager.getBooleanValue(
                                        "keyAddShortcut", true);
                                if(addShortcut) {
                                    ShortcutCreator.createShortcutByPkgName(packageName);
                                }
                            }
						} else if(SystemClock.elapsedRealtime() - checkStartTime > AbstractIDownloadIstallStateBroadcastReceiver.INSTALL_POP_UP_TIME_OUT) {
							// The install was cancelled or failed: polling stops at the install time-out.
							currentTimer.cancel();
						}
					}else{
						// With no stored key for the package, polling stops at once and completion
						// is never run.
						currentTimer.cancel();
					}
				}else{
					currentTimer.cancel();
				}
	    		

			}
    		
		},
		0 , 100);
    	
    }
	@Override
	public Timer getTimer() {
		
		// Returns the latest poll timer. It may already be cancelled, and it is null before any
		// installing broadcast if the superclass sets no value.
		return timer;
	}
    
}

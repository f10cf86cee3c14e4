/*
 * Queues product IDs for automatic installation of already-downloaded packages and hands them to
 * the system installer one at a time. Callers add IDs through offerItem or the resumeInstall*
 * entry points. resumeInstall() then polls the queue, checks each downloaded file's length against
 * the size stored by StorePackageManager, and passes the first valid file to resumeInstall(path,
 * id). That method clears mIsReady, so later items wait until a dialog callback, startInstall or
 * onResume sets it true again. It also starts a background watcher that broadcasts
 * ACTION_INSTALLING once the platform install screen is on top. Every queue access is guarded by
 * the monitor of the synchronized wrapper requests.
 */
package com.nhn.android.nstore.appcore;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.nhn.android.appstore.R;
import com.nhn.android.download.AbstractDownloadItemManager;
import com.nhn.android.download.AppstoreLocalBroadcastManager;
import com.nhn.android.download.DownloadFileUtils;
import com.nhn.android.download.ScreenFilterCheckInterface;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.bo.AppKey;
import com.nhn.android.nstore.bo.StorePackageManager;
import com.nhn.android.nstore.main.myphonemanager.AppListAdapter;
import com.nhn.android.nstore.main.myphonemanager.AppManagerActivityLauncher;
import com.nhn.android.nstore.naverappcenter.NaverCenterManager;
import com.nhn.android.nstore.shared.StorePreferenceManager;
import com.nhn.android.support.AlertDialogUtils;
import com.nhn.android.system.AppstoreInstaller;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AutoInstallManager {
    private static final String TAG = "appstore/AutoInstallManager";

    private static AutoInstallManager instance;

    /**
     * Watcher thread running mInstallCheckThread; it is replaced when dead, because a Thread
     * object can be started only once, and clearItem interrupts it to stop polling.
     */
    private Thread thread = null;

    /**
     * Gate for resumeInstall(): false while an install or dialog is pending, so only one queued
     * item is handed to the installer at a time.
     */
    private boolean mIsReady = false;
    /**
     * Set by the watcher when the installer screen is seen on top; onResume uses it to decide
     * whether a pending install never began.
     */
    private boolean mIsInstallStart = false;
    /**
     * Set by clearItem to end the watcher loop; the watcher resets it to false when it starts.
     */
    private boolean mIsInstallCancel = false;
    /**
     * Key of the item most recently handed to resumeInstall(path, id); its IDs go into the
     * ACTION_INSTALLING broadcast.
     */
    private AppKey mCurrentInstallKey = null;
    private Fragment mFragment = null;
    private Activity currentActivity = null;
    private boolean isLowMemory;

    /**
     * FIFO of product IDs waiting for install; it is read and changed directly, but only inside
     * synchronized (requests).
     */
    private LinkedList<String> mReserveQueue = new LinkedList<String>();

    /**
     * Synchronized view over mReserveQueue whose monitor serves as the lock for every queue
     * operation in this class.
     */
    private List<String> requests = Collections.synchronizedList(mReserveQueue);

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }


    private AutoInstallManager() {

    }

    public Fragment getFragment() {
        return mFragment;
    }

    public void setFragment(Fragment mFragment) {
        this.mFragment = mFragment;
    }


    public String getCurrentInstallAppId() {
        return mCurrentInstallKey == null ? null : mCurrentInstallKey.mOriginalProductId;
    }


    /**
     * auto install 클래스의 instance를 return한다.
     * 
     * @return instance
     */
    public static AutoInstallManager getInstance() {
        // Created lazily on the first call and shared by all later callers.
        if (instance == null) {
            instance = new AutoInstallManager();
        }

        return instance;
    }

    /**
     * auto install의 상태를 얻어온다.
     * 
     * @return mIsReady
     */
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * auto install의 상태를 변경한다.
     * 
     * @param isReady mIsReady 값
     */
    public void setReady(boolean isReady) {
        this.mIsReady = isReady;
    }

    public void onPause() {
        mIsReady = false;

    }

    public void onResume() {
        // Back in the foreground with an item selected but no installer screen seen, so the
        // pending batch is dropped before new work is accepted.
        if (!mIsInstallStart && mCurrentInstallKey != null) {
            clearItem();
        }
        mIsReady = true;
    }


    /**
     * @param downloadItem download item
     * @return 항상 true
     */
    public boolean firstReserve(AbstractDownloadItemManager.DownloadItem downloadItem) {
        return true;
    }

    /**
     * auto install을 모두 취소한다.
     */
    public void clearItem() {
        // The interrupt ends the watcher's sleep and its loop.
        if (thread != null) {
            thread.interrupt();
        }

        mIsInstallCancel = true;
        mIsInstallStart = false;

        // Remaining queued IDs are discarded; mCurrentInstallKey is left as it is.
        synchronized (requests) {
            mReserveQueue.clear();
        }
    }

    /**
     * auto install을 예약한다.
     * 
     * @param productId 상품번호
     */
    public void offerItem(String productId) {
        synchronized (requests) {
            // Duplicate IDs are ignored, so offering the same product twice queues it once.
            if (!mReserveQueue.contains(productId)) {
                NLogger.i(TAG, "auto install offer " + productId);
                mReserveQueue.offer(productId);
            }
        }
    }

    /**
     * download가 끝난 항목을 queue에서 꺼내 install을 수행한다.
     */
    public boolean resumeInstall() {
        // When not ready, nothing is polled and false is returned, leaving the queue intact.
        if (isReady()) {
            synchronized (requests) {
                NLogger.i(TAG, "auto install start" + mIsReady + " queue size = " + mReserveQueue.size());
                // Items are polled until one is valid. Each invalid item is removed for good, and
                // the loop returns on the first installable file, leaving later items queued for
                // the next call.
                while (mReserveQueue.size() > 0) {

                    String installItem = mReserveQueue.poll();

                    if (installItem != null) {
                        AppKey key = AppKey.selectAppKeyByAppId(installItem);
                        String fileName = StorePackageManager.getInstance().getFileName(key);
                        String fileSize = StorePackageManager.getInstance().getFileSize(installItem);
                        String filePath = DownloadFileUtils.getFilePath(AppContextHolder.get(), fileName);

                        // 파일 존재 체크 및 파일 정상 체크
                        if(filePath == null){
                            // No path could be resolved for the file name, so the item is dropped
                            // without changing its install status.
                            continue;
                        }

                        File downloadFile = new File(filePath);
                        if (downloadFile.exists()) {
                            // 파일 크기가 맞지 않으면 파일을 지우고 상태를 다운로드 안됨(0)으로 초기화한다.
                            try {
                                long installfileSize = downloadFile.length();
                                // The expected size is stored as a string, and a null or
                                // non-numeric value raises NumberFormatException, handled like a
                                // mismatch. Example: a 1048576-byte file passes against a stored
                                // "1048576", but against "1048000" it is deleted and its status
                                // reset to 0.
                                long specSize = Long.valueOf(fileSize);
                                if (installfileSize != specSize) {
                                    downloadFile.delete();

                                    NLogger.e(TAG, "DownloadFile Size Different. " + fileName + ", "
                                            + installfileSize + "vs" + specSize);
                                    StorePackageManager.getInstance().setPkgInstallStatus(key, 0);
                                    continue;
                                }

                                // Only one file is handed off per call; the overload clears
                                // mIsReady, so the remaining items wait until readiness returns.
                                resumeInstall(filePath,installItem);
                                return true;
                            } catch (NumberFormatException e) {
                                downloadFile.delete();
                                NLogger.e(TAG, "DownloadFile Size NumberFormatException. " + fileName
                                        + ", " + fileSize, e);
                                StorePackageManager.getInstance().setPkgInstallStatus(key, 0);
                                continue;
                            }
                        } else {
                            NLogger.e(TAG, "DownloadFile Not Exist. " + fileName);
                            continue;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void alertLowMemory(){
        String okButton = "저장공간 관리";

        if (mFragment != null && mFragment.getActivity() != null) {
            AlertDialogUtils.alert(mFragment.getActivity(), R.string.alert_message_device_low_memory, okButton
                    , "취소", lowMemoryAlertListener);
        } else if (currentActivity != null) {
            AlertDialogUtils.alert(currentActivity, R.string.alert_message_device_low_memory, okButton, "취소"
                    , lowMemoryAlertListener);
        }
    }
    
    /**
     * Shared by both low-memory alert paths. The positive button, the negative button and the back
     * key all clear the whole queue and make the manager ready again, so a low-memory condition
     * abandons the current batch.
     */
    private AlertDialogUtils.AlertDialogListenerWithOnKey lowMemoryAlertListener = new AlertDialogUtils.AlertDialogListenerWithOnKey() {
		
		@Override
		public void positive(DialogInterface dialog, int which) {
			clearItem();
            mIsReady = true;

            Activity activity = null;
            // Prefers the fragment's host activity and falls back to currentActivity, the same
            // order alertLowMemory uses to pick where the dialog is shown.
            if (mFragment != null && mFragment.getActivity() != null) {
                activity = mFragment.getActivity();
            } else if (currentActivity != null) {
                activity = currentActivity;
            }

            if(activity != null){
                AppManagerActivityLauncher.launchMyAppManageActivity(activity, AppListAdapter.AppSortOrder.SizeOrder);
            }

		}
		
		@Override
		public void onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

		}
		
		@Override
		public void negative(DialogInterface dialog, int which) {
			clearItem();
			mIsReady = true;
		}
		
		@Override
		public void backKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			clearItem();
			mIsReady = true;
		}
	};
	

    /**
     * @param path 설치 파일 경로
     * @param productId 상품번호
     */
    public void resumeInstall(String path,final String productId) {
        synchronized (requests) {
			// Recorded before any branch, so the watcher's broadcast and onResume refer to this
			// item even when the low-memory alert is shown instead.
			mCurrentInstallKey = AppKey.selectAppKeyByAppId(productId);
			// Blocks further polling until a dialog callback, startInstall's fallback or onResume
			// restores readiness.
			mIsReady = false;
			
			// With isLowMemory set, the alert replaces the install, and its callbacks clear the
			// queue.
			if(isLowMemory){
				alertLowMemory();
			} else {

				if(path != null) {
					startInstall(path, productId);
					// A live watcher is reused; a dead or absent one is replaced by a fresh
					// Thread, since a finished thread cannot be restarted.
					if (thread == null || !thread.isAlive()) {
						thread = new Thread(mInstallCheckThread);
					}

					try {
						// Only a NEW thread is started, so a watcher already running keeps running
						// for the new item.
						if (thread.getState() == Thread.State.NEW) {
							thread.start();
						}
					} catch (IllegalThreadStateException e) {
						NLogger.e(TAG,
								"install resume시에 오류가 발생하였습니다.",
								e);
					}
				}
			}
		}
    }

    /**
     * 예약된 설치와 이미 다운로드받은 파일에 대한 설치를 시작한다.
     */
    public boolean resumeInstallAll(String productId) {
        boolean isInstall = false;

        synchronized (requests) {
            // The requested product goes to the head of the queue so it is tried before the
            // downloaded items appended below.
            mReserveQueue.addFirst(productId);

            Cursor cursor = null;
            try {
                // Each downloaded item's originalProductId is appended without offerItem's
                // duplicate check, so an ID may appear twice. Read errors are swallowed and the
                // cursor is always closed.
                cursor = StorePackageManager.getInstance().getDownloadedItems();
                while (cursor != null && cursor.moveToNext()) {
                    int productNoIndex = cursor.getColumnIndex("originalProductId");
                    mReserveQueue.offer(cursor.getString(productNoIndex));
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // After addFirst the queue is never empty here, so true is returned even when
            // resumeInstall() was not ready or found no valid file.
            if (mReserveQueue.size() > 0) {
                this.resumeInstall();
                isInstall = true;
            }
        }

        return isInstall;
    }


    public boolean resumeInstallWebToApp(String productId) {
        boolean isInstall = true;
        // Readiness is forced on so the poll below runs even if an earlier install or dialog left
        // mIsReady false.
        mIsReady = true;
        synchronized (requests) {
            // The queue cannot be empty after addFirst, so the else branch never runs and the
            // method returns true.
            mReserveQueue.addFirst(productId);
            if (mReserveQueue.size() > 0) {
                this.resumeInstall();
            } else {
                isInstall = false;
            }
        }

        return isInstall;
    }

    public boolean resumeNaverCenterInstallAll(int tab) {
        boolean isInstall = false;

        synchronized (requests) {
            // 이미 다운로드된 목록 모두 설치

            Cursor cursor = null;
            try {
                // 0: 업데이트 목록, 1: 새로 다운로드한 앱 목록
                if (tab == 0) {
                    // Tab 0 reads downloaded updates and tab 1 newly downloaded apps. Any other
                    // value leaves cursor null, so only IDs already queued are considered.
                    cursor = NaverCenterManager.getDownloadedUpdateAppList();
                } else if (tab == 1) {
                    cursor = NaverCenterManager.getDownloadedNewDownloadAppList();
                }

                while (cursor != null && cursor.moveToNext()) {
                    int productNoIndex = cursor.getColumnIndex("originalProductId");
                    mReserveQueue.offer(cursor.getString(productNoIndex));
                }
            } catch (Exception e) {

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Returns true whenever anything is queued, including items that were there before
            // this call.
            if (mReserveQueue.size() > 0) {
                this.resumeInstall();
                isInstall = true;
            }
        }

        return isInstall;
    }

    /**
     * 설치 동작을 수행한다. 스크린 필터가 켜져 있으면 설치 대신 안내 팝업을 띄운다.
     *
     * @param filePath 설치 파일 경로
     * @param productNo     상품 번호
     */
    public void startInstall(String filePath, final String productNo) {
        // Preference flag for a detected screen filter; when it is false the installer is called
        // directly with whichever host is set.
        boolean isFilterEnable = StorePreferenceManager.getBooleanValue("key_is_screen_filter_enable", false);
        if (!isFilterEnable) {
            AppstoreInstaller.installAutoInstallManger(filePath, mFragment, currentActivity);
        } else {
            if (mFragment != null) {
                // A notice is shown only for a host that implements ScreenFilterCheckInterface and
                // reports isResume(). The fragment is checked first, and currentActivity only when
                // no fragment is set.
                if (mFragment instanceof ScreenFilterCheckInterface && ((ScreenFilterCheckInterface) mFragment).isResume()) {
                    showScreenFilterBlockPopupNotices(((ScreenFilterCheckInterface) mFragment).getCurrentActivityInstance());
                    return;
                }
            } else if (currentActivity != null) {
                if (currentActivity instanceof ScreenFilterCheckInterface && ((ScreenFilterCheckInterface) currentActivity).isResume()) {
                    showScreenFilterBlockPopupNotices(((ScreenFilterCheckInterface) currentActivity).getCurrentActivityInstance());
                    return;
                }
            }

            // Reached when no notice was shown: no install is started, and readiness is restored
            // so the next resumeInstall() can poll again.
            mIsReady = true;
        }
    }

    /**
     * 백그라운드 상태에서 설치 시도시 스크린 필터로 인한 설치 실패 내용 안내 팝업 창
     *
     * @param activity 팝업을 띄울 activity
     */
    public void showScreenFilterBlockPopupNotices(Activity activity) {
        // Readiness stays off while the notice is open; a null activity restores it at once
        // because no dialog can be shown.
        mIsReady = false;
        if (activity == null) {
            mIsReady = true;
            return;
        }

        AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
        dialog.setTitle("안내");
        dialog.setMessage("스크린 필터 앱이 실행중일때는 앱스토어 설치가 어렵습니다. 알림창을 내려 스크린 필터 앱을 중지한 다음 설치를 진행해 주세요.");
        dialog.setNegativeButton("확인", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Confirming clears the screen-filter flag, so the next startInstall goes straight
                // to the installer.
                StorePreferenceManager.setBooleanValue("key_is_screen_filter_enable", false);
                mIsReady = true;
            }
        });
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
                    mIsReady = true;
                }
                // Returning false lets the dialog still handle the back key itself, so it closes
                // after readiness is restored.
                return false;
            }
        });

        dialog.show();
    }

    /**
     * Watcher that detects when the platform installer's progress screen is in front. It stops
     * when that screen appears, when mIsInstallCancel is set, or when interrupted.
     */
    private Runnable mInstallCheckThread = new Runnable() {

        @Override
        public void run() {

            // Flags are reset at start so a cancel left over from a previous run does not end this
            // one.
            mIsInstallStart = false;
            mIsInstallCancel = false;

            NLogger.d(TAG, "install check start" + mIsInstallStart + " / " + mIsInstallCancel);

            try {
                synchronized (AutoInstallManager.this) {
                    // An initial one-second delay gives the installer time to appear; an interrupt
                    // during it ends the watcher silently.
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                return;
            }

            ActivityManager am = (ActivityManager) AppContextHolder.get().getSystemService(Activity.ACTIVITY_SERVICE);

            // 패키지 설치 화면이 최상위에 뜰 때까지 확인한다.
            while (!mIsInstallStart && !mIsInstallCancel) {
                try {
                    synchronized (AutoInstallManager.this) {
                        // Checks about every 500 ms; an interrupt from clearItem breaks out of the
                        // loop.
                        Thread.sleep(500);
                    }
                } catch (InterruptedException e) {
                    // 예외 발생
                    NLogger.v(TAG, "thread에 interrupt 발생");
                    break;
                }

                try {
                    // Index 0 is the task currently in front. An empty list throws
                    // IndexOutOfBoundsException, whose stack trace is printed before the loop
                    // retries.
                    ActivityManager.RunningTaskInfo rti = am.getRunningTasks(50).get(0);

                    if (rti.topActivity
                            .getClassName()
                            .equalsIgnoreCase(
                                    "com.android.packageinstaller.InstallAppProgress")) {
                        // Marks the install as begun, so onResume keeps the queue and the loop
                        // ends after the broadcast.
                        mIsInstallStart = true;

                        Intent intent = new Intent();
                        intent.setAction("com.nhn.android.nstore.ACTION_INSTALLING");

                        // Read once into a local so both extras come from the same key even if the
                        // field changes meanwhile.
                        AppKey installKey = mCurrentInstallKey;
                        if (installKey != null) {
                            intent.putExtra("downloadKey", installKey.mOriginalProductId);
                        }
                        if (installKey != null
                                && installKey.mPkgName != null) {
                            intent.putExtra("package_name", installKey.mPkgName);
                        }

                        // Sent through the app-local broadcast manager; each extra is added only
                        // when its value is available.
                        AppstoreLocalBroadcastManager.getInstance(AppContextHolder.get()).sendBroadcast(intent);

                        break;
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }

            }

            NLogger.d(TAG, "install check end" + mIsInstallStart);
        }

    };

    /**
     * While true, the next resumeInstall(path, id) shows the low-memory alert instead of
     * installing.
     */
    public void setLowMemory(boolean isLowMemory) {
        this.isLowMemory = isLowMemory;
    }

    public boolean isLowMemory() {
        return isLowMemory;
    }

}

/*
 * Reads the install-result extra of an install intent and keeps the auto-install low-memory flag
 * in step with it. On an insufficient-storage result it also alerts the user, moves the app
 * currently being auto-installed from install status 6 to status 4, and asks the caller's screen
 * to refresh through DeviceStorageCheckInterface.
 */
package com.nhn.android.download;

import android.content.Intent;
import android.text.TextUtils;

import com.nhn.android.nstore.appcore.AutoInstallManager;
import com.nhn.android.nstore.bo.StorePackageManager;

public class DeviceStorageProcessor {

    private static final String TAG = "appstore/DeviceStorageProcessor";
    private static final String KEY_INSTALL_RESULT = "android.intent.extra.INSTALL_RESULT";
    /** INSTALL_SUCCEEDED: 패키지 설치 성공 */
    private static final int VALUE_INSTALL_SUCCEEDED = 1;
    /** INSTALL_FAILED_INSUFFICIENT_STORAGE: SDK에서 제공되지 않는 ErrorCode */
    private static final int VALUE_INSTALL_FAIL_INSUFFICIENT_STORAGE = -4;

    public interface DeviceStorageCheckInterface {
    	/** 메모리 부족시 해당 Fragment 화면 표시 아이템들 Refresh */
        public void refreshUI();
    }

    public static void process(DeviceStorageCheckInterface deviceStorage, Intent intent) {
        // A missing extra yields -1, which matches neither handled value, so the low-memory flag
        // is left as it was.
        int resultData = intent.getIntExtra(KEY_INSTALL_RESULT, -1);

        if(resultData == VALUE_INSTALL_FAIL_INSUFFICIENT_STORAGE) {
        	// 메모리 부족할때
            AutoInstallManager.getInstance().setLowMemory(true);

            String appId = AutoInstallManager.getInstance().getCurrentInstallAppId();
            // The alert, status change and refresh need both a non-empty current app id and a
            // status still at 6. Otherwise only the low-memory flag is set.
            if(!TextUtils.isEmpty(appId)
                    && StorePackageManager.getInstance().getPkgInstallStatus(appId) == 6) {

                AutoInstallManager.getInstance().alertLowMemory();
                StorePackageManager.getInstance().setPkgInstallStatus(appId, 4);
                deviceStorage.refreshUI();
            }
        } else if(resultData == VALUE_INSTALL_SUCCEEDED) {
            AutoInstallManager.getInstance().setLowMemory(false);
        }
    }
}

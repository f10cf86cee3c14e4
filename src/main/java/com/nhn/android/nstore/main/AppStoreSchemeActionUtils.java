package com.nhn.android.nstore.main;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.main.endUi.EndSNB;

/**
 * NStoreSchemeActivity가 NStoreActivity로 넘긴 스킴 action을 처리한다.
 * 
 * NStoreSchemeActivity passes only the "action" query value on, in the "action" extra, so each
 * screen is recognised by its own action values:
 * <ul>
 * <li>my : MY 메뉴(드로어)</li>
 * <li>navercenter, NAVER_CENTER_UPDATE, NAVER_CENTER_NEWDOWNLOAD, NAVER_CENTER_INSTALLED : 앱 센터 탭</li>
 * <li>totalapp, APP_MANAGER_CATEGORY, APP_MANAGER_PERMISSION : 앱 관리자</li>
 * <li>start, list : 앱 백업의 백업하기 / 복원 탭</li>
 * </ul>
 * The EndSNB values are the constant names that EndSNB.find(String, EndSNB) reads.
 */
public class AppStoreSchemeActionUtils {
    private static final String TAG = "appstore/AppStoreSchemeActionUtils";

    /** 앱 센터 기본 탭으로 이동하는 action */
    private static final String ACTION_APP_CENTER = NStoreSchemeActivity.SCHEME_HOST_NAVERCENTER;
    /** 앱 관리자 전체 앱 목록으로 이동하는 action */
    private static final String ACTION_SMART_CARE_TOTAL_APP = "totalapp";
    /** 백업하기 탭 */
    private static final String ACTION_BACKUP_START = "start";
    /** 백업 목록(복원) 탭 */
    private static final String ACTION_BACKUP_LIST = "list";

    private static String getAction(Intent intent) {
        return intent == null ? null : intent.getStringExtra(NStoreActivity.SCHEME_ACTION);
    }

    /**
     * @return MY 스킴으로 들어왔으면 true
     */
    public static boolean isMoveToMyScheme(Intent intent) {
        return NStoreActivity.SCHEME_MOVE_TO_MY.equals(getAction(intent));
    }

    /**
     * action이 앱 센터 탭이면 앱 센터를 연다.
     */
    public static void naverAppCenterScheme(Activity activity, Intent intent) {
        String action = getAction(intent);
        if (action == null || !(activity instanceof NStoreActivity)) {
            return;
        }

        EndSNB tab = null;
        if (ACTION_APP_CENTER.equals(action)) {
            tab = EndSNB.NAVER_CENTER_UPDATE;
        } else {
            EndSNB snb = EndSNB.find(action, null);
            if (snb == EndSNB.NAVER_CENTER_UPDATE || snb == EndSNB.NAVER_CENTER_NEWDOWNLOAD
                    || snb == EndSNB.NAVER_CENTER_INSTALLED) {
                tab = snb;
            }
        }

        if (tab != null) {
            NLogger.i(TAG, "앱 센터 스킴 : " + action);
            ((NStoreActivity) activity).startNaverCenterActivity(tab);
        }
    }

    /**
     * action이 앱 관리자 화면이면 앱 관리자를 연다.
     */
    public static void mySmartCareScheme(Activity activity, Intent intent) {
        String action = getAction(intent);
        if (action == null || !(activity instanceof NStoreActivity)) {
            return;
        }

        if (ACTION_SMART_CARE_TOTAL_APP.equals(action) || EndSNB.APP_MANAGER_CATEGORY.toString().equals(action)
                || EndSNB.APP_MANAGER_PERMISSION.toString().equals(action)) {
            NLogger.i(TAG, "앱 관리자 스킴 : " + action);
            ((NStoreActivity) activity).startSmartCareActivity(action);
        }
    }

    /**
     * action이 백업 탭이면 앱 백업을 연다.
     */
    public static void myBackupScheme(Activity activity, Intent intent) {
        String action = getAction(intent);
        if (action == null || !(activity instanceof NStoreActivity)) {
            return;
        }

        if (ACTION_BACKUP_START.equals(action) || ACTION_BACKUP_LIST.equals(action)) {
            NLogger.i(TAG, "백업 스킴 : " + action);
            ((NStoreActivity) activity).startBackupActivity(action);
        }
    }

    /**
     * 앱 관리자 더보기 화면에서 열 탭을 고른다.
     * 
     * @param type EndSNB 이름 (APP_MANAGER_CATEGORY, APP_MANAGER_PERMISSION)
     * @return 권한 탭이면 APP_MANAGER_PERMISSION, 그 밖의 값이나 null이면 APP_MANAGER_CATEGORY
     */
    public static EndSNB getAppManagerPermissionCategoryMove(String type) {
        EndSNB snb = EndSNB.find(type, EndSNB.APP_MANAGER_CATEGORY);
        if (snb != EndSNB.APP_MANAGER_PERMISSION) {
            snb = EndSNB.APP_MANAGER_CATEGORY;
        }
        return snb;
    }
}

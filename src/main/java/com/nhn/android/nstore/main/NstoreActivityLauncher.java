/*
 * Static helpers that start NStoreActivity from a given activity, each with CLEAR_TOP so the
 * activities above an existing instance are closed.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.content.Intent;

public class NstoreActivityLauncher {
	
	/**
	 * NStoreActivity를 띄우고 지정한 탭을 보여준다.
     * 
     * @param activity
     * @param gnbViewId
     */
    public static void launchActivityAndShowTab(Activity activity,
            final int gnbViewId) {

        Intent nstoreActivityIntent = new Intent(activity,
                NStoreActivity.class);
        // SINGLE_TOP with CLEAR_TOP delivers the tab id to a running NStoreActivity instead of
        // recreating it.
        nstoreActivityIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        nstoreActivityIntent.putExtra(NStoreActivity.EXTRA_INTENT_NEW_TAB, gnbViewId);
        activity.startActivity(nstoreActivityIntent);
        
    }
    
    /**
     * 이미 실행되어있는 NstoreActivity를 최상단으로 선언해주는 함수
     * 
     * @param activity
     */
    public static void startNstoreAcitivityAndMoveExistHomeTab(Activity activity){
        // Unlike launchActivityAndShowTab, this omits SINGLE_TOP and sends the fixed
        // EXTRA_INTENT_EXIST_HOME_TAB_VALUE marker.
        Intent nstoreIntent=new Intent(activity, NStoreActivity.class); 
        nstoreIntent.putExtra(NStoreActivity.EXTRA_INTENT_EXIST_HOME_TAB, NStoreActivity.EXTRA_INTENT_EXIST_HOME_TAB_VALUE);
        nstoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(nstoreIntent);
    }

    /**
     * appstore main 화면을 보여준다.
     * 
     * @param activity
     */
    public static void simpleLaunchActivity(Activity activity) {
        Intent intent = new Intent(activity, NStoreActivity.class);
        // setFlags replaces flags rather than adding them, and the intent carries no extras.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);

    }

}

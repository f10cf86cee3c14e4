package com.nhn.android.nstore.main;

import android.app.Activity;
import android.content.Intent;

import com.nhn.android.nstore.search.SearchActivity;

/**
 * 검색 화면을 띄운다.
 */
public class SearchActivityLauncher {

    /**
     * 검색 화면(SearchActivity)을 연다.
     * 
     * @param activity 검색 버튼이 있는 화면
     */
    public static void startSearchActivity(Activity activity) {
        Intent intent = new Intent(activity, SearchActivity.class);
        activity.startActivity(intent);
    }
}

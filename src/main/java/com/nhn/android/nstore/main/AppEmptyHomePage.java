package com.nhn.android.nstore.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.appstore.R;

/**
 * 빈 홈 화면.
 * 
 * NStoreActivity puts it in the body instead of AppHomePage in the BETA phase and when starting
 * the home again in that phase, and NaverNoticeManager puts it there when a notice dialog cannot
 * be shown. It holds no web view and loads nothing.
 */
public class AppEmptyHomePage extends Fragment {

    public AppEmptyHomePage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nstore_empty_home, container, false);
    }
}

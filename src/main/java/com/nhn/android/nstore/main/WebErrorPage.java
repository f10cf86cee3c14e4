package com.nhn.android.nstore.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.appstore.R;

/**
 * 홈 화면을 불러오지 못했을 때 보이는 오류 화면.
 * 
 * It shows the common error page (nstore_error_page). The retry button takes this page away and
 * starts the home again in NStoreActivity, which loads its web pages anew.
 */
public class WebErrorPage extends Fragment {

    public WebErrorPage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.nstore_error_page, container, false);

        view.findViewById(R.id.retryWebButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retry();
            }
        });

        return view;
    }

    private void retry() {
        FragmentActivity activity = getActivity();
        if (activity instanceof NStoreActivity) {
            NStoreActivity nstoreActivity = (NStoreActivity) activity;
            nstoreActivity.removeFragment(this);
            nstoreActivity.startAppStoreHome();
        } else if (activity != null) {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}

/*
 * Stand-in for the notice library's notice browser activity (NaverNoticeBrowser), which can't be
 * had here. It shows one notice page (the intent's data URL) in NaverNoticeWebViewFragment; its
 * view is built in code. Extras as NaverNoticeManager sends them: "mode" (2 for notices from the
 * popups), "seq", "closeOption", "eventtype". For an event page (mode 2 with eventtype) the bottom
 * bar holds the "don't show again / for N days" button (notice_promotion_text) and the close
 * button (notice_close) that the fragment wires up.
 */
package com.nhn.android.navernotice;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.nhn.android.appstore.R;

public class NaverNoticeBrowser extends FragmentActivity {

    private NaverNoticeWebViewFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        fragment = new NaverNoticeWebViewFragment();
        if (getIntent().getIntExtra("mode", 0) == NaverNoticeWebViewFragment.EVENT_PANEL
                && getIntent().getBooleanExtra("eventtype", false)) {
            fragment.setMiniToolbar(createEventBar());
        }

        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
    }

    /**
     * The event bar: promotion button on the left, close button (RelativeLayout params, as the
     * fragment moves it with addRule) on the right.
     */
    private View createEventBar() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getResources().getDisplayMetrics());

        RelativeLayout bar = new RelativeLayout(this);
        bar.setPadding(padding, padding, padding, padding);

        Button promotion = new Button(this);
        promotion.setId(R.id.notice_promotion_text);
        RelativeLayout.LayoutParams promotionParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        promotionParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        promotionParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(promotion, promotionParams);

        Button close = new Button(this);
        close.setId(R.id.notice_close);
        close.setText(R.string.notice_popup_cancel);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
        bar.addView(close, closeParams);

        return bar;
    }

    @Override
    public void onBackPressed() {
        if (fragment == null || !fragment.onBackKeyPressed()) {
            super.onBackPressed();
        }
    }
}

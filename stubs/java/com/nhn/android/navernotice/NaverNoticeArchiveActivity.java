/*
 * Stand-in for the notice library's notice list activity (NaverNoticeArchiveActivity), which
 * can't be had here. It fetches the notice list (NaverNoticeRequestHandler, the URL
 * NaverNoticeManager builds) and lists the titles, marking with "N" those not yet confirmed or
 * opened; its view is built in code. Tapping a notice marks it confirmed and opens it in
 * NaverNoticeBrowser: its link, or, without a link, its title and text as a small page.
 */
package com.nhn.android.navernotice;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NaverNoticeArchiveActivity extends Activity {

    private static final String TAG = "NaverNoticeArchive";

    private final List<NaverNoticeData> notices = new ArrayList<NaverNoticeData>();
    private ArrayAdapter<String> adapter;
    private TextView messageView;
    private boolean loaded = false;
    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);

        TextView title = new TextView(this);
        title.setText("공지사항");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setPadding(padding, padding, padding, padding);
        root.addView(title, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        messageView = new TextView(this);
        messageView.setGravity(Gravity.CENTER);
        messageView.setPadding(padding, padding, padding, padding);
        messageView.setText("잠시만 기다려 주세요.");
        root.addView(messageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openNotice(notices.get(position));
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        setContentView(root);
        loadNotices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // a notice opened from here is confirmed now, so its "N" goes away
        showNotices();
    }

    @Override
    protected void onDestroy() {
        destroyed = true;
        super.onDestroy();
    }

    private void loadNotices() {
        final String url = NaverNoticeManager.getInstance().getNaverNoticeUrl();
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NaverNoticeData> result = null;
                try {
                    result = NaverNoticeRequestHandler.fetch(url);
                } catch (IOException e) {
                    Log.w(TAG, "notice request failed: " + url, e);
                }

                final List<NaverNoticeData> loaded = result;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (destroyed) {
                            return;
                        }
                        if (loaded == null) {
                            messageView.setText("공지사항을 불러오지 못했습니다.");
                            return;
                        }
                        notices.clear();
                        notices.addAll(loaded);
                        NaverNoticeArchiveActivity.this.loaded = true;
                        showNotices();
                    }
                });
            }
        }, "NaverNoticeArchive").start();
    }

    /**
     * Before the list has arrived the message (waiting or error) stays as it is.
     */
    private void showNotices() {
        if (!loaded) {
            return;
        }

        adapter.clear();
        for (NaverNoticeData notice : notices) {
            String title = (notice.getTitle() != null) ? notice.getTitle() : "";
            if (!NaverNoticeUtil.isConfirmedNotice(this, notice.getSeq())) {
                title = "[N] " + title;
            }
            adapter.add(title);
        }
        adapter.notifyDataSetChanged();

        if (notices.isEmpty()) {
            messageView.setText("공지사항이 없습니다.");
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }
    }

    private void openNotice(NaverNoticeData notice) {
        NaverNoticeUtil.addConfirmedNotice(this, notice.getSeq(), true);

        Uri page;
        if (!TextUtils.isEmpty(notice.getLinkURL())) {
            page = Uri.parse(notice.getLinkURL());
        } else {
            String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>"
                    + TextUtils.htmlEncode(notice.getTitle() != null ? notice.getTitle() : "") + "</h3><p>"
                    + TextUtils.htmlEncode(notice.getContent() != null ? notice.getContent() : "").replace("\n", "<br>")
                    + "</p></body></html>";
            page = Uri.parse("data:text/html;charset=utf-8," + Uri.encode(html));
        }

        Intent intent = new Intent(this, NaverNoticeBrowser.class);
        intent.putExtra("mode", 0);
        intent.putExtra("seq", notice.getSeq());
        intent.setData(page);
        startActivity(intent);
    }
}

/*
 * Hosts the like list. It sets up the title bar, places LikeListFragment in the body panel, shows
 * the total in a header and sends every like API request. Each response is checked here, which
 * stores the total in count and updates the header, and its raw JSON then goes to LikeAsyncTask,
 * which parses it through the fragment and passes the rows to setUiUpdate. Returning with
 * REQUESTLIKE reloads all rows loaded so far, while the fragment reads count for paging and writes
 * userScrollDisplay.
 */
package com.nhn.android.nstore.main.like;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.login.LoginManager;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.main.AppstoreCommonTitleBar;
import com.nhn.android.nstore.shared.StorePreferenceManager;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLikeActivity extends NStoreBaseActivity implements likeMessage {
    /**
     * Total liked items from the latest response. It stays 0 until a response arrives and is
     * overwritten even when resultStatusCode is not 0.
     */
    private int count;
    TextView textview = null;
    String likeTitleCount = null;

    /**
     * Number of rows loaded so far, as start + display of the last appended page; a refresh
     * requests this many rows from the first index.
     */
    private int userScrollDisplay = DISPLAY_INDEX;
    private WeakReference<RelativeLayout> progressBar;

    private LikeAsyncTask task = null;
    LikeListFragment likeListFragment = null;
    private int remainCount;
    boolean isScrollEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.like_list);

        if (likeListFragment == null) {
            likeListFragment = new LikeListFragment();
        }

        setChangeList(likeListFragment);

        AppstoreCommonTitleBar titleFragment = (AppstoreCommonTitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBarPanel);
        titleFragment.setTitleBar("좋아요");
        titleFragment.setUnVisibleSearchButton();
        titleFragment.setNClicksId("lke.back");

        // The fragment transaction committed above runs later, so this call has already set
        // mImageWorker by the time the fragment's onActivityCreated gives it to the adapter.
        if (likeListFragment != null)
            likeListFragment.initThumbnailConfig(this);

        textview = (TextView) findViewById(R.id.like_count_text);
        likeTitleCount = getResources().getString(R.string.appstore_like_count);

        progressBar = new WeakReference<RelativeLayout>((RelativeLayout) findViewById(R.id.loading_progress_layout));
    }

    /**
     * isFirstLikeList is true for the fragment's first request and false for scroll pages; it
     * decides whether the task shows the progress bar and how setUiUpdate treats the footer at the
     * end.
     */
    public void requestLikeReqeust(final boolean isFirstLikeList, final int start, final int display) {
        LikeApiBO.getInstance().requestLikeApi(this, String.valueOf(start), String.valueOf(display), new ApiCallback() {
            @Override
            public void onSucceed(ApiSuccess result) {
                // A response with a non-zero ApiSuccess code is ignored. A resultStatusCode other
                // than 0, or JSON that cannot be parsed, goes to setFailLikeListOfApi with null.
                if (result != null && result.getCode() == 0) {
                    try {
                        JSONObject jsonResult = new JSONObject(result.getResult());
                        int resultStatusCode = jsonResult.getInt("resultStatusCode");
                        count = jsonResult.getInt("count");

                        if (resultStatusCode == 0) {
                            setHeaderText(count);

                            // A count above 0 appends the page through a type-0 task. A count of 0
                            // shows the empty view and hides the progress bar here, because no
                            // task runs.
                            if (count > 0) { // count 1 이상
                                doRequestLikeTask(0, isFirstLikeList, start, display, result.getResult());
                            } else { // count 0개
                                if (likeListFragment != null) {
                                    likeListFragment.getEmptyView().setVisibility(View.VISIBLE);
                                }

                                progressBar.get().setVisibility(View.GONE);
                            }
                        } else { // fail
                            if (likeListFragment != null) {
                                likeListFragment.setFailLikeListOfApi(null);
                            }
                        }
                    } catch (JSONException e) {
                        if (likeListFragment != null) {
                            likeListFragment.setFailLikeListOfApi(null);
                        }
                    }
                }
            }

            @Override
            public void onFailed(ApiFailure result) {
                if (result != null) {
                    likeListFragment.setFailLikeListOfApi(result.getResult());
                }
            }
        });
    }

    private void setChangeList(Fragment newFragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.bodyPanel, newFragment);

        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {

        }
    }

    /**
     * Unlike requestLikeReqeust, a count of 0 or a failed resultStatusCode runs a type-1 task that
     * empties the list, and a count above 0 runs a type-2 task that replaces all rows.
     * isFirstLikeList is always true here, so the progress bar shows.
     */
    private void requestLikeRefreshData(final int start, final int display) {
        LikeApiBO.getInstance().requestLikeApi(this, String.valueOf(start), String.valueOf(display), new ApiCallback() {
            @Override
            public void onSucceed(ApiSuccess result) {
                if (result != null && result.getCode() == 0) {
                    try {
                        JSONObject jsonResult = new JSONObject(result.getResult());
                        int resultStatusCode = jsonResult.getInt("resultStatusCode");
                        count = jsonResult.getInt("count");

                        if (resultStatusCode == 0) {
                            // The fragment is looked up again in the body panel so that the
                            // refresh applies to the instance being shown.
                            likeListFragment = (LikeListFragment) getSupportFragmentManager().findFragmentById(R.id.bodyPanel);
                            setHeaderText(count);

                            if (count > 0) { // count 1 이상
                                doRequestLikeTask(2, true, start, display, result.getResult());
                            } else { // count 0개
                                doRequestLikeTask(1, true, start, display, result.getResult());
                            }
                        } else {
                            doRequestLikeTask(1, true, start, display, result.getResult());
                        }

                    } catch (JSONException e) {
                        if (likeListFragment != null) {
                            likeListFragment.setFailLikeListOfApi(null);
                        }
                    }
                }
            }

            @Override
            public void onFailed(ApiFailure result) {
                if (result != null) {
                    likeListFragment.setFailLikeListOfApi(result.getResult());
                }
            }
        });
    }

    public int getCount() {
        return count;
    }

    public int getUserScrollDisplay() {
        return userScrollDisplay;
    }

    public void setUserScrollDisplay(int userScrollDisplay) {
        this.userScrollDisplay = userScrollDisplay;
    }

    public void setHeaderText(int count) {
        String replaceStr = null;

        // The nickname comes from preferences and falls back to the login id. The literal words
        // count and nickname in the string resource are replaced in that order, and the result is
        // rendered as HTML, so with count 12 every occurrence of count becomes 12.
        String nickname = StorePreferenceManager.getStringValue("key_profile_nickname", LoginManager.getInstance().getNaverId());
        replaceStr = likeTitleCount.replace("count", String.valueOf(count));
        replaceStr = replaceStr.replace("nickname", nickname);
        textview.setText(Html.fromHtml(replaceStr));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUESTLIKE is handled, for any resultCode. Setting loadingMore keeps scrolling
        // from requesting a page while the refresh is pending; getSuccessList clears it when the
        // response is parsed.
        switch (requestCode) {
        case REQUESTLIKE:
            remainCount = getUserScrollDisplay();
            if (likeListFragment != null) {
                likeListFragment.loadingMore = true;
            }

            // Asking for userScrollDisplay rows from the first index reloads everything already
            // shown in one call; for example, after a page with start 31 and display 30 it asks
            // for 61 rows.
            requestLikeRefreshData(START_INDEX, getUserScrollDisplay());
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Carries one response's raw JSON and its request window. requestType is taken from the
     * execute argument in the background step and is read in onPostExecute to choose the
     * setUiUpdate mode.
     */
    public class LikeAsyncTask extends WeakAsyncTask<Integer, Void, List<LikeInfo>, FragmentActivity> {
        String result = null;
        private int requestType = 0;
        private boolean firstLikeList = false;
        private int start;
        private int display;

        public LikeAsyncTask(FragmentActivity target, boolean firstLikeList, int start, int display, String result) {
            super(target);
            this.firstLikeList = firstLikeList;
            this.result = result;
            this.start = start;
            this.display = display;
        }

        @Override
        protected void onPreExecute(FragmentActivity target) {
            // Only tasks with firstLikeList set show the progress bar, and every task hides it
            // when it finishes.
            if (progressBar != null && progressBar.get().getVisibility() == View.GONE && firstLikeList) {
                progressBar.get().setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected List<LikeInfo> doInBackground(FragmentActivity target, Integer... params) {
            requestType = params[0];
            List<LikeInfo> list = null;

            // 0: add, 2: refresh, 1: no data
            if (requestType == 0 || requestType == 2) {
                if (likeListFragment != null)
                    list = likeListFragment.getSuccessList(result);
            } else if (requestType == 1) {

            }

            return list;
        }

        @Override
        protected void onPostExecute(FragmentActivity target, List<LikeInfo> result) {

            if (progressBar != null && progressBar.get().getVisibility() == View.VISIBLE) {
                progressBar.get().setVisibility(View.GONE);
            }

            if (likeListFragment != null) {
                likeListFragment.setUiUpdate(MyLikeActivity.this, firstLikeList, requestType, start, display, result);
            }
        }
    };

    /**
     * Synchronized so that two callbacks cannot start tasks at the same time. A running task is
     * cancelled and replaced by one for this response. If the tracked task is still PENDING,
     * neither branch starts a task and this response is not applied.
     */
    public synchronized void doRequestLikeTask(final int req, final boolean isFirstLikeList, final int start, final int display,
            final String result) {
        if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
            task.cancel(true);
            task = null;
        }

        if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
            task = new LikeAsyncTask(this, isFirstLikeList, start, display, result);
            task.execute(req);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        userScrollDisplay = 30;

        if (task != null) {
            task.cancel(true);
            task = null;
        }
    }
}

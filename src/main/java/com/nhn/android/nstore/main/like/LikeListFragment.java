/*
 * Shows the user's liked items as a paged list and parses the like API's JSON into LikeInfo
 * objects. The host MyLikeActivity sends every request and keeps the total count. This fragment
 * asks it for the first page on creation and for the next page in onScroll when the footer comes
 * into view, then applies each parsed page in setUiUpdate, which the activity's LikeAsyncTask
 * calls after parsing through getSuccessList. start and display track the window last requested,
 * and loadingMore blocks further page requests while it is set.
 */
package com.nhn.android.nstore.main.like;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.ImageCache;
import com.nhn.android.thumbnail.ThumbnailConnector;
import com.nhn.android.thumbnail.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LikeListFragment extends ListFragment implements AbsListView.OnScrollListener, likeMessage {
    public static final String TAG = "appstore/LikeListFragment";
    private int mImageThumbSize;
    public AdjustThumbnail mImageWorker;
    ListView mListView = null;
    LikeAdapter mAdapter = null;
    /**
     * Set when a scroll page request starts and also by the activity before a refresh; only
     * getSuccessList clears it.
     */
    boolean loadingMore = false;
    private int start = START_INDEX;
    private int display = DISPLAY_INDEX;
    private RelativeLayout footerView = null;
    private TextView emptyView = null;
    /**
     * Becomes true once the requested window passes the total count; nothing in this class resets
     * it, so after that no further pages are requested.
     */
    boolean isScrollEnd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final MyLikeActivity mlikeActivity = (MyLikeActivity) getActivity();
        mlikeActivity.requestLikeReqeust(true, START_INDEX, DISPLAY_INDEX);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View v = inflater.inflate(R.layout.like_list_view, container, false);
        emptyView = (TextView) v.findViewById(R.id.no_data);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mListView = getListView();
        mListView.setDivider(null);
        mListView.setEnabled(false);
        mListView.setVisibility(View.GONE);

        // The adapter keeps the mImageWorker reference it gets here, so initThumbnailConfig must
        // already have run; reassigning the field later does not reach the adapter.
        mAdapter = new LikeAdapter((MyLikeActivity) getActivity(), mImageWorker);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        footerView = (RelativeLayout) inflater.inflate(R.layout.like_list_footer, null, false);

        mListView.addFooterView(footerView);
        setListAdapter(mAdapter);
        mListView.setOnScrollListener(this);
    }

    public LikeAdapter getAdapter() {
        return mAdapter;
    }

    public RelativeLayout getFooterView() {
        return footerView;
    }

    /**
     * Never returns null. On a JSONException, such as a missing likeItList or a missing key in one
     * entry, the stack trace is printed and the entries parsed before the failure are returned.
     */
    public List<LikeInfo> getConvertSuccessLikeListOfApi(String result) {
        List<LikeInfo> likeList = new ArrayList<LikeInfo>();

        try {
            JSONObject classObject = new JSONObject(result);
            JSONArray json = classObject.getJSONArray("likeItList");
            for (int i = 0; i < json.length(); i++)
                likeList.add(parseLikeBackObj((JSONObject) json.get(i)));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return likeList;
    }

    public void setFailLikeListOfApi(String result) {
    }

    /**
     * getString throws for any missing key, which ends parsing of the rest of the array in the
     * caller.
     */
    private LikeInfo parseLikeBackObj(JSONObject jsonObj) throws JSONException {
        String serviceId = jsonObj.getString("serviceId");
        String contentsId = jsonObj.getString("contentsId");
        String regYmdt = jsonObj.getString("regYmdt");
        String likeItCount = jsonObj.getString("likeItCount");
        String title = jsonObj.getString("title");
        String imageUrl = jsonObj.getString("imageUrl");
        String fetchedUrl = jsonObj.getString("fetchedUrl");
        Uri fetchedUri = Uri.parse(fetchedUrl);
        // The product id comes from the originalProductId query parameter of fetchedUrl and is
        // null when the URL has none.
        String originalProductId = fetchedUri.getQueryParameter("originalProductId");
        String description1 = jsonObj.getString("description1");
        String description2 = jsonObj.getString("description2");

        LikeInfo likeObj = new LikeInfo();

        likeObj.setProductId(originalProductId);
        likeObj.setServiceId(serviceId);
        likeObj.setContentsId(contentsId);
        likeObj.setRegYmdt(regYmdt);
        likeObj.setLikeItCount(likeItCount);
        likeObj.setTitle(title);
        likeObj.setImageUrl(imageUrl);
        likeObj.setFetchedUrl(fetchedUrl);
        likeObj.setDescription1(description1);
        likeObj.setDescript2(description2);

        return likeObj;
    }

    public void initThumbnailConfig(MyLikeActivity activity) {
        mImageThumbSize = activity.getResources().getDimensionPixelSize(R.dimen.thumbnail_size);

        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams();
        // A third of the app's memory class, converted from megabytes to bytes: with a memory
        // class of 48, 1024 * 1024 * 48 / 3 gives 16777216 bytes.
        cacheParams.memCacheSize = 1024 * 1024 * Utils.getMemoryClass(activity) / 3;

        mImageWorker = new ThumbnailConnector(activity, mImageThumbSize);
        mImageWorker.setImageCache(ImageCache.findOrCreateCache(activity, cacheParams));
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // lastInScreen equals totalItemCount when the last row is on screen; that row is the
        // footer, because totalItemCount counts it.
        int lastInScreen = firstVisibleItem + visibleItemCount;
        int count = ((MyLikeActivity) getActivity()).getCount();

        if (lastInScreen == totalItemCount && !loadingMore && !isScrollEnd) {
            setLoadingMore(true);
            // Example with count 75: start goes 1 → 31 with display 30, then 31 → 61. At that
            // point 75 - 61 + 1 = 15 < 30, so display becomes 15, and 61 + 15 > 75 sets isScrollEnd.
            if (count - start >= 30) {
                start += 30;
                display = 30;
            }
            int lastQueryCount = count - start + 1;
            if (lastQueryCount < 30) {
                display = lastQueryCount;
            }
            // With a total of 30 or fewer, all rows arrive in the first page, so no request is
            // sent and loadingMore stays set.
            if (count > 30) {
                ((MyLikeActivity) getActivity()).requestLikeReqeust(false, start, display);
            }
        }

        // This check runs on every scroll callback, so the end is noticed even when no request was
        // sent; count is 0 until the first response arrives, which skips it.
        if (count > 0) {
            if (start + display > count) {
                isScrollEnd = true;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    public int getStart() {
        return start;
    }

    public int getDisplay() {
        return display;
    }

    public TextView getEmptyView() {
        return emptyView;
    }

    public void setStartAndDisplay(int start, int display) {
        this.start = start;
        this.display = display;
    }

    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from the activity's LikeAsyncTask.doInBackground for add and refresh responses;
     * clearing loadingMore here lets the next scroll request a page.
     */
    public List<LikeInfo> getSuccessList(String jsonData) {
        setLoadingMore(false);
        return getConvertSuccessLikeListOfApi(jsonData);
    }

    /**
     * requestType picks the mode: 0 appends a page, 1 shows the empty view and drops the rows, 2
     * replaces all rows after a refresh. start and display belong to the request whose response is
     * being applied.
     */
    public void setUiUpdate(MyLikeActivity activity, boolean isFirstLike, int requestType, int start, int display,
            List<LikeInfo> likeList) {

        if (requestType == 0) { // 추가모드
            mListView.setEnabled(true);
            emptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            mAdapter.getLikeList().addAll(likeList);
            setStartAndDisplay(start, display);

            // When the window reaches past the total there are no more pages. After the first page
            // the footer is hidden; after later pages its children are removed.
            if (start + display > activity.getCount()) {
                if (isFirstLike) {
                    footerView.setVisibility(android.view.View.GONE);
                } else {
                    footerView.removeAllViews();
                }
            }

            // Records how many rows are now loaded, so a refresh can reload them all in one
            // request; for example, start 31 and display 30 give 61.
            activity.setUserScrollDisplay(start + display);
            mAdapter.notifyDataSetChanged();
        } else if (requestType == 1) {// none mode
            mListView.setEnabled(false);
            emptyView.setVisibility(View.VISIBLE);
            mAdapter.setLikeList(new ArrayList<LikeInfo>());
            mAdapter.notifyDataSetChanged();
        } else if (requestType == 2) {// refresh data mode
            mListView.setEnabled(true);
            emptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);

            mAdapter.getLikeList().clear();
            mAdapter.getLikeList().addAll(likeList);
            // Kept as a 30-row page ending where the fresh load ends, so the next scroll asks for
            // the rows after it and not again for rows already shown.
            setStartAndDisplay(start + display - DISPLAY_INDEX, DISPLAY_INDEX);

            if (start + display > activity.getCount()) {
                footerView.removeAllViews();
            }

            if (activity.getCount() > 0 && activity.getCount() <= 30) {
            }
            mAdapter.notifyDataSetChanged();
        }
    }

}

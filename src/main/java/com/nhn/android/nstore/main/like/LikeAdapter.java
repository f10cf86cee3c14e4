/*
 * Adapter for the like list. Each row shows an item's title, its registration date reformatted for
 * display, and a thumbnail, and tapping a row opens that product's end page and records a click
 * statistic. The adapter owns the list: LikeListFragment appends to or clears the list it gets
 * from getLikeList, or swaps it with setLikeList, and then calls notifyDataSetChanged. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.nhn.android.nstore.main.like;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.util.AppstoreSimpleDateUtils;
import com.nhn.android.nstore.common.WebViewUrlUtils;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;

import java.util.ArrayList;
import java.util.List;

public class LikeAdapter extends BaseAdapter {
    /**
     * Starts empty, so getCount is 0 before the first response. getLikeList hands out this same
     * list, so a caller's changes show after notifyDataSetChanged.
     */
    private List<LikeInfo> mLikeList = new ArrayList<LikeInfo>();
    private LayoutInflater mInflater;
    /**
     * When null, setThumbIcon shows the noimage drawable instead of loading the URL.
     */
    private AdjustThumbnail mImageWorker = null;
    private MyLikeActivity mActivity = null;

    public LikeAdapter(MyLikeActivity context, AdjustThumbnail imageWorker) {
        mInflater = LayoutInflater.from(context);
        mImageWorker = imageWorker;
        mActivity = context;
    }

    @Override
    public int getCount() {
        return mLikeList.size();
    }

    @Override
    public LikeInfo getItem(int position) {
        return mLikeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void setLikeList(List<LikeInfo> likeList) {
        this.mLikeList = likeList;
    }

    public List<LikeInfo> getLikeList() {
        return mLikeList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {
        ViewHolder holder = null;

        // A new row is inflated only when the list has no recycled view, and its child lookups are
        // stored once in a ViewHolder on the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.like_listitem, null);
            holder = new ViewHolder();
            holder.frameLayout = (LinearLayout) convertView.findViewById(R.id.like_item);
            holder.icon = (ImageView) convertView.findViewById(R.id.like_thumnail);
            holder.title = (TextView) convertView.findViewById(R.id.like_title);
            holder.date = (TextView) convertView.findViewById(R.id.like_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final LikeInfo likeInfo = mLikeList.get(position);

        // The listener is replaced on every bind because a recycled row may now show another
        // position; it captures this position's LikeInfo.
        holder.frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // productId is the originalProductId query parameter of fetchedUrl, so it is null
                // when that URL lacks it; such rows ignore taps and send no statistic.
                if (likeInfo.getProductId() != null) {
                    processGoAppEnd(likeInfo.getProductId());
                    NClicks.send("lke.list");
                }
            }
        });

        holder.title.setText(likeInfo.getTitle());
        holder.date.setText(AppstoreSimpleDateUtils.toMyAppListDateFormat(likeInfo.getRegYmdt()));
        setThumbIcon(holder.icon, likeInfo.getImageUrl());
        return convertView;
    }

    static class ViewHolder {
        LinearLayout frameLayout;
        ImageView icon;
        TextView title;
        TextView date;
    }

    public void setThumbIcon(ImageView imageView, String imageUrl) {
        SimpeThumbnailDownloader imageDownloader = mImageWorker;
        if (imageDownloader != null) {
            imageDownloader.loadImage(imageUrl, imageView);
        } else {
            imageView.setImageResource(R.drawable.noimage);
        }
    }

    private void processGoAppEnd(String originalProductId) {
        String appendUrl = WebViewUrlUtils.format(originalProductId);

        // The end page opens only when the formatted URL is not null.
        if (appendUrl != null && originalProductId != null) {
            AppEndPageLauncher.requestAppEndInfoByLike(mActivity, appendUrl, "go_back");
        }
    }
}

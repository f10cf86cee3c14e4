/*
 * Header bar shown above a section of the app list. It inflates its layout into itself, and its
 * show methods set the section title and count and toggle a special-update banner. While the
 * banner is visible it carries a formatted count and a detail link, and the under-bar beneath the
 * header is hidden; hiding the banner shows the under-bar again. The My variants also paint a
 * light gray background, which the other show methods leave unchanged.
 */
package com.nhn.android.nstore.naverappcenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.nstore.common.end.CommonEndActivityLauncher;
import com.nhn.android.nstore.stats.NClicks;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

@SuppressLint("NewApi")
public class AppListBar extends LinearLayout {

    /**
     * Used to read the banner's string resources and to start the detail screen. The click handler
     * casts it to Activity, so the bar must be built from an Activity context for the link to
     * work.
     */
    private Context mContext = null;
    private View mMainView = null;;

    private TextView mTitle = null;
    private TextView mCount = null;
    private LinearLayout mBarLayout = null;
    private RelativeLayout mSpecialBarLayout = null;

    public AppListBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initUI(context);
    }

    public AppListBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initUI(context);
    }

    public AppListBar(Context context) {
        super(context);
        mContext = context;
        initUI(context);
    }

    /**
     * Called from every constructor. The layout is inflated with this view as its root, so the
     * children found here live inside the bar itself.
     */
    public void initUI(Context context) {
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMainView = inflate.inflate(R.layout.nstore_applist_bar_layout, this);
        mTitle = (TextView) mMainView.findViewById(R.id.applist_bar_title);
        mCount = (TextView) mMainView.findViewById(R.id.applist_bar_count);
        mBarLayout = (LinearLayout) mMainView.findViewById(R.id.applist_bar_layout);

        mSpecialBarLayout = (RelativeLayout)mMainView.findViewById(R.id.special_update_bar);

    }

    /**
     * Takes a color string such as "#F9F9F9"; Color.parseColor throws IllegalArgumentException for
     * a string it cannot parse.
     */
    public void setBackgroundColor(String backgroundColor) {
        mBarLayout.setBackgroundColor(Color.parseColor(backgroundColor));
    }


    /**
     * Keeps the under-bar opposite to the banner: VISIBLE hides the under-bar, GONE shows it, and
     * INVISIBLE leaves it unchanged. The count is used only when showing.
     */
    public void setSpecialBarVisibility(int visibility, int count) {
    	mSpecialBarLayout.setVisibility(visibility);

    	if(visibility == View.VISIBLE && mContext != null) {
    		String specialUpdateTitleText = mContext.getString(R.string.special_update_listbar_title);

    		 // On narrow screens (ScreenInfo.mWidth below 720) the banner text gets extra line
    		 // spacing, a 1.5dp top padding and the shorter title string.
    		 if (ScreenInfo.mWidth < 720) {
    			((TextView)mSpecialBarLayout.findViewById(R.id.special_update_bar_text)).setLineSpacing(4, 1);  // lineSpacing
                ((TextView)mSpecialBarLayout.findViewById(R.id.special_update_bar_text)).setPadding(0, ScreenInfo.dp2px(1.5f), 0, 0);
                specialUpdateTitleText = mContext.getString(R.string.special_update_listbar_title_small);
    		 }
    		((TextView)mSpecialBarLayout.findViewById(R.id.special_update_bar_text)).setText(Html.fromHtml(String.format(specialUpdateTitleText, count)));


            mSpecialBarLayout.findViewById(R.id.special_update_bar_detail).setOnClickListener(mSpecialUpdateDetailListener);
            setUnderBarVisibility(View.GONE);
    	} else if(visibility == View.GONE) {
            setUnderBarVisibility(View.VISIBLE);
        }

    }

    public void setUnderBarVisibility(int visibility) {
        mMainView.findViewById(R.id.special_update_underbar).setVisibility(visibility);
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    /**
     * A count of zero or below hides the label instead of showing 0.
     */
    public void setCount(int count) {
        if(count > 0) {
            mCount.setVisibility(View.VISIBLE);
            mCount.setText(String.valueOf(count));
        } else {
            mCount.setVisibility(View.GONE);
        }
    }

    /**
     * The show methods differ only in title, banner state and, for the My variants, background
     * color. For example, showMySpecialUpdateBar(3) shows the banner with 3 put into its title
     * format.
     */
    public void showUpdateBar(int count) {
        setVisibility(View.VISIBLE);
        setTitle("업데이트");
        setCount(count);
        setSpecialBarVisibility(View.GONE, count);
    }

    public void showUpdateDownloadingBar(int count) {
    	setVisibility(View.VISIBLE);
        setTitle("업데이트");
        setCount(count);
        setSpecialBarVisibility(View.GONE, count);
    }

    public void showInstallBar(int count) {
    	setVisibility(View.VISIBLE);
        setTitle("설치한 앱");
        setCount(count);
        setSpecialBarVisibility(View.GONE, count);
    }

    public void showNewDownloadBar(int count) {
    	setVisibility(View.VISIBLE);
        setTitle("새로설치");
        setCount(count);
        setSpecialBarVisibility(View.GONE, count);
    }

    public void showNewDownloadingBar(int count) {
    	this.setVisibility(View.VISIBLE);
        setTitle("새로설치");
        setCount(count);
        setSpecialBarVisibility(View.GONE, count);
    }

    public void showMyUpdateBar(int count) {
    	this.setVisibility(View.VISIBLE);
    	setTitle("업데이트");
        setCount(count);
        setSpecialBarVisibility(View.GONE, count);
        setBackgroundColor("#F9F9F9");
    }
    public void showMyUpdateDownloadingBar(int count) {
    	this.setVisibility(View.VISIBLE);
    	setTitle("업데이트");
        setCount(count);
        setSpecialBarVisibility(View.GONE, count);
        setBackgroundColor("#F9F9F9");
    }
    public void showMySpecialUpdateBar(int count) {
    	this.setVisibility(View.VISIBLE);
    	setTitle("추천 설치");
        setCount(count);
        setSpecialBarVisibility(View.VISIBLE, count);
        setBackgroundColor("#F9F9F9");
    }

    /**
     * Builds the guide page address with its load and title query and URL-decodes it as UTF-8,
     * keeping it as is if the charset is unsupported. It then opens the page in the common end
     * activity. The detail click stat is sent even when no context is set.
     */
    private View.OnClickListener mSpecialUpdateDetailListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			String path = "http://m.blog.example/store/update-guide";
			path += "?__load=_app_end&_title=추천 설치";

			try {
				path = URLDecoder.decode(path, "UTF-8");
			} catch (UnsupportedEncodingException e) {

			}

			if (mContext != null) {
				CommonEndActivityLauncher.launchCommonActivity((Activity) mContext, path);
			}

            NClicks.send("uds.detail");
		}
    };
}

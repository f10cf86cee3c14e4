/*
 * Builds an app detail screen: a web view inside a container layout, with a transparent header
 * area added into the web view that holds the inflated header, the app detail view, navigation
 * buttons and a representative image or video area. Callers first configure it through the setters
 * (fragment, layouts or views, title bar, footer, parallax) and then call createView or
 * createAppEndView, which inflates everything, wires the clicks and measures the header. makeUrl
 * uses that measured height to add a paddingTop query parameter in dp. Web view scroll events
 * compare the offset with the header height to show or hide the tab bar. loadRepresentiveImage
 * shows a cached image file or queues a download whose handler sets the image when it arrives.
 */
package com.nhn.android.nstore.main.endpage.lib.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.inappwebview.webbrowser.MiniBrowser;
import com.nhn.android.log.NLogger;
import com.nhn.android.login.logger.Logger;
import com.nhn.android.nstore.dao.push.PushDownloaderHandler;
import com.nhn.android.nstore.dao.push.PushImageDownloader;
import com.nhn.android.nstore.main.AppEndPage;
import com.nhn.android.nstore.main.SearchActivityLauncher;
import com.nhn.android.nstore.main.endpage.lib.AppEndUtil;
import com.nhn.android.nstore.main.endpage.lib.IAppEndColleague;
import com.nhn.android.nstore.main.endpage.lib.OnScrollChangedCallback;
import com.nhn.android.nstore.main.endpage.lib.RepresentivieImageDownloader;
import com.nhn.android.nstore.main.endpage.lib.ToolbarShowController;
import com.nhn.android.nstore.main.view.AppEndDetailView;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.search.ui.UICommonProfile;

import java.io.File;

public class RootAppEndPageView extends RelativeLayout implements IAppEndColleague {

    /**
     * Owning page; supplies the activity and mAppInfo. It must be set through setFragment before
     * createAppEndView, scrolling or image loading, because those paths dereference it.
     */
    protected AppEndPage mEndPage;

    private int mContentLayoutResId;

    private int mHeaderLayoutResId;

    private LayoutInflater mInflater;

    /**
     * Must be a PaddingTopWithHeaderWebView, since setParallax, createWebView and the scroll
     * controller all cast it to that type. It is inflated only once, on the first createAppEndView
     * call.
     */
    private View mContentView;

    /**
     * Transparent container added into the web view by createWebView. It holds the header view,
     * and its height is the scroll threshold and the source of the paddingTop value.
     */
    private RelativeLayout mMarginView;

    private AppEndHeaderView mHeaderView;

    private LinearLayout mBackBtn;

    private LinearLayout mSearchBtn;

    protected FrameLayout mExsitRepresentiveImageLayout;

    protected RelativeLayout mNoRepresentiveImageLayout;

    private LinearLayout mNoImgBackBtn;

    private LinearLayout mNoImgSearchBtn;

    private LinearLayout mImgBackBtn;

    private LinearLayout mImgSearchBtn;

    private LinearLayout mRepresentiveLayout;

    private ImageView mReprentiveImage;

    private AppEndHeaderTitleView mTitleBarView;

    private AppEndFooterView mActionButtonBar = null;

    protected RelativeLayout mContentLayout;

    private View headerAppContentView;

    /**
     * Defaults to true, so the image header layout is used unless setParallax(false) runs before
     * createAppEndView.
     */
    private boolean mIsParallax = true;

    /**
     * At most one downloader is kept registered; loadRepresentiveImage unregisters and clears the
     * previous one before it creates a new one.
     */
    private RepresentivieImageDownloader mImageDownloader = null;

    public RootAppEndPageView(Context context) {
        super(context);
        initView();
    }

    @Override
    public void initView() {

    }

    @Override
    public void clearView() {

    }

    @Override
    public void setFragment(AppEndPage endpage) {
        mEndPage = endpage;
        // A new controller replaces any earlier one. Without this call onScrollCheck dereferences
        // null, and the footer never gets its scroll listener.
        mScrollController = new ToolbarShowController(endpage);
    }

    public void setHeaderAppContentView(View view) {
        headerAppContentView = view;
    }

    /**
     * 타이틀 뷰 셋팅
     */
    public final void headerTitleView(AppEndHeaderTitleView headerTitle) {
        mTitleBarView = headerTitle;
    }

    /**
     * 하단 액션바 셋팅
     */
    public void setEndFooterButtonBar(AppEndFooterView buttonBar) {
        mActionButtonBar = buttonBar;
    }

    /**
     * 콘텐츠 레이아웃 셋팅
     */
    public final void contentLayout(int layoutResId) {
        this.mContentLayoutResId = layoutResId;
    }

    /**
     * 헤더 레이아웃 셋팅
     */
    public final void headerLayout(int layoutResId) {
        this.mHeaderLayoutResId = layoutResId;
    }

    /**
     * 헤더 셋팅
     */
    public final void headerView(AppEndHeaderView view) {
        mHeaderView = view;
    }

    /**
     * 패럴렉스 뷰 사용 셋팅
     */
    public void setParallax(boolean enable) {
        mIsParallax = enable;
        // Before createAppEndView has inflated the web view, only the flag is stored;
        // createWebView applies it later.
        if (mContentView != null) {
            ((PaddingTopWithHeaderWebView) mContentView).addParallax(enable);
        }
    }

    public final View createView(Context context) {
        return createAppEndView(LayoutInflater.from(context));
    }

    /**
     * All configuration setters must run before this call, because it reads the stored layout ids,
     * views and parallax flag as they are at that moment. It returns the container from
     * createWebView, not the header or content view.
     */
    public final View createAppEndView(LayoutInflater lnflater) {

        mInflater = lnflater;

        if (mContentView == null) {
            mContentView = mInflater.inflate(mContentLayoutResId, null);
        }

        // A header view given through headerView takes priority over headerLayout; a layout id of
        // 0 means no header is inflated.
        if (mHeaderView == null && mHeaderLayoutResId != 0) {
            mHeaderView = (AppEndHeaderView) mInflater.inflate(mHeaderLayoutResId, mMarginView, false);
        }

        View root = createWebView();

        // Header wiring runs only when both a header and a header content view exist. Otherwise
        // the button and layout fields stay null, no click listeners are set, and mContentLayout
        // stays null.
        if (mHeaderView != null && headerAppContentView != null) {
            mContentLayout = ((RelativeLayout) mHeaderView.findViewById(R.id.app_content_layout));
            mContentLayout.addView(headerAppContentView);
            mMarginView.addView(mHeaderView);

            mExsitRepresentiveImageLayout = (FrameLayout) mHeaderView.findViewById(R.id.ex_representive_image_layout);
            mNoRepresentiveImageLayout = (RelativeLayout) mHeaderView.findViewById(R.id.no_representive_image_layout);
            mBackBtn = (LinearLayout) mHeaderView.findViewById(R.id.back_btn);
            mSearchBtn = (LinearLayout) mHeaderView.findViewById(R.id.search_btn);

            mNoImgBackBtn = (LinearLayout) mHeaderView.findViewById(R.id.no_img_back_btn);
            mNoImgSearchBtn = (LinearLayout) mHeaderView.findViewById(R.id.no_img_search_btn);

            mImgBackBtn = (LinearLayout) mHeaderView.findViewById(R.id.img_back_btn);
            mImgSearchBtn = (LinearLayout) mHeaderView.findViewById(R.id.img_search_btn);

            mReprentiveImage = (ImageView) mHeaderView.findViewById(R.id.image_header);

            mRepresentiveLayout = (LinearLayout) mHeaderView.findViewById(R.id.representive_layout);

            // Needs mEndPage to be set already, because in parallax mode it reads the video link
            // from mAppInfo.
            setLayoutSetting();

            setHeaderNavigatorEventListener(mInstallClickListener);
        }

        // Measures the header at exactly the screen width with no height limit, so makeUrl can
        // read getMeasuredHeight before any layout pass has happened.
        int widthMeasureSpec = MeasureSpec.makeMeasureSpec(mMarginView.getResources().getDisplayMetrics().widthPixels, MeasureSpec.EXACTLY);
        int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mMarginView.measure(widthMeasureSpec, heightMeasureSpec);

        if (mActionButtonBar != null) {
            mActionButtonBar.setAppEndTabClickListener(mInstallClickListener);
            // When setFragment has not been called, the footer still gets its click listener but
            // no scroll-driven show or hide.
            if (mScrollController != null) {
                mScrollController.initListener(mTitleBarView, mActionButtonBar, (PaddingTopWithHeaderWebView) mContentView);
            }
        }

        return root;
    }

    /**
     * Chooses between the two header variants. Without parallax the no-image layout is shown. With
     * parallax the image layout is shown, the video area is hidden when there is no video link,
     * and the detail view is pushed down 96dp.
     */
    private void setLayoutSetting() {
        AppEndDetailView headerAppView = (AppEndDetailView) headerAppContentView;
        if (headerAppView != null) {

            if (!mIsParallax) {
                mExsitRepresentiveImageLayout.setVisibility(View.GONE);
                mNoRepresentiveImageLayout.setVisibility(View.VISIBLE);
            } else {
                mExsitRepresentiveImageLayout.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(mEndPage.mAppInfo.getRepresentiveVideoLink())) {
                    if (mRepresentiveLayout != null) {
                        mRepresentiveLayout.setVisibility(View.GONE);
                    }
                }

                RelativeLayout.LayoutParams headerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                headerParam.setMargins(0, ScreenInfo.dp2px(96), 0, 0);
                headerAppView.setLayoutParams(headerParam);
            }

            adjustLayoutHeight(headerAppView);
        }
    }

    /**
     * Both parallax branches apply the same rule: a two-line detail view gets a 102dp top and 17dp
     * bottom margin on its company row. Single-line views keep the margins from their layout.
     */
    private void adjustLayoutHeight(AppEndDetailView appEndDetailView) {
        if (!mIsParallax) {

            if (appEndDetailView.isTwoLine()) {
                RelativeLayout.LayoutParams headerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                headerParam.setMargins(0, ScreenInfo.dp2px(102), 0, ScreenInfo.dp2px(17));
                appEndDetailView.findViewById(R.id.layout_append_company).setLayoutParams(headerParam);
            }
        } else {
            if (appEndDetailView.isTwoLine()) {
                RelativeLayout.LayoutParams headerParam = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                headerParam.setMargins(0, ScreenInfo.dp2px(102), 0, ScreenInfo.dp2px(17));
                appEndDetailView.findViewById(R.id.layout_append_company).setLayoutParams(headerParam);
            }

        }

    }

    /**
     * 웹뷰 컨테이너 생성 및 헤더 여백 뷰 추가
     */
    private View createWebView() {
        // The container is inflated without a parent, so the caller is responsible for attaching
        // the returned view.
        ViewGroup contentView = (ViewGroup) mInflater.inflate(R.layout.app_end_webview_container, null);
        PaddingTopWithHeaderWebView mAppEndWebview = (PaddingTopWithHeaderWebView) mContentView;
        mAppEndWebview.setOnScrollChangedCallback(mOnScrollChangedListener);
        mAppEndWebview.addParallax(mIsParallax);
        contentView.addView(mAppEndWebview);

        mMarginView = new RelativeLayout(mAppEndWebview.getContext());
        mMarginView.setBackgroundColor(Color.TRANSPARENT);
        mMarginView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The header lives inside the web view, not above it, so it scrolls together with the page
        // content.
        mAppEndWebview.addView(mMarginView);

        return contentView;
    }

    private OnScrollChangedCallback mOnScrollChangedListener = new OnScrollChangedCallback() {
        @Override
        public void onScroll(int l, int t) {
            onScrollCheck(t);
        }
    };

    private ToolbarShowController mScrollController = null;

    /**
     * t is the vertical scroll offset passed from onScroll. With a 300px header, t=299 hides the
     * tab bar and t=300 shows it.
     */
    private void onScrollCheck(int t) {

        int currentHeaderHeight = mMarginView.getHeight();

        if (t >= currentHeaderHeight) {
            mScrollController.showTabBar();
        } else {
            mScrollController.hideTabBar();
        }
    }

    /**
     * 헤더 높이(dp)를 paddingTop 파라미터로 붙인 URL 생성.
     * 실패 시 패럴렉스 여부에 따른 고정 값을 사용한다.
     */
    public String makeUrl(String endUrl) {
        // Stays empty when mMarginView is null, meaning createAppEndView has not run yet.
        String requestUrl = "";
        try {
            if (mMarginView != null) {
                Uri uri = Uri.parse(endUrl);
                Uri.Builder builder = uri.buildUpon();

                float mesureHeight = mMarginView.getMeasuredHeight();
                // Converts measured pixels to dp. For example, 750px at density 2.0 gives 375, so
                // the URL gets paddingTop=375. The result is truncated toward zero by the int
                // cast.
                int padding = (int) (mesureHeight / ScreenInfo.mDensity);
                // buildUpon chooses between ? and & itself, so this works whether or not endUrl
                // already has a query.
                builder.appendQueryParameter("paddingTop", "" + padding);
                Logger.d("RootAppEndPageView", "" + mMarginView.getMeasuredHeight());

                requestUrl = builder.toString();
            }
        } catch (Exception e) {
            NLogger.e("makeUrl", "" + e);
            // The fallback appends with & directly, which assumes endUrl already carries a query
            // string. The fixed value depends only on the parallax flag.
            if (!mIsParallax) {
                requestUrl = endUrl + "&paddingTop=286";
            } else {
                requestUrl = endUrl + "&paddingTop=375";
            }
        }
        return requestUrl;
    }

    /**
     * 네비게이션 버튼 이벤트 리스너 셋팅
     */
    private void setHeaderNavigatorEventListener(OnClickListener listener) {

        if (mBackBtn != null && listener != null) {
            mBackBtn.setOnClickListener(listener);
        }
        if (mSearchBtn != null && listener != null) {
            mSearchBtn.setOnClickListener(listener);
        }

        if (mNoImgBackBtn != null && listener != null) {
            mNoImgBackBtn.setOnClickListener(listener);
        }

        if (mNoImgSearchBtn != null && listener != null) {
            mNoImgSearchBtn.setOnClickListener(listener);
        }

        if (mImgBackBtn != null && listener != null) {
            mImgBackBtn.setOnClickListener(listener);
        }

        if (mImgSearchBtn != null && listener != null) {
            mImgSearchBtn.setOnClickListener(listener);
        }

        if (mRepresentiveLayout != null && listener != null) {
            mRepresentiveLayout.setOnClickListener(listener);
        }

    }

    /**
     * 클릭 이벤트 적용
     */
    private OnClickListener mInstallClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {

            // The image and no-image header variants each have their own back and search buttons,
            // so both ids are matched. The click statistic code depends on whether the activity is
            // a game or app detail page.
            if (v.getId() == R.id.no_img_back_btn || v.getId() == R.id.img_back_btn) {
                if (AppEndUtil.isGameOrAppEndPage(mEndPage.getActivity())) {
                    NClicks.send("gen.back");
                } else {
                    NClicks.send("aen.back");
                }

                mEndPage.getActivity().onBackPressed();
            } else if (v.getId() == R.id.no_img_search_btn || v.getId() == R.id.img_search_btn) {
                if (AppEndUtil.isGameOrAppEndPage(mEndPage.getActivity())) {
                    NClicks.send("gen.search");
                } else {
                    NClicks.send("aen.search");
                }

                SearchActivityLauncher.startSearchActivity(mEndPage.getActivity());
            } else if (v.getId() == R.id.representive_layout) {

                String videoLinkUrl = mEndPage.mAppInfo.getRepresentiveVideoLink();
                // An empty video link makes the click a no-op. The visible case is already hidden
                // in setLayoutSetting, but this check also covers the no-parallax layout.
                if (TextUtils.isEmpty(mEndPage.mAppInfo.getRepresentiveVideoLink())) {
                    return;
                } else {
                    Intent intent = new Intent(mEndPage.getActivity(), MiniBrowser.class);
                    intent.putExtra("type", MiniBrowser.TYPE_MINI_TOOLBAR);
                    intent.setData(Uri.parse(videoLinkUrl));
                    intent.putExtra("canOpenBrowser", true);
                    // Opens the link in the in-app mini browser with request code 0. The play
                    // statistic is sent only after the activity has been started.
                    mEndPage.getActivity().startActivityForResult(intent, 0);

                    if (AppEndUtil.isGameOrAppEndPage(mEndPage.getActivity())) {
                        NClicks.send("gen.play");
                    } else {
                        NClicks.send("aen.play");
                    }
                }
            }
        }
    };

    @Override
    public void loadRepresentiveImage(String url) {
        // A null url leaves the current image and downloader unchanged.
        if (url == null) {
            return;
        }

        if (mImageDownloader != null) {
            AppCoreService.getInstance().unregisterToMsgWnd(mImageDownloader);
            mImageDownloader.clearItem();
            mImageDownloader = null;
        }

        mImageDownloader = new RepresentivieImageDownloader();
        try {
            // If reading the images folder throws, the method returns before registering or
            // starting anything. A null folder leaves mDirPath at the downloader's own default.
            File f = UICommonProfile.getInstance().getExternalImagesFolder(mEndPage.getActivity());
            if (f != null) {
                mImageDownloader.mDirPath = f.getAbsolutePath() + "/";
            }

        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        RepresentiveDownloaderHandlerImpl impl = new RepresentiveDownloaderHandlerImpl();
        // Registering ties download results to this view's handler. The next call to this method
        // unregisters it again.
        AppCoreService.getInstance().registerToMsgWnd(mImageDownloader, impl);

        int newItemCount = 0;

        try {
            String pathName = mImageDownloader.getFilePathName(url);
            if (pathName != null) {
                File f = new File(pathName);
                // A readable cached file is shown at once, and nothing is queued.
                if (f != null && f.exists() && f.canRead()) {
                    BitmapDrawable bitmapDrawable = new BitmapDrawable(pathName);
                    if (bitmapDrawable != null && mReprentiveImage != null) {
                        mReprentiveImage.setImageDrawable(bitmapDrawable);
                    }
                } else {
                    mImageDownloader.addItem(url, null, null);
                    newItemCount++;
                }

            } else {
                mExsitRepresentiveImageLayout.setVisibility(View.GONE);
                mNoRepresentiveImageLayout.setVisibility(View.VISIBLE);
                FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParam.setMargins(0, ScreenInfo.dp2px(40), 0, 0);
                mContentLayout.setLayoutParams(layoutParam);
            }
            // The download starts only when an item was queued, so a cache hit never starts the
            // downloader.
            if (newItemCount > 0) {
                mImageDownloader.start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives download results from the registered downloader and updates the header image. Only
     * onResult acts; a new-item notice is ignored.
     */
    class RepresentiveDownloaderHandlerImpl implements PushDownloaderHandler {

        @Override
        public void onNewItem(PushImageDownloader.ListDownloadItem item) {
        }

        @Override
        public void onResult(int result, PushImageDownloader.ListDownloadItem item) {

            try {
                // Only result code 200 counts as success; every other code leaves the header
                // unchanged.
                if (result == 200) {
                    String pathName = item.mPathName;
                    if (pathName != null) {
                        File f = new File(pathName);
                        if (f != null && f.exists() && f.canRead()) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(pathName);
                            if (bitmapDrawable != null) {
                                mReprentiveImage.setImageDrawable(bitmapDrawable);
                            }
                        }
                    } else {
                        mExsitRepresentiveImageLayout.setVisibility(View.GONE);
                        mNoRepresentiveImageLayout.setVisibility(View.VISIBLE);
                        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                        layoutParam.setMargins(0, ScreenInfo.dp2px(40), 0, 0);
                        mContentLayout.setLayoutParams(layoutParam);
                    }
                }
            } catch (Exception e) {
            }

        }

    }

}

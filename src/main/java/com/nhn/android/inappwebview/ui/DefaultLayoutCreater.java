/*
 * Builds a RelativeLayout page around a WebView. An optional head strip sits at the top and an
 * optional tail strip at the bottom, with the WebView in a body frame stretched between them.
 * Optional floating buttons go in the bottom corners, and optional overlay views are drawn over
 * the edges. A ViewAdapter supplies each piece, and any piece it returns as null is skipped. Each
 * createView call replaces headView and tailView with new frames, so those fields refer to the
 * most recent page.
 */
package com.nhn.android.inappwebview.ui;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.nhn.android.baseui.ScreenInfo;

public class DefaultLayoutCreater {

    /**
     * getHeadView and getTailView receive the empty frame their result will be placed in. The
     * button and overlay methods are always passed null, so they must build their own view.
     */
    public interface ViewAdapter {
        public View getHeadView(View headBaseView);

        public View getLeftButton(View baseButton);

        public View getRightButton(View baseButton);

        public View getTailView(View tailBaseView);

        public View getOverayHeadView(View overayHeadBaseView);

        public View getOverayTailView(View overayTailBaseView);
    }

    /**
     * The body's BELOW and ABOVE rules find the head and tail frames through these ids, which are
     * 10000, 10001 and 10002. The later two are computed once at field initialisation, so changing
     * ID_HEAD_VIEW afterwards does not shift them.
     */
    public int ID_HEAD_VIEW = 10000;
    public int ID_TAIL_VIEW = ID_HEAD_VIEW + 1;
    public int ID_BODY_VIEW = ID_TAIL_VIEW + 1;

    /**
     * Both fields are public, so callers can reach the frames after createView returns, for
     * example to swap their contents.
     */
    public FrameLayout headView = null;
    public FrameLayout tailView = null;

    public View createView(Context context, View webView, ViewAdapter aInterface) {
        RelativeLayout contentView = new RelativeLayout(context);

        headView = new FrameLayout(context);
        tailView = new FrameLayout(context);

        View mHeadView = aInterface.getHeadView(headView);
        View mTailView = aInterface.getTailView(tailView);

        View mOveyrayHeadView = aInterface.getOverayHeadView(null);
        View mOveyrayTailView = aInterface.getOverayTailView(null);

        // Only the adapter's content goes inside the frame here. The frames themselves are added
        // to contentView later even when empty, so the body rules always have anchors to refer to.
        if (mHeadView != null)
            headView.addView(mHeadView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        if (mTailView != null)
            tailView.addView(mTailView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        FrameLayout body_wrapper = new FrameLayout(context);

        headView.setId(ID_HEAD_VIEW);
        tailView.setId(ID_TAIL_VIEW);
        body_wrapper.setId(ID_BODY_VIEW);

        // Body
        LayoutParams bodywraperRelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The body stretches between the head and tail frames. An empty frame wraps to zero
        // height, so with no head or tail content the WebView fills the whole layout.
        bodywraperRelParams.addRule(RelativeLayout.BELOW, ID_HEAD_VIEW);
        bodywraperRelParams.addRule(RelativeLayout.ABOVE, ID_TAIL_VIEW);
        contentView.addView(body_wrapper, bodywraperRelParams);

        // Body - WebView
        body_wrapper.addView(webView);

        // Buttons are added after the body, so they draw over the WebView. A button with no layout
        // params gets a 10 dp margin and is pinned bottom-left. One that already has params is
        // added with those params unchanged. The tail frame is added later, so it draws over a
        // button that shares its space.
        View mLeftBaseView = aInterface.getLeftButton(null);

        if (mLeftBaseView != null) {
            if (mLeftBaseView.getLayoutParams() == null) {
                LayoutParams prams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                prams.bottomMargin = ScreenInfo.dp2px(10.0F);
                prams.leftMargin = ScreenInfo.dp2px(10.0F);
                prams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                prams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                contentView.addView(mLeftBaseView, prams);
            } else {
                contentView.addView(mLeftBaseView);
            }
        }

        // Mirrors the left button, pinned bottom-right with a 10 dp right and bottom margin.
        View mRightBaseView = aInterface.getRightButton(null);
        if (mRightBaseView != null) {
            if (mRightBaseView.getLayoutParams() == null) {
                LayoutParams prams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                prams.bottomMargin = ScreenInfo.dp2px(10.0F);
                prams.rightMargin = ScreenInfo.dp2px(10.0F);
                prams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                prams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                contentView.addView(mRightBaseView, prams);
            } else {
                contentView.addView(mRightBaseView);
            }
        }

        LayoutParams headRelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same as the single-argument addRule used for the overlays.
        headRelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        contentView.addView(headView, headRelParams);

        LayoutParams tailRelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        tailRelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        contentView.addView(tailView, tailRelParams);

        // Overlays are added last, so they draw over everything else. Because they take the top or
        // bottom edge without any rule from the body, they cover the page instead of pushing it
        // aside.
        if (mOveyrayHeadView != null) {
            LayoutParams mRelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mRelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mOveyrayHeadView.setLayoutParams(mRelParams);
            contentView.addView(mOveyrayHeadView);
        }

        if (mOveyrayTailView != null) {
            LayoutParams mRelParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            mRelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            mOveyrayTailView.setLayoutParams(mRelParams);
            contentView.addView(mOveyrayTailView);
        }

        return contentView;
    }
}

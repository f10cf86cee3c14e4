package com.nhn.android.inappwebview.listeners;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * HTML5 video를 전체 화면(custom view)으로 재생할 때의 이벤트.
 * 
 */
public interface OnVideoCustomViewListener {

    /**
     * video 로딩 중에 표시할 view.
     * 
     * @return 로딩 중 표시할 view
     */
    public View getVideoLoadingProgressView();

    /**
     * video 재생 전에 표시할 기본 poster 이미지.
     * 
     * @return poster 이미지, 없으면 null
     */
    public Bitmap getDefaultVideoPoster();

    /**
     * video를 재생할 custom view를 표시한다.
     * 
     * @param view
     *            video가 재생되는 view
     * @param callback
     *            custom view를 닫은 뒤 호출해야 하는 callback
     * @return 처리하였으면 true.
     */
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    /**
     * 요청된 화면 방향과 함께 video를 재생할 custom view를 표시한다.
     * 
     * @param view
     *            video가 재생되는 view
     * @param callback
     *            custom view를 닫은 뒤 호출해야 하는 callback
     * @param requestedOrientation
     *            요청된 화면 방향(ActivityInfo.SCREEN_ORIENTATION_*)
     * @return 처리하였으면 true.
     */
    public boolean onShowCustomView(View view, WebChromeClient.CustomViewCallback callback, int requestedOrientation);

    /**
     * 표시 중인 custom view를 닫는다.
     * 
     * @return 닫을 view가 있어 처리하였으면 true.
     */
    public boolean onHideCustomView();
}

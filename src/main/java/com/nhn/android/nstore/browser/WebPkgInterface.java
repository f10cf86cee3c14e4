package com.nhn.android.nstore.browser;

import android.content.Context;
import android.os.Handler;

/**
 * 웹 페이지에서 "inappwebview" 이름으로 부르는 JavaScript 인터페이스.
 * <p>
 * 예) inappwebview.close(), inappwebview.back(), inappwebview.share()
 * <p>
 * JavaScript는 UI thread가 아닌 곳에서 호출하므로 각 메서드는 mHandler로 메시지만 보내고, 실제
 * 처리는 등록한 화면의 handler가 한다. mHandler는 addJavascriptInterface 전에 설정해야 한다.
 */
public class WebPkgInterface {

    /** 웹뷰 화면 닫기 */
    public static final int MSG_CLOSE = 0;
    /** 뒤로 가기 */
    public static final int MSG_BACK = 1;
    /** 보고 있는 페이지 공유 */
    public static final int MSG_SHARE = 2;

    public Context mContext = null;
    public Handler mHandler = null;

    /**
     * 웹뷰를 담은 화면을 닫는다.
     */
    public void close() {
        mHandler.obtainMessage(MSG_CLOSE).sendToTarget();
    }

    /**
     * 화면의 뒤로 가기(back key)와 같이 동작한다.
     */
    public void back() {
        mHandler.obtainMessage(MSG_BACK).sendToTarget();
    }

    /**
     * 화면이 가진 공유 url로 공유 화면을 연다.
     */
    public void share() {
        mHandler.obtainMessage(MSG_SHARE).sendToTarget();
    }
}

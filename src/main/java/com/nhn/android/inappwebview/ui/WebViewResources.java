package com.nhn.android.inappwebview.ui;

/**
 * 웹뷰 화면에서 쓰는 문자열 리소스. 인덱스로 꺼낸다.
 */
public class WebViewResources {

    public static final int STRING_OK = 0;
    public static final int STRING_CANCEL = 1;
    /** 다시 불러오기 버튼의 이름 */
    public static final int STRING_RETRY = 2;

    static final String[] mStrings = { "확인", "취소", "재시도" };

    static WebViewResources mInstance = null;

    public static WebViewResources getInstance() {
        if (mInstance == null)
            mInstance = new WebViewResources();
        return mInstance;
    }

    /**
     * 범위를 벗어난 인덱스는 ArrayIndexOutOfBoundsException을 던진다.
     */
    public String getString(int index) {
        return mStrings[index];
    }
}

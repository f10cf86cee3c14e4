package com.nhn.android.inappwebview.listeners;

/**
 * Form 전송(url 제어)에 대한 이벤트.
 * <p>
 * InAppBaseWebViewClient에 등록만 되며, 현재 호출되는 이벤트는 없다.
 * 
 */
public interface OnFormSubmssionListener {
}

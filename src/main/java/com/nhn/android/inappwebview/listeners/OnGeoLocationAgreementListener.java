package com.nhn.android.inappwebview.listeners;

/**
 * 웹 페이지의 위치정보 사용 요청에 대한 이벤트.
 * 
 */
public interface OnGeoLocationAgreementListener {

    /**
     * 웹 페이지가 위치정보 사용을 요청한 경우, 사용자 동의를 받는다.
     * <p>
     * true를 반환하면 응답은 InAppWebChromeClient.invokeGeoCallBack()으로 나중에 전달해야 한다.
     * false를 반환하면 요청은 바로 거부된다.
     * 
     * @param origin
     *            위치정보를 요청한 페이지의 origin
     * @return 동의 절차를 진행하면 true.
     */
    public boolean onRequestLocationAgreement(String origin);
}

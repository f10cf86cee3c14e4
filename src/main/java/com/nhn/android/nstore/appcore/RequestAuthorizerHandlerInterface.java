package com.nhn.android.nstore.appcore;

import android.app.Activity;

/**
 * Callbacks run by RequestAuthorizerHandler's message handler when an authority check finishes.
 */
public interface RequestAuthorizerHandlerInterface {

    /**
     * 별점 평가 조건을 체크한다.
     */
    public void starScoreConditionCheck();

    /**
     * 로딩 팝업을 닫는다.
     */
    public void hideLoadingDialog();

    /**
     * 권한체크 이후 정상 처리된 단계까지 조건이 진행된 경우에, 다운로드를 시작한다.
     */
    public void startDownloadProcess();

    /**
     * Called after a failed check with result code 8.
     */
    public void refreshAppInfo();

    /**
     * 다운로드나 설치가 불가능한 앱에 대한 처리를 진행한다.
     */
    public void showCannotInstallEssue();

    public Activity getActivity();

    /**
     * 권한체크에 실패한 경우에 해당 실패 내용을 넘겨준다.
     */
    public void failAuthorizeCheck(int errorType);

    /**
     * 나이제한에 대한 안내를 한다.
     */
    public void showCannotUseableAgePopup(int age);

    public void showIsGroupId();

}

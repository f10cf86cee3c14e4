package com.nhn.android.download;

public interface DialogListener {
	/**
	 * 마켓 전용으로 다운로드 시에 선택에 따른 처리
	 */
    public void positive();
    /**
     * Also called when the dialog is cancelled without a button.
     */
    public void negative();
    /**
     * Called instead of showing any dialog.
     */
    public void bypass();
}

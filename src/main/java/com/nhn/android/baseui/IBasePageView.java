package com.nhn.android.baseui;

/**
 * activity에서 page controller의 부분 교체를 추상화 하기 위한 인터페이스
 * 
 */
public interface IBasePageView {

	/**
	 * 초기화 함수, 성공시 true 반환
	 * 
	 * @return 성공/실패 여부
	 */
	public boolean init();

	/**
	 * pause 메소드
	 */
	public void pause();

	/**
	 * resume 메소드
	 */
	public void resume();

	/**
	 * finish 메소드
	 */
	public void finish();
}

package com.nhn.android.nstore.appcore;

/**
 * AppPhase (APP)
 * 
 * 
 */
public enum AppPhase {
	/**
	 * 개발용
	 */
	DEV,

	/**
	 * 베타용
	 */
	BETA,

	/**
	 * 스테이징용
	 */
	STAGING,

	/**
	 * 실서비스용
	 */
	RELEASE;

	/**
	 * 테스트 목적으로 사용될 phase인가?
	 * 
	 * @param phase
	 *            AppPhase
	 * @return 테스트용이면 true, 실서비스용이면 false
	 * @exception IllegalArgumentException
	 *                알 수 없는 phase인 경우
	 */
	public static boolean isTestPhase(AppPhase phase)  {
		// A null phase makes the switch throw NullPointerException. The default branch is reached
		// only by constants added later. Example: RELEASE gives false; DEV, BETA and STAGING give
		// true.
		boolean isTestMode;

		switch (phase) {
		case BETA:
		case STAGING:
		case DEV:
			isTestMode = true;
			break;

		case RELEASE:
			isTestMode = false;
			break;

		default:
			throw new IllegalArgumentException("입력받은 phase : " + phase + "가 잘못되었습니다.");
		}

		return isTestMode;
	}

	/**
	 * 디폴트 PhaseType
	 */
	public static AppPhase getDefaultPhase() {
		return RELEASE;
	}
}

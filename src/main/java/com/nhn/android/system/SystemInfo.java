/*
 * Answers device-capability questions for the running Android device by checking the model string
 * and manufacturer from Build and the platform API level. Each query is a static method with no
 * shared mutable state, so calls may be made in any order. Most compare Build.MODEL against the
 * model-name constants through currentDeviceIsModelOf or currentDeviceIsModelsOf, while a few use
 * prefix tests, manufacturer-substring tests or SDK_INT alone. Only supportsTelephony and
 * isExternalStorageEmulated reach beyond Build, to the package manager, telephony service or
 * Environment.
 */
package com.nhn.android.system;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;

public class SystemInfo {

	/**
	 * Model-name constants compared against Build.MODEL. Most are matched whole and
	 * case-insensitively, but hasZoomProblemInVideoLandscape appends suffix letters to some of
	 * them, and canCatchAllClickInShouldOverride uses three of them as case-sensitive prefixes, so
	 * editing a value changes which full model strings match.
	 */
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE = "SHV-E160";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE2 = "SHV-E250";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE3 = "SM-N900";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE4 = "SM-N910S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2_HD_LTE = "SHV-E120";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2_LTE_SKT = "SHV-E110S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_LTE = "SHV-E210";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_3G = "SHW-M440S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4 = "SHV-E300";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4_LTEA = "SHV-E330";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S = "SHW-M110S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S2 = "SHW-M250";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_A = "SHW-M100S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_K = "SHW-M130K";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NEXUS = "Galaxy Nexus";
	public static final String DEVICE_MODEL_NAME_TAKE = "EV-S100";
	public static final String DEVICE_MODEL_NAME_NEXUS_S = "Nexus S";
	public static final String DEVICE_MODEL_NAME_NEXUS_ONE = "Nexus One";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT = "SHW-M180K";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT = "SHW-M180S";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI = "SHW-M180W";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT = "SHW-M180L";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_7_7 = "SHV-E150";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_10_1 = "SHW-M380";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_8_9 = "SHV-E140";
	public static final String DEVICE_MODEL_NAME_SAMSUNG_GALAXY_ALPHA = "SM-G850S";
	/**
	 * The four tab variants grouped for currentDeviceIsModelsOf in isSupportedCameraPausedPreview;
	 * isCameraFlashTorchDisabled tests the same four one at a time, so adding a variant here does
	 * not reach that method.
	 */
	public static final String[] DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB = { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT,
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT, DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT,
			DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI };
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_KU9500 = "KU9500";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_SU950 = "SU950";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300 = "LU2300";
	/**
	 * Shares its value with DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300, so a check against either
	 * constant matches the same devices.
	 */
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_Q = "LU2300";
	/**
	 * Two spellings of one model are kept, and isCameraPreviewYUY2For422I tests both so that
	 * either reported form matches.
	 */
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_1 = "LU3000";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_2 = "LG-LU3000";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_2X = "LG-SU660";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700 = "LG-LU3700";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370 = "LG-SU370";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700 = "LG-KU3700";
	public static final String DEVICE_MODEL_NAME_LG_OPTIMUS_G_PRO = "LG-F240";
	public static final String DEVICE_MODEL_NAME_SKY_VEGA_X = "IM-A710K";

	/**
	 * VoiceRecognition 지원 여부
	 */
	public static boolean isSupportVoiceRecognition() {
		// Uses a direct case-sensitive equals on Build.MODEL rather than currentDeviceIsModelOf,
		// so a differently cased model string is not excluded here.
		if (Build.MODEL.equals(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_A))
			return false;
		else if (Build.VERSION.SDK_INT >= 7)
			return true;
		else
			return false;
	}

	/**
	 * 플러그인 지원 여부 (api 8 이상, 18 미만)
	 */
	public static boolean isPluginSupported() {
		// True only for API levels 8 through 17 inclusive; 7 and 18 both return false.
		if (Build.VERSION.SDK_INT > 7 && Build.VERSION.SDK_INT < 18)
			return true;
		else
			return false;
	}

	/**
	 * 서베이 지원하지 않는 모델
	 */
	public static boolean isEnableNoServey() {
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE4))
			return true;
		else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_ALPHA))
			return true;
		else
			return false;
	}

	/**
	 * 카메라 프리뷰 사이즈의 최적화가 필요한 기기
	 */
	public static boolean isCameraPreviewSizeOptimizationRequired() {
		// The three listed models return false and every other model returns true; these are the
		// same three that isCameraFocusModeMacro answers true for.
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700)) {
			return false;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700)) {
			return false;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 422I 프리뷰를 YUY2 순서로 처리해야 하는 기기
	 */
	public static boolean isCameraPreviewYUY2For422I() {
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_1)) {
			return false;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_HUB_H1_LU3000_2)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 일반 모드 대신 Macro 모드로만 setFocusMode를 해야 하는 기기
	 */
	public static boolean isCameraFocusModeMacro() {
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_KU3700)) {
			return true;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_LU3700)) {
			return true;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_ONE_SU370)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 플래시 on/off/torch 중에 torch가 자동으로 설정되어서는 안되는 기기
	 */
	public static boolean isCameraFlashTorchDisabled() {
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_SKT)) {
			return true;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_LGT)) {
			return true;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_KT)) {
			return true;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_WIFI)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 카메라 회전 방향 설정 지원 여부
	 */
	public static boolean isCameraSupportRotation() {
		// False when either condition holds: API below 8 regardless of model, or the listed model
		// on any API level.
		if (Build.VERSION.SDK_INT < 8 || currentDeviceIsModelOf(DEVICE_MODEL_NAME_SKY_VEGA_X)) {
			// froyo 미만은 미지원
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 강제&백그라운드로 종료 했거나, 터치오류가 발생한 이후 재시작되었을때
	 * CameraActivity에서 재시작 하지 않고 MainApp에서 캡쳐한 화면만을 보여주어야 하는 모델들
	 */
	public static boolean isCameraRestoreFromCanvas() {
		// True only when both hold, e.g. API 8 on a model other than the listed one gives true,
		// while API 7 on any model, or the listed model on any level, gives false.
		final boolean isFroyoToNewer = (8 <= Build.VERSION.SDK_INT);
		final boolean isCameraFreezable = !currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S);

		if (isFroyoToNewer && isCameraFreezable) {
			return true;
		}

		return false;
	}

	public static boolean currentDeviceIsModelOf(String deviceModelName) {
		// Both sides are lower-cased, so the match ignores case but must cover the whole string; a
		// name that is only a prefix of the model does not match. A null argument throws
		// NullPointerException.
		if (Build.MODEL.toLowerCase().equals(deviceModelName.toLowerCase()) == true) {
			return true;
		}
		return false;
	}

	/**
	 * Returns on the first case-insensitive whole-string match; an empty array returns false.
	 */
	public static boolean currentDeviceIsModelsOf(String[] deviceModelNames) {
		for (String name : deviceModelNames) {
			if (Build.MODEL.toLowerCase().equals(name.toLowerCase()) == true)
				return true;
		}
		return false;
	}

	// Android 2.2 이상에서 오디오 포커스 기능을 지원
	public static boolean isSupportedAudioFocus() {
		// True from API 8 upward.
		return Build.VERSION.SDK_INT > 7;
	}

	// 11025 Hz Frequency 지원 유무
	public static boolean isSupportedFrequency11KHz() {
		// Starts as supported and is flipped to false for five models; any other model keeps the
		// default true.
		boolean result = true;

		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_TAKE)) {
			result = false;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Z_SU950)) {
			result = false;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Z_KU9500)) {
			result = false;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300)) {
			result = false;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_K)) {
			result = false;
		}

		return result;
	}

	// PreloadedLibrary 업데이트 지원 유무
	public static boolean isUpdatablePreloadedLib() {
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_K)) {
			return false;
		} else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_Z_LU2300)) {
			return false;
		} else {
			return true;
		}
	}

	// camera preview paused 지원(true)/비지원(false) 기기
	public static boolean isSupportedCameraPausedPreview() {
		// The array check covers all four tab variants before the single-model check runs.
		if (currentDeviceIsModelsOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB))
			return false;
		else if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SKY_VEGA_X))
			return false;
		else
			return true;
	}

	/**
	 * 핸드폰인지 검사
	 *
	 * @param context
	 * @return true - 전화기능 있음, false - 전화기능 없음
	 */
	public static boolean supportsTelephony(Context context) {
		PackageManager packageManager = context.getPackageManager();
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean getTelephonyFeature, hasPhoneDevice;

		// The two signals are combined with OR, so a device that reports either the telephony
		// feature or a phone type other than NONE counts as having telephony.
		getTelephonyFeature = packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
		hasPhoneDevice = (telephonyManager.getPhoneType()) != TelephonyManager.PHONE_TYPE_NONE;

		return getTelephonyFeature || hasPhoneDevice;
	}

	public static boolean isSupportedAutoWebTimer() {
		if (currentDeviceIsModelOf(SystemInfo.DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S)) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isSupportedWebUnloading() {
		// The manufacturer is upper-cased and searched for a substring, so any manufacturer string
		// containing that name in any case returns false.
		if (Build.MANUFACTURER.toUpperCase().indexOf("HTC") >= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 하드웨어가속 지원여부
	 */
	public static boolean isHardwareAccelated() {
		// 3.0 이상
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return true;
		else
			return false;
	}

	/**
	 * pending intent를 이전 버전 스타일로 해야하는 기기
	 */
	public static boolean isRequiredOldStylePendingIntent() {
		if (SystemInfo.currentDeviceIsModelOf(SystemInfo.DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S)
				&& (Build.VERSION.SDK_INT <= 8)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 프리뷰 리사이즈가 필요한 단말 확인
	 */
	public static boolean isNeedResizePreview() {
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_LG_OPTIMUS_2X)) {
			return true;
		}
		return false;
	}

	/**
	 * WebViewActivity의 shouldOverrideUrlLoading()에서 사용자 클릭 이벤트를 받을 수 있는지 여부.
	 * true: 클릭 이벤트가 전달됨. false: 클릭 이벤트가 전달되지 않음.
	 */
	public static boolean canCatchAllClickInShouldOverride() {
		// Unlike currentDeviceIsModelOf, this is a case-sensitive prefix test, so any model string
		// beginning with one of the three names, including suffixed variants, returns false.
		if (Build.MODEL.startsWith(SystemInfo.DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_10_1)
				|| Build.MODEL.startsWith(SystemInfo.DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_7_7)
				|| Build.MODEL.startsWith(SystemInfo.DEVICE_MODEL_NAME_SAMSUNG_GALAXY_TAB_8_9))
			return false;
		else
			return true;
	}

	/*
	 * 패키지 제거 브로드 캐스트 수신 여부
	 * 팬택계열은 수신 안됨.
	 */
	public static boolean isReceivedPkgRemoveEvent() {
		// Upper-cased substring search on the manufacturer, so any casing of the name inside a
		// longer manufacturer string also returns false.
		if (Build.MANUFACTURER.toUpperCase().indexOf("PANTECH") >= 0)
			return false;
		else
			return true;
	}

	/**
	 * api 16 미만에서는 false, 이상에서는 true.
	 */
	public static boolean hasHiddenWebTitleBar() {
		// Returns false below API 16 and true from 16 upward.
		if (Build.VERSION.SDK_INT < 16)
			return false;
		else
			return true;
	}

	public static boolean isScreenOnWhilePlaying() {
		// True only below API 19; the opposite of isKitKatAndMore.
		if (Build.VERSION.SDK_INT < 19)
			return true;
		else
			return false;
	}

	/**
	 * I/O 속도에 발목잡히는 기기
	 */
	public static boolean isSlowIOGalaxy() {
		if (currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S)) {
			return true;
		} else {
			return false;
		}
	}

	@Deprecated
	public static boolean isAvailableDownloadManager() {
		// Constant false whatever the device or API level.
		return false;
	}

	public static boolean isGingerBradVersion() {
		// True for exactly API 9 or 10; 8 and 11 both return false.
		if (Build.VERSION.SDK_INT == 9 || Build.VERSION.SDK_INT == 10)
			return true;
		else
			return false;
	}

	/** 아이스크림 샌드위치 4.0 api 14: */
	public static boolean isMoreThanICSVersion() {
		return Build.VERSION.SDK_INT >= 14;
	}

	/** 킷캣 4.4 api 19: */
	public static boolean isKitKatAndMore() {
		return Build.VERSION.SDK_INT >= 19;
	}

	public static boolean isAPI11() {
		if (Build.VERSION.SDK_INT >= 11)
			return true;
		else
			return false;
	}

	public static boolean isExternalStorageEmulated() {
		// Environment.isExternalStorageEmulated exists from API 11, so earlier levels return false
		// without calling it.
		if (Build.VERSION.SDK_INT < 11)
			return false;
		else
			return Environment.isExternalStorageEmulated();
	}

	public static boolean isFroyoLessThan() {
		// True for API 8 and below, so level 8 itself counts.
		return Build.VERSION.SDK_INT <= 8;
	}

	public static boolean isGingerBradMoreThan() {
		return Build.VERSION.SDK_INT >= 9;
	}

	// 가로 동영상 확대에 문제가 있는 기기 확인
	public static boolean hasZoomProblemInVideoLandscape() {
		// Each base name gets suffix letters appended before the whole-string match, e.g. the
		// NOTE2 base plus "S" gives "SHV-E250S"; the bare base name alone does not match these
		// arrays. The S3_3G case is the only one matched without a suffix.
		boolean isGalaxyNote2 = currentDeviceIsModelsOf(new String[] { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE2 + "S",
				DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE2 + "K", DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE2 + "L",
				DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE2 + "LM" });
		boolean isGalaxyNote3 = currentDeviceIsModelsOf(new String[] { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE3 + "S",
				DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE3 + "K", DEVICE_MODEL_NAME_SAMSUNG_GALAXY_NOTE3 + "L" });
		boolean isGalaxyS3_A = currentDeviceIsModelOf(DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_3G);
		boolean isGalaxyS3_B = currentDeviceIsModelsOf(new String[] { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_LTE + "S",
				DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_LTE + "K", DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S3_LTE + "L" });
		boolean isGalaxyS4_A = currentDeviceIsModelsOf(new String[] { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4 + "S",
				DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4 + "K", DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4 + "L" });
		boolean isGalaxyS4_B = currentDeviceIsModelsOf(new String[] { DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4_LTEA + "S",
				DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4_LTEA + "K", DEVICE_MODEL_NAME_SAMSUNG_GALAXY_S4_LTEA + "L" });
		boolean isOptimusGPro = currentDeviceIsModelsOf(new String[] { DEVICE_MODEL_NAME_LG_OPTIMUS_G_PRO + "S",
				DEVICE_MODEL_NAME_LG_OPTIMUS_G_PRO + "K", DEVICE_MODEL_NAME_LG_OPTIMUS_G_PRO + "L" });

		// All seven checks have already run before this OR; the result is true if the current
		// model matched any of them.
		return (isGalaxyNote2 || isGalaxyNote3 || isGalaxyS3_A || isGalaxyS3_B || isGalaxyS4_A || isGalaxyS4_B || isOptimusGPro);
	}

}

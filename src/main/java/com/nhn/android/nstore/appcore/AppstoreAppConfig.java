/*
 * Loads the common-config.properties classpath resource into a static Properties once, when the
 * class is first used, and takes the app phase from its phase key, with RELEASE as the default.
 * When the resource is absent, the phase is RELEASE and getValue returns each caller's default.
 */
package com.nhn.android.nstore.appcore;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;

/***
 * common-config.properties에서 phase 등의 설정값을 읽어 둔다.
 */
public class AppstoreAppConfig {

	private final static String TAG = "appstore/AppstoreAppConfig";
	private final static String CONFIG_FILENAME = "/common-config.properties";
	/**
	 * Declared before instance, so it already exists when the constructor runs during static
	 * initialization.
	 */
	private final static Properties properties = new Properties();
	private static AppstoreAppConfig instance = new AppstoreAppConfig();
	private AppPhase phase;

	public static AppstoreAppConfig getInstance() {
		return instance;
	}

	private AppstoreAppConfig() {
		InputStream ins = AppstoreAppConfig.class.getResourceAsStream(CONFIG_FILENAME);
		if (ins == null) {
			phase = AppPhase.getDefaultPhase();
			return;
		}

		try {
			properties.load(ins);
			printPropertiesLog();

			String phaseProp = properties.getProperty("phase", AppPhase.getDefaultPhase().toString());
			// An unknown phase name makes valueOf throw, which fails the class initialization.
			phase = AppPhase.valueOf(phaseProp);
		} catch (IOException e) {
			throw new IllegalArgumentException(CONFIG_FILENAME + "의 설정정보를 loading 하는 도중 오류가 발생!");
		} finally {
			if (ins != null) {
				try {
					ins.close();
				} catch (IOException e) {
				}
			}
		}

	}

	private void printPropertiesLog() {
		Set<Entry<Object, Object>> entrySet = properties.entrySet();

		for (Entry<Object, Object> entry : entrySet) {
			Log.v(TAG, "- property's key : " + entry.getKey() + ", value : " + entry.getValue());
		}
	}

	public AppPhase getPhase() {
		if (phase == null) {
			throw new NullPointerException("Phase 정보가 초기화 되지 않았습니다.");
		}

		return phase;
	}

	public String getValue(String key, String defaultValue) {
		return properties.getProperty(key, defaultValue);
	}

	/**
	 * True for DEV, BETA and STAGING, and false for RELEASE.
	 */
	public boolean isTestMode() {
		return AppPhase.isTestPhase(phase);
	}
}

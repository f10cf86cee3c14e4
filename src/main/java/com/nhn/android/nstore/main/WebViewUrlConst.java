/*
 * Holds one public static URL string constant for the channeling profile page.
 */
package com.nhn.android.nstore.main;

public class WebViewUrlConst {
    
	// 채널링 프로필 url
    public static final String CHANNELING_PROFILE_SET_URL = "http://m.game.store.example/welcomeBridge.nhn";
}

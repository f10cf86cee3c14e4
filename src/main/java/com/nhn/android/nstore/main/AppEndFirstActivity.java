/*
 * Customizes the app detail page title bar: the title depends on the loaded app info, and the
 * category link is attached only when that info has one.
 */
package com.nhn.android.nstore.main;

import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.main.endpage.lib.view.AppEndHeaderTitleView;

public class AppEndFirstActivity extends AppEndPageActivity {

	private static final String TAG = "appstore/AppEndFirstActivity";

    /**
     * Returns an empty string when there is no title bar view.
     */
    public String getUpperMenu() {
        return titleBarView != null ? titleBarView.getUpperMenu() : "";
    }

    @Override
    protected void setTitleBar(AppEndHeaderTitleView titlefragment) {
		// "앱정보" shows until the fragment has app info; after that, Naver apps get their own title
		// and other apps an empty one.
		if (fragment == null || fragment.mAppInfo == null) {
			titlefragment.setTitleBar("앱정보");
		} else {
			// 앱스토어 앱일 경우 앱 이름을 붙인다
			if (isNaverApp()) {
				titlefragment.setTitleBar(fragment.mAppInfo.getTitle());
			} else {
				titlefragment.setTitleBar("");
			}
		}

	}

	@Override
	protected void setCategoryClickListener(AppstoreCommonTitleBar titlefragment) {
		AppInfo appInfo = fragment.mAppInfo;
		if (appInfo != null) {
			String openLinkUrl = appInfo.getCategoryAppListUrl();
			if (openLinkUrl != null)
				titlefragment.setCategoryClickListener(openLinkUrl);
		}
	}

}

/*
 * Resolves a package name to an app detail page. goAppEnd first checks connectivity; launch then
 * looks the package up in the popular crawling app list. It requests the page by product number
 * when a match is found, and by package name otherwise. The progress bar is turned on before each
 * request, and subclasses supply showProgressBar. The one-argument goAppEnd supplies a callback
 * that hides the bar on every outcome. When no page exists, that callback asks in a dialog whether
 * to open the package in Google Play and sends the optional click statistic for the chosen button.
 */
package com.nhn.android.nstore.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.api.PopularCrawlingAppListApiBO;
import com.nhn.android.apptoolkit.NetworkState;
import com.nhn.android.nstore.common.ui.AppEndPageLauncher;
import com.nhn.android.nstore.common.ui.AppInfoCallBack;
import com.nhn.android.nstore.stats.NClicks;

import java.util.List;
import java.util.Map;

/** 앱스토어용 추가 기능 */
public abstract class AbstractAppEndLaunch {

	static final String GOOGLE_PLAY_URI_STR = "market://details?id=";
	private Activity activity;
	private String popupPositiveNClicksId;
	private String popupNegativeNClicksId;

	/**
	 * 
	 * AppEndLaunch 객체를 생성한다.
	 * 
	 * @param activity
	 *            호출하는 activity
	 * @param popupPositiveNClicksId
	 *            창띄우기에서 확인버튼을 눌렀을 때의 nclick id, null 이 가능함
	 * @param popupNegativeNClicksId
	 *            창띄우기에서 취소버튼을 눌렀을 때의 nclick id, null 이 가능함
	 */
	public AbstractAppEndLaunch(Activity activity, String popupPositiveNClicksId, String popupNegativeNClicksId) {
		this.activity = activity;
		this.popupPositiveNClicksId = popupPositiveNClicksId;
		this.popupNegativeNClicksId = popupNegativeNClicksId;
	}

	/**
	 * 
	 * app end page 로 이동한다.
	 * 
	 */
	public void goAppEnd(final String packageName, AppInfoCallBack appInfoCallBack) {
		// The caller's callback receives the outcome; since launch shows the progress bar first,
		// this callback is responsible for hiding it.
		checkAppStoreOrPopuarCrawlingApp(packageName, appInfoCallBack);
	}

    /**
     * Either statistics id may be null per the constructor, so null or empty ids send nothing.
     */
    private void sendIfExist(String nClicksId) {
        if(!TextUtils.isEmpty(nClicksId))
            NClicks.send(nClicksId);
    }

	/**
	 * Default outcome handling: success only hides the progress bar, empty offers the Google Play
	 * dialog, and fail shows a short retry-later toast.
	 */
	public void goAppEnd(final String packageName) {
		checkAppStoreOrPopuarCrawlingApp(packageName, new AppInfoCallBack() {

			@Override
			public void success() {
				showProgressBar(false);
			}

			@Override
			public void empty() {
				showProgressBar(false);
                showDialogForGoGooglePlayOnUIThread(packageName);
			}

			@Override
			public void fail() {
				showProgressBar(false);
				Toast.makeText(activity, "잠시 후 시도해주세요", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Does nothing when the package name is null or empty or no callback is given. When
	 * checkConnectivity returns true the request starts at once; otherwise the listener starts it
	 * only if it later reports needTryAgain.
	 */
	private void checkAppStoreOrPopuarCrawlingApp(final String packageName, final AppInfoCallBack appInfoCallBack) {
		if (!TextUtils.isEmpty(packageName) && appInfoCallBack != null) {
			if (NetworkState.checkConnectivity(activity, true, new NetworkState.RetryListener() {
				@Override
				public void onResult(boolean needTryAgain) {
					if (needTryAgain) {
						launch(packageName, appInfoCallBack);
					}
				}
			})) {
				launch(packageName, appInfoCallBack);
			}
		}
	}

	/**
	 * 
	 * 상품페이지 정보를 요청한다
	 * 
	 * @param packageName
	 *            검색할 apk 의 패키지명
	 */
	public void launch(String packageName, final AppInfoCallBack appInfoCallBack) {
		// 상품번호가 있으면 상품번호로 요청한다
		int productNo = 0;
		// 인기크롤링앱 리스트 얻어와서 비교후 있으면 넣어준다
		List<Map<String, Object>> popularCrawlingAppList = PopularCrawlingAppListApiBO.getInstance().getPopularCrawlingAppList();
		// A map matches when any of its values equals the package name; the first match wins and
		// its productNo replaces the 0 default.
		for (Map<String, Object> appInfo : popularCrawlingAppList) {
			if (appInfo.containsValue(packageName)) {
				productNo = (Integer) appInfo.get("productNo");
				break;
			}
		}

		showProgressBar(true);
		// Example: an entry holding the package and productNo 123 leads to the product-number
		// request; with no match productNo stays 0 and the package name is sent instead.
		if (productNo > 0) {
			AppEndPageLauncher
					.requestAppEndInfoByProductNo(activity, productNo, "go_back", appInfoCallBack);
		} else {
			AppEndPageLauncher.requestAppEndInfoByPackageName(activity, packageName, "go_back",
					appInfoCallBack);
		}
	}

	private void showDialogForGoGooglePlayOnUIThread(final String packageName) {
		// Dialog building is posted to the UI thread so the empty callback can call this from any
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A finishing activity gets no dialog, so in that case the user is not offered
				// Google Play.
				if (!activity.isFinishing()) {
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);

					alertDialog.setTitle(R.string.appmngr_dialog_go_googleplay_title);
					alertDialog.setMessage(R.string.appmngr_dialog_go_googleplay_msg_install);

					alertDialog.setPositiveButton(R.string.appmngr_dialog_ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							goGooglePlayStore(packageName);
                            sendIfExist(popupPositiveNClicksId);
						}
					});
					alertDialog.setNegativeButton(R.string.appmngr_dialog_cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
                            sendIfExist(popupNegativeNClicksId);
						}
					});

					alertDialog.show();
				}
			}
		});
	}

	/**
	 * Empty names are ignored, so the bare prefix URI is never started.
	 */
	private void goGooglePlayStore(String packageName) {
		if (!TextUtils.isEmpty(packageName)) {
			Uri uri = Uri.parse(GOOGLE_PLAY_URI_STR + packageName);
			Intent intent = new Intent();
			intent.setData(uri);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				// intent not exist경우 토스트메시지없이 처리
			}
		}
	}

	/**
	 * Called with true just before every request in launch, and with false by the default callback
	 * in each of its three branches.
	 */
	public abstract void showProgressBar(boolean flag);
}

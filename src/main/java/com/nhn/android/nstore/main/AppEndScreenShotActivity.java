package com.nhn.android.nstore.main;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nhn.android.appstore.R;
import com.nhn.android.log.NLogger;
import com.nhn.android.network.HttpFileDownload;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows an app's phone screenshots one per page, starting at the one tapped on the detail page.
 * AppEndPage passes "index" (the tapped position) and "phoneScreenShotList" (the AppInfo value).
 * Each image is downloaded to the cache folder when its page is first built.
 */
public class AppEndScreenShotActivity extends Activity {

	private static final String TAG = "appstore/AppEndScreenShotActivity";

	public static final String EXTRA_INDEX = "index";
	public static final String EXTRA_SCREEN_SHOT_LIST = "phoneScreenShotList";

	private ViewPager mPager = null;
	private List<String> mScreenShotUrls = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nstore_append_screenshot);

		mScreenShotUrls = parseScreenShotList(getIntent().getStringExtra(EXTRA_SCREEN_SHOT_LIST));
		int index = getIntent().getIntExtra(EXTRA_INDEX, 0);

		mPager = (ViewPager) findViewById(R.id.append_screenshot_pager);
		mPager.setAdapter(new ScreenShotPagerAdapter());
		// An index outside the list leaves the pager on the nearest page.
		mPager.setCurrentItem(index);
	}

	/**
	 * The list comes either as a JSON array of urls (what the detail parser keeps for an array
	 * node) or as urls separated by commas. Empty entries are dropped; null gives an empty list.
	 */
	static List<String> parseScreenShotList(String screenShotList) {
		List<String> urls = new ArrayList<String>();
		if (TextUtils.isEmpty(screenShotList)) {
			return urls;
		}

		String list = screenShotList.trim();
		if (list.startsWith("[")) {
			try {
				JSONArray array = new JSONArray(list);
				for (int i = 0; i < array.length(); i++) {
					addUrl(urls, array.optString(i));
				}
			} catch (JSONException e) {
				NLogger.e(TAG, "스크린샷 목록 파싱 실패 : " + list, e);
			}
		} else {
			for (String url : list.split(",")) {
				addUrl(urls, url);
			}
		}
		return urls;
	}

	private static void addUrl(List<String> urls, String url) {
		if (url != null && url.trim().length() > 0) {
			urls.add(url.trim());
		}
	}

	/**
	 * Decodes the file scaled down to about the screen width, e.g. a 1440px wide file on a 720px
	 * screen is read with sample size 2.
	 */
	Bitmap decodeScreenShot(String pathName) {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, option);

		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		int sampleSize = 1;
		while (screenWidth > 0 && option.outWidth / (sampleSize * 2) >= screenWidth) {
			sampleSize *= 2;
		}

		option.inJustDecodeBounds = false;
		option.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(pathName, option);
	}

	class ScreenShotPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mScreenShotUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(AppEndScreenShotActivity.this);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

			new ScreenShotLoader(imageView, position, mScreenShotUrls.get(position));
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			ImageView imageView = (ImageView) object;
			imageView.setImageDrawable(null);
			container.removeView(imageView);
		}
	}

	/**
	 * Downloads one screenshot and shows it. A view removed from the pager before the download
	 * ends still gets the bitmap; it is simply no longer on screen.
	 */
	class ScreenShotLoader {

		ImageView mImageView;

		Handler mHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				if (msg.what == HttpFileDownload.RESULT_SUCCESS && !isFinishing()) {
					Bitmap bitmap = decodeScreenShot((String) msg.obj);
					if (bitmap != null) {
						mImageView.setImageBitmap(bitmap);
					}
				} else if (msg.what == HttpFileDownload.RESULT_FAILURE) {
					NLogger.e(TAG, "스크린샷 다운로드 실패");
				}
				return true;
			}
		});

		/**
		 * The position is part of the file name, so screenshots with the same name on different
		 * hosts do not overwrite each other.
		 */
		ScreenShotLoader(ImageView imageView, int position, String url) {
			mImageView = imageView;
			String fileName = "screenshot_" + position + "_" + HttpFileDownload.getFileNameFromURL(url);
			File file = new File(getCacheDir(), fileName);
			new HttpFileDownload(url, file.getAbsolutePath(), mHandler).start();
		}
	}
}

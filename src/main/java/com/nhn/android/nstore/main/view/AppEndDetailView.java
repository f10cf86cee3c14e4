/*
 * Shows the header of an app detail page: a thumbnail, a title that may wrap onto a second text
 * view, the developer name, size, category and grade, an in-app note, a struck-through original
 * price, and a download control that is either a plain button or a ProgressButton. initUI fills
 * the fields from the inflated layout in each constructor. Most update methods wrap their work in
 * a Runnable passed to post, so the changes run later on the UI thread in the order they were
 * posted. setDownloadButtonBackground, the listener setters and setProgressState act at once. Each
 * method that swaps the two download controls shows one and hides the other.
 */
package com.nhn.android.nstore.main.view;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.dao.AppInfo;
import com.nhn.android.nstore.main.AppEndPage;
import com.nhn.android.nstore.main.endpage.lib.AppEndUtil;
import com.nhn.android.widget.ProgressButton;

public class AppEndDetailView extends FrameLayout  {
	
	private final static String TAG = "appstore/AppEndDetailView";
	
	private Context mContext;
	private View mMainView = null;
	private ImageView mThumnailIcon = null;
	private TextView mTitleText = null;
	private TextView mTitleText1 = null;
	private TextView mCompanyText = null;
	private ImageView mCompanyArrow = null;
	private View mDownloadButton = null;
	private TextView mDownloadButtonText = null;
	private ProgressButton mDownloadProgress = null;
	private TextView mOrignalPrice = null;
	private ImageView mCrawlingIcon = null;
	private TextView mAppSize = null;
	private TextView mCategory = null;
	private TextView mGrade = null;
	private TextView mInAppText = null;
	
	/**
	 * Holds the last result of AppEndUtil.applayNewLineTextView, written each time a title is
	 * applied.
	 */
	private boolean isTwoLine = false;

	public AppEndDetailView(Context context) {
		super(context);
		mContext = context;
		initUI(context);
	}

	public AppEndDetailView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUI(context);
	}

	public AppEndDetailView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initUI(context);
	}
	
	public boolean isTwoLine() {
		return isTwoLine;
	}
	
	public void setTwoLine(boolean b) {
		isTwoLine = b;
	}

	/**
	 * Both download controls get the same listener, so a click is handled whichever of the two is
	 * visible.
	 */
	public void setButtonClickListener (OnClickListener listener) {
		mDownloadButton.setOnClickListener(listener);
		mDownloadProgress.setOnClickListener(listener);
	}

	public void setButtonTouchListener (OnTouchListener listener) {
		mDownloadButton.setOnTouchListener(listener);
		mDownloadProgress.setOnTouchListener(listener);
	}

	public void initUI(Context context) {
		mMainView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.nstore_append_detail, this);
		mDownloadProgress = (ProgressButton)mMainView.findViewById(R.id.downloadlist_progress);
		mTitleText = (TextView)mMainView.findViewById(R.id.append_title);
		mTitleText1 = (TextView)mMainView.findViewById(R.id.append_title1);
		mThumnailIcon = (ImageView)mMainView.findViewById(R.id.append_thumnail);
		mCompanyText = (TextView)mMainView.findViewById(R.id.append_company);
		mCompanyArrow = (ImageView)mMainView.findViewById(R.id.append_company_arrow);
		mDownloadButton = mMainView.findViewById(R.id.append_download_button);
		mDownloadButtonText = (TextView)mMainView.findViewById(R.id.append_download_text);
		mOrignalPrice = (TextView)mMainView.findViewById(R.id.original_price);
		// The strike-through paint flag is set once here, so every price later written to this
		// view is drawn crossed out.
		mOrignalPrice.setPaintFlags(mOrignalPrice.getPaintFlags() |Paint.STRIKE_THRU_TEXT_FLAG);

		mAppSize = (TextView)mMainView.findViewById(R.id.app_size);
		mCategory = (TextView)mMainView.findViewById(R.id.app_category);
		mGrade = (TextView)mMainView.findViewById(R.id.app_grade);
		mInAppText = (TextView)mMainView.findViewById(R.id.inapp_text);
		mCrawlingIcon = (ImageView)mMainView.findViewById(R.id.append_crawling_icon);
	}
	
	public void setCrawlingView(int vis) {
		mCrawlingIcon.setVisibility(vis);
	}
	
	public ProgressButton getProgressButton() {
		return mDownloadProgress;
	}
	
	/**
	 * The visibility swap is queued, but setAppId runs right away, so the ProgressButton holds the
	 * app key before it becomes visible. In the install or run state the original price is also
	 * hidden.
	 */
	public void setClickableProgressButton(String appkey) {
		post(new Runnable() {
			public void run() {
				if(mDownloadProgress.getButtonState() == ProgressButton.PROGRESS_BUTTON_STATE_INSTALL
					|| mDownloadProgress.getButtonState() == ProgressButton.PROGRESS_BUTTON_STATE_RUN) {
					mOrignalPrice.setVisibility(View.GONE);
				}
				mDownloadButton.setVisibility(View.GONE);
				mDownloadProgress.setVisibility(View.VISIBLE);
			}
		});
		setAppId(appkey);
	}
	
	public void setReadyDownloadButton() {
		post(new Runnable() {
			public void run() {
				mDownloadButton.setVisibility(View.VISIBLE);
				mDownloadProgress.setVisibility(View.GONE);
			}
		});		
	}

	public void setDownloadDisable() {
		post(new Runnable() {
			public void run() {
				mDownloadButton.setVisibility(View.VISIBLE);
				mDownloadProgress.setVisibility(View.GONE);
				mDownloadButton.setBackgroundResource(R.drawable.btn_download_ing);
				mDownloadButton.setClickable(false);
			}
		});
	}

	/**
	 * Applied immediately, so a state set right after setClickableProgressButton is already in
	 * place when that method's queued run checks for install or run.
	 */
	public void setProgressState(int stateValue) {
		mDownloadProgress.setButtonState(stateValue);
	}
	
	/**
	 * The handler is kept only as the ProgressButton's view tag, so any other setTag call on that
	 * button replaces it.
	 */
	public void setProgressRefreshObserver(Handler handler) {
		mDownloadProgress.setTag(handler);
	}

	public void setPropertyContents(final String title, final float star_average, final int star_count, final String category, 
			final String grade, final String company, final boolean bTabView, final String  siteUrl, final long appSize, final boolean isInApp, final OnClickListener clikListener) {
		post(new Runnable() {
			public void run() {
				mTitleText.setText(title);	
				boolean isLine = AppEndUtil.applayNewLineTextView(mTitleText, mTitleText1);
				setTwoLine(isLine);
				mAppSize.setText(AppEndUtil.convertTwoDecimalFormatSize(appSize));
				mCategory.setText(category);
				mGrade.setText(grade);
				// A false flag hides the in-app note. True leaves its visibility as the layout or
				// an earlier call set it.
				if(!isInApp) {
					mInAppText.setVisibility(View.GONE);
				}
				// A company with no site URL is HTML-encoded before it is wrapped in a grey font
				// tag, so characters such as < or & in the name show as text rather than markup.
				// With a URL, the name is plain and clickable and the arrow is shown. An empty or
				// null company hides the whole company row.
				if(!TextUtils.isEmpty(company)) {
					if(TextUtils.isEmpty(siteUrl)) {
						mCompanyText.setClickable(false);
						String strLinkStyle = String.format("<font color=\"#cccccc\">%s</font>", TextUtils.htmlEncode(company));
						mCompanyText.setText(Html.fromHtml(strLinkStyle));
						mCompanyArrow.setVisibility(View.GONE);
					} else { 
						mCompanyText.setClickable(true);
						if(clikListener != null) {
							mCompanyText.setOnClickListener(clikListener);
						}
						mCompanyText.setText(company);
						mCompanyArrow.setVisibility(View.VISIBLE);
					}

				} else {
					mMainView.findViewById(R.id.layout_append_company).setVisibility(View.GONE);
				}
				// Runs after all three values are set, so the bottom row and its three label views
				// are passed with their final text.
				AppEndUtil.isTextLineOverCheck((LinearLayout) findViewById(R.id.inner_layout_bottom),
						(TextView) findViewById(R.id.app_size_text),
						(TextView) findViewById(R.id.app_category_text),
						(TextView) findViewById(R.id.app_grade_text));
			}
		});
	}
	
	public void setDownloadButtonText(final int resourceId) {
		post(new Runnable() {
			public void run() {
				// Choosing the reinstall label resource also hides the original price. Any other
				// id only changes the label.
				if(resourceId ==  R.string.re_install_app_download_button_text) {
					mOrignalPrice.setVisibility(View.GONE);
				}
				mDownloadButtonText.setText(resourceId);	
			}
		});
		
	}
	
	public void setDownloadButtonText(final String text, final AppEndPage tempAppEndPage) {
		post(new Runnable() {
			public void run() {
				AppInfo mAppInfo = tempAppEndPage.mAppInfo;
				mDownloadButtonText.setText(text);

				// Prices come from string fields of the page's AppInfo. With a rate of 30 and a
				// salePrice of 5000, the struck price reads 5000원 beside the given text. With a
				// rate of 100 and a saleDiscountPrice of 0, the price is drawn in #9bc3fe and the
				// label is replaced. Any other rate hides the price. A non-numeric value ends the
				// block early, keeping the label from the first setText and leaving the price view
				// unchanged.
				try {
					int discountPercent = Integer.parseInt(mAppInfo.get("saleDiscountRate"));
					int price = Integer.parseInt(mAppInfo.get("salePrice"));	
					int discountPrice = Integer.parseInt(mAppInfo.get("saleDiscountPrice"));


					if(discountPercent > 0 && discountPercent != 100) {
						mOrignalPrice.setVisibility(View.VISIBLE);
						mOrignalPrice.setText(String.format("%s원", String.valueOf(price)));
						mDownloadButtonText.setText(text);
					} else if(discountPercent == 100 && discountPrice == 0) {
						mOrignalPrice.setVisibility(View.VISIBLE);
						mOrignalPrice.setText(String.format("%s원", String.valueOf(price)));
						mDownloadButtonText.setText("다운로드");
						mOrignalPrice.setTextColor(Color.parseColor("#9bc3fe"));
					} else {
						mOrignalPrice.setVisibility(View.GONE);
					}
				} catch (Exception e) {

				}
			}
		});
	}
	
	public void setDownloadButtonClickListener(OnClickListener listener) {
		mDownloadButton.setOnClickListener(listener);
	}
	
	public void setAppstoreButton() {
		post(new Runnable() {
			public void run() {
				mDownloadButtonText.setText(R.string.installed_app_download_button_text);
				mDownloadButton.setBackgroundResource(R.drawable.btn_download_paid);
				// Replaces any earlier click listener on the plain button with one that only shows
				// an alert built on mContext. A failure of show is caught inside the click
				// handler.
				mDownloadButton.setOnClickListener( new View.OnClickListener() {
					public void onClick(View v) {
						AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
						dialog.setIcon(android.R.drawable.ic_dialog_alert);
						dialog.setTitle("알림");
						dialog.setMessage("앱스토어 앱이 이미 실행중입니다.");
						dialog.setPositiveButton("확인", null);
						try {
							dialog.show();
						} catch(Exception e) {}
					}
				});
			}
		});
	}

	public ImageView getThumnailView() {
		return mThumnailIcon;
	}

	/**
	 * Greys the label, uses the disabled background and turns off clicks on the plain button.
	 */
	public void setNonExecutableApp() {
		post(new Runnable() {
			public void run() {
				mDownloadButtonText.setText("열기");
				mDownloadButtonText.setTextColor(Color.parseColor("#FFA3A3A3"));
				mDownloadButton.setVisibility(View.VISIBLE);
				mDownloadProgress.setVisibility(View.GONE);
				mDownloadButton.setBackgroundResource(R.drawable.btn_white_disable);
				mDownloadButton.setClickable(false);		
			}
		});
	}
	
	public void setExecutableApp() {
		post(new Runnable() {
			public void run() {
				mDownloadButtonText.setText("열기");
				mDownloadButton.setVisibility(View.VISIBLE);
				mDownloadProgress.setVisibility(View.GONE);
				mDownloadButton.setBackgroundResource(R.drawable.btn_download_free);
			}
		});
	}
	
	/**
	 * Runs at once rather than through post. A rate of 100 with a discount of 0 gives the free
	 * drawable. Otherwise, a positive price with a rate of 0 or more gives the paid one: a rate of
	 * 20 with a price of 3000 gives paid, and a price of 0 gives free. Every parse failure leaves
	 * price at 0, because salePrice is parsed last, so the free drawable is used.
	 */
	public void setDownloadButtonBackground(AppEndPage appEndPage) {
		AppInfo appInfo = appEndPage.mAppInfo;

		if(appInfo != null) {
			int discount = 0;
			int discount_percent = 0;
			int price = 0;

			try {
				discount_percent = Integer.parseInt(appInfo.get("saleDiscountRate"));
				discount = Integer.parseInt(appInfo.get("saleDiscountPrice"));
				price = Integer.parseInt(appInfo.get("salePrice"));
			} catch(Exception e) {
				discount_percent = 0;
				discount = 0;
			}
			String title = appInfo.getTitle();
			if(mDownloadProgress != null) { 
				int resId = R.drawable.btn_download_free;
				if(discount_percent == 100 && discount == 0) {
					resId = R.drawable.btn_download_free;
				} else if(discount_percent >= 0 && price > 0) {
					resId = R.drawable.btn_download_paid;
				}
				if(mDownloadButton != null) {
					mDownloadButton.setBackgroundResource(resId);
				}
				// The install, run and disable states reuse the chosen resId, so they match the
				// plain button's free or paid look. The download, update and in-progress states
				// use fixed drawables.
				mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_DOWNLOAD, R.drawable.btn_download_free, "다운로드", -1);
				mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_UPDATE, R.drawable.btn_download_free, "업데이트", -1);
				mDownloadProgress.setButtonStateRes(2
						, R.drawable.btn_download_ing, "취소", -1);
				mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALL, resId, "설치", -1);
				mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_RUN, resId, "열기", -1);
				mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_INSTALLING, R.drawable.btn_download_ing, "설치중", -1);
				mDownloadProgress.setButtonStateRes(ProgressButton.PROGRESS_DISABLE, resId, "다운로드", -1);

				mDownloadProgress.setDownloadingRes(ProgressButton.DOWNLOADING, R.drawable.btn_download_ing, R.drawable.btn_download_ing_bar, "중지", -1);
				mDownloadProgress.setDownloadingRes(ProgressButton.DOWNLOAD_PAUSED, R.drawable.btn_download_ing, R.drawable.btn_download_ing_bar, "이어받기", -1);
			}

			// The title is set and split here outside post, so isTwoLine is already updated when
			// this call returns.
			mTitleText.setText(title);
			boolean istwoLine = AppEndUtil.applayNewLineTextView(mTitleText, mTitleText1);
			setTwoLine(istwoLine);
		}
	}
	
	/**
	 * Writes the key straight into the ProgressButton's public mAppKey field.
	 */
	private void setAppId(String orgproductid) {
		mDownloadProgress.mAppKey = orgproductid;
	}
}

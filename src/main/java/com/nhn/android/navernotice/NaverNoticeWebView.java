/*
 * Full-screen activity that shows a notice page in a WebView, taking the page URL, notice
 * sequence, close option and event flag from its launch intent. onCreate reads the extras, looks
 * up the views, then either sets up the event bar or hides it. Only after that does it configure
 * the WebView and load the URL, since that step needs both the WebView field and linkUrl. The
 * closeOption string decides the bar's text, where the close button sits and which click listeners
 * exist, and the promotion button stores a hide period through NaverNoticeUtil. The close button,
 * the promotion button and back each post a confirm message to NaverNoticeManager's handler before
 * the activity finishes.
 */
package com.nhn.android.navernotice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;

import java.net.URLDecoder;

public class NaverNoticeWebView extends Activity {

	/**
	 * Only plain http prefixes are listed, so isMarketWeb does not match an https store link or a
	 * link on another host.
	 */
	public static final String MARKET_HTTP_DEATILS_STARTS_WITH = "http://market.android.com/details?";
	public static final String MARKET_HTTP_SEARCH_STARTS_WITH = "http://market.android.com/search?";

	/**
	 * Sent as Message.what to the manager's confirm handler.
	 */
	public static final int WEBNOTICE_CONFIRM = 0;

	/**
	 * Raw "closeOption" extra. null or "0" save -1 and log a never-show event, "NULL" or empty
	 * allow close only, and any other value is shown in the promotion text and parsed as an int
	 * when the promotion button is pressed.
	 */
	private String closeOption;

	private String linkUrl;

	/**
	 * Notice sequence from the "seq" extra, -1 when absent; it is passed to NaverNoticeUtil along
	 * with the saved close option.
	 */
	private int noticeSeq;

	private boolean isEventType;

	Context context;

	private TextView dayCheckTextView;

	private Button closeBtn = null;

	private Button noticerPomotionText = null;

	WebView webView = null;

	/**
	 * 공지 확인 메시지를 NaverNoticeManager의 confirm handler로 전달한다.
	 */
	private final Runnable confirmHandler = new Runnable() {
		public void run() {
			NaverNoticeManager naverNoticeManager = NaverNoticeManager.getInstance();
			Handler confirmHandler = naverNoticeManager.getConfirmHandler();
			// Runs on the main looper after the callback that posted it returns, so the message
			// arrives after the close or back handling has run.
			confirmHandler.sendMessage(Message.obtain(confirmHandler, WEBNOTICE_CONFIRM));
		}
	};

	public static boolean isMarketWeb(String url) {
		if (url.startsWith(MARKET_HTTP_DEATILS_STARTS_WITH) || url.startsWith(MARKET_HTTP_SEARCH_STARTS_WITH))
			return true;

		return false;
	}

	// 웹뷰에 대한 정보 세팅
	private void setWebViewSetting() {

		webView.setWebViewClient(new WebViewClient() {

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean bResult = true;
				String decodedUrl;
				try {
					// The one-argument decode uses the platform default charset. A malformed
					// escape such as a lone "%" throws IllegalArgumentException, and the raw URL
					// is used instead. Only the ad and login checks read the decoded form.
					decodedUrl = URLDecoder.decode(url);
				} catch (IllegalArgumentException e) {
					decodedUrl = url;
				}

				// Matched against the decoded URL, so an ad host inside an encoded query parameter
				// also counts; the still-encoded original is what gets loaded.
				if (decodedUrl.indexOf("//cr.naver.com/") >= 0 || decodedUrl.indexOf("//cc.naver.com/") >= 0) {
					// 광고 처리.
					view.loadUrl(url);
					bResult = true;
				} else if (url.startsWith("market://") || isMarketWeb(url)) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// If the first start fails, the error is printed and a second start is tried;
					// a failure there is ignored and the notice stays open.
					try {
						startActivity(intent);
					} catch (Throwable t) {
						t.printStackTrace();
						try {
							intent.setData(Uri.parse(url));
							startActivity(intent);
						} catch (Exception e) {
						}
					}
				} else if (url.startsWith("appstore://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				} else {
					NaverNoticeManager naverNoticeManager = NaverNoticeManager.getInstance();
					
					// Login and logout links are intercepted only when a login handler is
					// registered. A matching URL calls the handler and returns true, so the
					// WebView does not load it.
					if(naverNoticeManager.mLoginRequestHandler != null) {
						if(WebViewUrlFilter.isNaverLogin(decodedUrl)) {
							if(naverNoticeManager.mLoginRequestHandler != null) {
								naverNoticeManager.mLoginRequestHandler.onRequestLogin();
							}
							return true;
						} else if(WebViewUrlFilter.isNaverLogout(decodedUrl)) {
							if(naverNoticeManager.mLoginRequestHandler != null) {
								naverNoticeManager.mLoginRequestHandler.onRequestLogout();
							}
							return true;
						}
					} else {
						view.loadUrl(url);
					}

					// Returning false hands the URL back to the WebView to load itself.
					bResult = false;
				}

				return bResult;
			}
		});

		// Downloads go to whatever app can view the URL with the server's MIME type. setData
		// clears the type, so the retry after a failure opens the bare URL without it.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.parse(url), mimetype);

				try {
					startActivity(intent);
				} catch ( Throwable t ) {
					t.printStackTrace();
					try {
						intent.setData(Uri.parse(url));
						startActivity(intent);
					} catch (Exception e) {
					}
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
			}
		});

		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);

		RelativeLayout.LayoutParams lparam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		webView.setLayoutParams(lparam);
		// JavaScript is enabled before loadUrl so that scripts on the first page run.
		webView.getSettings().setJavaScriptEnabled(true);

		webView.loadUrl(linkUrl);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.navernoticeweb);

		context = this;

		setIntentData();

		createUI();

		// Each closeOption branch calls both helpers with the same arguments. Only the
		// "NULL"/empty branch wires the clicks before the layout, which changes nothing because
		// one helper sets views and the other sets listeners.
		if (isEventType) {
			if (closeOption == null) {
				showEventTypeLayout(isEventType, closeOption);
				setEventClick(isEventType, closeOption);
			} else if (closeOption.equals("NULL") || "".equals(closeOption)) {
				setEventClick(isEventType, closeOption);
				showEventTypeLayout(isEventType, closeOption);
			} else if(closeOption.equals("0")) {
				showEventTypeLayout(isEventType, closeOption);
				setEventClick(isEventType, closeOption);
			}else {
				showEventTypeLayout(isEventType, closeOption);
				setEventClick(isEventType, closeOption);
			}

		} else {
			// Non-event notices hide the event bar, the close button and the promotion text,
			// leaving the page with back as the confirming exit.
			View eventLayout = this.findViewById(R.id.navernotice_webview_eventlayout);
			if( eventLayout != null ) {
				eventLayout.setVisibility(View.GONE);
			}

			Button nCloseButton = (Button) findViewById(R.id.notice_close);

			if ( nCloseButton != null )
				nCloseButton.setVisibility(View.GONE);

			if ( dayCheckTextView != null )
				dayCheckTextView.setVisibility(View.GONE);
		}

		setWebViewSetting();
	}

	// intent 데이터 세팅
	private void setIntentData() {

		// "url" is the page to load, "seq" defaults to -1, "closeOption" may be null, and
		// "eventtype" defaults to false.
		linkUrl = getIntent().getStringExtra("url");
		noticeSeq = getIntent().getIntExtra("seq", -1);
		closeOption = getIntent().getStringExtra("closeOption");
		isEventType = getIntent().getBooleanExtra("eventtype", false);

	}

	// UI를 생성
	private void createUI() {

		// dayCheckTextView and noticerPomotionText are looked up by the same id, so both hold one
		// view. The Button cast works only if the layout declares a Button there, since Button
		// extends TextView.
		dayCheckTextView = (TextView) findViewById(R.id.notice_promotion_text);
		closeBtn = (Button) findViewById(R.id.notice_close);
		noticerPomotionText = (Button) findViewById(R.id.notice_promotion_text);
		webView = (WebView) findViewById(R.id.navernotice_webview);
		
	}

	/**
	 * Sets up the event bar by closeOption. null or "0" show the never-show text with close on the
	 * right, and "NULL" or empty hide the text and centre the close button. Any other value, e.g.
	 * "7", fills the promotion string with "7" and keeps close on the right.
	 */
	private void showEventTypeLayout(boolean isEventType, String closeOption) {

		if (isEventType) {
			if (closeOption == null) {
				dayCheckTextView.setText(R.string.notiice_dont_show_agin_text);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeBtn
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.notice_close);
			} else if (closeOption.equals("NULL") || "".equals(closeOption)) {
				dayCheckTextView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeBtn
						.getLayoutParams();
				params.addRule(RelativeLayout.CENTER_IN_PARENT,
						R.id.notice_close);
				closeBtn.setLayoutParams(params);
			} else if(closeOption.equals("0")) {
				dayCheckTextView.setText(R.string.notiice_dont_show_agin_text);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeBtn
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.notice_close);
			}else {
				dayCheckTextView.setText(String.format(getResources()
						.getString(R.string.notice_promotion_text, closeOption)));
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) closeBtn
						.getLayoutParams();
				params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, R.id.notice_close);
			}

		}

	}

	/**
	 * Matches the layout: in the "NULL"/empty case the promotion text is hidden, so only the close
	 * button gets a listener.
	 */
	private void setEventClick(boolean isEventType, String closeOption) {

		if (isEventType) {
			if (closeOption == null) {
				registerPromotionButtonEvent(closeOption);
				registerCloseButtonEvent(closeOption);
			} else if (closeOption.equals("NULL") || "".equals(closeOption)) {
				registerCloseButtonEvent(closeOption);
			} else if(closeOption.equals("0")) {
				registerPromotionButtonEvent(closeOption);
				registerCloseButtonEvent(closeOption);
			}else {
				registerPromotionButtonEvent(closeOption);
				registerCloseButtonEvent(closeOption);
			}

		}

	}

	private void registerPromotionButtonEvent(final String closeOption) {

		noticerPomotionText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// null or "0" store -1, and any other value is parsed, so "3" stores 3.
				// Non-numeric text throws NumberFormatException before the notice closes.
				boolean bNeverShow = (closeOption == null || "0"
						.equals(closeOption));
				NaverNoticeUtil
						.setSaveCloseOption(
								NaverNoticeWebView.this,
								noticeSeq,
								bNeverShow ? -1
										: Integer.parseInt(closeOption));

				// finish only schedules the close, so the logging below still runs.
				onCloseClick();

				if (bNeverShow) {
					NClickSender
							.send("evt.never");
				} else {
					NClickSender
							.send("evt.00day");
				}
			}

		});

	}

	private void registerCloseButtonEvent(final String closeOption) {

		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				onCloseClick();

				// "NULL" or empty logs a plain close, null or "0" a never-show close, and anything
				// else a timed close.
				boolean bJustClose = (closeOption != null
						&& (closeOption.equals("NULL") || "".equals(closeOption)));

				if (bJustClose) {
					NClickSender
							.send("evt.X");
				} else if (closeOption == null || "0".equals(closeOption)) {
					NClickSender
							.send("evt.neverX");
				} else {
					NClickSender
							.send("evt.00dayX");
				}
			}

		});

	}

	/**
	 * The confirm is posted before finish and is sent once this click callback returns.
	 */
	private void onCloseClick() {
		postConfirm();

		this.finish();
	}

	/**
	 * Back confirms the notice the same way the close button does.
	 */
	public void onBackPressed() {
		postConfirm();
		super.onBackPressed();
	}

	private void postConfirm() {
		// A Handler created on the main thread posts to its looper, which delays the send until
		// the current callback ends.
		Handler handler = new Handler();
		handler.post(confirmHandler);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// resumeTimers and pauseTimers act on every WebView in the process, so they are paired
		// with this activity's resume and pause.
		WebView webView = (WebView) findViewById(R.id.navernotice_webview);
		if ( webView != null ) {
			webView.resumeTimers();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		WebView webView = (WebView) findViewById(R.id.navernotice_webview);
		if ( webView != null ) {
			webView.pauseTimers();
		}
	}
}

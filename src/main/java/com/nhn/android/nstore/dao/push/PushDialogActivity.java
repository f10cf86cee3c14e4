/*
 * Shows a received push message as a popup, picking an image dialog or a plain alert from the
 * intent's pushDisplayShape extra. onCreate parses the JSON payload extra into a map that the
 * listeners and the download handler share. For IMAGE it passes the image URL to loadPushImage.
 * That method shows a cached file at once, or downloads it and shows the dialog from the handler
 * callback. Otherwise it builds an AlertDialog whose positive button depends on notifyType. Each
 * button and back-key path finishes the activity, and onDestroy unregisters and clears the
 * downloader.
 */
package com.nhn.android.nstore.dao.push;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.jsonparser.JacksonParser;
import com.nhn.android.appstore.common.jsonparser.JsonParserException;
import com.nhn.android.appstore.coupon.CouponNotiLinkType;
import com.nhn.android.appstore.coupon.MyCouponPageActivity;
import com.nhn.android.apptoolkit.AppCoreService;
import com.nhn.android.log.NLogger;
import com.nhn.android.search.ui.UICommonProfile;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class PushDialogActivity extends Activity {

	static String TAG = "POPUP_PUSH";

	/**
	 * Parsed once in onCreate and read later by the button listeners and the download handler.
	 */
	Map<String, Object> payload = null;
	private PushImageDownloader mPushImageDownloader = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// A parse failure, or any other exception while building the popup, finishes the
			// activity without showing anything.
			payload = JacksonParser.getInstance().readValue(getIntent().getStringExtra("payload"), HashMap.class);

			String displayType = getIntent().getStringExtra("pushDisplayShape");
			// Only the exact value IMAGE selects the image dialog; a missing or different value
			// falls back to the text alert.
			if(displayType != null && displayType.equals("IMAGE")) {
				loadPushImage((String) payload.get("imageUrl"), (String) payload.get("noti"),
						(String) payload.get("url"));
			} else {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(PushDialogActivity.this);
				alertDialog.setTitle((String) payload.get("title"));
				alertDialog.setIcon(R.drawable.appstore_icon_36);
				alertDialog.setMessage((String) payload.get("noti"));
				setBackKeyListener(alertDialog);
				setDialogPositiveButton(alertDialog);
				alertDialog.setNegativeButton("취소", cancelButtonClickListener);
				alertDialog.show();
			}

		} catch (JsonParserException e) {
			NLogger.e(TAG, "Json 파싱 오류.");
			finish();
		} catch (Exception e) {
			NLogger.e(TAG, "푸쉬 팝업 생성 중 오류 발생.");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the downloader that loadPushImage registered before the activity is destroyed.
		if (mPushImageDownloader != null) {
			AppCoreService.getInstance().unregisterToMsgWnd(mPushImageDownloader);
			mPushImageDownloader.clearItem();
			mPushImageDownloader = null;
		}
		super.onDestroy();
	}

	private void setBackKeyListener(AlertDialog.Builder alertDialog) {
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back finishes the activity, and returning true consumes the key; other keys keep
				// their default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					finish();
					return true;
				}
				return false;
			}
		});
	}

	private void setDialogPositiveButton(AlertDialog.Builder alertDialog) {
		// Used when the intent carries no notifyType extra.
		int notifyType = 1;

		notifyType = getIntent().getIntExtra("notifyType", notifyType);
		NLogger.d(TAG, "notify type : " + notifyType);

		// For MESSAGE_TYPE_COUPON with extra "COUPONBOX", the button opens the coupon page. With
		// extra null, equals is false, so the break is skipped and control reaches default.
		switch (notifyType) {
			case PushMessageNotification.MESSAGE_TYPE_COUPON:
			case PushMessageNotification.MESSAGE_TYPE_COUPON_REALTIME:
				String couponLinkType = (String) payload.get("extra");

				if (CouponNotiLinkType.COUPONBOX.toString().equals(couponLinkType)) {
					alertDialog.setPositiveButton("확인", goCouponBoxButtonClickListener);
					break;
				}
				// 쿠폰함 링크가 아니면 기본 확인 버튼을 쓴다.
			default:
				alertDialog.setPositiveButton("확인", okButtonClickListener);
		}
	}

	private void showImageTypeDialog(final String pushLink, final String pushMessage, final String imageFilePath,
			final boolean isFrist) {
		// A dialog already on screen is kept; a new one is built only when none exists or the last
		// one is no longer showing.
		if (mDialog == null || !mDialog.isShowing()) {
			mDialog = new PushImageDialog(PushDialogActivity.this, pushLink, pushMessage, imageFilePath, isFrist);
			mDialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			mDialog.setOnPushGoButtonListener(new PushImageDialog.OnPushGoButtonListener() {
				
				@Override
				public void onGoLinkClick(int messageBoxButton) {
					// BTN_GO_EVENT opens pushLink in a viewer when it is present and closes either
					// way; a null link only closes.
					switch (messageBoxButton) {
					case PushImageDialog.BTN_CANCEL:
						mDialog.cancel();
						finish();
						break;
					case PushImageDialog.BTN_GO_EVENT:
						if (pushLink != null) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(pushLink));
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
						}
						mDialog.cancel();
						finish();
						break;
					default:
						break;
					}					
				}
			});
			mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
				}
				
			});
			mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Acts only on key down, so one back press is handled once; returning false
                    // still lets the dialog's default handling run.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:                                
                            	mDialog.cancel();
    							finish();
                                break;               
                            default:
                                break;
                        }

                    }
                    return false;
				}
			});
			
			try {
				mDialog.show();
			} catch (Exception exception) {
			}
			
		}
	}

	// 로컬에 동명의 이미지 파일이 존재한다면 이미지 다운받지 말고 해당 이미지 보여줌.
	public void loadPushImage(String imageUrl, String message, String goDetailLink) {
		// With no image URL there is nothing to show, so the activity ends.
		if (imageUrl == null) {
			finish();
		} else {
			// 기존 다운로더를 해지한다.
			if (mPushImageDownloader != null) {
				AppCoreService.getInstance().unregisterToMsgWnd(mPushImageDownloader);
				mPushImageDownloader.clearItem();
				mPushImageDownloader = null;
			}
			
			mPushImageDownloader = new PushImageDownloader();

			// 이미지 저장폴더를 지정한다.
			try {
				File imagesFolder = UICommonProfile.getInstance().getExternalImagesFolder(this);

				if (imagesFolder != null) {
					// The trailing slash lets the downloader append file names; if no folder comes
					// back, mDirPath is not set here.
					mPushImageDownloader.mDirPath = imagesFolder.getAbsolutePath() + "/";
				}
			} catch (Exception exception) {
				exception.printStackTrace();
				// If the folder lookup throws, the method returns with the activity still open and
				// no dialog shown.
				return;
			}

			PushDownloaderHandlerImpl downloaderHandler = new PushDownloaderHandlerImpl();
			// Registered before any download starts, so the handler is in place for the result.
			AppCoreService.getInstance().registerToMsgWnd(mPushImageDownloader, downloaderHandler);
			int newItemCount = 0;

			// The cache check uses the same path the downloader would write to, so an image
			// fetched earlier is shown at once.
			String pathName = mPushImageDownloader.getFilePathName(imageUrl);
			File file = new File(pathName);

			if (file != null && file.exists() && file.canRead()) {
				showImageTypeDialog(goDetailLink, message, pathName, true);
			} else {
				newItemCount++;
				mPushImageDownloader.addItem(imageUrl, null, null);
			}

			// newItemCount is at most 1 here, so the downloader starts only when the file was
			// missing or unreadable.
			if (newItemCount > 0) {
				mPushImageDownloader.start();
			}
		}
	}

	class PushDownloaderHandlerImpl implements PushDownloaderHandler {

		@Override
		public void onResult(int code, PushImageDownloader.ListDownloadItem item) {
			// On code 200 the downloaded file's path is shown. With any other code the dialog
			// still opens with no file, so PushImageDialog shows the text message instead.
			if (code == 200) {
				if (payload != null) {
					showImageTypeDialog((String) payload.get("url"), (String) payload.get("noti"), item.mPathName, true);
				}
			} else {
				showImageTypeDialog((String) payload.get("url"), (String) payload.get("noti"), null, true);
			}
		}

		@Override
		public void onNewItem(PushImageDownloader.ListDownloadItem item) {

		}
	}

	// 포지티브 버튼 클릭시 (기본)
	DialogInterface.OnClickListener okButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Without a url the button only closes the popup.
			String url = (String) payload.get("url");
			if (url != null) {
				intent.setData(Uri.parse(url));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
			finish();
		}
	};

	//쿠폰함 버튼 클릭시
	DialogInterface.OnClickListener goCouponBoxButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Ignores the payload link and opens the coupon page.
			Intent intent = new Intent(PushDialogActivity.this, MyCouponPageActivity.class);
			startActivity(intent);
			finish();
		}
	};

	// 취소버튼 클릭시
	DialogInterface.OnClickListener cancelButtonClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			finish();
		}
	};

	/**
	 * Holds the image dialog across callbacks; showImageTypeDialog checks it before building
	 * another.
	 */
	private PushImageDialog mDialog = null;
}

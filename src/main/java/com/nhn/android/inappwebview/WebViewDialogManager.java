/*
 * Builds AlertDialog builders from fixed text sets and manages one progress indicator at a time
 * for a WebView screen. Static DialogResource records hold a title, icon, message and button
 * labels, and createAlertDialog copies one into a builder with a shared key listener that swallows
 * the search key. The singleton tracks either a ProgressDialog (mDialog) or a plain dialog holding
 * a spinner (mSimpleDialog), plus the activity that owns whichever is current. Showing one kind
 * dismisses and clears the other first. The create methods return builders, so callers still have
 * to show the dialog.
 */
package com.nhn.android.inappwebview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.nhn.android.log.NLogger;

public class WebViewDialogManager
{
	private static final String TAG = "appstore/WebViewDialogManager";
	
	/**
	 * Holder for one dialog's texts; the constructor sets empty strings for the message and
	 * buttons, but mTitle stays null until assigned.
	 */
	static class DialogResource
	{
		public String mTitle;
		public int mIcon;
		public String mMessageText;
		public String mPositiveButtonName;
		public String mNegativeButtonName;
		public String mCancelButtonName;
		
		public DialogResource()
		{
			mIcon = 0;
			mMessageText = "";
			mPositiveButtonName = "";
			mNegativeButtonName = "";
			mCancelButtonName = "";
		}
	}
	
	/**
	 * Returning true for KEYCODE_SEARCH consumes that key before the dialog's default handling;
	 * every other key returns false and is handled normally. One lazily created instance is shared
	 * by all dialogs built here.
	 */
	public static class SearchKeyIgnoreListener implements DialogInterface.OnKeyListener
	{
		protected static SearchKeyIgnoreListener mInstance = null;
		
		public static SearchKeyIgnoreListener getInstnace()
		{
			if (mInstance == null)
				mInstance = new SearchKeyIgnoreListener();
			return mInstance;
		}
		
		protected SearchKeyIgnoreListener()
		{
		}
		
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			if (keyCode == KeyEvent.KEYCODE_SEARCH)
				return true;	// Key event handled
			else
				return false;
		}
	}
	
	/**
	 * These four text sets are filled once by the static block below, when the class is loaded,
	 * and are shared by every dialog built from them.
	 */
	static DialogResource mNetworkErrorDlgRes = null;	
	static DialogResource mNoUrlErrorDlgRes = null;
	static DialogResource mLocAgreementDlgRes = null;
	static DialogResource mTelephoneyErrorDlgRes = null;
	static
	{
		mNetworkErrorDlgRes = new DialogResource();
		mNetworkErrorDlgRes.mTitle = "네트워크연결";
		mNetworkErrorDlgRes.mIcon = -1;
		mNetworkErrorDlgRes.mMessageText = "네트워크에 접속할 수 없습니다. 네트워크 연결상태를 확인해 주세요.";
		mNetworkErrorDlgRes.mPositiveButtonName = "재시도";
		mNetworkErrorDlgRes.mNegativeButtonName = "취소";

		mNoUrlErrorDlgRes = new DialogResource();
		mNoUrlErrorDlgRes.mTitle = "네트워크연결";
		mNoUrlErrorDlgRes.mIcon = -1;
		mNoUrlErrorDlgRes.mMessageText = "URL 주소가 잘못 입력되었거나 변경 혹은 삭제되어 페이지를 찾을 수 없습니다.";
		mNoUrlErrorDlgRes.mPositiveButtonName = "확인";
		mNoUrlErrorDlgRes.mNegativeButtonName = "취소";
		
		mLocAgreementDlgRes = new DialogResource();
		mLocAgreementDlgRes.mTitle = "위치정보 사용 동의";
		mLocAgreementDlgRes.mIcon = android.R.drawable.ic_dialog_alert;
		mLocAgreementDlgRes.mMessageText = "[네이버앱]에서 현재 위치 정보를 사용하고자 합니다. 동의하시겠습니까?";
		mLocAgreementDlgRes.mPositiveButtonName = "동의";
		mLocAgreementDlgRes.mNegativeButtonName = "설정";
		
		mTelephoneyErrorDlgRes = new DialogResource();
		mTelephoneyErrorDlgRes.mTitle = "3G 미 지원 알림";
		mTelephoneyErrorDlgRes.mIcon = android.R.drawable.ic_dialog_info;
		mTelephoneyErrorDlgRes.mMessageText = "3G가 지원되지 않는 기기 입니다.통화나 메시지와 같은 기능은 이용할 수 없습니다.";
		mTelephoneyErrorDlgRes.mPositiveButtonName = "확인";
		mTelephoneyErrorDlgRes.mNegativeButtonName = null;
	}

	static WebViewDialogManager mInstance = null;
	/**
	 * Lazily created single instance; the indicator fields below are per instance, so show and
	 * hide calls must go through the same object for the bookkeeping to match.
	 */
	public static WebViewDialogManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new WebViewDialogManager();
		}
		return mInstance;
	}
	
	/**
	 * Copies every field of dlgRes into a new builder. A null listener still leaves the button in
	 * place, and AlertDialog dismisses itself after any button click.
	 */
	static AlertDialog.Builder createAlertDialog(Context context, DialogResource dlgRes, DialogInterface.OnClickListener posListener, DialogInterface.OnClickListener negListener)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		
		alertDialog.setTitle(dlgRes.mTitle);
		alertDialog.setIcon(dlgRes.mIcon);		
		alertDialog.setMessage(dlgRes.mMessageText);		
		alertDialog.setPositiveButton(dlgRes.mPositiveButtonName, posListener);
		alertDialog.setNegativeButton(dlgRes.mNegativeButtonName, negListener);
		alertDialog.setOnKeyListener(SearchKeyIgnoreListener.getInstnace());
		
		return alertDialog;
	}

	public static AlertDialog.Builder createLocationAgreeDialog(Context context)
	{
		AlertDialog.Builder locationAgreeDialog = null;
		// A null context yields a null builder, so callers must check the result.
		if (context != null)
			locationAgreeDialog = createAlertDialog(context, mLocAgreementDlgRes, null, null);
		return locationAgreeDialog;
	}

	/**
	 * 네트워크 에러시 발생되는 다이얼로그
	 */
	public static AlertDialog.Builder createNetworkErrorDialog(final Activity activity, final WebView view, final int errorCode, final String description, final String failingUrl)
	{
		// Any exception, including the NullPointerException from a null view, is printed and turns
		// into a null result below.
		try
		{
			// A WebView that is not currently shown gets no dialog, and the method returns null.
			if (view.isShown() == false)
			{
				// 현재 화면에 표시되고 있지 않으면 다이얼로그를 표시하지 않음.
				return null;
			}
			DialogResource dlgRes = mNetworkErrorDlgRes;
			Context context = view.getContext();
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(dlgRes.mTitle);
			// The icon is fixed here instead of taken from dlgRes.mIcon.
			builder.setIcon(android.R.drawable.ic_dialog_alert);

			// Bad URL, file not found and unsupported scheme get the not-found message with a
			// button that only dismisses; every other code gets the network message with a retry
			// button that goes back or finishes the activity.
			switch (errorCode)
			{
			// Although default is written first, Java still matches the listed cases before it:
			// ERROR_HOST_LOOKUP lands here with the retry button, while ERROR_FILE_NOT_FOUND goes
			// to the case below.
			default:
				builder.setMessage(dlgRes.mMessageText);
				builder.setPositiveButton(dlgRes.mPositiveButtonName, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// 이전 페이지가 있는 경우,뒤로, 없는 경우,종료
								if (view.canGoBack())
								{
									view.goBack();
								}
								else
								{
									activity.finish();
								}
							}
						}
					);
				builder.setNegativeButton(dlgRes.mNegativeButtonName, null);
				break;

			case android.webkit.WebViewClient.ERROR_BAD_URL:
				/* passthrough */
			case android.webkit.WebViewClient.ERROR_FILE_NOT_FOUND:
				/* passthrough */
			case android.webkit.WebViewClient.ERROR_UNSUPPORTED_SCHEME:
				dlgRes = mNoUrlErrorDlgRes;
				builder.setMessage(dlgRes.mMessageText);
				// The empty listener means the button only closes the dialog, and the WebView is
				// left as it is.
				builder.setPositiveButton(dlgRes.mPositiveButtonName, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
							}
						}
					);
				builder.setNegativeButton(dlgRes.mNegativeButtonName, null);
				break;
			}

			return builder;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	public static AlertDialog.Builder createTelephonyError(Context context)
	{
		return createAlertDialog(context, mTelephoneyErrorDlgRes, null, null);
	}

	/**
	 * Instance overload that builds a one-button notice around msg; a null context returns null.
	 */
	public AlertDialog.Builder createAlertDialog(Context context, String msg)
	{
		AlertDialog.Builder alert = null;
		if (context != null)
		{
			DialogResource dlgRes = (new DialogResource());
			dlgRes.mTitle = "알림";
			dlgRes.mIcon = android.R.drawable.ic_dialog_alert;
			dlgRes.mMessageText = msg;
			dlgRes.mPositiveButtonName = "확인";
			dlgRes.mNegativeButtonName = null;
			alert = createAlertDialog(context, dlgRes, null, null);
		}
		return alert;
	}

	public static void showDownloadCompleteToast(Context context)
	{
	}

	public static void showDownloadFailureToast(Context context)
	{
	}

	/**
	 * Returns a translucent Dialog whose only content is a ProgressBar. Any exception from show is
	 * ignored, and the dialog is returned whether or not it appeared.
	 */
	static public Dialog showProgressDialog(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		ProgressBar pb = new ProgressBar(context);

		int style = android.R.style.Theme_Translucent_NoTitleBar;
		Dialog dialog = new Dialog(context, style);
		dialog.setTitle(title);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.setContentView(pb);
		try
		{
			dialog.show();
		}
		catch (Exception e)
		{
			
		}

		return dialog;
	}

	/**
	 * At most one of these two is kept after a show call, because each show method clears the
	 * other. mActivity below belongs to whichever one is current.
	 */
	private ProgressDialog mDialog = null;
	private Dialog mSimpleDialog = null;
	
	/**
	 * Dismisses without clearing mDialog, so the next showIndicater from the same activity shows
	 * the same dialog again.
	 */
	public void dismissToProgressDialog()
	{
		if (mDialog != null)
			mDialog.dismiss();
	}
	
	/**
	 * Activity that owns the current indicator. Dismiss is skipped once it is finishing, and
	 * clearing it along with a dialog forces the next show call to start over.
	 */
	private Activity mActivity = null;
	
	/**
	 * 인디케이터 출력
	 * @param activity
	 * @param title	인디케이터에 표시할 메시지
	 */
	public void showIndicater(Activity activity, int BackStackCount, String title)
	{
		// A simple indicator left over from showSimpleIndicater is torn down first, so only one
		// kind is ever on screen.
		if(mSimpleDialog != null)
		{
			if (mActivity != null && mActivity.isFinishing() == false)
			{
				mSimpleDialog.dismiss();
			}
			mActivity = null;
			mSimpleDialog = null;
		}
		// With a null or finishing activity nothing new is shown; an existing mDialog is kept as
		// it is.
		if (activity == null || activity.isFinishing())
		{
			return;
		}
		
		
		NLogger.v(TAG, "mDialog : " + mDialog);
		// An existing mDialog is reused unchanged for the same activity, so its message comes from
		// the call that created it. A call from another activity replaces it with a new one.
		if (mDialog == null || mActivity != activity)
		{
			// The old dialog is dismissed only while its own activity is alive and the dialog is
			// showing.
			if (mDialog != null && mActivity != null && mActivity.isFinishing() == false && mDialog.isShowing())
			{
				mDialog.dismiss();
			}
			mActivity = activity;
			mDialog = new ProgressDialog(mActivity);
			mDialog.setMessage(title);
			mDialog.setIndeterminate(true);
			mDialog.setCancelable(true);
			mDialog.setOnKeyListener(SearchKeyIgnoreListener.getInstnace());
		}
		
		try
		{
			// A failure to show, for example on a window that is gone, is printed and not
			// rethrown.
			mDialog.show();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public void hideIndecator()
	{
		// Clears both kinds of indicator and the owner, so the next showIndicater always builds a
		// fresh ProgressDialog.
		if(mSimpleDialog != null)
		{
			if (mActivity != null && mActivity.isFinishing() == false)
			{
				mSimpleDialog.dismiss();
			}
			mActivity = null;
			mSimpleDialog = null;
		}
		
		if (mDialog != null)
		{
			
			if (mActivity != null && mActivity.isFinishing() == false)
			{
				if ( mDialog.isShowing() )
				{
                    // An IllegalArgumentException from dismiss is ignored, and the fields are
                    // still cleared below.
                    try
                    {
                        mDialog.dismiss();
                    }
                    catch(IllegalArgumentException e) {            
                        
                    }					
				}
			}
			mActivity = null;
			mDialog = null;
		}
	}
	
	/**
	 * 심플 인디케이터 출력
	 * @param activity
	 */
	public Dialog showSimpleIndicater(Activity activity)
	{
		// activity must be non-null because isFinishing is called on it below. If a simple
		// indicator already exists, it is returned unchanged instead of a new one being created.
		if (mDialog != null)
		{			
			if (mActivity != null && mActivity.isFinishing() == false)
			{
				if ( mDialog.isShowing() )
				{
					mDialog.dismiss();
				}
			}
			mActivity = null;
			mDialog = null;
		}
		if (activity.isFinishing() == false && mSimpleDialog == null)
		{
			mActivity = activity;
			mSimpleDialog = showProgressDialog(activity, null, null, true, true, null);
		}
		return mSimpleDialog;
	}

	public void hideSimpleIndicator()
	{
		// Same teardown as hideIndecator but in the opposite order; afterwards all three fields
		// are null.
		if (mDialog != null)
		{			
			if (mActivity != null && mActivity.isFinishing() == false)
			{
				if ( mDialog.isShowing() )
				{
					mDialog.dismiss();
				}
			}
			mActivity = null;
			mDialog = null;
		}
		
		if(mSimpleDialog != null)
		{
			if (mActivity != null && mActivity.isFinishing() == false)
			{
				mSimpleDialog.dismiss();
			}
			mActivity = null;
			mSimpleDialog = null;
		}
	}
	
	/* 인디케이터 작동여부 얻기 */
	public boolean isIndecatorLoading()
	{
		// Only the ProgressDialog counts; a showing simple indicator reports false.
		return ((mDialog != null) && mDialog.isShowing());
	}
}

/*
 * A full-screen dialog that shows a push image with a close button and a go button, and tells a
 * listener which one was pressed. The constructor stores the link, message and file path and
 * inflates the layout, then init decodes the file. When there is no path, or the file won't
 * decode, the image view is hidden and the message text is shown instead. onClick maps the tapped
 * view to BTN_CANCEL or BTN_GO_EVENT and passes it on; the dialog never opens the link itself.
 */
package com.nhn.android.nstore.dao.push;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.inappwebview.InAppBaseWebViewClient;

public class PushImageDialog extends Dialog implements View.OnClickListener {
	public static final int BTN_CANCEL = 0;
	public static final int BTN_GO_EVENT =1;
	
	Activity activity = null;
	protected ImageView mImageView = null;
    protected TextView mFailTextView = null;
	protected InAppBaseWebViewClient mWebViewClient = null;
	private OnPushGoButtonListener onPushGoButtonListener = null;
	private String mLinkUrl = "";
	private String mMessage = "";
	private TextView goButton = null;
	private boolean isFrist = false;
	private String mFilePath = null;
	
	public PushImageDialog (Activity activity, String linkUrl, String message, String filePath, boolean isFrist) {
		super(activity, R.style.event_fulltranslucency_dialog);		
		this.activity = activity;
		mLinkUrl = linkUrl;
		mMessage  = message;
		// mFilePath has to be set before init runs, because init reads it to choose between image
		// and text.
		mFilePath = filePath;
		setContentView(R.layout.push_custom_view);
		
		init(activity);
	}
	
	public void setOnPushGoButtonListener(OnPushGoButtonListener listener) {
		this.onPushGoButtonListener = listener;
	}
	
	public interface OnPushGoButtonListener {
		public void onGoLinkClick(int messageBoxButton);
	}
	
	private void init(Activity activity) {
		mImageView = (ImageView) findViewById(R.id.push_image_view);
        mFailTextView = (TextView)findViewById(R.id.push_text_view);
		((ImageView) findViewById(R.id.push_close)).setOnClickListener(this);
		goButton = (TextView) findViewById(R.id.go_content);
		goButton.setOnClickListener(this);
		
		if(mFilePath != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(mFilePath);
			// 파일을 디코딩하지 못하면 메시지를 대신 보여준다.
			if(bitmapDrawable.getBitmap() != null) {
                mImageView.setImageDrawable(bitmapDrawable);
            }
			else {
                mImageView.setVisibility(View.GONE);
                mFailTextView.setVisibility(View.VISIBLE);
                mFailTextView.setText(mMessage);
            }
		}
		else {
            mImageView.setVisibility(View.GONE);
            mFailTextView.setVisibility(View.VISIBLE);
            mFailTextView.setText(mMessage);
        }
	}


	@Override
	public void onClick(View view) {
		
		// Any view other than the go button reports BTN_CANCEL, the same as the close button.
		int btnClick = BTN_CANCEL;
		
		switch (view.getId()) {
		case R.id.push_close:
		    btnClick = BTN_CANCEL;
		    break;
		    
		case R.id.go_content:
			btnClick = BTN_GO_EVENT;
			// Disabling the go button after the first tap means further taps before the dialog
			// closes send no second BTN_GO_EVENT.
			goButton.setEnabled(false);
			break;
			
		default:
			break;
		}
		
		// Without a listener, a tap does nothing beyond disabling the go button.
		if(onPushGoButtonListener != null) {
			onPushGoButtonListener.onGoLinkClick(btnClick);
		}
		
	}	
	
}

/*
 * Full-screen translucent dialog with three image buttons (close, detail, enter code) and a
 * message line. Each tap is mapped to one of the BTN_ constants and passed to an
 * OnGuideButtonListener if one is set. Only the constructor that takes an event text inflates the
 * layout and wires the buttons; the other two constructors set up the dialog without content.
 */
package com.nhn.android.appstore.event;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;

public class AppStoreEventDialog extends Dialog implements View.OnClickListener{
	public static final int BTN_CANCEL = 0;
	public static final int BTN_GO_DETAIL = 1;
	public static final int BTN_GO_INPUT_NUMBER = 2;
	
	
	private OnGuideButtonListener onGuideButtonListener = null;
	Context context = null;
	RelativeLayout rootLayout = null;
	
	public AppStoreEventDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}
	
	public AppStoreEventDialog(Context context, String eventPrice) {
		super(context,R.style.event_fulltranslucency_dialog);
		this.context = context;
		init(eventPrice);
	}

	public AppStoreEventDialog(Context context,
            boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context,R.style.event_fulltranslucency_dialog);
        this.context = context;
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
    }
	
	
	public void setOnGuideButtonListener(OnGuideButtonListener listener) {
		this.onGuideButtonListener = listener;
	}
	
	private void init(String eventBenifit) {
		setContentView(R.layout.appstore_event_layout);
		ImageView closeUI = (ImageView)findViewById(R.id.event_close);
		closeUI.setOnClickListener(this);
		ImageView goDetailUI = (ImageView)findViewById(R.id.go_detail);
		goDetailUI.setOnClickListener(this);
		ImageView goInputNumberUI = (ImageView)findViewById(R.id.event_input_code);
		goInputNumberUI.setOnClickListener(this);
		
		// A null text falls back to the default invite message resource. Any non-null string,
		// including an empty one, replaces it.
		if(eventBenifit!=null){
			((TextView) findViewById(R.id.event_invite_message)).setText(eventBenifit);
		}else{
			((TextView) findViewById(R.id.event_invite_message)).setText(R.string.event_invite_page_message);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Any unexpected view id is reported as BTN_CANCEL.
		int btnClick = BTN_CANCEL;
		switch (v.getId()) {
		case R.id.event_close:
			btnClick = BTN_CANCEL;			
			break;
		case R.id.go_detail:
			btnClick = BTN_GO_DETAIL;
			break;
		case R.id.event_input_code:
			btnClick = BTN_GO_INPUT_NUMBER;
			break;
		default:
			break;
		}
		// With no listener set, taps do nothing; this class never dismisses the dialog itself, so
		// the listener must do it.
		if(onGuideButtonListener != null) {
			onGuideButtonListener.onGuideClick(btnClick);
		}
		
	}
	
	/**
	 * Receives BTN_CANCEL, BTN_GO_DETAIL or BTN_GO_INPUT_NUMBER.
	 */
	public interface OnGuideButtonListener {
		public void onGuideClick(int buttonIndex);
	}
}

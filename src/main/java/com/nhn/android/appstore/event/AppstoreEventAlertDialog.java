/*
 * Translucent alert with an image, a message, a confirm button whose label is set per use, and a
 * cancel button. Every constructor inflates the layout and attaches the click handlers, and
 * setAlertSetting fills in the image, message and label afterwards. A click reports the confirm
 * button as BTN_CONFIRM or BTN_RE_INPUT, depending on its current label text, and the cancel
 * button as BTN_CLOSE, to an OnMessageBoxYesNoListener.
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

/**
 * 
 * 앱스토어 쿠폰 전용 알림 대화상자
 */
public class AppstoreEventAlertDialog extends Dialog implements View.OnClickListener
{
    public static final int BTN_CONFIRM = 0;
    public static final int BTN_RE_INPUT = 1;
    public static final int BTN_CLOSE = 2;

    TextView cupponConfirmBtn = null;
    TextView closeBtn = null;
    ImageView imageView = null;

    private OnMessageBoxYesNoListener onMessageBoxYesNoListener = null;
    Context context = null;
    RelativeLayout rootLayout = null;

    public AppstoreEventAlertDialog(Context context)
    {
        super(context, R.style.event_fulltranslucency_dialog);
        this.context = context;
        init();
    }

    public AppstoreEventAlertDialog(Context context, int theme)
    {
        super(context, theme);
        this.context = context;
        init();
    }

    public AppstoreEventAlertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, R.style.event_fulltranslucency_dialog);
        this.context = context;
        setCancelable(cancelable);
        setOnCancelListener(cancelListener);
        init();
    }

    public void setOnMessageBoxYesNoListener(OnMessageBoxYesNoListener listener)
    {
        this.onMessageBoxYesNoListener = listener;
    }

    private void init()
    {
        setContentView(R.layout.event_message_box_yesno);
        cupponConfirmBtn = (TextView)findViewById(R.id.event_btn_confirm);
        closeBtn = (TextView)findViewById(R.id.event_btn_cancel);
        imageView = (ImageView)findViewById(R.id.event_image);
        cupponConfirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);

    }

    /**
     * The label and image are resource ids. The image is made visible only here, so callers that
     * skip this method get whatever visibility the layout declares.
     */
    public void setAlertSetting(int imageRes, String message, int buttonLabel)
    {
        ((TextView)findViewById(R.id.event_btn_confirm)).setText(buttonLabel);
        TextView messageBoxText = (TextView)findViewById(R.id.event_message_box_message);
        ((ImageView)findViewById(R.id.event_image)).setVisibility(View.VISIBLE);
        ((ImageView)findViewById(R.id.event_image)).setImageResource(imageRes);
        messageBoxText.setText(message);
    }

    @Override
    public void onClick(View v)
    {
        // Starts as BTN_CONFIRM, so a click from any view other than the two buttons is reported
        // as a confirm.
        int btnClick = BTN_CONFIRM;
        switch (v.getId())
        {
            case R.id.event_btn_confirm:
                TextView textView = (TextView)v;
                // The meaning is read back from the label text. For example, a label set from
                // event_cuppon_re_input does not match event_cuppon_cofirm and is reported as
                // BTN_RE_INPUT. If both strings held the same text, re-input would be reported as
                // confirm.
                if (textView.getText().toString().equals(context.getResources().getString(R.string.event_cuppon_cofirm)))
                {
                    btnClick = BTN_CONFIRM;
                }
                else
                {
                    btnClick = BTN_RE_INPUT;
                }
                break;
            case R.id.event_btn_cancel:
                btnClick = BTN_CLOSE;
                break;
        }
        // The dialog never closes itself on a click; the listener decides whether to dismiss or
        // cancel it.
        if (onMessageBoxYesNoListener != null)
        {
            onMessageBoxYesNoListener.onMessageBoxYesNoClick(btnClick);
        }
    }

    public interface OnMessageBoxYesNoListener
    {
        public void onMessageBoxYesNoClick(int messageBoxButton);
    }
}

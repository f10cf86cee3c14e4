/*
 * Text field with a clear button that hides while the field is empty, configured from XML for
 * hint, password masking, maximum length and input language. The view registers itself as the
 * EditText's TextWatcher and focus listener, forwards each text event to the single watcher set
 * through addTextChangedListener, and refreshes the clear button after each change. A click on the
 * clear button empties the field and refocuses it. Typed text survives configuration changes by
 * being saved in a Bundle next to the parent's state.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.login.NLoginGlobalUIManager;
import com.nhn.android.login.R;
import com.nhn.android.login.logger.Logger;


public class NLoginGlobalEditView extends LinearLayout implements TextWatcher, View.OnClickListener, View.OnFocusChangeListener {
    private Context context = null;

    private RelativeLayout container = null;

    private EditText editText = null;
    private ImageButton clearButton = null;
    
    private TextWatcher textWatcher = null;
    /**
     * Created with the view, so it posts to the Looper of the thread that built the view; setFocus
     * uses it to delay showing the keyboard.
     */
    private Handler handler = new Handler();

    
    public NLoginGlobalEditView(Context a_context) {
        super(a_context);
        // Defaults when built in code: empty hint, no masking, English input and a 26-character
        // limit.
        init(a_context, "", false, "english", 26);
    }

    public NLoginGlobalEditView(Context a_context, AttributeSet a_attrs) {
        super(a_context, a_attrs);

        TypedArray typedArray = a_context.obtainStyledAttributes(a_attrs, R.styleable.NLoginGlobalEditView);

        // Attribute indexes: 0 is the hint, 1 the password flag, 2 the maximum length as a string,
        // 3 the input language code.
        String hintText = typedArray.getString(0);
        boolean isPassword = typedArray.getBoolean(1, false);
        String inputLang = typedArray.getString(3);

        if (hintText == null) {
            hintText = "";
        }

        int maxLength = 26;
        // Language codes map as en or missing to english, ko to korean and num to numeric; any
        // other value passes through unchanged.
        if (inputLang == null || inputLang.equals("en")) {
            inputLang = "english";
        } else {
            if (inputLang.equals("ko")) {
                inputLang = "korean";
            } else if (inputLang.equals("num")) {
                inputLang = "numeric";
            }
        }

        // A missing or non-numeric length keeps the default; for example "12" gives a 12-character
        // limit, while null fails to parse and leaves 26.
        try {
            maxLength = Integer.parseInt(typedArray.getString(2));
        } catch (Exception e) {
        }

        typedArray.recycle();
        init(a_context, hintText, isPassword, inputLang, maxLength);
    }

    private void updateClearButton() {
        if (clearButton != null && editText != null) {
            if (editText.getText().toString().length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }
    }

    private void init(Context a_context, String a_hintText, boolean a_password, String a_inputLang, int a_maxlength) {
        context = a_context;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View screenView = inflater.inflate(R.layout.nloginresource_view_editview, this, false);
        addView(screenView);

        // Relies on the inflated root being the first child and a RelativeLayout whose first child
        // is the EditText.
        container = (RelativeLayout) getChildAt(0);
        clearButton = (ImageButton) findViewById(R.id.nloginresource_editview_clear_btn);
        clearButton.setOnClickListener(this);
        
        editText = (EditText)container.getChildAt(0);
        editText.setHint(a_hintText);
		editText.addTextChangedListener(this);
		editText.setOnFocusChangeListener(this);
		// The chosen language goes to the input method as a private option, for example
		// defaultInputmode=korean.
		editText.setPrivateImeOptions("defaultInputmode=" + a_inputLang);


        // English uses the visible-password text variation and numeric switches to the number
        // class; korean and other values keep the input type from the layout.
        if(a_inputLang.equalsIgnoreCase("english")){
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else if(a_inputLang.equalsIgnoreCase("numeric")){
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
        
        // This replaces any filters set in the layout with a single length filter.
        InputFilter inputFilterArray[] = new InputFilter[1];
        inputFilterArray[0] = new InputFilter.LengthFilter(a_maxlength);
        editText.setFilters(inputFilterArray);

        if(a_password){
            editText.setTransformationMethod(new PasswordTransformationMethod());
        }


        // Sets the starting clear-button state, which is GONE for an empty field.
        updateClearButton();
    }



    /**
     * Holds one watcher only; a second call replaces the first, and the watcher is not attached to
     * the EditText but fed by this view's own callbacks.
     */
    public void addTextChangedListener(TextWatcher a_textWatcher) {
        textWatcher = a_textWatcher;
    }

    public Editable getText() {
        return editText.getText();
    }

    public void setOnEditorActionListener(TextView.OnEditorActionListener listener) {
        editText.setOnEditorActionListener(listener);
    }

    /**
     * Here the clear button follows the flag rather than the text length, until the next text or
     * focus change runs updateClearButton.
     */
    public void setEnabledGlobalEditView(boolean a_enabled) {
        editText.setClickable(a_enabled);
        editText.setEnabled(a_enabled);
        editText.setFocusable(a_enabled);
        editText.setFocusableInTouchMode(a_enabled);

        if (a_enabled) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
    }
    

    public void setText(String text) {
    	editText.setText(text);
    }
    
    /**
     * Focus is requested at once; with a_now the keyboard is also shown after a short delay posted
     * on the handler.
     */
    public void setFocus(boolean a_now) {
    	editText.requestFocus();
    	if( a_now ) {
	        handler.postDelayed(new Runnable() {
	            @Override
	            public void run() {
	            	NLoginGlobalUIManager.showKeyboard(context, editText);
	            }
	        }, 200);
    	}
    }

    @Override
    public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        if(textWatcher != null){
            textWatcher.beforeTextChanged(arg0, arg1, arg2, arg3);
        }
    }

    @Override
    public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        if(textWatcher != null){
            textWatcher.onTextChanged(arg0, arg1, arg2, arg3);
        }
    }

    @Override
    public void afterTextChanged(Editable arg0) {

        if(textWatcher != null){
            textWatcher.afterTextChanged(arg0);
        }

        // Clear-button visibility is recomputed after each edit, once the forwarded watcher has
        // run.
        updateClearButton();
    }

    @Override
    protected void onFinishInflate() {
    	

    }

    @Override
    public void onClick(View v) {
        if (clearButton == v) {
        	// Setting empty text runs this view's afterTextChanged, which forwards to the watcher
        	// and hides the clear button.
        	editText.setText("");
        	editText.requestFocus();

            if (textWatcher != null) {
		        textWatcher.afterTextChanged(editText.getText());
		    }
        }
    }

    @Override
    public void onFocusChange(View v, boolean isFocused) {
        // Visibility depends only on text length, so a focus change just re-syncs it.
        if(v == editText){


            updateClearButton();
        }
    }
    
    
    private static final String TEXT_STATE_KEY = "textview_str";

    /**
     * The state is wrapped in a Bundle: the parent's state goes under "instanceState" and the
     * typed text under TEXT_STATE_KEY. onRestoreInstanceState unwraps the same keys.
     */
    @Override
	protected Parcelable onSaveInstanceState() {
		Bundle bundle = new Bundle();
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		
		bundle.putString(TEXT_STATE_KEY, editText.getText().toString());
	
		return bundle;
	}

	/**
	 * A state that is not a Bundle goes to the parent unchanged; restoring the text through
	 * setText runs the watcher path and refreshes the clear button. Any failure is logged instead
	 * of thrown.
	 */
	@Override
	protected void onRestoreInstanceState(Parcelable a_state) {
		
		try {
			if (a_state instanceof Bundle)
			{
				Bundle bundle = (Bundle) a_state;
				super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
	
				editText.setText(bundle.getString(TEXT_STATE_KEY));
			} else
				super.onRestoreInstanceState(a_state);
		} 
		catch (Exception e) {
			Logger.printStackTrace(e);
		}
	}
    
}

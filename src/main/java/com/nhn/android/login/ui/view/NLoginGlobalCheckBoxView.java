/*
 * Compound check box that shows a CheckBox with a label and keeps its own checked and enabled
 * flags, pushing them into the child widgets through updateView after every change. A click on the
 * inner row layout flips the checked flag while enabled, and the checked-change listener is told
 * only when the value actually changes; while disabled, the click goes instead to the listener
 * given to setOnClickListener. The label comes from the first styleable attribute or from setText.
 */
package com.nhn.android.login.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.login.R;


public class NLoginGlobalCheckBoxView extends LinearLayout implements
		View.OnClickListener {

	private Context context = null;

	private boolean checked = false;

	private boolean enabled = true;

	private OnClickListener clickListener = null;

	private CompoundButton.OnCheckedChangeListener checkedChangeListener = null;


	private LinearLayout checkBoxLayout = null;
	private TextView textView = null;
	private CheckBox checkBox = null;

	private String text = "";

	public NLoginGlobalCheckBoxView(Context a_context) {
		super(a_context);
		init(a_context);
	}

	public NLoginGlobalCheckBoxView(Context a_context, AttributeSet a_attrs) {
		super(a_context, a_attrs);
		// The label attribute is read before init so that init can put it into the TextView; the
		// one-argument constructor keeps the empty default.
		TypedArray t = a_context.obtainStyledAttributes(a_attrs,
				R.styleable.NLoginGlobalCheckBoxView);
		text = t.getString(0);
		t.recycle();
		init(a_context);
	}

	private void init(Context a_context) {
		context = a_context;

		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View checkView = inflater.inflate(
				R.layout.nloginresource_view_checkbox_with_textview, this,
				false);
		addView(checkView);

		checkBoxLayout = (LinearLayout) findViewById(R.id.nloginglobal_view_checkbox_with_textview);

		textView = (TextView) findViewById(R.id.nloginglobal_view_checkbox_textview);
		checkBox = (CheckBox) findViewById(R.id.nloginglobal_view_checkbox_checkbox);

		checkBoxLayout.setOnClickListener(this);

		textView.setText(text);

		updateView();
	}

	/**
	 * The listener receives the inner CheckBox as its button; setting the same value again fires
	 * nothing but still refreshes the view.
	 */
	private void setCheckedState(boolean a_checkedState) {
		boolean checkedStatePreviousState = checked;

		checked = a_checkedState;

		if (checkedChangeListener != null) {
			if (checkedStatePreviousState != checked) {

				checkedChangeListener.onCheckedChanged(checkBox, checked);
			}
		}

		updateView();

	}

	private void setEnabledState(boolean a_enabledState) {

		enabled = a_enabledState;

		updateView();
	}

	/**
	 * The checked style applies only while enabled; a disabled view always uses the disabled style
	 * whatever the checked flag is.
	 */
	private void updateView() {

		checkBox.setChecked(checked);

		checkBox.setEnabled(enabled);
		if (enabled) {
			textView.setTextAppearance(
					context,
					checked ? R.style.nloginglobal_signin_font_style_checked
							: R.style.nloginglobal_signin_font_style_unchecked);
		} else {
			textView.setTextAppearance(
					context,
					R.style.nloginglobal_signin_font_style_unchecked_disabled);
		}
	}

	@Override
	protected void onFinishInflate() {
		setClickable(true);

	}

	public void setOnCheckedChangeListener(
			CompoundButton.OnCheckedChangeListener listener) {
		checkedChangeListener = listener;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * Changes made directly on the returned CheckBox are not copied into the checked field and are
	 * overwritten by the next updateView.
	 */
	public CheckBox getCheckBox() {
		return checkBox;
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void setText(Spanned text) {
		textView.setText(text);
	}

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	public void setChecked(boolean a_checked) {
		setCheckedState(a_checked);
	}

	/**
	 * Only the field and the child CheckBox change; the LinearLayout's own enabled flag is not
	 * touched, and isEnabled reports the field.
	 */
	@Override
	public void setEnabled(boolean a_enabled) {
		setEnabledState(a_enabled);
	}

	/**
	 * The listener is only stored, not registered on this view; onClick calls it when the row is
	 * clicked while disabled.
	 */
	@Override
	public void setOnClickListener(OnClickListener a_clickListener) {
		clickListener = a_clickListener;
	}

	@Override
	public void onClick(View v) {

		if (checkBoxLayout == v) {
			if (enabled) {
				setCheckedState(!checked);
			} else {
				if (clickListener != null) {
					clickListener.onClick(v);
				}
			}
		}
	}

}

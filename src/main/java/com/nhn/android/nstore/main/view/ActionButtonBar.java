/*
 * Wraps an inflated action bar layout that holds a clickable button area with a label, a count
 * badge and a selectable check box image, and gives setters that reach those child views. initUI
 * runs from every constructor, so the child fields are filled before any setter is called, and the
 * setters still return early when a child is null. The preset methods at the end combine the lower
 * setters to switch the bar between its install, update-all, download-all and stop-all looks.
 */
package com.nhn.android.nstore.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;

public class ActionButtonBar extends RelativeLayout {
	
	protected View mActionBar;
	protected RelativeLayout mActionButton;
	public TextView mActionAll;
	private TextView mActionCount;
	private ImageView mActionCheckBox;
	
	private Context mContext;
	
	public ActionButtonBar(Context context) {
		super(context);
		mContext = context;
		initUI(context);
	}

	public ActionButtonBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initUI(context);
	}

	public ActionButtonBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initUI(context);
	}
	
	/**
	 * Inflates straight into this layout, because the inflater's root is this view, so mActionBar
	 * is this view itself and the lookups find the children just added.
	 */
	public void initUI(Context context) {
		mActionBar = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_action_button_bar, this);
		mActionButton = (RelativeLayout)mActionBar.findViewById(R.id.action_button);
		mActionAll = (TextView)mActionBar.findViewById(R.id.action_all);
		mActionCount = (TextView)mActionBar.findViewById(R.id.action_count);
		mActionCheckBox = (ImageView)mActionBar.findViewById(R.id.action_checkbox);
	}
	
	/**
	 * A null label leaves the current label text and visibility as they were. The count badge is
	 * shown only for a positive count, so 0 or a negative number hides it.
	 */
	public void setText(String all, int count) {
		if(mActionAll == null) return;

		if(all != null) {
			mActionAll.setText(all);
			mActionAll.setVisibility(View.VISIBLE);
		}
		if(count > 0) {
			mActionCount.setText(String.valueOf(count));
			mActionCount.setVisibility(View.VISIBLE);
		} else {
			mActionCount.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Same as the String form, but all is a string resource id and 0 means the current label is
	 * kept.
	 */
	public void setText(int all, int count) {
		if(mActionAll == null) return;			

		if(all != 0) {
			mActionAll.setText(all);
			mActionAll.setVisibility(View.VISIBLE);
		}
		if(count > 0) {
			mActionCount.setText(String.valueOf(count));
			mActionCount.setVisibility(View.VISIBLE);
		} else {
			mActionCount.setVisibility(View.GONE);
		}
	}

	public void setButtonBackground(int res_id){
		if(mActionButton != null) {
			mActionButton.setBackgroundResource(res_id);
		}
	}
	
	public void setClickListener(OnClickListener listener) {
		if(mActionButton == null || listener == null) return;
		mActionButton.setOnClickListener(listener);
	}
	
	public void setTouchListener(OnTouchListener listener) {
		if(mActionButton == null || listener == null) return;
		mActionButton.setOnTouchListener(listener);
	}
	
	/**
	 * Forwards only to the inner button and does not call the superclass, so the bar container's
	 * own clickable flag is left untouched.
	 */
	@Override public void setClickable(boolean b) {
		if(mActionButton != null) {
			mActionButton.setClickable(b);
		}
	}
	
	public void setCheckClickListener(OnClickListener listener) {
		if(mActionCheckBox == null || listener == null) return;
		mActionCheckBox.setOnClickListener(listener);
	}
	
	public void setCheckBox(boolean b) {
		if(mActionCheckBox != null) {
			mActionCheckBox.setSelected(b);
		}
	}
	
	public void setCheckBoxVisibility(int visibility) {
		if(mActionCheckBox != null) {
			mActionCheckBox.setVisibility(visibility);
		}
	}
	
	/**
	 * With selectCount 3 and allCount 3 the check box is shown selected, and with 2 of 3 it is
	 * shown unselected. With 0 the count badge is hidden and the check box is removed from the
	 * layout.
	 */
	public void setBackUpInstallBar(int selectCount, int allCount) {
		setButtonBackground(R.drawable.action_button_blue_selector);
		setClickable(true);
		if(selectCount > 0) {
			setText("설치하기", selectCount);
			setCheckBox(selectCount == allCount ? true : false);
			setCheckBoxVisibility(View.VISIBLE);
		} else {
			setText("모두 설치하기", 0);
			setCheckBoxVisibility(View.GONE);
		}
	}
	
	public void setAllUpdateBar() {
		setButtonBackground(R.drawable.action_button_blue_selector);
		setText("모두 업데이트", 0);
		setClickable(true);
		setCheckBoxVisibility(View.GONE);
	}
	
	public void setAllDownloadBar() {
		setButtonBackground(R.drawable.action_button_blue_selector);
		setText("모두 다운로드", 0);
		setClickable(true);
		setCheckBoxVisibility(View.GONE);
	}
	
	public void setAllStopBar() {
		setButtonBackground(R.drawable.action_button_gray_selector);
		setText("모두 중지", 0);
		setClickable(true);
		setCheckBoxVisibility(View.GONE);
	}
}

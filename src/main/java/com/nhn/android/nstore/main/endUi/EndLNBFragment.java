/*
 * A LinearLayout that, when built with a group, inflates that group's LNB layout into itself,
 * wires each of the group's buttons to one click handler and selects the group's first button.
 * Each click updates the selection before being passed on to the listener given at construction.
 */
package com.nhn.android.nstore.main.endUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class EndLNBFragment extends LinearLayout {

	EndLNBGroup group = null;
	View.OnClickListener webViewLoadListener = null;
	View lnbLayout = null;

	public EndLNBFragment(Context context) {
		super(context);
		initUi(context);
	}

	public EndLNBFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUi(context);
	}

	public EndLNBFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUi(context);
	}

	public EndLNBFragment(Context context, EndLNBGroup group, View.OnClickListener onClickListener) {
		super(context);
		this.group = group;
		this.webViewLoadListener = onClickListener;
		initUi(context);
	}

	/**
	 * Field initialisers run after super() and before the rest of the constructor body, so this
	 * listener exists when initUi registers it. The forwarded listener must be non-null once a
	 * group is set.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			EndLNB.setSelected(lnbLayout, v.getId());
			webViewLoadListener.onClick(v);
		}
	};

	/**
	 * Reads group; does nothing while group is unassigned.
	 */
	private void initUi(Context context) {
		if (group == null) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// With a non-null root, inflate attaches the layout to this view and returns this view, so
		// lnbLayout is the fragment itself.
		lnbLayout = inflater.inflate(group.getLayoutId(), this);

		for (EndLNB endLNB : group.getGroup()) {
			View lnbButton = lnbLayout.findViewById(endLNB.getViewId());
			lnbButton.setOnClickListener(onClickListener);
		}

		EndLNB firstLNBButton = group.getFirstLNB();
		EndLNB.setSelected(lnbLayout, firstLNBButton);
	}

	public View getLNBLayout() {
		return lnbLayout;
	}
}

/*
 * A LinearLayout that, when built with a group, inflates that group's SNB layout into itself,
 * wires each of the group's buttons to one click handler and selects the group's first button.
 * Each click updates the selection before being passed on to the listener given at construction.
 */
package com.nhn.android.nstore.main.endUi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

public class EndSNBFragment extends LinearLayout {
	
	EndSNBGroup group = null;
	View.OnClickListener webViewLoadListener = null;
	View snbLayout = null;

	public EndSNBFragment(Context context) {
		super(context);
		initUi(context);
	}

	public EndSNBFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		initUi(context);
	}

	public EndSNBFragment(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUi(context);
	}

	public EndSNBFragment(Context context, EndSNBGroup group, View.OnClickListener onClickListener) {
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
			EndSNB.setSelected(snbLayout, v.getId());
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
		// snbLayout is the fragment itself.
		snbLayout = inflater.inflate(group.getLayoutId(), this);
		
		for (EndSNB endSNB : group.getGroup()) {
			View snbButton = snbLayout.findViewById(endSNB.getViewId());
			snbButton.setOnClickListener(onClickListener);
		}
		
		EndSNB firstSNBButton = group.getFirstSNB();
		EndSNB.setSelected(snbLayout, firstSNBButton);
	}
	
	public View getSNBLayout() {
		return snbLayout;
	}
}

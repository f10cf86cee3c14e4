/*
 * Adapter that shows each LoginIdItem as a list row with its id, an only-login-id marker, a check
 * icon and a delete button. Rows reuse convertView when possible. Each row is tagged
 * "login|<position>" and its delete button "del|<position>", so the shared click listeners can
 * tell which item was clicked from the tag. In managing mode, logged-in ids are disabled and shown
 * with a check icon and their own text color; otherwise every row gets the item listener and no
 * check icon.
 */
package com.nhn.android.login.proguard;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nhn.android.login.R;

import java.util.ArrayList;

public class SimpleIdListAdapter extends ArrayAdapter<LoginIdItem> {
	private LayoutInflater inflater;
	private Context context;
	private boolean managingMode;
	private View.OnClickListener itemClickListener;
	private View.OnClickListener deleteClickListener;
	private boolean loginStateVisible;

	public SimpleIdListAdapter(Context context, ArrayList<LoginIdItem> loginIdList, boolean managingMode, boolean loginStateVisible, View.OnClickListener itemClickListener, View.OnClickListener deleteClickListener) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, loginIdList);
		this.context = context;
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.managingMode = managingMode;
		this.itemClickListener = itemClickListener;
		this.deleteClickListener = deleteClickListener;
		this.loginStateVisible = loginStateVisible;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int resourceId = R.layout.nloginresource_listview_row_simple_id;

		View view = convertView;
		if (view == null) {
			// A new row is inflated only when there is no view to reuse; parent is given for
			// layout params but the row is not attached yet.
			view = inflater.inflate(resourceId, parent, false);
		}

		LoginIdItem information = getItem(position);
		// For example, the fourth row gets the tag "login|3".
		view.setTag("login" + "|" + position);
		if (managingMode == false) {
			view.setOnClickListener(itemClickListener);
		} else {
			if (information.isLoggedIn() == true) {
				view.setEnabled(false);
			} else {
				view.setEnabled(true);
				view.setOnClickListener(itemClickListener);
			}
		}
		if (information != null) {
			ImageView checkIcon = (ImageView)view.findViewById(R.id.nloginglobal_simple_id_managing_check_icon);
			TextView field = (TextView)view.findViewById(R.id.nloginglobal_simple_id_managing_tv_field);
			ImageButton btnDelete = (ImageButton)view.findViewById(R.id.nloginglobal_simple_id_managing_btn_delete);
			RelativeLayout layoutOnlyLoginId = (RelativeLayout)view.findViewById(R.id.nloginresource_simple_id_managing_is_onlyloginid);


			// The delete listener is set on every row, and the position in the tag, such as
			// "del|3", tells it which item to delete.
			btnDelete.setTag("del" + "|" + position);
			btnDelete.setOnClickListener(deleteClickListener);
			// The delete button is hidden for ids that fail AddIdPolicy.isValid, and shown for
			// the others.
			if (AddIdPolicy.isValid(information.getId()) == false) {
				btnDelete.setVisibility(View.GONE);
			} else {
				btnDelete.setVisibility(View.VISIBLE);
			}

			field.setText(information.getId());
			// The marker layout is shown only for items flagged isOnlyLoginId.
			layoutOnlyLoginId.setVisibility(information.isOnlyLoginId() == true ? View.VISIBLE : View.GONE);

			// Both branches set the icon visibility and text color each time, because a reused row
			// still carries the state of the item it showed before.
			if (managingMode == false) {
				checkIcon.setVisibility(View.INVISIBLE);
				field.setTextColor(context.getResources().getColor(R.color.nloginresource_simpleid_list_id));
			} else {
				if (information.isLoggedIn() == true) {
					checkIcon.setVisibility(View.VISIBLE);
					field.setTextColor(context.getResources().getColor(R.color.nloginresource_simpleid_list_logged_in_id));
				} else {
					checkIcon.setVisibility(View.INVISIBLE);
					field.setTextColor(context.getResources().getColor(R.color.nloginresource_simpleid_list_id));
				}
			}

		}
		return view;
	}

}

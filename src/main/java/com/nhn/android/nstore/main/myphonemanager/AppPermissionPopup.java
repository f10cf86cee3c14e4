/*
 * Shows a full-screen translucent dialog listing the permission groups an app uses, with its icon,
 * name, installed version and a button that opens the system uninstall screen. The constructor
 * builds and shows the dialog at once, so all rendering happens in PermissionDialog.onCreate from
 * the AppPermissionInfo passed in. The list adapter first turns each permission key into a
 * localized display name and sorts those names. It later maps each name back to an icon by
 * comparing it with the same string resources. Close, cancel and uninstall actions each send an
 * NClicks event.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.nstore.common.AppCheckUtil;
import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.AppPermissionInfo;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.PackageManagerUtils;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppPermissionPopup extends Activity {

	/**
	 * Context used for resources, package lookups and starting the uninstall activity; the
	 * uninstall path casts it back to AppManagerMoreActivity.
	 */
	private Context mContext;
	private Dialog mDialog;

	private AppPermissionInfo mAppInfo;

	/**
	 * Nothing is created or shown when context is null. data is only read later in onCreate, so a
	 * null data or null permissionList fails there rather than here.
	 */
	public AppPermissionPopup(AppManagerMoreActivity context, AppPermissionInfo data) {

		if (context != null) {
			this.mContext = context;
			mAppInfo = data;
			mDialog = new PermissionDialog(mContext);

			if (mDialog != null) {
				mDialog.show();
			}
		}
	}

	public class PermissionDialog extends Dialog {

		private ImageView mAppIcon;
		private TextView mAppName;
		private TextView mAppVersion;
		private ImageView mCancel;
		private TextView mPermissionCount;
		private TextView mDeleteButton;

		private ListView mPermissionList;

		public PermissionDialog(Context context) {
			// The translucent no-title theme lets the layout cover the screen, while the dim flag
			// set in onCreate darkens what lies behind.
			super(context, android.R.style.Theme_Translucent_NoTitleBar);
			mContext = context;
		}

		/**
		 * The window attributes are replaced by a fresh LayoutParams carrying only the dim flag
		 * and a 0.8 dim amount; then the views are filled from mAppInfo.
		 */
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			WindowManager.LayoutParams param = new WindowManager.LayoutParams();
			param.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
			param.dimAmount = 0.8f;
			getWindow().setAttributes(param);

			setContentView(R.layout.appmanager_permission_dialog_layout);

			mAppIcon = (ImageView) findViewById(R.id.permission_popup_icon);
			mAppName = (TextView) findViewById(R.id.permission_popup_appName);
			mAppVersion = (TextView) findViewById(R.id.permission_popup_version);
			mCancel = (ImageView) findViewById(R.id.permission_popup_close);
			mPermissionCount = (TextView) findViewById(R.id.permission_popup_count);
			mDeleteButton = (TextView) findViewById(R.id.permission_popup_delete);
			mPermissionList = (ListView) findViewById(R.id.permission_popup_permissions);

			// Any failure loading the icon leaves the icon empty instead of aborting the dialog.
			try {
				Drawable appIcon = PackageManagerUtils.getIconDrawable(mContext, mAppInfo.packageName);
				mAppIcon.setImageDrawable(appIcon);
			} catch (Exception e) {
				mAppIcon.setImageDrawable(null);
			}
			mAppName.setText(mAppInfo.appName);
			mAppVersion.setText("Ver " + AppCheckUtil.getInstalledVersion(mAppInfo.packageName, mContext));
			// The count is the number of raw permission keys, so keys the adapter cannot name
			// still count; Html.fromHtml applies the two font colors.
			String countString = "<font color='#3668DE'>" + mAppInfo.permissionList.size() + "</font> <font color='#555555'>개의 권한에 접근함</font>";
			mPermissionCount.setText(Html.fromHtml(countString));
			mPermissionList.setAdapter(new PermissionListAdapter(mAppInfo.permissionList));
			mPermissionList.setDivider(new ColorDrawable(0xffdddddd));
			mPermissionList.setDividerHeight(ScreenInfo.dp2px(0.5f));
			mCancel.setOnClickListener(mOnClickListener);
			mDeleteButton.setOnClickListener(mOnClickListener);

			// Back press or touching outside cancels the dialog and sends the same event as the
			// close button. dismiss() from the close button does not fire this listener, so the
			// event is not sent twice.
			setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface arg0) {
					NClicks.send("mam*p.x");
				}
			});
		}

		View.OnClickListener mOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.permission_popup_close:
					dismiss();
					NClicks.send("mam*p.x");
					break;
				// The package's MyAppInfo is stored on the activity before the uninstall screen
				// starts, so it is already set when that screen returns. NO_HISTORY keeps the
				// uninstall screen out of the back stack once it is left.
				case R.id.permission_popup_delete:
					((AppManagerMoreActivity) mContext).mDeletingMyAppInfo = MyAppInfo.get((AppManagerMoreActivity) mContext, mAppInfo.packageName);
					Uri packageURI = Uri.parse("package:" + mAppInfo.packageName);
					Intent uninstaIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					uninstaIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(uninstaIntent);
					dismiss();
					NClicks.send("mam*p.pel");
					break;
				}
			}
		};

		/**
		 * Holds display names, not keys, in sorted order; every row and every icon lookup works on
		 * those names.
		 */
		class PermissionListAdapter extends BaseAdapter {

			List<String> permissionList;

			/**
			 * Example: keys ["permission_network", "permission_call"] become their two localized
			 * names and are then ordered by the collator. An unknown key becomes an empty string
			 * and is still listed.
			 */
			public PermissionListAdapter(List<String> permissionList) {
				super();

				List<String> nameList = new ArrayList<String>();
				for (String type : permissionList) {
					nameList.add(getPermissionName(type));
				}
				Collections.sort(nameList, comparator);
				this.permissionList = nameList;
			}

			@Override
			public int getCount() {
				return permissionList.size();
			}

			@Override
			public Object getItem(int position) {
				return permissionList.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			/**
			 * A new row is inflated on every call; convertView is not reused.
			 */
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.appmanager_permission_dialog_list_item, null);
				ImageView permissionIcon = (ImageView) convertView.findViewById(R.id.permission_popup_list_icon);
				TextView permissionName = (TextView) convertView.findViewById(R.id.permission_popup_list_name);
				permissionName.setText(permissionList.get(position));

				// The icon lookup receives the display name, which is why getPermissionIcon
				// compares against string resources rather than keys; a result of 0 clears the
				// background.
				int permissionIconResource = getPermissionIcon(permissionList.get(position));
				if (permissionIconResource != 0) {
					permissionIcon.setBackgroundResource(permissionIconResource);
				} else {
					permissionIcon.setBackgroundResource(0);
				}
				return convertView;
			}

			/**
			 * Returns 0 when the context is null or the name matches none of the nine resources,
			 * for example the empty name made from an unknown key.
			 */
			private int getPermissionIcon(String permissionType) {
				if (mContext == null) {
					return 0;
				}

				int permissionIcon = 0;

				if (mContext.getString(R.string.permission_call).equals(permissionType)) {
					permissionIcon = R.drawable.permission_black_call;
				} else if (mContext.getString(R.string.permission_message).equals(permissionType)) {
					permissionIcon = R.drawable.permission_black_message;
				} else if (mContext.getString(R.string.permission_location).equals(permissionType)) {
					permissionIcon = R.drawable.permission_black_location;
				} else if (mContext.getString(R.string.permission_contact).equals(permissionType)) {
					permissionIcon = R.drawable.permission_black_contact;
				} else if (mContext.getString(R.string.permission_calendar).equals(permissionType)) {
					permissionIcon = R.drawable.permission_black_calendar;
				} else if (mContext.getString(R.string.permission_account).equals(permissionType)) {
					permissionIcon = R.drawable.permission_black_account;
				} else if (mContext.getString(R.string.permission_battery).equals(permissionType)) {
					permissionIcon = R.drawable.permission_black_battery;
				} else if (mContext.getString(R.string.permission_system).equals(permissionType)) {
					permissionIcon = R.drawable.permission_black_system;
				} else if (mContext.getString(R.string.permission_network).equals(permissionType)) {
					permissionIcon = R.drawable.permission_black_network;
				}

				return permissionIcon;
			}

			/**
			 * Maps one of nine fixed keys to its string resource. It returns an empty string for a
			 * null context or any other key, and keys are compared exactly, case included.
			 */
			private String getPermissionName(String type) {
				if (mContext == null) {
					return "";
				}
				String permissionName = "";
				if ("permission_call".equals(type)) {
					permissionName = mContext.getString(R.string.permission_call);
				} else if ("permission_message".equals(type)) {
					permissionName = mContext.getString(R.string.permission_message);
				} else if ("permission_location".equals(type)) {
					permissionName = mContext.getString(R.string.permission_location);
				} else if ("permission_contact".equals(type)) {
					permissionName = mContext.getString(R.string.permission_contact);
				} else if ("permission_calendar".equals(type)) {
					permissionName = mContext.getString(R.string.permission_calendar);
				} else if ("permission_account".equals(type)) {
					permissionName = mContext.getString(R.string.permission_account);
				} else if ("permission_battery".equals(type)) {
					permissionName = mContext.getString(R.string.permission_battery);
				} else if ("permission_system".equals(type)) {
					permissionName = mContext.getString(R.string.permission_system);
				} else if ("permission_network".equals(type)) {
					permissionName = mContext.getString(R.string.permission_network);
				}

				return permissionName;
			}

			/**
			 * Compares with the Collator for the default locale, so names sort by that locale's
			 * rules rather than by raw char codes; a Collator is fetched on each comparison.
			 */
			private final Comparator<String> comparator = new Comparator<String>() {

				public int compare(String s1, String s2) {
					return Collator.getInstance().compare(s1, s2);
				};
			};

		}

	}

}

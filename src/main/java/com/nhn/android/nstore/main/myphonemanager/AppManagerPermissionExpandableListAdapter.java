/*
 * Builds and shows an expandable list that groups installed apps by the kinds of permissions they
 * use: one group per permission type, with the apps holding that type as its children.
 * initPermissionGroupInfo reads the app list and cached per-app data from PhoneDataController and
 * fills mGroupInfoList. getGroupView and getChildView then read that list by position. refresh
 * must run after any change so the list is rebuilt before the view redraws. Child rows start the
 * permission popup, the system uninstall screen or a store lookup, and each of these user actions
 * is logged through NClicks.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.common.ui.AppInfoCallBack;
import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.AppPermissionGroupInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.AppPermissionInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.PermissionType;
import com.nhn.android.nstore.main.myphonemanager.controller.AppPhoneData;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.PackageManagerUtils;
import com.nhn.android.thumbnail.AdjustThumbnail;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppManagerPermissionExpandableListAdapter extends BaseExpandableListAdapter {


	// 리스트뷰
	private ExpandableListView mExpandableListView;
	// 엑티비티 정보
	AppManagerMoreActivity mActivity;

	/**
	 * Holds only non-empty groups, so a group's position is not the index of its type in
	 * PermissionType.PERMISSION_TYPE_LIST.
	 */
	private List<AppPermissionGroupInfo> mGroupInfoList = new ArrayList<AppPermissionGroupInfo>();

	/**
	 * Orders apps inside a group by label with a locale-aware Collator, so accented or non-Latin
	 * names sort in a natural order rather than by raw char codes.
	 */
	private final Comparator<AppPermissionInfo> comparator = new Comparator<AppPermissionInfo>() {
		@Override
        public int compare(AppPermissionInfo lInfo, AppPermissionInfo rInfo) {
			return Collator.getInstance().compare(lInfo.appName, rInfo.appName);
		}
	};

	/**
	 * The imageWorker argument is not stored; icons are loaded through setAppIcon.
	 */
	public AppManagerPermissionExpandableListAdapter(AppManagerMoreActivity activity, ExpandableListView expandableListView, AdjustThumbnail imageWorker) {
		this.mActivity = activity;
		this.mExpandableListView = expandableListView;
		setListEvent();
	}

	public void clearPermissionGroupInfo() {
		if(mGroupInfoList != null) {
			mGroupInfoList.clear();
		}
	}

	/**
	 * Returns early without clearing when there is no activity, so the previous groups stay in
	 * place.
	 */
	public void initPermissionGroupInfo() {
		if(mActivity == null) {
			return;
		}

		mGroupInfoList.clear();
		// One bucket per permission type, kept in the same order as PERMISSION_TYPE_LIST so bucket
		// j matches type j.
		List<List<AppPermissionInfo>> permissionAppList = new ArrayList<List<AppPermissionInfo>>();
		for(int i = 0; i < PermissionType.PERMISSION_TYPE_LIST.length; i ++) {
			permissionAppList.add(new ArrayList<AppPermissionInfo>());
		}
		List<ApplicationInfo> appInfos = PhoneDataController.getInstance(mActivity).getApplicationList();
		if( appInfos != null) {
			for (ApplicationInfo appInfo : appInfos) {
				AppPhoneData data = PhoneDataController.getInstance(mActivity).getAppInfoFromCache(appInfo.packageName, appInfo);
				// Apps with no cached data or no permission array are skipped and appear in no
				// group.
				if(data != null) {
					String[] permissionInfoList =data.getAppPermissionInfoList();
					if(permissionInfoList != null) {
						// A set, so several raw permissions that map to one type count once. For
						// example, two call-related and one location-related permission give
						// {call, location}, shown later as "2 개의 권한에 접근".
						Set<String> permissionTypeList = new HashSet<String>();
						for(int j = 0; j < permissionInfoList.length; j ++) {
							String permission = PermissionType.getPermissionType(permissionInfoList[j]);
							if(permission != null) {
								permissionTypeList.add(permission);
							}
						}
						// The same info object is added to every bucket whose type the app uses,
						// so an app can appear under several groups.
						AppPermissionInfo info = new AppPermissionInfo(appInfo.packageName, String.valueOf(appInfo.loadLabel(mActivity.getPackageManager())), new ArrayList<String>(permissionTypeList));
						for(int j = 0; j < PermissionType.PERMISSION_TYPE_LIST.length; j ++) {
							if(permissionTypeList.contains(PermissionType.PERMISSION_TYPE_LIST[j])) {
								permissionAppList.get(j).add(info);
							}
						}
					}
				}
			}

			// Empty buckets are dropped. The group label is taken from the appmanager_permission
			// string array at the same index i, so that array must follow PERMISSION_TYPE_LIST in
			// order and length.
			for(int i = 0; i < PermissionType.PERMISSION_TYPE_LIST.length; i ++) {
				if(!permissionAppList.get(i).isEmpty()) {
					Collections.sort(permissionAppList.get(i), comparator);
					mGroupInfoList.add(new AppPermissionGroupInfo(permissionAppList.get(i),
							mActivity.getResources().getStringArray(R.array.appmanager_permission)[i],
							PermissionType.PERMISSION_TYPE_LIST[i],
							permissionAppList.get(i).size()));
				}
			}
		}
	}

	/**
	 * 리스트 뷰 클릭 이벤트
	 */
	private void setListEvent() {

		mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				// The bounds check guards against an expand event arriving after the list has been
				// cleared or shrunk.
				if(mGroupInfoList != null && mGroupInfoList.size() > groupPosition) {
					sendPermissionGroupNClicks(mGroupInfoList.get(groupPosition).permissionType);
				}
			}

			/**
			 * 권한 NClicks 전송
			 * @param permissionType
			 */
			private void sendPermissionGroupNClicks(String permissionType) {
				// Only the nine known type strings map to a tag; any other type sends nothing.
				String nClickString = null;
				if(permissionType != null){
					if("permission_call".equals(permissionType)){
						nClickString = "mam*p.call";
					} else if("permission_message".equals(permissionType)){
						nClickString = "mam*p.message";
					} else if("permission_location".equals(permissionType)){
						nClickString = "mam*p.location";
					} else if("permission_contact".equals(permissionType)){
						nClickString = "mam*p.contact";
					} else if("permission_calendar".equals(permissionType)){
						nClickString = "mam*p.calendar";
					} else if("permission_account".equals(permissionType)){
						nClickString = "mam*p.account";
					} else if("permission_battery".equals(permissionType)){
						nClickString = "mam*p.battery";
					} else if("permission_system".equals(permissionType)){
						nClickString = "mam*p.system";
					} else if("permission_network".equals(permissionType)){
						nClickString = "mam*p.network";
					}

					if(nClickString != null){
						NClicks.send(nClickString);
					}
				}
			}
		});
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		ViewChildHolder mChildHolder = null;

		if (convertView == null) {
			// Inflated with a null parent, then its sub-views are cached in a holder on the tag so
			// that recycled rows skip findViewById.
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.appmanager_permission_item_view, null);
			mChildHolder = new ViewChildHolder();
			mChildHolder.appIcon = (ImageView)convertView.findViewById(R.id.permission_item_icon);
			mChildHolder.appName = (TextView)convertView.findViewById(R.id.permission_item_appname);
			mChildHolder.deleteButton = (TextView)convertView.findViewById(R.id.permission_item_btn_delete);
			mChildHolder.permissionButton = (TextView)convertView.findViewById(R.id.permission_item_btn_permission);
			mChildHolder.permissionCount = (TextView)convertView.findViewById(R.id.permission_item_count);
			mChildHolder.descriptionLayout = (LinearLayout)convertView.findViewById(R.id.permission_item_description_layout);
			mChildHolder.description = (TextView)convertView.findViewById(R.id.permission_item_description);
			mChildHolder.childLayout = (RelativeLayout)convertView.findViewById(R.id.permission_item_app_layout);
			convertView.setTag(mChildHolder);
		} else {
			mChildHolder = (ViewChildHolder) convertView.getTag();
		}

		// Read by group and child position at bind time; this relies on mGroupInfoList not having
		// changed since the adapter was last notified.
		final AppPermissionInfo info = mGroupInfoList.get(groupPosition).getChildData().get(childPosition);

		if (mChildHolder.appIcon != null) {
			setAppIcon(mActivity, info.packageName, mChildHolder.appIcon);
		}

		if (mChildHolder.appName != null) {
			mChildHolder.appName.setText(info.appName);
		}
		if(mChildHolder.permissionCount != null) {
			mChildHolder.permissionCount.setText(info.permissionList.size() + " 개의 권한에 접근");
		}

		if(mChildHolder.description != null) {
			// The type's description shows only on the first child of each group, acting as a
			// header for the expanded section. Other rows hide it explicitly, since a recycled row
			// may still have it visible.
			if(childPosition == 0) {
				mChildHolder.descriptionLayout.setVisibility(View.VISIBLE);
				mChildHolder.description.setText(getPermissionDescprion(mGroupInfoList.get(groupPosition).permissionType));
			} else {
				mChildHolder.descriptionLayout.setVisibility(View.GONE);
			}
		}
		// Listeners are set again on every bind, so a recycled row always acts on the app it
		// currently shows.
		mChildHolder.permissionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	new AppPermissionPopup(mActivity, info);
            	NClicks.send("mam*p.permission");
            }
        });

		mChildHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The package is looked up again by position when the click happens, rather than
                // taken from the captured info.
                final String pkgName = mGroupInfoList.get(groupPosition).getChildData().get(childPosition).packageName;
                // Recorded on the activity before the uninstall screen opens, so the activity
                // knows which app is being removed.
                mActivity.mDeletingMyAppInfo = MyAppInfo.get(mActivity, pkgName);

                Uri packageUri = Uri.parse("package:" + pkgName);
                Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                // NEW_TASK and NO_HISTORY launch the system uninstall screen as a separate task
                // that is not kept in the back stack.
                uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
                mActivity.startActivity(uninstallIntent);
                NClicks.send("mam*p.del");
            }
        });

		mChildHolder.childLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                final String pkgName = mGroupInfoList.get(groupPosition).getChildData().get(childPosition).packageName;

                // Asks whether the app is known to the store. On success nothing more happens
                // here. When there is no result, a dialog offering Google Play is shown on the UI
                // thread. On failure, a short toast asks the user to retry later.
                mActivity.mPermissionExpandableListView.checkAppStoreOrPopuarCrawlingApp(pkgName, new AppInfoCallBack() {

                    @Override
                    public void success(){
                    }

                    @Override
                    public void empty() {
                    	mActivity.mPermissionExpandableListView.showDialogForGoGooglePlayOnUIThread(pkgName, false);
                    }

                    @Override
                    public void fail() {
                        Toast.makeText(mActivity, "잠시 후 시도해주세요", Toast.LENGTH_SHORT).show();
                    }
                });
                NClicks.send("mam*p.app");
            }
        });

		return convertView;
	}

	/**
	 * Caches one child row's sub-views so they are found only once per inflated view.
	 */
	class ViewChildHolder {
		ImageView appIcon;
		TextView appName;
		TextView deleteButton;
		TextView permissionButton;
		TextView permissionCount;
		LinearLayout descriptionLayout;
		TextView description;
		RelativeLayout childLayout;
	}
	/**
	 * Searches by type string instead of using the group position, because empty groups are
	 * skipped and positions shift. Returns an empty string for a null or unknown type, or when
	 * there is no activity.
	 */
	private String getPermissionDescprion(String permissionType) {
		String descption = "";
		if(permissionType != null && mActivity != null) {
			for(int i = 0; i < PermissionType.PERMISSION_TYPE_LIST.length; i++) {
				if(PermissionType.PERMISSION_TYPE_LIST[i].equals(permissionType)) {
					descption = mActivity.getResources().getStringArray(R.array.appmanager_permission_description)[i];
				}
			}
		}
		return descption;
	}

	/**
	 * Any failure while loading the icon clears the image, so a recycled row does not keep another
	 * app's icon.
	 */
	private void setAppIcon(Context context, String packageName, ImageView imageView) {
        try {
            Drawable iconDrawable = PackageManagerUtils.getIconDrawable(context, packageName);
            imageView.setImageDrawable(iconDrawable);
        } catch (Exception e) {
            if (imageView != null){
                imageView.setImageDrawable(null);
            }
        }
    }

	@Override
	public int getChildrenCount(int groupPosition) {
		// The child count comes from the group's appInfo list and is also shown as the number in
		// the group header.
		return mGroupInfoList.get(groupPosition).appInfo.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns the AppPermissionGroupInfo itself.
		return mGroupInfoList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mGroupInfoList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewParentHolder mGroupHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.appmanager_permission_group_view, null);
			mGroupHolder = new ViewParentHolder();

			mGroupHolder.arrowIcon = (ImageView) convertView.findViewById(R.id.permissiongroup_arrow);
			mGroupHolder.count = (TextView) convertView.findViewById(R.id.permissiongroup_count);
			mGroupHolder.permissionIcon = (ImageView) convertView.findViewById(R.id.permissiongroup_icon);
			mGroupHolder.permissionName = (TextView) convertView.findViewById(R.id.permissiongroup_name);
			convertView.setTag(mGroupHolder);
		} else {
			mGroupHolder = (ViewParentHolder) convertView.getTag();
		}
		// The spacer is hidden only above the first group, so gaps appear between groups but not
		// at the top.
		convertView.findViewById(R.id.dummy_blank).setVisibility(groupPosition == 0 ? View.GONE : View.VISIBLE);
		try {
			// Any failure while setting the arrow is ignored, so the row still renders without it.
			mGroupHolder.arrowIcon.setImageResource(isExpanded ? R.drawable.icon_open : R.drawable.icon_close);
		} catch(Exception e) {

		}

		AppPermissionGroupInfo groupInfo = mGroupInfoList.get(groupPosition);
		if (mGroupHolder.permissionIcon != null) {
			setGroupIconSetting(groupInfo.permissionType, mGroupHolder.permissionIcon);
		}

		if(mGroupHolder.permissionName != null &&  groupInfo.permissionName != null) {
			mGroupHolder.permissionName.setText(groupInfo.permissionName);
		}

		if(mGroupHolder.count != null) {
			int permissionCount = getChildrenCount(groupPosition);
			mGroupHolder.count.setText(String.valueOf(permissionCount));
		}

		return convertView;
	}
	/**
	 * Caches one group header's sub-views on its tag.
	 */
	class ViewParentHolder{
		ImageView arrowIcon;
		TextView permissionName;
		TextView count;
		ImageView permissionIcon;
	}
	/**
	 * Picks the white icon for each of the nine known types; any other type leaves the current
	 * image unchanged.
	 */
	private void setGroupIconSetting(String permissionType, ImageView imageView) {
		if(permissionType != null){
			if("permission_call".equals(permissionType)){
				imageView.setImageResource(R.drawable.permission_white_call);
			} else if("permission_message".equals(permissionType)){
				imageView.setImageResource(R.drawable.permission_white_message);
			} else if("permission_location".equals(permissionType)){
				imageView.setImageResource(R.drawable.permission_white_location);
			} else if("permission_contact".equals(permissionType)){
				imageView.setImageResource(R.drawable.permission_white_contact);
			} else if("permission_calendar".equals(permissionType)){
				imageView.setImageResource(R.drawable.permission_white_calendar);
			} else if("permission_account".equals(permissionType)){
				imageView.setImageResource(R.drawable.permission_white_account);
			} else if("permission_battery".equals(permissionType)){
				imageView.setImageResource(R.drawable.permission_white_battery);
			} else if("permission_system".equals(permissionType)){
				imageView.setImageResource(R.drawable.permission_white_system);
			} else if("permission_network".equals(permissionType)){
				imageView.setImageResource(R.drawable.permission_white_network);
			}
		}
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children are selectable, so row taps reach the click listeners set in getChildView.
		return true;
	}

	/**
	 * 갱신 (리스트 새로고침)
	 */
	public void refresh() {
		// Rebuilds before notifying, because notifyDataSetChanged makes the list read
		// mGroupInfoList again for its counts and views.
		initPermissionGroupInfo();
		notifyDataSetChanged();
	}

}

/*
 * Lists the device's non-system apps in a grid, newest install first. On construction and on
 * refresh it rebuilds the whole list from the package manager, sorts it and notifies the grid.
 * Each cell shows the icon and name and carries a tag map with the package name and position,
 * which the shared click listener receives through the view.
 */
package com.nhn.android.nstore.main.backup;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.support.PackageManagerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * 백업&복원에서 설치된 앱 목록을 보여주는 그리드 어댑터
 */
@Deprecated
public class InstalledGridAdapter extends BaseAdapter {
	Context context;
	/**
	 * Replaced as a whole by getApplicationInfo, never updated item by item.
	 */
	List<InstalledInfo> installedList;
	View.OnClickListener itemClickListener;
	
	public InstalledGridAdapter(Context context, View.OnClickListener itemClickListener) {
		this.context = context;
		this.itemClickListener = itemClickListener;
		getApplicationInfo();
	}
	
	private void getApplicationInfo() {
		installedList = new ArrayList<InstalledInfo>();
		
		List<ApplicationInfo> newApplicationInfo = SmartPhoneCareUtil.getNoneSystemApplicatInfos(context);
		for (ApplicationInfo info : newApplicationInfo) {
			installedList.add(new InstalledInfo(info, PackageManagerUtils.getInstallDate(context, info), 
					PackageManagerUtils.getAppName(context, info), 
					PackageManagerUtils.getIconDrawable(context, info.packageName)));
		}
		// Sorting before notifyDataSetChanged keeps the grid from drawing the unsorted order.
		Collections.sort(installedList, getComparator());
		notifyDataSetChanged();
	}

	private Comparator<? super InstalledInfo> getComparator() {
		Comparator<InstalledInfo> installDateComparator = new Comparator<InstalledInfo>() {

			@Override
			public int compare(InstalledInfo lhs, InstalledInfo rhs) {
				// Example: install times 200 and 100 fall through every branch, leaving -1, so 200
				// sorts first; 100 and 200 give 1; equal times give 0.
				int result = -1;
				// Entries that are null or have a non-positive install time go after all dated
				// entries; two such entries compare as equal.
				if (isNotAvailableComparator(lhs)) {
					result = isNotAvailableComparator(rhs) ? 0 : 1; // lhs 결과가 위로 갈 기준이 없으므로 뒤로 넘긴다.
				} else if (isNotAvailableComparator(rhs)) {
					result = -1; //이동 필요없음
				} else if (lhs.installTime <= rhs.installTime) {
					result = lhs.installTime < rhs.installTime ? 1 : 0; // 인스톨 일시 빠른게 뒤로 가도록
				}
				return result;
			}

			private boolean isNotAvailableComparator(InstalledInfo lhs) {
				return lhs == null || lhs.installTime <= 0;
			}
		};
		return installDateComparator;
	}

	@Override
	public int getCount() {
		return installedList == null ? 0 : installedList.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null rather than throwing.
		return installedList == null || installedList.size() <= position ? null : installedList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item has id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = null;
		// Reuses a recycled cell when the grid gives one; otherwise inflates a new one.
		if (convertView == null) {
			v = newItem();
		} else {
			v = convertView;
		}
		InstalledInfo info = (InstalledInfo) getItem(position);
		bindView(position, v, info);

		return v;
	}

	private void bindView(int position, View v, InstalledInfo info) {
		ImageView iv = (ImageView) v.findViewById(R.id.backup_installed_app_icon);
		Drawable appIconDrawable = info.appIcon;
		// A missing icon is looked up again; a hit is cached on the item so later binds skip the
		// lookup, while a miss shows the placeholder and is retried on the next bind.
		if (appIconDrawable == null) {
			appIconDrawable = PackageManagerUtils.getIconDrawable(context, info.getPackageName());
			if (appIconDrawable == null) {
				appIconDrawable = context.getResources().getDrawable(R.drawable.noimage_mypage);
			} else {
				info.setAppIcon(appIconDrawable);
			}
		}
		iv.setImageDrawable(appIconDrawable);
		// The click listener reads the package name and position from this tag, so keys must stay
		// "packageName" and "index".
		HashMap<String, Object> tagMap = new HashMap<String, Object>();
		tagMap.put("packageName", info.getPackageName());
		tagMap.put("index", position);
		v.setTag(tagMap);
		v.setOnClickListener(itemClickListener);
		
		TextView tv = (TextView) v.findViewById(R.id.backup_installed_app_name);
		tv.setText(info.appName);
	}

	private View newItem() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so layout params of the item root are not applied from a
		// container.
		View v = inflater.inflate(R.layout.appstore_backup_installed_item, null);
		return v;
	}

	/**
	 * Rebuilds and re-sorts from the package manager, dropping any cached icons.
	 */
	public void refresh() {
		getApplicationInfo();
	}

	public void clear() {

	}

}

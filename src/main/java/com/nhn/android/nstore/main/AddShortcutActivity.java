/*
 * Shows a fixed list of three home-screen shortcuts, each with an add button. initData builds the
 * list and hands it to ShortcutAdapter, which inflates rows, styles them by position and tags each
 * button with its row index. A click installs that row's shortcut through ShortcutCreator and
 * sends the click statistic for that index.
 */
package com.nhn.android.nstore.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.nstore.common.ShortcutCreator;
import com.nhn.android.nstore.common.ui.NStoreBaseActivity;
import com.nhn.android.nstore.main.model.ShortcutData;
import com.nhn.android.nstore.stats.NClicks;

import java.util.ArrayList;
import java.util.List;

public class AddShortcutActivity extends NStoreBaseActivity {
	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_shortcut_layout);

		// initUI must run after setContentView, since both the title bar fragment and the list
		// view are looked up in that layout. It must also run before initData, which sets the
		// adapter on mListView.
		initUI();
		initData();
	}

	public void initUI() {
		AppstoreCommonTitleBar commandTitleFragment = (AppstoreCommonTitleBar) getSupportFragmentManager().findFragmentById(R.id.titleBarPanel);
		commandTitleFragment.setTitleBar("빠른 실행 아이콘 추가하기");
		commandTitleFragment.setUnVisibleSearchButton();
		commandTitleFragment.setNClicksId("set*i.back");

		mListView = (ListView) findViewById(R.id.list_add_shortcut);
		mListView.setVerticalFadingEdgeEnabled(false);
		mListView.setScrollingCacheEnabled(false);
		mListView.setDivider(null);
	}

	private void initData() {
		// Order matters: the click listener maps positions 0, 1 and 2 to the statistics ids for
		// the app store, backup and app manager shortcuts, so reordering here needs a matching
		// change there.
		List<ShortcutData> shortcuts = new ArrayList<ShortcutData>();
		shortcuts.add(new ShortcutData(R.drawable.appstore_icon, "네이버 앱스토어",
				"intent:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;component=com.nhn.android.appstore/com.nhn.android.nstore.main.NStoreIntroActivity;end"));
		shortcuts
				.add(new ShortcutData(R.drawable.shortcut_backup, "앱 백업",
						"intent://backup?action=start&version=13#Intent;scheme=appstore;action=android.intent.action.VIEW;package=com.nhn.android.appstore;end"));
		shortcuts
				.add(new ShortcutData(R.drawable.shortcut_appmanager, "앱 관리자",
						"intent://smartcare?action=totalapp&version=14#Intent;scheme=appstore;action=android.intent.action.VIEW;package=com.nhn.android.appstore;end"));

		ShortcutAdapter adapter = new ShortcutAdapter(this, shortcuts);
		mListView.setAdapter(adapter);

	}

	private static class ShortcutAdapter extends BaseAdapter {

		private ShortcutData[] mShortcuts;
		private Context mContext;
		private View.OnClickListener mOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the row position set in getView, and it indexes mShortcuts directly.
				Integer positionObj = (Integer) v.getTag();
				int position = positionObj;
				ShortcutData shortcutData = mShortcuts[position];
				ShortcutCreator.installShortcut(mContext, shortcutData.name, shortcutData.iconResourceId, shortcutData.intentUri);
				// Positions outside 0 to 2 still install the shortcut but send no statistic.
				switch (position) {
				case 0:
					NClicks.send("set*i.nappstore");
					break;
				case 1:
					NClicks.send("set*i.appbackup");
					break;
				case 2:
					NClicks.send("set*i.appmanager");
					break;
				default:
					break;
				}
			}
		};

		public ShortcutAdapter(Context context, List<ShortcutData> shortcuts) {
			mContext = context;
			// The list is copied into an array once, so later changes to the list do not reach the
			// adapter.
			mShortcuts = shortcuts.toArray(new ShortcutData[0]);
		}

		@Override
		public int getCount() {
			return mShortcuts != null ? mShortcuts.length : 0;
		}

		@Override
		public Object getItem(int position) {
			return mShortcuts != null && position >= 0 && position < mShortcuts.length ? mShortcuts[position] : null;
		}

		@Override
		public long getItemId(int position) {
			// The id is the item's hash code, with 0 for positions out of range.
			return mShortcuts != null && position >= 0 && position < mShortcuts.length ? mShortcuts[position].hashCode() : 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;

			if (convertView == null) {
				convertView = View.inflate(mContext, R.layout.add_shortcut_item_layout, null);
				// Styling is picked only when a row is first inflated. A single row gets the
				// standalone background, the first row the top one, the last row the bottom one
				// and others the center one. First or single rows get 11dp top padding and the
				// rest 10dp; bottom padding is always 11dp. Example with three rows: position 0 is
				// top/11dp, 1 is center/10dp, 2 is bottom/10dp.
				float paddingDp = 10;
				if (getCount() == 1) {
					convertView.setBackgroundResource(R.drawable.bg_add_shortcut);
					paddingDp = 11;
				} else if (position == 0) {
					convertView.setBackgroundResource(R.drawable.shortcut_list_top);
					paddingDp = 11;
				} else if (position == getCount() - 1) {
					convertView.setBackgroundResource(R.drawable.shortcut_list_bottom);
				} else {
					convertView.setBackgroundResource(R.drawable.shortcut_list_center);
				}
				convertView.setPadding(0, ScreenInfo.dp2px(paddingDp), 0, ScreenInfo.dp2px(11));
				TextView titleView = (TextView) convertView.findViewById(R.id.add_shortcut_name);
				ImageView iconView = (ImageView) convertView.findViewById(R.id.add_shortcut_icon);
				View button = convertView.findViewById(R.id.add_shortcut_add);
				button.setOnClickListener(mOnClickListener);

				holder = new Holder(titleView, iconView, button);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			holder.titleView.setText(mShortcuts[position].name);
			holder.iconView.setImageResource(mShortcuts[position].iconResourceId);
			// Set on every call, including for recycled rows, so a click reads the row the view
			// now shows.
			holder.button.setTag(position);

			return convertView;
		}

		/**
		 * Cached in the row's tag so recycled rows skip the findViewById lookups.
		 */
		private static class Holder {
			public final TextView titleView;
			public final ImageView iconView;
			public final View button;

			public Holder(TextView titleView, ImageView iconView, View button) {
				this.titleView = titleView;
				this.iconView = iconView;
				this.button = button;
			}
		}
	}
}

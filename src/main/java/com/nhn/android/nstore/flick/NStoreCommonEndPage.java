/*
 * Fragment that stacks a theme category menu strip above a pager of CommonEndWebViewFragment
 * pages. There is one page per EndLNB.getThemeCategory entry, and every page gets the same url.
 * Tapping a menu item finds its position and moves the pager there. Selecting a page marks the
 * matching menu item on the fragment registered under TAG. Scroll state changes send click
 * statistics chosen from the current and previous page. onCreateView must run before
 * onActivityCreated, which attaches the adapter to the pager created there.
 */
package com.nhn.android.nstore.flick;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.NStoreWebViewPager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.common.end.CommonEndWebViewFragment;
import com.nhn.android.nstore.main.endUi.EndLNB;
import com.nhn.android.nstore.main.endUi.EndLNBFragment;
import com.nhn.android.nstore.main.endUi.EndLNBGroup;
import com.nhn.android.nstore.stats.NClicks;

public class NStoreCommonEndPage extends Fragment implements NStoreDataIndex,
		ViewPager.OnPageChangeListener {
	/**
	 * Besides tagging logs, moveToMenuSelected looks the fragment up by this tag and dereferences
	 * the result, so the fragment must be added under it.
	 */
	public static final String TAG = "appstore/NStoreCommonEndPage";

	NStoreWebViewPager mPager = null;
	NStoreThemePagerAdapter mAdapter = null;
	private String additionalParam = null;
	private String url = null;

	private EndLNBFragment lnb = null;
	
	/**
	 * Page index captured when settling starts; -1 until the first settle.
	 */
	private int prevIndex = -1;

	public NStoreCommonEndPage() {
	}

	/**
	 * The url is passed unchanged to every page the adapter creates.
	 */
	public NStoreCommonEndPage(String url) {
		this.url = url;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(this.getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		lnb = new EndLNBFragment(this.getActivity(), EndLNBGroup.THEME_CATEGORY,
				onClickListener);
		layout.addView(lnb);

		mPager = new NStoreWebViewPager(this.getActivity());
		mPager.setId(R.id.pager);
		mPager.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layout.addView(mPager);
		mPager.setOnPageChangeListener(this);

		return layout;
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// View ids that map to no menu entry give null and the click is ignored.
			EndLNB lnb = EndLNB.find(v.getId());
			if (lnb != null) {
				int index = findClickedLNB(lnb.getUrl());
				NStoreUIHelper.setCurrentItem(TAG, mPager, index);
				sendNClick(lnb);
			}
		}
	};

	protected void sendNClick(EndLNB lnb) {
		// Statistics are sent only when the menu entry has a non-empty id.
		if (!TextUtils.isEmpty(lnb.getNclicksId())) {
			NClicks.send(lnb.getNclicksId());
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mAdapter = new NStoreThemePagerAdapter(
				getFragmentManager());
		mPager.setAdapter(mAdapter);
	}

	public class NStoreThemePagerAdapter extends NaverFragmentStatePagerAdapter {
		public NStoreThemePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets its own position plus the shared url and the whole category array.
			return new CommonEndWebViewFragment(position,
					url, EndLNB.getThemeCategory());
		}

		@Override
		public int getCount() {
			// Page count equals the menu entry count, which keeps pager positions and menu items
			// aligned.
			return EndLNB.getThemeCategory().length;
		}

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	/**
	 * Written by onPageSelected and read when the scroll state becomes idle.
	 */
	int currentIndex = 0;

	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
		moveToMenuSelected(currentIndex);
	}

	public void moveToMenuSelected(int currentIndex) {
		EndLNB[] menu = EndLNB.getThemeCategory();
		// position must be below the category array length, or the lookup throws.
		EndLNB selectedMenu = menu[currentIndex];

		if (selectedMenu != null) {
			// The menu is updated through the fragment found by tag rather than through this
			// instance.
			NStoreCommonEndPage mainFragment = (NStoreCommonEndPage) getFragmentManager()
					.findFragmentByTag("appstore/NStoreCommonEndPage");
			EndLNB.setSelected(mainFragment.getLnb(), selectedMenu.getViewId());
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		String nclicks = null;
		// Remembers the page index at the start of settling so the idle branch can tell which side
		// the move came from.
		if(state == ViewPager.SCROLL_STATE_SETTLING){
			prevIndex = currentIndex;
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			// Example: prevIndex 0 (INDEX_DODOL_LUNCHER) and currentIndex 1 (INDEX_KAKAO_THEME)
			// send "atm*l.rdlaunch". Other states, and an unmatched prevIndex on page 1, send
			// nothing.
			switch (currentIndex) {
			case INDEX_DODOL_LUNCHER:
				nclicks = "atm*l.lcatalk";
				break;
			case INDEX_KAKAO_THEME:
				if(prevIndex == INDEX_DODOL_LUNCHER)
					nclicks = "atm*l.rdlaunch";
				else if (prevIndex == INDEX_DODOLE_LOCKER)
					nclicks = "atm*l.ldlocker";
				break;
			case INDEX_DODOLE_LOCKER:
				nclicks = "atm*l.rcatalk";
				break;
			}
		}
		
		if (nclicks != null) {
			NClicks.send(nclicks);
		}	
	}
	
	/**
	 * Returns the first category index whose url matches. With no match it returns 0, so the pager
	 * falls back to the first page.
	 */
	private int findClickedLNB(String url) {
		EndLNB[] lnbList = EndLNB.getThemeCategory();
		int size = lnbList.length;
		for (int i = 0; i < size; i++) {
			if (lnbList[i].getUrl() == url) {
				return i;
			}
		}
		
		return 0;
	}
	
	public EndLNBFragment getLnb() {
		return lnb;
	}
}

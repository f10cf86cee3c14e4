package com.nhn.android.nstore.flick;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.nhn.android.log.NLogger;

import java.util.ArrayList;

/**
 * 페이지마다 fragment를 두는 PagerAdapter. support 라이브러리의 FragmentStatePagerAdapter와 같은 방식이다.
 * 
 * A page that leaves the pager's range is removed and only its saved state is kept, so it comes
 * back from that state. Unlike the support class, find() returns the fragment a page already has
 * without making one, which NStoreUIHelper uses to reach the web views that exist.
 * Transactions are gathered between startUpdate and finishUpdate, which commits them.
 */
public abstract class NaverFragmentStatePagerAdapter extends PagerAdapter {
    private static final String TAG = "appstore/NaverFragmentStatePagerAdapter";

    private static final String KEY_STATES = "states";
    private static final String KEY_FRAGMENT_PREFIX = "f";

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;

    /** Saved state of each page whose fragment was removed, by position. */
    private ArrayList<Fragment.SavedState> mSavedState = new ArrayList<Fragment.SavedState>();
    /** Fragment of each page that has one now, by position. */
    private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
    private Fragment mCurrentPrimaryItem = null;

    public NaverFragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    /**
     * @return position 페이지에 보일 새 fragment
     */
    public abstract Fragment getItem(int position);

    @Override
    public void startUpdate(ViewGroup container) {
        // Fragments are added to the container by its id, so it must have one.
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    /**
     * position 페이지에 이미 있는 fragment를 돌려준다. 새로 만들지 않는다.
     * 
     * @param pager 이 adapter를 가진 pager
     * @param position 페이지 위치
     * @return 페이지의 fragment, 아직 없거나 제거되었으면 null
     */
    public Object find(ViewPager pager, int position) {
        return getExistingFragment(position);
    }

    private Fragment getExistingFragment(int position) {
        if (position >= 0 && position < mFragments.size()) {
            return mFragments.get(position);
        }
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment existing = getExistingFragment(position);
        if (existing != null) {
            return existing;
        }

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        Fragment fragment = getItem(position);
        if (position < mSavedState.size()) {
            Fragment.SavedState savedState = mSavedState.get(position);
            if (savedState != null) {
                fragment.setInitialSavedState(savedState);
            }
        }

        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        fragment.setMenuVisibility(false);
        fragment.setUserVisibleHint(false);
        mFragments.set(position, fragment);
        mCurTransaction.add(container.getId(), fragment);

        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }

        while (mSavedState.size() <= position) {
            mSavedState.add(null);
        }
        mSavedState.set(position, fragment.isAdded() ? mFragmentManager.saveFragmentInstanceState(fragment) : null);
        if (position < mFragments.size()) {
            mFragments.set(position, null);
        }

        mCurTransaction.remove(fragment);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
                mCurrentPrimaryItem.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setMenuVisibility(true);
                fragment.setUserVisibleHint(true);
            }
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public Parcelable saveState() {
        Bundle state = null;

        if (mSavedState.size() > 0) {
            state = new Bundle();
            Fragment.SavedState[] states = new Fragment.SavedState[mSavedState.size()];
            mSavedState.toArray(states);
            state.putParcelableArray(KEY_STATES, states);
        }

        for (int i = 0; i < mFragments.size(); i++) {
            Fragment fragment = mFragments.get(i);
            if (fragment != null && fragment.isAdded()) {
                if (state == null) {
                    state = new Bundle();
                }
                mFragmentManager.putFragment(state, KEY_FRAGMENT_PREFIX + i, fragment);
            }
        }

        return state;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        if (state == null) {
            return;
        }

        Bundle bundle = (Bundle) state;
        bundle.setClassLoader(loader);

        mSavedState.clear();
        mFragments.clear();

        Parcelable[] states = bundle.getParcelableArray(KEY_STATES);
        if (states != null) {
            for (Parcelable savedState : states) {
                mSavedState.add((Fragment.SavedState) savedState);
            }
        }

        for (String key : bundle.keySet()) {
            if (!key.startsWith(KEY_FRAGMENT_PREFIX)) {
                continue;
            }

            int index = Integer.parseInt(key.substring(KEY_FRAGMENT_PREFIX.length()));
            Fragment fragment = mFragmentManager.getFragment(bundle, key);
            if (fragment != null) {
                while (mFragments.size() <= index) {
                    mFragments.add(null);
                }
                fragment.setMenuVisibility(false);
                mFragments.set(index, fragment);
            } else {
                NLogger.w(TAG, "Bad fragment at key " + key);
            }
        }
    }
}

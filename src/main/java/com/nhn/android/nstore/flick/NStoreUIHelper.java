/*
 * Static helpers that reach from a FragmentManager to the home screen fragment registered under a
 * tag, then through its view pager and adapter to single page fragments and their web views. Most
 * lookups follow the same chain, checking the pager and adapter for null at each step and
 * returning null when anything is missing or the page is not a web view fragment. stopWebView uses
 * these lookups to halt every page's web view before hiding the home fragment. The other helpers
 * guard a pager page change and turn a swipe on a tab into a click-statistics tag.
 */
package com.nhn.android.nstore.flick;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.util.SparseArrayCompat;
import android.support.v4.view.NStoreWebViewPager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;

import com.nhn.android.inappwebview.InAppBaseWebView;
import com.nhn.android.log.NLogger;
import com.nhn.android.nstore.main.AppHomePage;
import com.nhn.android.nstore.main.homeUi.HomeTab;
import com.nhn.android.nstore.stats.NClicks;

import java.util.List;

public class NStoreUIHelper {

    protected static final String TAG = "hyogun";

    /**
     * Builds a new page fragment for the given index, handing it the shared tab list.
     */
    public static Fragment newInstance(int currentIndex, SparseArrayCompat<HomeTab> homeList) {
        return new NStoreHomeWebViewFragment(currentIndex, homeList);
    }

    // Returns the web view fragment at the pager's current position.
    public static Fragment findFragment(FragmentManager manager, String Tag) {
        if (manager == null) {
            return null;
        }
        // Precondition: a fragment stored under Tag must be an AppHomePage, since the cast here is
        // unchecked and any other type throws ClassCastException.
        AppHomePage mainFragment = (AppHomePage) manager.findFragmentByTag(Tag);
        if (mainFragment != null && mainFragment.getPager() != null && mainFragment.getPager().getAdapter() != null) {
            int currentItem = mainFragment.getPager().getCurrentItem();
            NLogger.i(TAG, "currentItemIndex " + currentItem);
            // PagerAdapter expects instantiateItem to be wrapped in startUpdate and finishUpdate;
            // for a fragment-backed adapter the call can hand back the existing page or create
            // one, and finishUpdate is where queued fragment work is committed.
            mainFragment.getPager().getAdapter().startUpdate(mainFragment.getPager());
            Object object = mainFragment.getPager().getAdapter().instantiateItem(mainFragment.getPager(), currentItem);
            mainFragment.getPager().getAdapter().finishUpdate(mainFragment.getPager());
            if (object instanceof NStoreHomeWebViewFragment) {
                return (NStoreHomeWebViewFragment) object;
            }
        }
        return null;
    }

    public static InAppBaseWebView getFragmentWebView(FragmentManager manager) {
        if (manager == null) {
            return null;
        }
        AppHomePage mainFragment = null;
        // The instanceof check means a different fragment type under this tag yields null instead
        // of a cast failure.
        Fragment fragment = manager.findFragmentByTag("appstore/AppHomePage");
        if (fragment instanceof AppHomePage) {
            mainFragment = (AppHomePage) fragment;
        }
        if (mainFragment != null && mainFragment.getPager() != null && mainFragment.getPager().getAdapter() != null) {
            // Scans the child fragments rather than the pager position, so the result is the first
            // web view fragment in list order that has a web view, not necessarily the visible
            // page; the list can hold null entries, which are skipped.
            List<Fragment> list = mainFragment.getChildFragmentManager().getFragments();
            if (list != null && list.size() > 0) {
                for (Fragment f : list) {
                    if (f != null && f instanceof NStoreHomeWebViewFragment) {
                        NStoreHomeWebViewFragment webFragment = (NStoreHomeWebViewFragment) f;
                        if (webFragment.getWebView() != null) {
                            return webFragment.getWebView();
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same current-page lookup as findFragment, but starts from an AppHomePage already in hand and
     * returns the page's web view, or null if the page has none.
     */
    public static InAppBaseWebView getCurrentPageWebView(AppHomePage mainFragment) {
        if (mainFragment != null && mainFragment != null && mainFragment.getPager() != null && mainFragment.getPager()
                .getAdapter() != null) {

            int currentItem = mainFragment.getPager().getCurrentItem();
            mainFragment.getPager().getAdapter().startUpdate(mainFragment.getPager());
            Object object = mainFragment.getPager().getAdapter().instantiateItem(mainFragment.getPager(), currentItem);
            mainFragment.getPager().getAdapter().finishUpdate(mainFragment.getPager());
            if (object instanceof NStoreHomeWebViewFragment) {
                NStoreHomeWebViewFragment webFragment = (NStoreHomeWebViewFragment) object;
                if (webFragment.getWebView() != null) {
                    return webFragment.getWebView();
                }
            }
        }
        return null;
    }

    public static void stopWebView(FragmentManager manager) {
        if (manager != null) {
            AppHomePage mainFragment = null;
            Fragment fragment = manager.findFragmentByTag("appstore/AppHomePage");
            if (fragment instanceof AppHomePage) {
                mainFragment = (AppHomePage) fragment;
            }
            if (mainFragment != null && mainFragment.getPager() != null && mainFragment.getPager().getAdapter() != null) {
                // The page count is read once, so pages added during the loop are not visited.
                int length = mainFragment.getPager().getAdapter().getCount();
                for (int i = 0; i < length; i++) {
                    // Goes through findExistFragment, which asks the adapter's find method instead
                    // of instantiateItem.
                    Fragment f = findExistFragment(mainFragment.getPager(), i);
                    if (f instanceof NStoreHomeWebViewFragment && ((NStoreHomeWebViewFragment) f).getWebView() != null) {
                        ((NStoreHomeWebViewFragment) f).getWebView().destroyDrawingCache();
                        ((NStoreHomeWebViewFragment) f).getWebView().clearView();
                        ((NStoreHomeWebViewFragment) f).getWebView().clearHistory();
                        ((NStoreHomeWebViewFragment) f).getWebView().stopLoading();
                    }
                }
            }

            // commitAllowingStateLoss lets the hide run even after the activity has saved its
            // state, where commit would throw IllegalStateException; the hide may then be lost on
            // restore. The transaction is committed even when no home fragment was found.
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            if (mainFragment != null) {
                fragmentTransaction.hide(mainFragment);
            }
            fragmentTransaction.commitAllowingStateLoss();

        }

    }

    /**
     * Returns the web view of the first page, in index order, that holds one. Like findFragment,
     * it casts the tagged fragment without checking its type.
     */
    public static InAppBaseWebView findWebView(FragmentManager manager) {
        if (manager == null) {
            return null;
        }
        AppHomePage mainFragment = (AppHomePage) manager.findFragmentByTag("appstore/AppHomePage");
        if (mainFragment != null && mainFragment.getPager() != null && mainFragment.getPager().getAdapter() != null) {
            for (int i = 0; i < mainFragment.getPager().getAdapter().getCount(); i++) {
                // getExsitFragment calls instantiateItem, so pages may be created while searching.
                Fragment f = getExsitFragment(mainFragment.getPager(), i);
                if (f instanceof NStoreHomeWebViewFragment && ((NStoreHomeWebViewFragment) f).getWebView() != null) {
                    return ((NStoreHomeWebViewFragment) f).getWebView();
                }
            }
        }
        return null;
    }

    public static Fragment getExsitFragment(NStoreWebViewPager pager, int index) {

        if (pager == null) {
            return null;
        }

        // Precondition: the pager must have an adapter, since startUpdate is called on it
        // directly.
        pager.getAdapter().startUpdate(pager);
        Object object = pager.getAdapter().instantiateItem(pager, index);
        pager.getAdapter().finishUpdate(pager);

        if (object == null || pager.getAdapter() == null) {
            return null;
        }

        // Only the two known fragment types are passed back; any other page object gives null.
        if (object instanceof AppHomePage) {
            return ((AppHomePage) object);
        } else if (object instanceof NStoreHomeWebViewFragment) {
            return ((NStoreHomeWebViewFragment) object);
        } else {
            return null;
        }
    }

    public static Fragment findExistFragment(NStoreWebViewPager pager, int index) {

        if (pager == null) {
            return null;
        }
        PagerAdapter adapter = pager.getAdapter();
        // Works only with NaverFragmentStatePagerAdapter; a null adapter or any other adapter type
        // fails this check and the method returns null.
        if (adapter instanceof NaverFragmentStatePagerAdapter) {
            NaverFragmentStatePagerAdapter mainPageAdapter = (NaverFragmentStatePagerAdapter) adapter;
            mainPageAdapter.startUpdate(pager);
            Object object = mainPageAdapter.find(pager, index);
            mainPageAdapter.finishUpdate(pager);

            if (object == null || pager.getAdapter() == null) {
                return null;
            }

            if (object instanceof AppHomePage) {
                return (AppHomePage) object;
            } else if (object instanceof NStoreHomeWebViewFragment) {
                return ((NStoreHomeWebViewFragment) object);
            }
        }
        return null;
    }

    public static void setCurrentItem(String tag, NStoreWebViewPager pager, int currentIndex) {
        try {
            // Precondition: pager is non-null. An IllegalStateException from the page change is
            // logged under the caller's tag and swallowed, leaving the current page as it was.
            pager.setCurrentItem(currentIndex);
        } catch (IllegalStateException e) {
            NLogger.e(tag, "CurrentItem illegal  : ", e);
            Log.e("anatol", "kkkkkkk");
        }
    }

    /**
     * Maps the selected tab's lnb and the swipe direction to a stats tag, for example APP_POPULAR
     * with isRight false gives "alb.ltop". GAME_RECOMMEND swiped left, APP_CATEGORY swiped right
     * and any lnb not listed keep the empty tag. selectedTab and its lnb must be non-null, as a
     * switch on a null enum throws NullPointerException.
     */
    public static void sendFlickNClicks(boolean isRight, HomeTab selectedTab) {

        String nclickTag = "";
        switch (selectedTab.getLnb()) {
            case GAME_RECOMMEND:
                if (isRight) {
                    nclickTag = "glb.rpick";
                }
                break;
            case GAME_POPULAR:
                if (isRight) {
                    nclickTag = "glb.rtop";
                } else {
                    nclickTag = "glb.ltop";
                }
                break;
            case GAME_EVENT:
                if (isRight) {
                    nclickTag = "glb.revent";
                } else {
                    nclickTag = "glb.levent";
                }
                break;
            case GAME_CATEGORY:
                if (isRight) {
                    nclickTag = "glb.rcategory";
                } else {
                    nclickTag = "glb.lcategory";
                }
                break;
            case APP_RECOMMEND:
                if (isRight) {
                    nclickTag = "alb.rpick";
                } else {
                    nclickTag = "alb.lpick";
                }
                break;
            case APP_POPULAR:
                if (isRight) {
                    nclickTag = "alb.rtop";
                } else {
                    nclickTag = "alb.ltop";
                }
                break;
            case APP_MUST:
                if (isRight) {
                    nclickTag = "alb.ress";
                } else {
                    nclickTag = "alb.less";
                }
                break;
            case APP_CATEGORY:
                if (!isRight) {
                    nclickTag = "alb.lcategory";
                }
                break;
            default:
                break;
        }
        // Sent in every case, including those that left the tag empty.
        NClicks.send(nclickTag);
    }
}

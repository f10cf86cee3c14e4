/*
 * Backs an ExpandableListView of installed apps grouped by category, where each group's rows come
 * from the first list of the group's child-data pair. The last row of every group is drawn as a
 * footer of up to three recommended apps from the pair's second list, not as an app row.
 * addCategoryInfo swaps in the data and resets a per-group status array. The expand and collapse
 * listeners set up in the constructor write to that array, and getGroupView reads it to pick the
 * arrow icon. App rows offer launch, uninstall and a store lookup, and footer taps open the
 * recommended app's page through the activity's list view.
 */
package com.nhn.android.nstore.main.myphonemanager;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.common.ui.AppInfoCallBack;
import com.nhn.android.nstore.main.model.MyAppInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.CategoryAppInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.CategoryGroupInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.CategoryRecommendAppInfo;
import com.nhn.android.nstore.main.myphonemanager.view.AppManagerCategoryExpandableListView;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.nstore.stats.NClicks;
import com.nhn.android.support.PackageManagerUtils;
import com.nhn.android.thumbnail.AdjustThumbnail;
import com.nhn.android.thumbnail.SimpeThumbnailDownloader;
import com.nhn.android.widget.StarProgressSmall;

import java.util.ArrayList;
import java.util.List;

/**
 * 카테고리별 확장형 리스트 어탭터 클래스
 */
public class CategoryExpandableListAdapter extends BaseExpandableListAdapter {
    /**
     * Bytes per megabyte (1048576) as a float, so the division in makeMBSizeString keeps
     * fractions: 5242880 bytes / MB_UNIT = 5.0.
     */
    static final float MB_UNIT = 1024 * 1024f;

    /**
     * Text colours of the launch button: dark when the package has a launch intent, light grey
     * when it does not.
     */
    static final int COLOR_ENABLED_BUTTON_TEXT = Color.rgb(0x33, 0x33, 0x33);
    static final int COLOR_DISABLED_BUTTON_TEXT = Color.rgb(0xd9, 0xd9, 0xd9);

    // 카테고리 최상위 항목
    private List<CategoryGroupInfo> mCollection = new ArrayList<CategoryGroupInfo>();

    // 이미지 다운로드 객체
    private AdjustThumbnail mImageWorker = null;

    // 기본 엑티비티 객체
    AppManagerMoreActivity mActivity;

    /**
     * List view whose expand and collapse events drive groupStatus; the adapter registers its
     * listeners on it once, in the constructor.
     */
    private ExpandableListView mExpandableListView;

    // 그룹 설명 포맷 문자열 (앱 개수, 용량)
    private String categoryGroupString;
    // 추천 앱 라벨
    private String categoryChildFooterString;

    // 그룹 펼침,접힘 아이콘 토글을 위해 사용
    private int[] groupStatus;

    /**
     * 카테고리별 확장형 리스트 어탭터 생성자
     *
     * @param activity
     *            기본 엑티비티 클래스
     * @param pExpandableListView
     *            카테고리 확장형 리스트뷰
     * @param imageWorker
     *            이미지 다운로드 객체
     */
    public CategoryExpandableListAdapter(AppManagerMoreActivity activity, ExpandableListView pExpandableListView,
            AdjustThumbnail imageWorker) {

        mActivity = activity;
        mExpandableListView = pExpandableListView;
        mImageWorker = imageWorker;

        // Format string used by getGroupView with an int (app count) and a String (size followed
        // by "MB").
        categoryGroupString = activity.getResources().getString(R.string.category_group_label);
        // Label appended after the category name in the recommendation footer title by
        // setTextConvertStoreSpanable.
        categoryChildFooterString = activity.getResources().getString(R.string.category_recommend_label);

        // Registers the expand and collapse listeners. groupStatus stays null until
        // addCategoryInfo runs, which is why both listeners check it.
        setListEvent();
    }

    /**
     * 그룹 펼침,접힘 아이콘 토글을 위해 이벤트 등록
     */
    private void setListEvent() {
        // Marks the group expanded (1) so the next getGroupView shows the open arrow; the null
        // check skips events that arrive before any data is set.
        mExpandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupStatus != null && groupStatus.length > 0)
                    groupStatus[groupPosition] = 1;
            }
        });

        // Marks the group collapsed (0), the same value a freshly allocated groupStatus holds.
        mExpandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                if (groupStatus != null && groupStatus.length > 0)
                    groupStatus[groupPosition] = 0;
            }
        });
    }

    /**
     * 카테고리 정보 적용
     *
     * @param GroupCollectionList
     *            카테고리 정보 리스트
     */
    public void addCategoryInfo(List<CategoryGroupInfo> GroupCollectionList) {
        // Keeps the caller's list reference as is, so later changes to that list show up in the
        // adapter. No notifyDataSetChanged is issued here.
        mCollection = GroupCollectionList;
        try {
            // A new array means every group reads 0 (collapsed arrow) after new data. If the list
            // is null, size() throws, and the catch allocates a fixed array of 10000 entries
            // instead.
            groupStatus = new int[mCollection.size()];
        } catch (Exception e) {
            groupStatus = new int[10000];
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChild(int,
     * int)
     */
    @Override
    public Pair<List<CategoryAppInfo>, List<CategoryRecommendAppInfo>> getChild(int groupPosition, int childPosition) {
        // Returns the whole pair of the group (installed apps, recommended apps) for any
        // childPosition; callers pick the element themselves.
        return mCollection.get(groupPosition).getChildData();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildId(int,
     * int)
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions within the group, and hasStableIds reports them as stable.
        return childPosition;
    }

    // 카테고리 하위 아이템 아답터
    @Override
    public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView,
            ViewGroup parent) {

        // View-holder pattern: a recycled row already carries its ViewChildHolder in its tag, so
        // findViewById runs only on first inflation.
        View rowView = convertView;
        final ViewChildHolder childHolder;
        if (rowView == null) {
            // Inflated without a parent, so the row's layout params come from the list view when
            // it is attached.
            rowView = LayoutInflater.from(mActivity).inflate(R.layout.appmngr_category_child_item, null);
            childHolder = new ViewChildHolder();
            childHolder.childLayout = (RelativeLayout) rowView.findViewById(R.id.appmngr_child_list_item);
            childHolder.appThumbnail = (ImageView) rowView.findViewById(R.id.app_icon);
            childHolder.appName = (TextView) rowView.findViewById(R.id.app_name);
            childHolder.appversion = (TextView) rowView.findViewById(R.id.app_version);
            childHolder.appSize = (TextView) rowView.findViewById(R.id.app_size);
            childHolder.launchButton = (TextView) rowView.findViewById(R.id.launchButton);
            childHolder.deleteButton = (TextView) rowView.findViewById(R.id.deleteButton);

            childHolder.itemLayout = (FrameLayout) rowView.findViewById(R.id.item_layout);
            childHolder.subItem = (LinearLayout) rowView.findViewById(R.id.sub_item);
            childHolder.categoryFooterItem1 = (RelativeLayout) rowView.findViewById(R.id.category_child_footer_item1);
            childHolder.categoryFooterItem2 = (RelativeLayout) rowView.findViewById(R.id.category_child_footer_item2);
            childHolder.categoryFooterItem3 = (RelativeLayout) rowView.findViewById(R.id.category_child_footer_item3);
            childHolder.childProgress = (LinearLayout) rowView.findViewById(R.id.category_loading_layout);
            childHolder.childFooterLayout = (RelativeLayout) rowView.findViewById(R.id.category_child_footer_layout);

            childHolder.recommendTitleText = (TextView) rowView.findViewById(R.id.title_text);
            childHolder.recommendThumbNail1 = (ImageView) rowView.findViewById(R.id.recommend_thumnail1);
            childHolder.recommendThumbNail2 = (ImageView) rowView.findViewById(R.id.recommend_thumnail2);
            childHolder.recommendThumbNail3 = (ImageView) rowView.findViewById(R.id.recommend_thumnail3);
            childHolder.recommendAppTitle1 = (TextView) rowView.findViewById(R.id.recommend_title1);
            childHolder.recommendAppTitle2 = (TextView) rowView.findViewById(R.id.recommend_title2);
            childHolder.recommendAppTitle3 = (TextView) rowView.findViewById(R.id.recommend_title3);

            childHolder.starScoreCount1 = (TextView) rowView.findViewById(R.id.star_score_count1);
            childHolder.starScoreCount2 = (TextView) rowView.findViewById(R.id.star_score_count2);
            childHolder.starScoreCount3 = (TextView) rowView.findViewById(R.id.star_score_count3);

            childHolder.statScore1 = (StarProgressSmall) rowView.findViewById(R.id.star_progress1);
            childHolder.statScore2 = (StarProgressSmall) rowView.findViewById(R.id.star_progress2);
            childHolder.statScore3 = (StarProgressSmall) rowView.findViewById(R.id.star_progress3);
            rowView.setTag(childHolder);
        } else {
            childHolder = (ViewChildHolder) rowView.getTag();
        }
        // The group's footer-loading flag works once: whichever child view is bound first while it
        // is set shows subItem and clears it.
        if (mCollection.get(groupPosition).isIsfooterLoading()) {
            childHolder.subItem.setVisibility(View.VISIBLE);
            mCollection.get(groupPosition).setIsfooterLoading(false);
        }
        // The last position of every group is the recommendation footer. The app row is hidden
        // (childLayout GONE) and the footer is filled from the pair's second list.
        if (isLastChild) {
            childHolder.childFooterLayout.setVisibility(View.VISIBLE);
            childHolder.childProgress.setVisibility(View.GONE);
            if (mCollection.get(groupPosition).isIsfooterLoading()) {
                childHolder.subItem.setVisibility(View.VISIBLE);
                childHolder.childProgress.setVisibility(View.GONE);
                mCollection.get(groupPosition).setIsfooterLoading(false);
            }
            // Second element of the pair holds the recommended apps; it may be null or empty, and
            // both cases take the else branch below.
            List<CategoryRecommendAppInfo> recomendInfo = mCollection.get(groupPosition).getChildData().second;
            childHolder.childLayout.setVisibility(View.GONE);
            // Index 0 is read whenever the list is not empty. Index 1 and index 2 are read only
            // when the list holds that many recommended apps.
            if (recomendInfo != null && recomendInfo.size() > 0) {
                // Title is the category name plus the recommend label, coloured by group position;
                // see setTextConvertStoreSpanable.
                if (childHolder.recommendTitleText != null)
                    childHolder.recommendTitleText.setText(setTextConvertStoreSpanable(groupPosition, mCollection.get(groupPosition)
                            .getCategoryName()));
                if (childHolder.recommendThumbNail1 != null)
                    setThumbIcon(childHolder.recommendThumbNail1, recomendInfo.get(0).getThumbnailUrl());
                if (childHolder.recommendAppTitle1 != null)
                    childHolder.recommendAppTitle1.setText(recomendInfo.get(0).getProductName());
                if (childHolder.starScoreCount1 != null)
                    childHolder.starScoreCount1.setText("" + recomendInfo.get(0).getStarScore());
                if (childHolder.statScore1 != null)
                    childHolder.statScore1.setProgress(recomendInfo.get(0).getStarScore());
                if (childHolder.recommendThumbNail2 != null && recomendInfo.size() > 1)
                    setThumbIcon(childHolder.recommendThumbNail2, recomendInfo.get(1).getThumbnailUrl());
                if (childHolder.recommendAppTitle2 != null && recomendInfo.size() > 1)
                    childHolder.recommendAppTitle2.setText(recomendInfo.get(1).getProductName());
                if (childHolder.starScoreCount2 != null && recomendInfo.size() > 1)
                    childHolder.starScoreCount2.setText("" + recomendInfo.get(1).getStarScore());
                if (childHolder.statScore2 != null && recomendInfo.size() > 1)
                    childHolder.statScore2.setProgress(recomendInfo.get(1).getStarScore());
                // The third thumbnail is guarded by catching IndexOutOfBoundsException, not by a
                // size check. With fewer than three recommendations the exception is swallowed and
                // the image view is left as it was.
                if (childHolder.recommendThumbNail3 != null) {
                    try {
                        setThumbIcon(childHolder.recommendThumbNail3, recomendInfo.get(2).getThumbnailUrl());
                    } catch (IndexOutOfBoundsException e) {
                    }
                }
                if (childHolder.recommendAppTitle3 != null && recomendInfo.size() > 2)
                    childHolder.recommendAppTitle3.setText(recomendInfo.get(2).getProductName());
                if (childHolder.starScoreCount3 != null && recomendInfo.size() > 2)
                    childHolder.starScoreCount3.setText("" + recomendInfo.get(2).getStarScore());
                if (childHolder.statScore3 != null && recomendInfo.size() > 2)
                    childHolder.statScore3.setProgress(recomendInfo.get(2).getStarScore());
            } else {
                // With no recommendations, both the footer and the app row are hidden, so this
                // last position shows neither.
                childHolder.childFooterLayout.setVisibility(View.GONE);
                childHolder.childLayout.setVisibility(View.GONE);
            }
        } else {
            // Ordinary position: the installed app at childPosition in the first list fills the
            // app row, and the footer is hidden.
            final CategoryAppInfo info = mCollection.get(groupPosition).getChildData().first.get(childPosition);
            childHolder.childFooterLayout.setVisibility(View.GONE);
            childHolder.childLayout.setVisibility(View.VISIBLE);
            if (mCollection.get(groupPosition).isIsfooterLoading()) {
                childHolder.childProgress.setVisibility(View.GONE);
                mCollection.get(groupPosition).setIsfooterLoading(false);
                childHolder.childProgress.setVisibility(View.GONE);
            }
            // Icon comes from the installed package itself, not from a download; see setAppIcon.
            if (childHolder.appThumbnail != null)
                setAppIcon(mActivity, info.getPackageName(), childHolder.appThumbnail);
            if (childHolder.appName != null)
                childHolder.appName.setText(info.getAppName());
            if (childHolder.appversion != null)
                childHolder.appversion.setText(info.getVersionName());
            // Size shown in megabytes, e.g. 5242880 bytes gives the formatted 5.0 followed by
            // "MB".
            if (childHolder.appSize != null)
                childHolder.appSize.setText(makeMBSizeString(info.getAppSize()) + "MB");
        }
        // Listeners are set again on every bind because rows are recycled. Each listener captures
        // the groupPosition, childPosition and isLastChild of the current bind.
        childHolder.childLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Ignores taps while the activity is finishing.
                if (mActivity.isFinishing())
                    return;
                // 추천 앱 영역이 아닌 항목 클릭시 이벤트 처리
                if (!isLastChild) {

                    final String packageName = mCollection.get(groupPosition).getChildData().first.get(childPosition).getPackageName();

                    // Asks the list view whether the package is known to the store. success does
                    // nothing, empty shows the dialog offering the package on Google Play, and
                    // fail shows a retry toast.
                    mActivity.mCategoryExpandableListView.checkAppStoreOrPopuarCrawlingApp(packageName, new AppInfoCallBack() {
                        @Override
                        public void success() {
                            //do nothing
                        }

                        @Override
                        public void empty() {
                            mActivity.mCategoryExpandableListView.showDialogForGoGooglePlayOnUIThread(packageName, false);
                        }

                        @Override
                        public void fail() {
                            Toast.makeText(mActivity, "잠시 후 시도해주세요", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // Reads recommendation index 0 with no size check, relying on the footer being visible
        // only when that list is non-empty.
        childHolder.categoryFooterItem1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.mCategoryExpandableListView.processGoAppEnd(mCollection.get(groupPosition).getChildData().second.get(0)
                        .getProductNo());
                // Click statistics get the 1-based slot of the tapped recommendation (1, 2 or 3).
                NClicks.send("mam*c.pop", 1);
            }
        });
        childHolder.categoryFooterItem2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Returns early when the list has fewer than two recommendations, so a tap on an
                // unfilled second slot does nothing.
                if (mCollection.get(groupPosition).getChildData().second.size() < 2)
                    return;
                mActivity.mCategoryExpandableListView.processGoAppEnd(mCollection.get(groupPosition).getChildData().second.get(1)
                        .getProductNo());
                NClicks.send("mam*c.pop", 2);
            }
        });
        childHolder.categoryFooterItem3.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same guard for the third slot: it needs at least three recommendations.
                if (mCollection.get(groupPosition).getChildData().second.size() < 3)
                    return;
                mActivity.mCategoryExpandableListView.processGoAppEnd(mCollection.get(groupPosition).getChildData().second.get(2)
                        .getProductNo());
                NClicks.send("mam*c.pop", 3);
            }
        });

        // Looked up for every position, the footer position included, because it decides the
        // launch button state below.
        final String packageName = mCollection.get(groupPosition).getChildData().first.get(childPosition).getPackageName();
        // Enabled only when PackageManager returns a launch intent for the package (see
        // isLaunchable). Otherwise the button is disabled and greyed, and no new listener is set.
        if (isLaunchable(packageName)) {
            childHolder.launchButton.setEnabled(true);
            childHolder.launchButton.setTextColor(COLOR_ENABLED_BUTTON_TEXT);

            childHolder.launchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    if (mActivity.isFinishing())
                        return;

                    // 추천 앱 영역이 아닌 항목 클릭시 이벤트 처리
                    if (!isLastChild) {
                        // Checks again at tap time that the package is still installed, since it
                        // may have been removed after the row was bound.
                        if (SmartPhoneCareUtil.getPackageInfo(mActivity, packageName) != null) {

                            // The launch intent is fetched again and started only if it is
                            // non-null. The click is counted whenever the package is installed,
                            // even if nothing starts.
                            Intent launchIntent = mActivity.getPackageManager().getLaunchIntentForPackage(packageName);

                            if (launchIntent != null)
                                mActivity.startActivity(launchIntent);

                            NClicks.send("mam*c.run");

                            return;
                        }
                    }
                }
            });
        } else {
            childHolder.launchButton.setEnabled(false);
            childHolder.launchButton.setTextColor(COLOR_DISABLED_BUTTON_TEXT);
        }

        childHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // As with the other buttons, taps while the activity is finishing are ignored.
                if (mActivity.isFinishing())
                    return;

                // 추천 앱 영역이 아닌 항목 클릭시 이벤트 처리
                if (!isLastChild) {

                    String packageName = mCollection.get(groupPosition).getChildData().first.get(childPosition).getPackageName();
                    // Returns when the package is no longer installed. Otherwise the app is
                    // recorded on the activity, together with its group and child positions,
                    // before the uninstall screen opens.
                    if (SmartPhoneCareUtil.getPackageInfo(mActivity, packageName) == null) {
                        return;
                    }
                    // 삭제 대상 저장
                    mActivity.mDeletingMyAppInfo = MyAppInfo.get(mActivity, packageName, groupPosition, childPosition);
                    // An ACTION_DELETE intent with a "package:" URI asks the system to uninstall
                    // that package. NEW_TASK and NO_HISTORY start it in its own task and keep it
                    // out of the back stack.
                    Uri packageUri = Uri.parse("package:" + packageName);
                    Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageUri);
                    uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY);
                    mActivity.startActivity(uninstallIntent);
                    NClicks.send("mam*c.del");
                    return;
                }

            }
        });

        return rowView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getChildrenCount
     * (int)
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // The count includes the last entry, which getChildView draws as the recommendation
        // footer. So a group of n entries shows n-1 apps plus the footer.
        return mCollection.get(groupPosition).getChildData().first.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroup(int)
     */
    @Override
    public Object getGroup(int groupPosition) {
        // Returns the CategoryGroupInfo at the position; it throws for out-of-range positions,
        // like the other accessors.
        return mCollection.get(groupPosition);
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupCount()
     */
    @Override
    public int getGroupCount() {
        return mCollection.size();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#getGroupId(int)
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions, like child ids.
        return groupPosition;
    }

    // 카테고리 타이틀 아답터
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Same view-holder reuse as getChildView, with ViewParentHolder in the row's tag.
        View rowView = convertView;
        final ViewParentHolder groupHolder;

        if (rowView == null) {

            rowView = LayoutInflater.from(mActivity).inflate(R.layout.appmngr_category_group_item, null);

            groupHolder = new ViewParentHolder();

            groupHolder.categoryThumbnailLayout = (LinearLayout) rowView.findViewById(R.id.category_thumnail_layout);
            groupHolder.categoryIcon = (ImageView) rowView.findViewById(R.id.category_thumnail);
            groupHolder.arrowIcon = (ImageView) rowView.findViewById(R.id.arrow_icon);
            groupHolder.categoryTitle = (TextView) rowView.findViewById(R.id.category_title);
            groupHolder.description = (TextView) rowView.findViewById(R.id.category_description);
            rowView.setTag(groupHolder);
        } else {
            groupHolder = (ViewParentHolder) rowView.getTag();
        }
        try {
            // 0 means collapsed (close icon) and anything else means expanded. If groupStatus is
            // null or too short, the exception is swallowed and the arrow keeps its previous
            // image.
            if (groupStatus[groupPosition] == 0) {
                groupHolder.arrowIcon.setImageResource(R.drawable.icon_close);
            } else {
                groupHolder.arrowIcon.setImageResource(R.drawable.icon_open);
            }
        } catch (Exception e) {
        }
        final CategoryGroupInfo groupInfo = mCollection.get(groupPosition);

        if (groupHolder.categoryIcon != null) {
            // The icon is chosen from the category key. Unknown or null keys leave the image view
            // unchanged.
            setGroupIconSetting(groupInfo.getCategoryKey(), groupHolder.categoryIcon);

            if (groupHolder.categoryThumbnailLayout != null) {
                // The category colour is used as a drawable or colour resource id for the
                // thumbnail background.
                groupHolder.categoryThumbnailLayout.setBackgroundResource(groupInfo.getCategoryColor());
            }
        }

        // 카테고리 명 설정
        if (groupHolder.categoryTitle != null) {
            String groupName = groupInfo.getCategoryName();

            if (groupName != null) {
                groupHolder.categoryTitle.setText(groupName);
            }
        }

        // 카테고리 설명 설정
        if (groupHolder.description != null) {
            // The description is set only when the group has at least two entries, i.e. one app
            // besides the footer slot. Example: 4 entries give a count of 3. If not, the text view
            // keeps whatever text it held before.
            if (getChildrenCount(groupPosition) - 1 > 0) {
                int categoryCount = getChildrenCount(groupPosition);
                groupHolder.description.setText(String.format(categoryGroupString, (categoryCount - 1), makeMBSizeString(groupInfo
                        .getCategoryAppSize())
                        + "MB"));
            }
        }

        return rowView;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#hasStableIds()
     */
    @Override
    public boolean hasStableIds() {
        // Ids are reported stable, and both id methods return the raw position.
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see android.widget.ExpandableListAdapter#isChildSelectable
     * (int, int)
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // All children, the footer position included, report themselves selectable.
        return true;
    }

    /**
     * 카테고리 정보 리스트 리턴
     *
     * @return 카테고리 정보 리스트
     */
    public List<CategoryGroupInfo> getCollection() {
        // Returns the live list held by the adapter, not a copy.
        return mCollection;
    }

    /**
     * 용량를 MB 단위로 변환
     *
     * @param size
     *            byte 단위 용량
     * @return MB 단위 용량
     */
    public static String makeMBSizeString(long size) {
        // Float division gives fractional megabytes, e.g. 1572864 / MB_UNIT = 1.5. The result is
        // formatted by SmartPhoneCareUtil.
        return SmartPhoneCareUtil.convertToTwoDecimalPlacesString(size / MB_UNIT);

    }

    /**
     * 카테고리별 아이콘 적용
     *
     * @param categoryCode
     *            카테고리 키값
     * @param imageView
     *            이미지 객체
     */
    private void setGroupIconSetting(String categoryCode, ImageView imageView) {
        // Maps a fixed set of category keys to icon drawables. Null or unmatched keys set nothing,
        // so a recycled view keeps its old icon.
        if (categoryCode != null) {
            if (categoryCode.equals("ANDROID1000")) {// GAME
                imageView.setImageResource(R.drawable.category_icon_game);
            } else if (categoryCode.equals("ANDROID0001")) {// HEALTH
                imageView.setImageResource(R.drawable.category_icon_health);
            } else if (categoryCode.equals("ANDROID0002")) {// EDU
                imageView.setImageResource(R.drawable.category_icon_edu);
            } else if (categoryCode.equals("ANDROID0003")) {
                imageView.setImageResource(R.drawable.category_icon_transport);
            } else if (categoryCode.equals("ANDROID0004")) {
                imageView.setImageResource(R.drawable.category_icon_finance);
            } else if (categoryCode.equals("ANDROID0005")) {
                imageView.setImageResource(R.drawable.category_icon_wether);
            } else if (categoryCode.equals("ANDROID0006")) {
                imageView.setImageResource(R.drawable.category_icon_magazine);
            } else if (categoryCode.equals("ANDROID0007")) {
                imageView.setImageResource(R.drawable.category_icon_tool);
            } else if (categoryCode.equals("ANDROID0008")) {
                imageView.setImageResource(R.drawable.category_icon_book);
            } else if (categoryCode.equals("ANDROID0009")) {
                imageView.setImageResource(R.drawable.category_icon_life);
            } else if (categoryCode.equals("ANDROID0010")) {
                imageView.setImageResource(R.drawable.category_icon_launcher);
            } else if (categoryCode.equals("ANDROID0011")) {
                imageView.setImageResource(R.drawable.category_icon_cortoon);
            } else if (categoryCode.equals("ANDROID0012")) {
                imageView.setImageResource(R.drawable.category_icon_multimediavideo);
            } else if (categoryCode.equals("ANDROID0013")) {
                imageView.setImageResource(R.drawable.category_icon_business);
            } else if (categoryCode.equals("ANDROID0014")) {
                imageView.setImageResource(R.drawable.category_icon_photo);
            } else if (categoryCode.equals("ANDROID0015")) {
                imageView.setImageResource(R.drawable.category_icon_productivity);
            } else if (categoryCode.equals("ANDROID0016")) {
                imageView.setImageResource(R.drawable.category_icon_social);
            } else if (categoryCode.equals("ANDROID0017")) {
                imageView.setImageResource(R.drawable.category_icon_shopping);
            } else if (categoryCode.equals("ANDROID0018")) {
                imageView.setImageResource(R.drawable.category_icon_sports);
            } else if (categoryCode.equals("ANDROID0019")) {
                imageView.setImageResource(R.drawable.category_icon_entertainment);
            } else if (categoryCode.equals("ANDROID0020")) {
                imageView.setImageResource(R.drawable.category_icon_travel);
            } else if (categoryCode.equals("ANDROID0021")) {
                imageView.setImageResource(R.drawable.category_icon_music);
            } else if (categoryCode.equals("ANDROID0022")) {
                imageView.setImageResource(R.drawable.category_icon_medical);
            } else if (categoryCode.equals("ANDROID0023")) {
                imageView.setImageResource(R.drawable.category_icon_communication);
            } else if (categoryCode.equals("ANDROID0024")) {
                imageView.setImageResource(R.drawable.category_icon_nocategory);
            } else if (categoryCode.equals("ANDROID0000")) {// UTILITY
                imageView.setImageResource(R.drawable.category_icon_utility);
            }
        }
    }

    /**
     * 카테고리 추천 앱 타이틀 텍스트에 색상 적용
     *
     * @param groupPosition
     *            색상을 정하는 그룹 위치
     * @param categoryName
     *            카테고리 명
     * @return 색상 변경이 적용된 텍스트 SpannableStringBuilder
     */
    public final SpannableStringBuilder setTextConvertStoreSpanable(int groupPosition, String categoryName) {
        // A null categoryName is appended as the text "null" by StringBuilder.
        StringBuilder strb = new StringBuilder();
        // rightLength marks where the category name ends, and so where the label span starts.
        strb.append(categoryName);
        final int rightLength = strb.length();

        strb.append(" " + categoryChildFooterString);

        // Two spans are layered: the group colour covers the whole text, then #333333 covers the
        // space and label after the name. Example: "Game" plus " " plus label "Pick" gives a
        // length of 9. Characters 0-3 keep the group colour and 4-8 are drawn dark.
        SpannableStringBuilder sp = new SpannableStringBuilder(strb.toString());

        // Grey is the default for group positions outside 0-4; the first five positions each get
        // their own colour.
        int color = Color.parseColor("#999999");
        switch (groupPosition) {
        case 0:
            color = AppManagerCategoryExpandableListView.COLOR_FIRST_PROGRESS;
            break;
        case 1:
            color = Color.parseColor("#faad27");
            break;
        case 2:
            color = AppManagerCategoryExpandableListView.COLOR_THRID_PROGRESS;
            break;
        case 3:
            color = AppManagerCategoryExpandableListView.COLOR_FOUTH_PROGRESS;
            break;
        case 4:
            color = AppManagerCategoryExpandableListView.COLOR_FIFTH_PROGRESS;
            break;
        }

        // 전체 텍스트 색상 설정
        sp.setSpan(new ForegroundColorSpan(color), 0, strb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 추천 라벨 부분 색상 설정
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#333333")), rightLength, strb.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    /**
     * 앱 아이콘 표시
     *
     * @param context
     *            콘텍스트 객체
     * @param packageName
     *            패키지명
     * @param imageView
     *            이미지 표시 객체
     */
    private void setAppIcon(final Context context, final String packageName, final ImageView imageView) {
        try {
            try {
                // Any exception from the icon lookup, such as a package that is not installed,
                // clears the image instead of failing the bind.
                Drawable iconDrawable = PackageManagerUtils.getIconDrawable(context, packageName);

                imageView.setImageDrawable(iconDrawable);
            } catch (Exception e) {
                if (imageView != null)
                    imageView.setImageDrawable(null);
            }
        } finally {
        }

    }

    /**
     * 썸네일 이미지 세팅
     *
     * @param imageView
     *            이미지 객체
     * @param url
     *            이미지 url
     */
    public void setThumbIcon(ImageView imageView, String url) {
        // A null thumbnail loader falls back to the noimage placeholder; otherwise the loader
        // fetches the URL into the view.
        SimpeThumbnailDownloader imageDownloader = mImageWorker;
        if (imageDownloader != null)
            imageDownloader.loadImage(url, imageView);
        else
            imageView.setImageResource(R.drawable.noimage);
    }

    /**
     * 앱 실행 가능 여부 확인
     *
     * @param packageName
     *            패키지명
     * @return 앱 실행 여부 true:실행가능, false:실행불가
     */
    private boolean isLaunchable(String packageName) {
        // Returns false for a null activity or an empty package name. Otherwise it returns true
        // only when PackageManager has a launch intent for the package.
        if (mActivity != null && !TextUtils.isEmpty(packageName)) {
            PackageManager packageManager = mActivity.getPackageManager();
            if (packageManager.getLaunchIntentForPackage(packageName) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Cached views of a group row, stored in the row's tag by getGroupView.
     */
    final static class ViewParentHolder {
        ImageView categoryIcon;
        TextView categoryTitle;
        TextView description;
        ImageView arrowIcon;
        LinearLayout categoryThumbnailLayout;
    }

    /**
     * Cached views of a child row. One layout holds both the app row (icon, name, version, size,
     * buttons) and the three-slot recommendation footer, and getChildView switches between them
     * through visibility.
     */
    final static class ViewChildHolder {
        RelativeLayout childLayout;
        ImageView appThumbnail;
        TextView appName;
        TextView appversion;
        TextView appSize;
        TextView deleteButton;
        TextView launchButton;
        FrameLayout itemLayout;
        LinearLayout subItem;
        RelativeLayout categoryFooterItem1;
        RelativeLayout categoryFooterItem2;
        RelativeLayout categoryFooterItem3;
        LinearLayout childProgress;
        RelativeLayout childFooterLayout;

        TextView recommendTitleText;

        ImageView recommendThumbNail1;
        ImageView recommendThumbNail2;
        ImageView recommendThumbNail3;

        TextView recommendAppTitle1;
        TextView recommendAppTitle2;
        TextView recommendAppTitle3;

        TextView starScoreCount1;
        TextView starScoreCount2;
        TextView starScoreCount3;

        StarProgressSmall statScore1;
        StarProgressSmall statScore2;
        StarProgressSmall statScore3;
    }

}

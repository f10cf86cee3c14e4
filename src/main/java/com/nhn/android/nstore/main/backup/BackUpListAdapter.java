/*
 * Sorts a user's backed-up apps into three lists and shows them as an expandable list of three
 * group headers, each with one grid child. The constructor fills the lists once through
 * makeBackUpList, comparing each backup's package with the installed packages. getBackUpGroup maps
 * a group position to its list, and that mapping is shared by the header, child-count and grid
 * code. Each grid child gets its own GridAdapter, and the grid's height is set to fit every row.
 * The install listener is read only when the store header is first inflated, so
 * setInstallButtonOnClickListener must be called before the list first draws that header.
 */
package com.nhn.android.nstore.main.backup;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nhn.android.appstore.R;
import com.nhn.android.baseui.ScreenInfo;
import com.nhn.android.log.NLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Expandable list of three groups, one per BackUpGroup, each with one child: a grid of that
 * group's backup apps. A group without apps has no child.
 */
@Deprecated
public class BackUpListAdapter extends BaseExpandableListAdapter {

    private static final String TAG = "appstore/BackUpListAdapter";
    /**
     * Extra pixels added under each grid, 7dp converted by ScreenInfo.dp2px once when the class
     * loads.
     */
    private static final int BOTTOM_MARGIN = ScreenInfo.dp2px(7.0f);

    /**
     * Group positions 0, 1 and 2 map to these constants through index, and getGroupCount is the
     * number of constants, 3.
     */
    enum BackUpGroup {
        NAVER_MARKET_INSTALLABLE(0), OTHER_MARKET(1), INSTALLED(2);

        private int index;

        BackUpGroup(int index) {
            this.index = index;
        }

        /**
         * Linear scan that returns null for any index other than 0, 1 or 2. The switch in
         * getBackUpGroup cannot take that null, so callers must pass only valid group positions.
         */
        public static BackUpGroup find(int index) {
            BackUpGroup group = null;

            for (BackUpGroup g : BackUpGroup.values()) {
                if (g.index == index) {
                    group = g;
                    break;
                }
            }
            return group;
        }
    }
    
    /**
     * The three lists are filled only during construction, and getBackUpGroup hands out these same
     * list objects rather than copies.
     */
    List<BackUpRestore> installedBackupList = new ArrayList<BackUpRestore>();
    List<BackUpRestore> installableNaverAppstoreList = new ArrayList<BackUpRestore>();
    List<BackUpRestore> installableOtherMarketList = new ArrayList<BackUpRestore>();
    
    private Context context;
    private List<InstalledInfo> installedList;
    private BackUpRestoreList backUpRestoreList;

    /**
     * Without a BackUpRestoreList, makeBackUpList adds nothing, so every group gets an empty
     * header and no grid.
     */
    public BackUpListAdapter(Context context, List<InstalledInfo> installedList) {
        super();
        this.context = context;
        this.installedList = installedList;
        makeBackUpList();
    }
    
    public BackUpListAdapter(Context context, List<InstalledInfo> installedList, BackUpRestoreList backUpRestoreList) {
        super();
        this.context = context;
        this.installedList = installedList;
        this.backUpRestoreList = backUpRestoreList;
        makeBackUpList();
    }
    
    private void makeMockBackUpRestoreList() {
        List<InstalledInfo> installedListA = installedList.subList(0, 20);
        for(InstalledInfo info : installedListA) {
            installableNaverAppstoreList.add(new BackUpRestore(info.getPackageName(), info.appName, null, null,  false, info.installTime, info.appIcon));
        }
        
        List<InstalledInfo> installedListB = installedList.subList(20, 40);
        for(InstalledInfo info : installedListB) {
            installableOtherMarketList.add(new BackUpRestore(info.getPackageName(), info.appName, null, null, false,  info.installTime, info.appIcon));
        }
        
        List<InstalledInfo> installedListC = installedList.subList(40, 60);
        for(InstalledInfo info : installedListC) {
            installedBackupList.add(new BackUpRestore(info.getPackageName(), info.appName, null, null, false,  info.installTime, info.appIcon));
        }
    }

    /**
     * Read only when the store header is inflated in getGroupView, so a listener set after that
     * header exists is not attached to it.
     */
    private View.OnClickListener installButtonOnClickListener;
    
    public void setInstallButtonOnClickListener(View.OnClickListener installButtonOnClickListener) {
        this.installButtonOnClickListener = installButtonOnClickListener;
    }
    
    /**
     * Each backup goes into exactly one list, and the installed check comes before the crawling
     * check. For example, a backup whose package is on the device goes to installedBackupList even
     * if isCrawling is true. The nested loop costs backups × installed apps comparisons.
     */
    private void makeBackUpList() {
        // Null only when the two-argument constructor was used.
        if(backUpRestoreList != null) {
            List<BackUpRestore> restoreList = backUpRestoreList.getAppList();
            for(BackUpRestore backUpRestore : restoreList) {
                // 설치된 패키지와 백업의 패키지가 같으면 설치된 백업으로 분류한다.
                boolean installed = false;
                for(InstalledInfo installedInfo : installedList) {
                    // TextUtils.equals also returns true when both names are null.
                    if(TextUtils.equals(backUpRestore.packageName, installedInfo.getPackageName())) {
                        installed = true;
                        break;
                    }
                }
                if(installed) {
                    installedBackupList.add(backUpRestore);
                } else {
                    // 크롤링된 경우는 다른마켓으로
                    if(backUpRestore.isCrawling) {
                        installableOtherMarketList.add(backUpRestore);
                    } else {
                        // 크롤링이 안된 앱은 네이버 앱스토어에서 설치 가능
                        installableNaverAppstoreList.add(backUpRestore);   
                    }
                }
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // The grid is built from the group's list in newChild, not from getChild, which always
        // returns null.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {

        // Any non-null convertView comes back unchanged. Because getChildType is the group
        // position, a recycled grid comes from the same group, but it is not rebuilt if that
        // group's list has changed.
        if (convertView instanceof ViewGroup) {
            return (ViewGroup) convertView;
        } else if (convertView == null) {
            return newChild(groupPosition);
        }

        return convertView;
    }

    private View newChild(int groupPosition) {
        
        // 한 그룹에 item item 이 들어가는 conatainer layout
        View item = LayoutInflater.from(context).inflate(R.layout.appstore_backup_list_grid, null);
        GridView gridView = (GridView) item.findViewById(R.id.backupListGridView);
        // These spacing values are raw pixels, not dp.
        gridView.setVerticalSpacing(2);
        gridView.setHorizontalSpacing(2);
        
        GridAdapter adapter = new GridAdapter(groupPosition);
        
        // The height is computed and set before setAdapter, because getGridHeight calls the
        // adapter's getView directly and needs no attached adapter.
        gridView.getLayoutParams().height = getGridHeight(gridView, adapter);
        gridView.setAdapter(adapter);

        return item;
    }
    
    /**
     * Fixed at 3 columns. Rows are rounded up, e.g. 7 apps give 7/3 = 2 plus 1 for the remainder,
     * so 3 rows and a height of 3 × itemHeight + BOTTOM_MARGIN. Only item 0 is measured, so all
     * items are taken to be the same height. The group needs at least one app, since getView(0)
     * reads childList.get(0); getChildrenCount gives an empty group no grid.
     */
    private int getGridHeight(GridView gridView, GridAdapter adapter) {
        int childCount = adapter.getCount();
        int columnCount = 3;
        int rowCount = childCount / columnCount + ((childCount % columnCount) > 0 ? 1 : 0);
        LinearLayout linearLayout = (LinearLayout) adapter.getView(0, null, gridView);
        // measure(0, 0) passes UNSPECIFIED specs, so the item reports its natural height.
        linearLayout.measure(0, 0);
        int itemHeight = linearLayout.getMeasuredHeight();
        
        NLogger.i(TAG, String.format("child count = %d column count = %d rowCount = %d itemHeight = %d", childCount, columnCount, rowCount, itemHeight));
        
        return rowCount * itemHeight + BOTTOM_MARGIN;
    }

    /**
     * One child per group, the grid holding the whole group, or none when the group has no apps.
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return getBackUpGroup(groupPosition).isEmpty() ? 0 : 1;
    }

    /**
     * Each group's grid is its own view type, so a recycled grid is only reused for its own group.
     */
    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return groupPosition;
    }

    @Override
    public int getChildTypeCount() {
        // Three types, matching the values 0 to 2 that getChildType returns.
        return getGroupCount();
    }

    /**
     * Returns the field itself, so a caller's changes to the list are seen by the grids and
     * headers.
     */
    public List<BackUpRestore> getBackUpGroup(int index) {
        List<BackUpRestore> restoreList = null;
        
        BackUpGroup group = BackUpGroup.find(index);
        switch(group) {
            case NAVER_MARKET_INSTALLABLE :
                restoreList = installableNaverAppstoreList;
                break;
            case OTHER_MARKET :
                restoreList = installableOtherMarketList;
                break;
            case INSTALLED :
                restoreList = installedBackupList;
                break;
        }
        
        return restoreList;
    }

    /**
     * Feeds one group's apps into its grid. It reads the outer adapter's context and lists, so it
     * exists only as an inner instance.
     */
    class GridAdapter extends BaseAdapter {
        
        /**
         * Group position. Only group 0 keeps the checkbox in bindView.
         */
        int index = 0;
        /**
         * The first item view this adapter inflated.
         */
        View item = null;
        List<BackUpRestore> childList;
        
        /**
         * Leaves childList null, so getCount returns 0.
         */
        public GridAdapter() {
            
        }
        
        public GridAdapter(int index) {
            NLogger.i(TAG, "group index" + index);
            this.index = index;
            childList = getBackUpGroup(index);
            NLogger.i(TAG, BackUpGroup.find(index).toString() + "의 갯수 = " + childList.size() );
        }

        @Override
        public int getCount() {
            return childList == null ? 0 : childList.size();
        }

        @Override
        public Object getItem(int position) {
            return childList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every item shares id 0.
            return 0;
        }

        @Override
        public View getView(int position, View item, ViewGroup parent) {
            
            // Recycled item views are rebound by bindView on every call, unlike the grids in the
            // outer adapter.
            if (item == null) {
                item = newItem();
                
                if (this.item == null) {
                    this.item = item;
                }
            }
            
            BackUpRestore backupRestore = (BackUpRestore) getItem(position);
            NLogger.i(TAG, "position = " + position + ", backuprestore = " + backupRestore);
            
            bindView(position, item, backupRestore);
            
            return item;
        }

        private void bindView(int position, View item, BackUpRestore info) {
            ImageView appIcon = (ImageView) item.findViewById(R.id.backup_naver_appstore_app_icon);
            
            if(context instanceof BackUpActivity) {
                ((BackUpActivity) context).getImageWorker();
            }
            
            appIcon.setImageDrawable(info.appIcon);
            
            // set app info
            HashMap<String, Object> tagMap = new HashMap<String, Object>();
            tagMap.put("packageName", info.packageName);
            tagMap.put("index", position);
            item.setTag(tagMap);

            TextView appName = (TextView) item.findViewById(R.id.backup_naver_appstore_app_name);
            appName.setText(info.appName);
            
            // Groups 1 and 2 hide the checkbox. A grid only recycles its own items, so the store
            // grid never gets back an item with a hidden checkbox.
            if(index != 0) {
                View checkbox = item.findViewById(R.id.backup_naver_appstore_checkbox);
                checkbox.setVisibility(View.GONE);
            }
        }

        @SuppressWarnings("unused")
        public int getHeight() {
            return item.getLayoutParams().height;
        }

        private View newItem() {
            LayoutInflater layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            return layoutInflator.inflate(R.layout.appstore_backup_naver_appstore_item, null);
        }
    }
    
    @Override
    public BackUpGroup getGroup(int groupPosition) {
        // Returns null for positions outside 0 to 2.
        return BackUpGroup.find(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return BackUpGroup.values().length;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Each group's header is its own view type, so a recycled header is only reused for its own group.
     */
    @Override
    public int getGroupType(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getGroupTypeCount() {
        return getGroupCount();
    }

    /**
     * A group with an empty list gets an empty header. A recycled convertView is returned as is,
     * without re-checking the group or re-attaching the install listener.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        
        ViewGroup item = null;

        if (convertView instanceof ViewGroup) {
            item = (ViewGroup) convertView;
        } else {
            LayoutInflater layoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (getGroup(groupPosition)) {
                case NAVER_MARKET_INSTALLABLE:
                    // The header and its install button are created only when the store list has
                    // apps.
                    if (installableNaverAppstoreList.size() > 0) {
                        item = (ViewGroup) layoutInflator.inflate(
                                R.layout.appstore_backup_list_head_naver_appstore,
                                parent, false);
                        TextView installButton = (TextView) item.findViewById(R.id.installButton);
                        // Attaches whichever listener is set at this moment.
                        installButton.setOnClickListener(installButtonOnClickListener);
                    }

                    break;
                case OTHER_MARKET:
                    if(installableOtherMarketList.size() > 0) {
                        item = (ViewGroup) layoutInflator.inflate(
                                R.layout.appstore_backup_list_head_other_market,
                                parent, false);
                    }
                    break;
                case INSTALLED:
                    if(installedBackupList.size() > 0) {
                        item = (ViewGroup) layoutInflator.inflate(
                                R.layout.appstore_backup_list_head_installed,
                                parent, false);
                    }
                    break;
                default:

                    break;
            }
         }
         
         // Groups with no apps get a bare View. It is not a ViewGroup, so when it is recycled it
         // fails the instanceof check and a header is built again.
         return item != null ? item : new View(context);
    }

    @Override
    public boolean hasStableIds() {
        // Ids are the positions themselves (getGroupId, getChildId).
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}

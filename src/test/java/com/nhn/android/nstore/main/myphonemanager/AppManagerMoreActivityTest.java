package com.nhn.android.nstore.main.myphonemanager;

import static com.nhn.android.nstore.main.myphonemanager.AppManagerActivityTest.MB;
import static com.nhn.android.nstore.main.myphonemanager.AppManagerActivityTest.install;
import static com.nhn.android.nstore.main.myphonemanager.AppManagerActivityTest.text;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.nhn.android.appstore.R;
import com.nhn.android.nstore.StoreTestCase;
import com.nhn.android.nstore.main.myphonemanager.api.bo.AppPermissionGroupInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.CategoryGroupInfo;
import com.nhn.android.nstore.main.myphonemanager.api.bo.CategoryRecommendAppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Catalog;
import stubserver.StubStoreServer;

/** Job 11, the app manager's more screen: the apps by store category with recommendations, and by permission. */
public class AppManagerMoreActivityTest extends StoreTestCase {

    static final String CATEGORIES = "/appStoreApp/nstore/getAppCategoryName.json";
    static final String RECOMMENDED = "/appStoreApp/nstore/getCategoryAppList.json";

    @Test
    public void appsGroupedByTheServersCategoriesWithRecommendationsAndByPermissions() throws Exception {
        // two more games in the store, so that its game category has three popular apps
        List<Catalog.App> games = new ArrayList<Catalog.App>();
        for (int i = 1; i <= 2; i++) {
            Catalog.App game = new Catalog.App();
            game.productNo = "20000" + i;
            game.packageName = "com.example.game" + i;
            game.appName = "게임 " + i;
            game.versionName = "1.0";
            game.category = "GAME";
            game.categoryName = "게임";
            game.game = true;
            game.starScore = 5 - i * 0.5f;
            games.add(game);
        }
        server.catalog.apps.addAll(games);
        try {
            install("com.example.memo", "간단 메모", 0, 30 * MB, "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
            install("com.example.weather", "오늘 날씨", 0, 5 * MB, "android.permission.ACCESS_FINE_LOCATION", "android.permission.INTERNET");
            install("com.example.puzzle", "블록 퍼즐", 0, 40 * MB, "android.permission.VIBRATE");
            install("com.other.camera", "카메라 플러스", 0, 12 * MB, "android.permission.CAMERA", "android.permission.READ_CONTACTS");

            int asked = server.requestsTo(CATEGORIES).size();
            AppManagerMoreActivity activity = Robolectric.buildActivity(AppManagerMoreActivity.class).setup().get();
            Map<?, ?> sent = StubStoreServer.MAPPER.readValue(awaitRequests(CATEGORIES, asked + 1).get(asked).bodyText(), Map.class);
            assertEquals(new HashSet<Object>(asList("com.example.memo", "com.example.weather", "com.example.puzzle", "com.other.camera")),
                    new HashSet<Object>((List<?>) sent.get("packageNames")));
            settle(500);

            // largest category first, the apps the store has no category for last
            CategoryExpandableListAdapter categories = activity.mCategoryExpandableListView.getAdapter();
            List<String> names = new ArrayList<String>();
            for (CategoryGroupInfo group : categories.getCollection()) {
                names.add(group.getCategoryName());
            }
            assertEquals(asList("게임", "생산성", "날씨", "기타"), names);
            ExpandableListView list = activity.mCategoryExpandableListView.mListView;
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals("게임", text(activity, R.id.first_text));

            // opening the game group asks for the popular games, shown below its apps
            asked = server.requestsTo(RECOMMENDED).size();
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
            assertEquals("ANDROID1000", awaitRequests(RECOMMENDED, asked + 1).get(asked).param("categoryCode"));
            settle(500);
            List<String> recommended = new ArrayList<String>();
            for (CategoryRecommendAppInfo app : categories.getCollection().get(0).getChildData().second) {
                recommended.add(app.getProductName());
            }
            assertEquals(asList("게임 1", "게임 2", "블록 퍼즐"), recommended);
            View footer = childRow(list, 0, 1);
            assertEquals("게임 1", text(footer, R.id.recommend_title1));
            assertEquals("블록 퍼즐", text(footer, R.id.recommend_title3));

            // the permission tab groups the apps by the permissions they ask for
            activity.findViewById(R.id.appmanager_more_tab_permission).performClick();
            assertEquals(View.VISIBLE, activity.mPermissionExpandableListView.getVisibility());
            AppManagerPermissionExpandableListAdapter permissions = activity.mPermissionExpandableListView.mAdapter;
            List<String> groups = new ArrayList<String>();
            for (int i = 0; i < permissions.getGroupCount(); i++) {
                groups.add(((AppPermissionGroupInfo) permissions.getGroup(i)).permissionName + " " + permissions.getChildrenCount(i));
            }
            assertEquals(asList("위치 정보 1", "연락처 1", "배터리 1", "네트워크 2"), groups);

            ExpandableListView permissionList = activity.mPermissionExpandableListView.mListView;
            permissionList.expandGroup(3);
            View weather = childRow(permissionList, 3, 1);
            assertEquals("오늘 날씨", text(weather, R.id.permission_item_appname));
            weather.findViewById(R.id.permission_item_btn_permission).performClick();
            Dialog popup = ShadowDialog.getLatestDialog();
            assertEquals("2 개의 권한에 접근함", text(popup.findViewById(android.R.id.content), R.id.permission_popup_count));
            assertEquals(2, ((ListView) popup.findViewById(R.id.permission_popup_permissions)).getAdapter().getCount());
        } finally {
            server.catalog.apps.removeAll(games);
        }
    }

    /** The row of a child of an expanded group, laid out as on a phone screen. */
    private static View childRow(ExpandableListView list, int group, int child) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }
}

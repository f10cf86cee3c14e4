/*
 * Robolectric tests for the app manager's second screen, which has two tabs. The category tab
 * sends the installed package names to the store, groups the apps by the categories it returns,
 * and, when a group is opened, asks for that category's popular apps and shows them in a footer
 * row. The permission tab groups the apps by the permissions they request and opens a popup
 * listing an app's permissions. Packages are added with the first test class's `install`, and the
 * expected names and scores are read from the stub server's catalog. The second test swaps in its
 * own endpoint handler and restores the original in `finally`, because the server is shared.
 */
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

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Catalog;
import stubserver.StubStoreServer;

/** The app manager's more screen: the apps by store category with recommendations, and by permission. */
public class AppManagerMoreActivityTest extends StoreTestCase {

    /**
     * Endpoint paths the stub server records. Tests count requests to them before acting, then
     * await the next one.
     */
    static final String CATEGORIES = "/appStoreApp/nstore/getAppCategoryName.json";
    static final String RECOMMENDED = "/appStoreApp/nstore/getCategoryAppList.json";

    @Test
    public void appsGroupedByTheServersCategoriesWithRecommendationsAndByPermissions() throws Exception {
        // An install time of 0 is used because this screen does not order apps by install time.
        install("com.example.memo", "간단 메모", 0, 30 * MB, "android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE");
        install("com.example.weather", "오늘 날씨", 0, 5 * MB, "android.permission.ACCESS_FINE_LOCATION", "android.permission.INTERNET");
        install("com.example.puzzle", "블록 퍼즐", 0, 40 * MB, "android.permission.VIBRATE");
        install("com.other.camera", "카메라 플러스", 0, 12 * MB, "android.permission.CAMERA", "android.permission.READ_CONTACTS");

        int asked = server.requestsTo(CATEGORIES).size();
        AppManagerMoreActivity activity = Robolectric.buildActivity(AppManagerMoreActivity.class).setup().get();
        // The request body is parsed as JSON. Its package names are compared as sets, so their
        // order does not matter.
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
        // The header text shows the name of the first group.
        assertEquals("게임", text(activity, R.id.first_text));

        // opening a group asks for the category's popular apps (all games for a game), shown below its apps
        String[] codes = {"ANDROID1000", "ANDROID0001"};
        String[][] popular = {{"com.example.racing", "com.example.baduk", "com.example.puzzle"},
                {"com.example.memo", "com.example.todo", "com.example.scanner"}};
        int[] titles = {R.id.recommend_title1, R.id.recommend_title2, R.id.recommend_title3};
        int[] scores = {R.id.star_score_count1, R.id.star_score_count2, R.id.star_score_count3};
        for (int group = 0; group < codes.length; group++) {
            asked = server.requestsTo(RECOMMENDED).size();
            // Clicking a group header's flat position expands it, as a tap would. The expansion
            // triggers the request for the category code.
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group)), 0);
            assertEquals(codes[group], awaitRequests(RECOMMENDED, asked + 1).get(asked).param("categoryCode"));
            settle(500);
            // The footer is read at child 1, right after the group's one app row.
            View footer = childRow(list, group, 1);
            for (int i = 0; i < 3; i++) {
                // Expected titles and scores come from the stub catalog, so the test follows the
                // catalog's data rather than literals.
                Catalog.App app = server.catalog.byPackage(popular[group][i]);
                assertEquals(app.appName, text(footer, titles[i]));
                assertEquals(String.valueOf(app.starScore), text(footer, scores[i]));
            }
        }

        // the permission tab groups the apps by the permissions they ask for
        activity.findViewById(R.id.appmanager_more_tab_permission).performClick();
        assertEquals(View.VISIBLE, activity.mPermissionExpandableListView.getVisibility());
        AppManagerPermissionExpandableListAdapter permissions = activity.mPermissionExpandableListView.mAdapter;
        List<String> groups = new ArrayList<String>();
        for (int i = 0; i < permissions.getGroupCount(); i++) {
            groups.add(((AppPermissionGroupInfo) permissions.getGroup(i)).permissionName + " " + permissions.getChildrenCount(i));
        }
        // Counts are per app, not per permission. Memo asks for `INTERNET` and
        // `ACCESS_NETWORK_STATE`, both network permissions, yet counts once, so the network group
        // has 2 apps: memo and weather.
        assertEquals(asList("위치 정보 1", "연락처 1", "배터리 1", "네트워크 2"), groups);

        ExpandableListView permissionList = activity.mPermissionExpandableListView.mListView;
        // Group 3 is the network group. Its child 0 is memo and child 1 is weather.
        permissionList.expandGroup(3);
        View weather = childRow(permissionList, 3, 1);
        assertEquals("오늘 날씨", text(weather, R.id.permission_item_appname));
        weather.findViewById(R.id.permission_item_btn_permission).performClick();
        Dialog popup = ShadowDialog.getLatestDialog();
        // Weather requests two permissions, so the popup's count reads 2 and its list has two
        // rows. `android.R.id.content` gives the dialog's content root to search.
        assertEquals("2 개의 권한에 접근함", text(popup.findViewById(android.R.id.content), R.id.permission_popup_count));
        assertEquals(2, ((ListView) popup.findViewById(R.id.permission_popup_permissions)).getAdapter().getCount());
    }

    @Test
    public void aCategoryWithOnlyTwoPopularAppsShowsBothInItsFooter() throws Exception {
        install("com.example.memo", "간단 메모", 0, 30 * MB, "android.permission.INTERNET");
        // the store has only two popular apps for the category
        final StubStoreServer.Endpoint original = server.endpoint(RECOMMENDED);
        server.on(RECOMMENDED, request -> {
            StubStoreServer.Reply all = original.handle(request);
            Map<?, ?> body = StubStoreServer.MAPPER.readValue(all.body, Map.class);
            // The stub's popular list is cut to its first two entries and wrapped again as a
            // success reply.
            return StubStoreServer.Reply.json(200, StubStoreServer.ok(((List<?>) body.get("result")).subList(0, 2)));
        });
        try {
            int asked = server.requestsTo(CATEGORIES).size();
            AppManagerMoreActivity activity = Robolectric.buildActivity(AppManagerMoreActivity.class).setup().get();
            awaitRequests(CATEGORIES, asked + 1);
            settle(500);

            ExpandableListView list = activity.mCategoryExpandableListView.mListView;
            asked = server.requestsTo(RECOMMENDED).size();
            list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(0)), 0);
            awaitRequests(RECOMMENDED, asked + 1);
            settle(500);

            View footer = childRow(list, 0, 1);
            // With two popular apps, both go into the first two footer slots. The third slot is
            // not checked.
            assertEquals(server.catalog.byPackage("com.example.memo").appName, text(footer, R.id.recommend_title1));
            assertEquals(server.catalog.byPackage("com.example.todo").appName, text(footer, R.id.recommend_title2));
        } finally {
            server.on(RECOMMENDED, original);
        }
    }

    /** The row of a child of an expanded group, laid out as on a phone screen. */
    private static View childRow(ExpandableListView list, int group, int child) {
        // The list is laid out 3000 px tall, so an expanded group and its footer fit on screen and
        // `getChildAt` can reach them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 3000);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        return list.getChildAt(flat - list.getFirstVisiblePosition());
    }
}

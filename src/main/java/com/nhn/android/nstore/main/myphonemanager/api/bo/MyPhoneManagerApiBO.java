/*
 * Talks to the store API for the app-manager screen and builds category groups out of the
 * installed apps. sendPhoneInfo posts the installed non-system package names. parseCategoryObj
 * turns a JSON array of categories into the shared collection, filling names and install details
 * from the local map and asking for each app's size. Size reports for the final group advance
 * lastIndexCount, and publishIfLastReady hands the collection to the adapter and broadcasts
 * "category_order" once enough reports have arrived. getAppRecommendAppInfoList and
 * paseRecommendAppInfoObj fetch three popular apps per category and append them to one group's
 * child data.
 */
package com.nhn.android.nstore.main.myphonemanager.api.bo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.nhn.android.appstore.R;
import com.nhn.android.appstore.common.api.ApiCallback;
import com.nhn.android.appstore.common.api.ApiParams;
import com.nhn.android.appstore.common.api.ApiRequestor;
import com.nhn.android.appstore.common.api.define.ApiDefines;
import com.nhn.android.appstore.common.api.result.ApiFailure;
import com.nhn.android.appstore.common.api.result.ApiSuccess;
import com.nhn.android.appstore.status.AppStatusApiBO;
import com.nhn.android.nstore.main.myphonemanager.AppManagerMoreActivity;
import com.nhn.android.nstore.main.myphonemanager.IAppManagerConstants;
import com.nhn.android.nstore.main.myphonemanager.controller.AppPhoneData;
import com.nhn.android.nstore.main.myphonemanager.controller.PhoneDataController;
import com.nhn.android.nstore.main.view.mypage.SmartPhoneCareUtil;
import com.nhn.android.support.PackageManagerUtils;
import com.nhn.android.system.SystemInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyPhoneManagerApiBO {

    /**
     * Lazily created single instance, so collection and lastIndexCount are shared by every caller
     * of getInstance.
     */
    private static MyPhoneManagerApiBO instance;
    /**
     * Bytes per megabyte (1,048,576), held as a float so that makeMBSizeString divides with a
     * fraction instead of truncating.
     */
    final static float MB_UNIT = (1024 * 1024);
    /**
     * The same list object is returned by parseCategoryObj and passed to the adapter, and it is
     * cleared at the start of each parse, so earlier holders of the reference see it emptied and
     * refilled.
     */
    public List<CategoryGroupInfo> collection = new ArrayList<CategoryGroupInfo>();
    protected final static String TAG = "appstore/AppStatusBO";
    
    /**
     * Counts size reports for apps in the last category group. It is reset to zero by
     * parseCategoryObj and again whenever publishIfLastReady publishes.
     */
    public int lastIndexCount = 0;

    public static MyPhoneManagerApiBO getInstance() {
        // The null check sits inside the lock, so two threads racing here still create only one
        // instance; the lock is taken on AppStatusApiBO.class.
        synchronized (AppStatusApiBO.class) {
            if (instance == null) {
                instance = new MyPhoneManagerApiBO();
            }
        }

        return instance;
    }

    /**
     * 추천 앱 리스트 불러오기.
     */
    public void getAppRecommendAppInfoList(final AppManagerMoreActivity context,final int position, String categoryCode) {

        ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.MY_RECOMMEND_APP, context);
        ApiParams parms = new ApiParams();
        // The request asks for the three most popular apps in the given category code.
        parms.addParameter("categoryCode", categoryCode);
        parms.addParameter("orderType", "POPULAR");
        parms.addParameter("count", "3");

        apiRequestor.setParams(parms);

        apiRequestor.setApiCallback(new ApiCallback() {

            @Override
            public void onSucceed(ApiSuccess result) {
                // A null result or a null body is reported to the same group position as a
                // failure, exactly like onFailed.
                if (result != null && result.getResult() != null) {
                    if (context != null && context.mCategoryExpandableListView != null) {
                        context.mCategoryExpandableListView.doRequestRecommendTask(IAppManagerConstants.REQUEST_CATEGORY_POPULAR_SUCCESS, false, position, result.getResult());
                    }
                } else {
                    context.mCategoryExpandableListView.doRequestRecommendTask(IAppManagerConstants.REQUEST_CATEGORY_POPULAR_FAIL, false, position, null);
                }
            }

            @Override
            public void onFailed(ApiFailure result) {
                context.mCategoryExpandableListView.doRequestRecommendTask(IAppManagerConstants.REQUEST_CATEGORY_POPULAR_FAIL, false, position, null);
            }
        });
        apiRequestor.execute();

    }


    /**
     * 설치된 앱의 패키지 목록을 보내고 카테고리 정보를 받는다.
     */
    public void sendPhoneInfo(final AppManagerMoreActivity context) {

        ApiRequestor apiRequestor = ApiRequestor.getInstance(ApiDefines.SEND_PHONE_APP, context);
        // If building the JSON body throws, the empty catch below swallows it, so no request is
        // sent and no callback reaches the list view.
        try {

            // first holds the package names to send, and second maps each package name to its
            // local AppPhoneData; the callback passes that map on so the returned categories can
            // be matched back to installed apps.
            final Pair<JSONArray, Map<String, AppPhoneData>> phoneData = 
                    PhoneDataController.getInstance(context).getNoneSystemApplicatInfosCategory(context);
            
            JSONObject obj = new JSONObject();
            obj.put("packageNames", phoneData.first);

            apiRequestor.setApiCallback(new ApiCallback() {

                @Override
                public void onSucceed(ApiSuccess result) {
                    String results = null;
                    if (result != null) {
                        results = result.getResult();
                        if (context != null && context.mCategoryExpandableListView != null) {
                            // A non-null ApiSuccess counts as success even when its body is null;
                            // results is passed through unchanged.
                            context.mCategoryExpandableListView.doRequestCategoryTask(IAppManagerConstants.REQUEST_CATEGORY_LIST_SUCCESS, true, phoneData.second, results);
                        }
                    } else {
                        context.mCategoryExpandableListView.doRequestCategoryTask(IAppManagerConstants.REQUEST_CATEGORY_FAIL, true, null, null);
                    }
                }

                @Override
                public void onFailed(ApiFailure result) {
                    context.mCategoryExpandableListView.doRequestCategoryTask(IAppManagerConstants.REQUEST_CATEGORY_FAIL, true, null, null);
                }
            });

            // The body is a single JSON object with one key, for example
            // {"packageNames":["a.b","c.d"]}.
            apiRequestor.setRequestBodyContent("application/json;charset-utf-8", obj.toString());
            apiRequestor.execute();
        } catch (JSONException e) {

        }
    }

    public List<CategoryGroupInfo> parseCategoryObj(AppManagerMoreActivity context, JSONArray obj, Map<String,AppPhoneData> sendList) {

        // Clearing here, not creating a new list, keeps the reference that the adapter already
        // holds.
        if (collection.size() > 0) {
            collection.clear();
        }
        lastIndexCount = 0;

        for (int i = 0; i < obj.length(); i++) {
            try {
                // Each element needs categoryCode, categoryName and packageNames. A missing key
                // throws, the catch skips only that category, and the loop goes on with the next
                // one.
                JSONObject element = (JSONObject) obj.get(i);

                String categoryCode = element.getString("categoryCode");
                String categoryName = element.getString("categoryName");
                boolean bType = isGameCategory(categoryCode);
                CategoryGroupInfo group = new CategoryGroupInfo(categoryCode, categoryName);
                group.setGame(bType);

                JSONArray packageNames = element.getJSONArray("packageNames");

                // The loop runs one step past the end, so each group gets a blank placeholder as
                // its last child; with 2 package names the group gets 3 children.
                for (int j = 0; j < packageNames.length() + 1; j++) {

                    CategoryAppInfo app = new CategoryAppInfo();
                    if (j == packageNames.length()) {
                        app.setPackageName("");
                        app.setAppName("");
                        app.setVersionName("");
                    } else {
                        final String packageName = packageNames.getString(j);
                        
                        // A package that is not in the local map keeps its name but gets a blank
                        // app name and version and no size request, so it never produces a size
                        // report.
                        final AppPhoneData appInfo = sendList.get(packageName);
                        if (appInfo != null) {
                            app.setPackageName(packageName);
                            app.setAppName(PackageManagerUtils.getAppName(context, appInfo.getApplicationInfo()));
                            app.setVersionName(getInstance().getVersionAndInstalledDateString(context, packageName));
                            
                            // isLastOne is true for every app of the final category, so only those
                            // apps' size reports advance lastIndexCount.
                            requestAppSize(context, appInfo.getApplicationInfo(), group, app, (i == obj.length() - 1));
                            
                        } else {
                            app.setPackageName(packageName);
                            app.setAppName("");
                            app.setVersionName("");
                        }
                        group.setCategoryCount(1);
                        group.setAppCategoryCount(packageNames.length());
                    }
                    group.getAppinfo().add(app);
                }
                collection.add(group);
                // This check runs after the group has been added. A size report that arrives
                // synchronously, before the add above, fails the identity check in
                // setAndSaveAppSize and only bumps the counter, so this call catches that case.
                if (i == obj.length() - 1) {
                    publishIfLastReady(context);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return collection;
    }

    /**
     * Returns the adapter's whole collection, not just the new items, or null when an element
     * lacks a required key; recommendations added before the bad element stay appended.
     */
    public List<CategoryGroupInfo> paseRecommendAppInfoObj(AppManagerMoreActivity context,final int position, JSONArray obj) {

        CategoryRecommendAppInfo recommendAppInfo = null;

        try {

            for (int j = 0; j < obj.length(); j++) {
                JSONObject element = (JSONObject) obj.get(j);
                final double starScore = element.getDouble("starScore");
                final String productNumber = element.getString("productNo");
                final String detailUrl = element.getString("detailUrl");
                final String thumbNailUrl = element.getString("thumbnailUrl");
                final String productName = element.getString("productName");
                recommendAppInfo = new CategoryRecommendAppInfo();
                recommendAppInfo.setProductNo(productNumber);
                recommendAppInfo.setStarScore((float) starScore);
                recommendAppInfo.setThumbnailUrl(thumbNailUrl);
                recommendAppInfo.setProductName(productName);
                recommendAppInfo.setDetailUrl(detailUrl);

                // Any failure while reaching the group at position, such as an index out of range,
                // silently drops this one recommendation.
                try {
                    if (context.mCategoryExpandableListView != null) {
                        context.mCategoryExpandableListView.getAdapter().getCollection()
                                .get(position).getChildData().second.add(recommendAppInfo);

                    }
                } catch (Exception e) {
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

        return context.mCategoryExpandableListView.getAdapter().getCollection();
    }

    public static boolean isNumeric(String str) {
        // Accepts an optional minus sign, digits and an optional fraction: "-12.5" matches, while
        // "1." and "" do not.
        return str.matches("-?\\d+(\\.\\d+)?"); 
    }

    public static boolean isGameCategory(String code) {
        // The digits are taken from index 9 onward: "ANDROID1003" yields "03", which parses to 3
        // and is a game category. A suffix that is not an integer throws NumberFormatException.
        String getNumberString = code.substring(9, code.length());
        int number = Integer.parseInt(getNumberString);
        // 게임 카테고리만 구별.
        if (code.startsWith("ANDROID100") && number > 0 && number <= 7) {
            return true;
        }
        return false;
    }

    public String getVersionAndInstalledDateString(Context context, String pkgName) {
        String strVersionAndInstalledDate = null;
        // Returns null when there is no context, the package name is empty, or the package info
        // cannot be found.
        if (context == null || TextUtils.isEmpty(pkgName)) {
            return strVersionAndInstalledDate;
        }
        PackageInfo pkgInfo = SmartPhoneCareUtil.getPackageInfo(context, pkgName);
        if (pkgInfo != null) {
            // The older-platform branch formats only the version name; firstInstallTime is not
            // read there.
            if (SystemInfo.isFroyoLessThan()) {
                strVersionAndInstalledDate = String.format(
                        context.getResources().getString(R.string.appmngr_version_date_format_at_froyo), pkgInfo.versionName);
            } else {
                Calendar cal = null;
                if (cal == null) {
                    cal = getInstalledDate(pkgInfo.firstInstallTime);
                }

                // Calendar.MONTH counts from zero, so one is added; an install in January shows
                // month 1.
                strVersionAndInstalledDate = String.format(context.getResources()
                        .getString(R.string.appmngr_version_date_format), pkgInfo.versionName, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DATE));
            }
        }
        return strVersionAndInstalledDate;
    }

    private Calendar getInstalledDate(long millist) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(millist);
        return cal;
    }

    public void requestAppSize(final AppManagerMoreActivity context, ApplicationInfo targetInfo, final CategoryGroupInfo groupInfo,
            final CategoryAppInfo caegoryAppInfo, final boolean isLastOne) {

        if (targetInfo != null) {
            
            final String packageName = targetInfo.packageName;
            // requestPackageSize returns whether the size query can be used; when it can, the size
            // arrives later through onPackageSize.
            boolean canUseHideFunc = SmartPhoneCareUtil.requestPackageSize(context, packageName,
                    new SmartPhoneCareUtil.OnPackageSizeCallback() {
                        @Override
                        public void onPackageSize(String packageName, long size) {
                            setAndSaveAppSize(context, size, packageName, groupInfo, caegoryAppInfo, isLastOne);
                        }
                    });

            if (!canUseHideFunc) {
                // 크기를 조회할 수 없으면 APK 파일 크기를 사용
                long size = 0;
                // The public APK path is preferred, with sourceDir as the fallback; if both are
                // empty, a size of zero is reported.
                String apkFilePath = targetInfo.publicSourceDir;
                if (TextUtils.isEmpty(apkFilePath)) {
                    apkFilePath = targetInfo.sourceDir;
                }

                if (!TextUtils.isEmpty(apkFilePath)) {
                    File apkFile = new File(apkFilePath);
                    // File.length() returns 0 for a file that does not exist, so a stale path
                    // reports zero rather than throwing.
                    size = apkFile.length();
                }

                setAndSaveAppSize(context, size, packageName, groupInfo, caegoryAppInfo, isLastOne);
            }
        }

    }

    public String makeMBSizeString(long apkSize) {
        // For example, 5,242,880 bytes divided by 1,048,576 gives 5.0, which is then converted to
        // a two-decimal string.
        float calSize = (float)apkSize / MB_UNIT;
        return SmartPhoneCareUtil.convertToTwoDecimalPlacesString(calSize);
    }

    /**
     * 시스템 패키지를 제외한 패키지 리스트와 패키지 정보 Map을 돌려준다.
     * 
     * @param context
     * @return
     */
    public static Pair<List<ApplicationInfo>, Map<String, ApplicationInfo>> getNoneSystemApplicatInfosCategory(Context context) {
        List<ApplicationInfo> returnInfos = new ArrayList<ApplicationInfo>();
        Map<String, ApplicationInfo> returnInfsosMap = new HashMap<String, ApplicationInfo>();

        List<ApplicationInfo> infos = context.getPackageManager().getInstalledApplications(
                PackageManager.GET_META_DATA);

        // Walking backward lets remove(i) drop an entry without shifting the indices that are
        // still to be visited.
        for (int i = infos.size() - 1; i >= 0; i--) {
            ApplicationInfo info = infos.get(i);

            // System Application 제거.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                infos.remove(i);
            }

            // 자기 자신 package 제거.
            if (info.packageName != null && info.packageName.equals(context.getPackageName())) {
                infos.remove(i);
            }
            // The map gets every visited package, including system packages and this app, even
            // though those are removed from the list.
            returnInfsosMap.put(info.packageName, info);
        }

        return new Pair<List<ApplicationInfo>, Map<String, ApplicationInfo>>(infos, returnInfsosMap);

    }
    
    
    private void setAndSaveAppSize(AppManagerMoreActivity context, long appSize, String packageName,CategoryGroupInfo groupInfo, CategoryAppInfo categoryAppInfo,final boolean isLastOne) {
        // With a null app nothing is recorded, but the report is still counted below when
        // isLastOne is set.
        if (categoryAppInfo != null) {
            groupInfo.setCategoryAppSize(appSize);
            setCategoryAppSize(packageName, categoryAppInfo, appSize);
            PhoneDataController.getInstance(context).addAppSize(packageName, appSize);
        }
        // For the final group, reports are counted. The collection is published and
        // "category_order" is broadcast when the count reaches the last group's first child list
        // size minus one; with 4 children that is the third report. Reports from other groups
        // are not counted. Publishing resets the counter.
        if (isLastOne) {
            lastIndexCount++;
            if (!collection.isEmpty() && collection.get(collection.size() - 1) == groupInfo) {
                publishIfLastReady(context);
            }
        }
    }

    private void publishIfLastReady(AppManagerMoreActivity context) {
        if (collection.size() > 0) {
            // Publishing waits until lastIndexCount equals this size minus one, and the counter is
            // reset afterwards so that a later parse starts from zero.
            int size = collection.get(collection.size() - 1).getChildData().first.size();
            if (lastIndexCount == size - 1) {
                context.mCategoryExpandableListView.getAdapter().addCategoryInfo(collection);

                Intent intent = new Intent();
                intent.setAction("category_order");
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                lastIndexCount = 0;
            }
        } else {
            // An empty collection is reported with a separate "category_order_fail" broadcast.
            Intent intent = new Intent();
            intent.setAction("category_order_fail");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            lastIndexCount = 0;
        }
    }
    
    private void setCacheAndSaveAppSize(AppManagerMoreActivity context, String packageName, CategoryGroupInfo groupInfo, CategoryAppInfo categoryAppInfo, final boolean isLastOne) {
    }
    
    
    public void setCategoryAppSize(String packageName, CategoryAppInfo categoryAppInfo, long apkSize) {
        // An empty package name leaves the app's size unchanged.
        if (!TextUtils.isEmpty(packageName)) {
            categoryAppInfo.setAppSize(apkSize);
        }
    }
}

/*
 * Collects the installed apps that are neither system apps nor active device admins, and posts
 * them with the device's unique id to a configured endpoint. requestSendAppList builds a
 * URL-encoded form body from the list that appInfoList returns. It sends the body through an
 * HttpSession and stops the scheduler service when a result arrives or when setup throws.
 * appInfoList walks the package manager's installed applications and uses
 * isPackageDeviceAdminEnable to leave out active device-admin packages.
 */
package com.nhn.android.alarm.scheduler.dao;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.nhn.android.alarm.scheduler.SchedulerService;
import com.nhn.android.log.NLogger;
import com.nhn.android.network.HttpSession;
import com.nhn.android.network.HttpSessionHandler;
import com.nhn.android.nstore.AppContextHolder;
import com.nhn.android.nstore.appcore.AppstoreAppConfig;
import com.nhn.android.nstore.appcore.DeviceInfo;
import com.nhn.android.nstore.stats.Lcs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

public class SendUserAppListConnector {
    /**
     * Passed to HttpSession.create to select a POST request.
     */
    private static final int METHOD_POST = 1;
    /**
     * Resolved once, at class initialisation, from the config key "installed-api", so later config
     * changes are not picked up by this field.
     */
    private static String URL = AppstoreAppConfig.getInstance()
                                                 .getValue("installed-api", "https://ts.example/pcinfo");

    public static void requestSendAppList(final SchedulerService.ServiceHandler handler) {
        try {
            String appInfoList = SendUserAppListConnector.appInfoList(AppContextHolder.get());

            String uiid = DeviceInfo.getUniqueDeviceId();
            StringBuilder param = new StringBuilder();
            String encStr = "";

            String useragent = Lcs.getUserAgentAppsData(AppContextHolder.get());
            try {
                // If encoding fails, encStr stays empty and the request is still sent with an
                // empty data field.
                encStr = URLEncoder.encode(appInfoList, "utf-8");
            }
            catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // The body ends up as name=appstore_report&format=csv&type=applist&ni=<device
            // id>&data=<encoded list>.
            param.append("name=appstore_report&format=csv&type=applist&ni=");
            param.append(uiid + "&");
            param.append("data=" + encStr);

            HttpSession mSession = new HttpSession(new HttpSessionHandler() {
                @Override
                public void onResult(int result, Object obj) {
                    // The result code is ignored, so the service is stopped for any result value.
                    if (handler != null) handler.stopService();
                }

                @Override public void onProgress(int current, Object obj) {
                }
            });
            mSession.create(METHOD_POST);
            mSession.setUserAgent(useragent);
            mSession.setRequestContent("application/x-www-form-urlencoded;charset=utf-8",
                                       param.toString());
            mSession.open(URL);
        }
        catch (Exception exception) {
            // Any exception before the session opens also stops the service, so the scheduled run
            // ends.
            if (handler != null) handler.stopService();
        }
    }


    /**
     * Returns entries joined by "|", each as package,firstInstallTime,versionName,label, for
     * example "com.example.a,1600000000000,1.0,Example|com.example.b,...". It returns "" when no
     * applications are reported, and also when any exception or NoSuchFieldError occurs, which
     * discards the entries gathered so far.
     */
    public static String appInfoList(Context context) {
        try {
            StringBuffer stringBuffer = new StringBuffer();

            List<ApplicationInfo> packages =
                    context.getPackageManager().getInstalledApplications(
                            PackageManager.GET_META_DATA);

            int size = packages.size();
            if (size == 0) {
                return "";
            }

            for (int i = 0; i < size; i++) {
                ApplicationInfo packageInfo = packages.get(i);
                String packageName = packageInfo.packageName;

                boolean filterApp = false;
                // Looks each package up again for its PackageInfo. If the package disappears
                // during the loop, NameNotFoundException aborts the whole list to "".
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(packageName,
                                                                               PackageManager
                                                                                       .GET_META_DATA);
                // Only non-system apps can be included. System apps keep filterApp false, and
                // among the non-system apps, active device admins and packages whose names start
                // with sec_container_1 are excluded as well.
                if ((pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // 관리자 권한을 가진 어플인경우
                    if (isPackageDeviceAdminEnable(context, packageName) ||
                            packageName
                                    .startsWith("sec_container_1")) {
                        filterApp = false;
                    }
                    else {
                        filterApp = true;
                    }
                }

                if (filterApp) {
                    if (stringBuffer.length() > 0) { // 첫 항목이 아니면 구분자 추가
                        stringBuffer.append("|");
                    }
                    stringBuffer.append(packageName + ",");
                    // firstInstallTime is used on API 9 and above. On older versions the current
                    // time stands in for the install time.
                    if (Build.VERSION.SDK_INT > 8) {
                        stringBuffer.append(pInfo.firstInstallTime + ",");
                    }
                    else {
                        stringBuffer.append(System.currentTimeMillis() + ",");
                    }
                    stringBuffer.append(pInfo.versionName + ",");
                    // The label is appended as the last field, with no trailing comma.
                    stringBuffer.append(pInfo.applicationInfo.loadLabel(context.getPackageManager())
                                             .toString());
                }
            }

            return stringBuffer.toString();
        }
        catch (PackageManager.NameNotFoundException e) {
            NLogger.e("AppTracker", e + "");
        }
        catch (NoSuchFieldError e) {
            NLogger.e("AppTracker", e + "");
        }
        catch (Exception e) {
            NLogger.e("AppTracker", e + "");
        }

        return "";
    }

    /**
     * Scans the active admin components and returns true on the first one whose package name
     * matches. A null list, meaning no active admins, yields false.
     */
    public static boolean isPackageDeviceAdminEnable(Context context, String packageName) {
        DevicePolicyManager mDPM =
                (DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
        List<ComponentName> admins = mDPM.getActiveAdmins();

        boolean isPackageAdmin = false;
        if (admins != null) {
            for (int i = 0; i < admins.size(); i++) {
                ComponentName cn = admins.get(i);
                String adminPackageName = cn.getPackageName();

                if (packageName.equals(adminPackageName)) {
                    isPackageAdmin = true;
                    break;
                }
            }
            return isPackageAdmin;
        }
        else {
            return isPackageAdmin; // false
        }
    }
}
